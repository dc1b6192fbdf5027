/*
 * Checks the key built for an end-of-day item, that shutdown saves a server map to an XML file,
 * that a second save keeps the first file as .prior, and that restore reads the map back.
 */
package com.ixredor.common.marketdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.marketdata.ServerMapRegistry.MarketDataMapId;
import com.ixredor.common.sets.Item;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class ServerMapRegistryTest {

    @Test
    void mapSavedAtShutdownIsRestoredAtTheNextStart() throws Exception {
        // the registry saves its maps again when the JVM stops; these go after that, files first
        File dir = Files.createTempDirectory("servermaps").toFile();
        // File.deleteOnExit deletes in reverse order of registration, so the folder, registered
        // first, goes after its two files.
        dir.deleteOnExit();
        new File(dir, "DSS_EOD_LATEST.xml").deleteOnExit();
        new File(dir, "DSS_EOD_LATEST.xml.prior").deleteOnExit();
        // Points the registry at the temporary folder before any map is saved.
        ServerMapRegistry.setLocalPath(dir.getPath());
        Item item = new Item();
        item.putString("instrument_id", "037833100");
        item.putString("id_type", "CUSIP");
        item.putString("exchange_code", "NYS");
        item.putDouble("close", 187.25);
        // The key joins id_type, instrument_id and exchange_code: CUSIP + 037833100 + NYS.
        String key = MarketDataMapId.DSS_EOD_LATEST.getKey(item);
        assertEquals("CUSIP037833100NYS", key);

        ConcurrentHashMap<String, Item> map = ServerMapRegistry.getMap(MarketDataMapId.DSS_EOD_LATEST);
        map.put(key, item);
        ServerMapRegistry.shutdown(MarketDataMapId.DSS_EOD_LATEST);
        // a second save keeps the first file as .prior
        ServerMapRegistry.shutdown(MarketDataMapId.DSS_EOD_LATEST);
        assertTrue(new File(dir, "DSS_EOD_LATEST.xml.prior").exists());

        ConcurrentHashMap<String, Item> restored = ServerMapRegistry.restore(MarketDataMapId.DSS_EOD_LATEST);
        assertEquals(1, restored.size());
        assertEquals("037833100", restored.get(key).getString("instrument_id"));
        // The double field survives the XML round trip unchanged.
        assertEquals(187.25, restored.get(key).getDouble("close"), 1e-12);
    }
}
