/*
 * Drives the proxy settings dialog through ProxyConfigDialog.configure and checks what it shows,
 * which characters the port field accepts, and what OK and Cancel do to the saved file and the JVM
 * proxy properties. BeforeAll moves the metrics folder into a temporary home and takes the default
 * display. AfterEach clears the proxy config on the singleton manager, so each test starts without
 * a proxy. Each test queues its clicks with asyncExec before the blocking configure call, whose
 * event loop runs them.
 */
package com.ixredor.common.proxy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.config.MetricsDir;
import com.ixredor.common.config.ProxyServerConfig;
import com.ixredor.common.proxy.ProxyConfig2;
import com.ixredor.common.proxy.ProxyManager;
import com.ixredor.common.proxy.ProxySettings;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The proxy settings dialog on a display of its own (run under Xvfb).
 */
class ProxyConfigDialogTest {

    /**
     * Shared by both tests; SWT widgets must be used on the display's thread, so the queued
     * runnables run inside configure's event loop.
     */
    static Display display;

    @BeforeAll
    static void display() throws Exception {
        SolrTestHost.metricsDir();
        display = Display.getDefault();
    }

    @AfterEach
    void noProxy() throws Exception {
        ProxyManager.getInstance().setConfig(null);
    }

    /** Types one character into the field as a key press would; returns whether it is taken. */
    private static boolean type(Text field, char c) {
        // A Verify event stands in for the key press: a verify listener refuses input by setting
        // doit to false, so the returned flag tells whether the character would be taken. Nothing
        // is inserted into the field.
        Event key = new Event();
        key.character = c;
        key.text = String.valueOf(c);
        key.doit = true;
        field.notifyListeners(SWT.Verify, key);
        return key.doit;
    }

    @Test
    void showsTheSavedSettingsAndOnOkSavesAndAppliesTheNewOnes() throws Exception {
        File file = new File(MetricsDir.getInstance().getDir(), "proxy-server.xml");
        // Sets a proxy and then reloads it from the file, so the dialog opens on settings that
        // have passed through proxy-server.xml.
        ProxyManager.getInstance().setConfig(new ProxyConfig2(new ProxySettings(true, "127.0.0.1", "3128", false, null, null)));
        ProxyManager.getInstance().loadConfig(file);

        List<String> shown = new ArrayList<String>();
        List<Boolean> typed = new ArrayList<Boolean>();
        Shell parent = new Shell(display);
        display.asyncExec(() -> {
            Shell dialog = DialogTests.shell(display, "Configure Proxy Server");
            // Fields are taken by position, assuming the dialog creates them in this order: host,
            // port, then user name (2) and password (3).
            List<Text> fields = DialogTests.controls(dialog, Text.class);
            Text host = fields.get(0);
            Text port = fields.get(1);
            shown.add(host.getText());
            shown.add(port.getText());
            // A letter and then a digit; the assertion below expects false, then true.
            typed.add(type(port, 'x'));
            typed.add(type(port, '9'));
            host.setText("localhost");
            List<Button> checks = new ArrayList<Button>();
            for (Button button : DialogTests.controls(dialog, Button.class)) {
                if ((button.getStyle() & SWT.CHECK) != 0) {
                    checks.add(button);
                }
            }
            // The second check box is clicked; once saved, the config must report that a login is
            // required and hold user "alice".
            DialogTests.click(checks.get(1));
            fields.get(2).setText("alice");
            fields.get(3).setText("secret");
            DialogTests.click(DialogTests.button(dialog, "OK"));
        });
        // configure blocks until the dialog closes and returns the window code of the button that
        // closed it.
        int code = ProxyConfigDialog.configure(parent);
        parent.dispose();

        assertEquals(Window.OK, code);
        assertEquals(List.of("127.0.0.1", "3128"), shown);
        // a letter is refused in the port field, a digit taken
        assertEquals(List.of(false, true), typed);
        assertEquals("localhost", System.getProperty("http.proxyHost"));
        // The port stays 3128, because the '9' verify event only tested whether the character
        // would be accepted and never changed the text.
        assertEquals("3128", System.getProperty("https.proxyPort"));
        ProxyConfig2 saved = ProxyServerConfig.getInstance().loadFile(file);
        assertEquals("localhost", saved.getHost());
        assertTrue(saved.isRequiresLogin());
        assertEquals("alice", saved.getCredentials().getUsername());
    }

    @Test
    void cancelKeepsTheSettingsAndNoProxyClearsThem() throws Exception {
        ProxyManager.getInstance().setConfig(new ProxyConfig2(new ProxySettings(true, "127.0.0.1", "3128", false, null, null)));
        Shell parent = new Shell(display);
        // Cancel must leave the applied proxy untouched, so http.proxyHost still reads 127.0.0.1.
        display.asyncExec(() -> DialogTests.click(DialogTests.button(DialogTests.shell(display, "Configure Proxy Server"), "Cancel")));
        assertEquals(Window.CANCEL, ProxyConfigDialog.configure(parent));
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));

        display.asyncExec(() -> {
            Shell dialog = DialogTests.shell(display, "Configure Proxy Server");
            // The first button in creation order is taken to be the no-proxy choice; after OK, the
            // config reads as disabled and http.proxyHost is cleared.
            DialogTests.click(DialogTests.controls(dialog, Button.class).get(0));
            DialogTests.click(DialogTests.button(dialog, "OK"));
        });
        assertEquals(Window.OK, ProxyConfigDialog.configure(parent));
        parent.dispose();
        assertFalse(ProxyManager.getInstance().getConfig().isEnabled());
        assertEquals(null, System.getProperty("http.proxyHost"));
    }
}
