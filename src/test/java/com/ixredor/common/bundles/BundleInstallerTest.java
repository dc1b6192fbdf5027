/*
 * Checks the bundle installer against a real OSGi framework that each test starts fresh, with its
 * storage under that test's temporary folder. A helper writes jars that hold nothing but a bundle
 * manifest. One test installs such a jar from a file; the other serves it from an in-process HTTP
 * server on the loopback interface, installs it by URL and checks two locations that must fail.
 * After every test the framework is stopped, and the server too if one was started.
 */
package com.ixredor.common.bundles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

class BundleInstallerTest {

    @TempDir
    File dir;

    /**
     * Created and started before each test and stopped after it, so no installed bundle carries
     * over into the next test.
     */
    Framework framework;
    /**
     * Only the URL test sets this; stop() checks for null because the file test never starts a
     * server.
     */
    HttpServer server;

    @BeforeEach
    void start() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", new File(dir, "storage").getPath());
        // Cleans the framework's storage on its first init, so no bundle cache from an earlier run
        // is reused.
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        // Takes the first FrameworkFactory that ServiceLoader finds on the class path; if there is
        // none, next() throws NoSuchElementException.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
    }

    @AfterEach
    void stop() throws Exception {
        framework.stop();
        // Waits at most 10 seconds for the framework to reach its stopped state.
        framework.waitForStop(10000);
        if (server != null) {
            server.stop(0);
        }
    }

    private File bundle(String symbolicName) throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", symbolicName);
        main.putValue("Bundle-Version", "1.2.3");
        File jar = new File(dir, symbolicName + ".jar");
        // The jar holds only the manifest and is named after the symbolic name, so two calls in
        // one test need different names.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        return jar;
    }

    @Test
    void installsABundleFromAFileIntoTheRunningFramework() throws Exception {
        BundleContext context = framework.getBundleContext();
        Bundle bundle = BundleInstaller.installFromFile(context, bundle("test.from.file"));

        assertEquals("test.from.file", bundle.getSymbolicName());
        assertEquals("1.2.3", bundle.getVersion().toString());
        // Installing does not start the bundle, so it stays in INSTALLED.
        assertEquals(Bundle.INSTALLED, bundle.getState());
        // The lookup by symbolic name is expected to return the very bundle object that the
        // install returned.
        assertSame(bundle, BundleInstaller.findBundle(context, "test.from.file"));
    }

    @Test
    void installsABundleFromAUrlAndRefusesWhatIsNoBundle() throws Exception {
        // The jar's bytes are read up front, so the handler only has to write them out.
        byte[] jar = Files.readAllBytes(bundle("test.from.url").toPath());
        // Port 0 lets the system choose a free port; the port actually bound is read back below to
        // build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bundles/", exchange -> {
            // Only the exact path /bundles/test.jar gets the jar with status 200; every other path
            // under /bundles/ gets a 404 with a short text body.
            boolean found = exchange.getRequestURI().getPath().equals("/bundles/test.jar");
            byte[] body = found ? jar : "not found".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/bundles/";
        BundleContext context = framework.getBundleContext();

        Bundle bundle = BundleInstaller.installFromLocation(context, base + "test.jar");
        assertEquals("test.from.url", bundle.getSymbolicName());
        // The bundle's location is the URL it was installed from.
        assertEquals(base + "test.jar", bundle.getLocation());

        // A 404 from the server must surface as a BundleException.
        assertThrows(BundleException.class, () -> BundleInstaller.installFromLocation(context, base + "missing.jar"));
        // Port 1 on the loopback address is likewise expected to end in a BundleException.
        assertThrows(BundleException.class,
            () -> BundleInstaller.installFromLocation(context, "http://127.0.0.1:1/bundles/none.jar"));
    }
}
