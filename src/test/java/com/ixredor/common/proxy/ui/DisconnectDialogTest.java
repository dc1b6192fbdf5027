/*
 * Opens the disconnect dialog on two registered servers and checks that its table lists them by
 * label, in list order. The test ticks the second row and expects the dialog to return only that
 * server. It then hands the result to ServerXmlHelper and answers Yes to its confirmation, after
 * which only the ticked server has left the registry. Each user action is queued with asyncExec
 * before the blocking call (open or disconnect), so it runs inside that call's event loop once the
 * shell is showing.
 */
package com.ixredor.common.proxy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.config2.ServerEntry;
import com.ixredor.common.export.ServerXmlHelper;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.SolrTestHost;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/**
 * The disconnect dialog on a display of its own (run under Xvfb).
 */
class DisconnectDialogTest {

    /**
     * Registers a server whose id is the core name and whose URL is built from it; the cast
     * assumes the registry makes ManagedSolrServer entries.
     */
    private static ManagedSolrServer server(ServerRegistry registry, String core) throws Exception {
        String url = "http://127.0.0.1:8983/solr/" + core;
        return (ManagedSolrServer) registry.addServer(new ServerEntry(core, url, "user", "reader", "secret", null));
    }

    @Test
    void listsTheServersReturnsTheCheckedOnesAndTheyAreDisconnected() throws Exception {
        // Called only for its side effect: user.home moves to a temporary folder, so anything
        // saved while the test runs lands in the test's own metrics folder.
        SolrTestHost.metricsDir();
        Display display = Display.getDefault();
        ServerRegistry registry = ServerRegistry.getInstance();
        ManagedSolrServer kept = server(registry, "kept");
        ManagedSolrServer dropped = server(registry, "dropped");
        ArrayList<ManagedSolrServer> servers = new ArrayList<ManagedSolrServer>();
        servers.add(kept);
        servers.add(dropped);

        Shell parent = new Shell(display);
        List<String> listed = new ArrayList<String>();
        DisconnectDialog dialog = new DisconnectDialog(parent, servers, null);
        // Queued before dialog.open, which blocks in the event loop; the runnable runs there while
        // the "Disconnect from Servers" shell is open.
        display.asyncExec(() -> {
            Shell shell = DialogTests.shell(display, "Disconnect from Servers");
            Table table = DialogTests.controls(shell, Table.class).get(0);
            for (TableItem item : table.getItems()) {
                listed.add(item.getText());
            }
            // Rows follow the list order, kept then dropped, so row 1 is the dropped server.
            table.getItem(1).setChecked(true);
            DialogTests.click(DialogTests.button(shell, "OK"));
        });
        assertEquals(Window.OK, dialog.open());
        assertEquals(List.of(kept.getLabel(true), dropped.getLabel(true)), listed);
        assertEquals(List.of(dropped), dialog.getCheckedServers());

        // the checked servers are disconnected once the user says yes
        display.asyncExec(() -> DialogTests.click(DialogTests.button(DialogTests.shell(display, "Confirm"), "Yes")));
        // disconnect opens the Confirm box, which the runnable queued just above answers with Yes.
        new ServerXmlHelper(parent, dialog.getCheckedServers()).disconnect(false);
        parent.dispose();

        assertFalse(registry.getServers(false).contains(dropped));
        assertTrue(registry.getServers(false).contains(kept));
        // The kept server is removed by hand so it does not stay in the singleton registry for
        // other tests.
        registry.removeServer(kept, false);
    }
}
