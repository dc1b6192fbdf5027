package com.ixredor.common.config;

import com.ixredor.common.filtertable.Item2;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.config2.ConfigFile;
import com.ixredor.common.config2.ServerEntry;

import java.io.File;
import java.util.Collection;

/**
 * Class to write the servers.xml file.
 *
 */
public class ConfigWriter {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private Collection<ManagedSolrServer> servers;
    private File file;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ConfigWriter(File file, Collection<ManagedSolrServer> servers) {
        this.file = file;
        this.servers = servers;
    }

    public ConfigWriter() {
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Write.
     */
    public final void write() throws com.ixredor.common.config2.ConfigException {
        // Open it to write the user values in.
        ConfigFile sf = new ConfigFile(file, false);
        // Servers are added in the collection's iteration order; nothing is written until save()
        // below.
        for (ManagedSolrServer server : servers) {
            ServerEntry se = new ServerEntry(server);
            sf.addServer(se);
        }
        sf.save();
    }

    /**
     * Build table.
     */
    private static String buildTable(Item2[] items, String id) {
        // Example: id 'id="t"' with one item (a, b) gives <table
        // id="t"><tr><td>a</td><td>b</td></tr></table>. id, names and descriptions are inserted as
        // given.
        StringBuilder sb = new StringBuilder();

        // Add the table tag.
        sb.append("<table " + id + ">");

        // For each item, add it in a new row as follows: <tr><td>name</td><td>desc</td></tr>
        for (Item2 item : items) {
            sb.append("<tr>");
            sb.append("<td>").append(item.getName()).append("</td><td>").append(item.getDescription()).append("</td>");
            sb.append("</tr>");
        }

        sb.append("</table>");

        return sb.toString();
    }
}
