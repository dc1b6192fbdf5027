package com.ixredor.common.models;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/**
 * Builds model plug-ins for the tests: compiles the echo model (EchoModel.java.txt) under a package and
 * class name, into a folder of classes or a jar, so that it is not on the tests' class path.
 */
public final class PluginModels {

    private PluginModels() {
    }

    /**
     * Compiles the echo model as packageName.className into the classes folder.
     */
    public static File compile(File classes, String packageName, String className) throws Exception {
        String source = new String(PluginModels.class.getResourceAsStream("EchoModel.java.txt").readAllBytes(),
            StandardCharsets.UTF_8).replace("PACKAGE", packageName).replace("CLASS", className);
        Path sourceDir = Files.createTempDirectory("model-src");
        File sourceFile = sourceDir.resolve(className + ".java").toFile();
        Files.writeString(sourceFile.toPath(), source);
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-nowarn", "-d",
            classes.getPath(), "-cp", System.getProperty("java.class.path"), sourceFile.getPath());
        if (rc != 0) {
            throw new IllegalStateException("Could not compile " + className);
        }
        return classes;
    }

    /**
     * Compiles the echo model as packageName.className into a new jar.
     */
    public static File jar(File jar, String packageName, String className) throws Exception {
        Path classes = compile(Files.createTempDirectory("model-classes").toFile(), packageName, className).toPath();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        return jar;
    }
}
