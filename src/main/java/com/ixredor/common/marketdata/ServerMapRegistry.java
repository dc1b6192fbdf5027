package com.ixredor.common.marketdata;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.ValidationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class maintains an in-memory cache of server transactional map instances.
 * Maps are created as singletons and stored to disk at shutdown.  On first
 * access, maps are restored from the local file system.  Supporting a new kind
 * of map must be done by first adding it to the MarketDataMapId enumeration
 * and implementing its getKey() method.  The class serializes the map members
 * using the item's toXml() method.
 * 
 * 
 */
public class ServerMapRegistry
{
	private static final Logger log = LoggerFactory.getLogger(ServerMapRegistry.class); 

	/**
	 * Created lazily by getMap.
	 */
	private static ConcurrentHashMap<MarketDataMapId, ConcurrentHashMap<String, Item>> mapsById;
	/**
	 * From the system property "servermaps.dir", else /var/acmedata/servermaps; setLocalPath overrides it.
	 */
	private static String localPath = System.getProperty("servermaps.dir", "/var/acmedata/servermaps");

	public static enum MarketDataMapId
	{
		DSS_EOD_LATEST(0),
		;
	
		/**
		 * The value argument is not stored.
		 */
		MarketDataMapId(int value) {}

		/**
		 * Derives a key to the map using the specific type of object being
		 * stored.
		 * 
		 * @throws ValidationException
		 *             should the implementation not have been extended to
		 *             support key extraction.
		 */

		public final String getKey (Object object) throws ValidationException
		{
			Item item;
			String codeType;
			
			// Keys are "RIC" + ric + exchange code when a ric is present; otherwise the id type +
			// instrument id + exchange code. The object must be an Item.
			switch (this)
			{
			case DSS_EOD_LATEST:
				item = (Item) object;
				if (item.hasString("ric"))
				{
					return "RIC" + item.getString("ric") + item.getString("exchange_code");
				}
				else
				{
					// instrument_id_type is preferred, with id_type as the fallback.
					codeType = item.hasString("instrument_id_type") ?
							item.getString("instrument_id_type") : item.getString("id_type");
					
					return codeType + item.getString("instrument_id") + item.getString("exchange_code");
				}
			
			default:
				throw new ValidationException("getKey() not implemented for: " + this.name());
			}
		}
	};

	/**
	 * The first access per id restores from disk, or creates an empty map if the file is missing
	 * or unreadable. Every later call returns that same shared instance.
	 */
	public static final synchronized ConcurrentHashMap<String, Item> getMap (MarketDataMapId mapId)
	{
		if (mapsById == null)
			mapsById = new ConcurrentHashMap<MarketDataMapId, ConcurrentHashMap<String, Item>>();

		if (!mapsById.containsKey(mapId))
		{
			ConcurrentHashMap<String, Item> restoredMap;
			
			if ((restoredMap = restore(mapId)) != null)
			{
				mapsById.put(mapId, restoredMap);
			}
			else
			{
				mapsById.put(mapId, new ConcurrentHashMap<String, Item>());
			}
			// stored to disk at shutdown, as the class comment says
			Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdown(mapId), "servermap-" + mapId.name()));
		}
		return mapsById.get(mapId);
	}

	/**
	 * Affects only file operations made afterwards. It must be set before the first getMap for the
	 * restore to read from it.
	 */
	public static void setLocalPath (String path)
	{
		ServerMapRegistry.localPath = path;
	}
	
	public static synchronized File getLocalFile(MarketDataMapId mapId)
	{
		return new File(localPath + File.separator + mapId.name() + ".xml");
	}
	
	/**
	 * Writes the map to the file system in local path defined above. If the
	 * path does not exist it is created and a ValidationException is thrown
	 * if it cannot be created or written to.
	 */
	
	public static synchronized void shutdown (MarketDataMapId mapId)
	{
		ConcurrentHashMap<String, Item> map = getMap(mapId);
		File outFile, outDir = new File (localPath);
		Writer writer = null;
	
		if (!outDir.exists()) outDir.mkdir();
	
		if (!outDir.isDirectory() || !outDir.canWrite())
			throw sneakyThrow(new ValidationException ("Server maps directory is not available: " + outDir.getAbsolutePath()));
		
		try
		{
			if ((outFile = new File(localPath + File.separator + mapId.name() + ".xml")).exists())
			{
				try
				{
					File prior = new File(outFile.getAbsolutePath() + ".prior");
					// renameTo may fail when the target exists, so any old .prior is removed
					// first.
					if (prior.exists()) prior.delete();
					if (!outFile.renameTo(prior))
						log.error("Attempt to rename server map file to .prior failed without throwing an exception.");
				}
				catch (Exception priorFileEx)
				{
					log.error ("Error when renaming existing server map to .prior", priorFileEx);
				}
				finally
				{
					// Runs whether or not the rename succeeded, so the old content survives only
					// if it went to .prior.
					outFile.delete();
				}	
			}

			/*
			 * The file for the next map is created regardless if the .prior file
			 * operations were successful; logging of a .prior file error message
			 * is sufficient in this case.
			 */
			
			outFile = new File(localPath + File.separator + mapId.name() + ".xml");
			
			writer = new OutputStreamWriter(new FileOutputStream(outFile), StandardCharsets.UTF_8);
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			writer.write("<map>\n");
			
			for (Map.Entry<String, Item> e : map.entrySet())
			{
				writer.write("<entry>\n");
				writer.write("<key>");
				writer.write(escapeXml(e.getKey()));
				writer.write("</key>\n");
				writer.write(e.getValue().toXml());
				writer.write("</entry>\n");
			}
			
			writer.write("</map>\n");
			
			log.info("Saved " + mapId.name() + " to " + outFile.getAbsolutePath() + "; map size = " + map.size());
		}
		catch (Exception ex)
		{	
			log.error ("Cannot store sever map.", ex);
		}
		finally
		{
			try {if (writer != null) writer.close();} catch (Exception ex) {log.error ("Cannot close file writer when storing server map.", ex);}
		}
	}

	/**
	 * Utility method to create a timestamped copy of the prior map file, if
	 * one exists, before it is replaced by the next map store above.
	 */

	public static synchronized void makeSafeCopyOfPriorMapFile(MarketDataMapId mapId)
	{
		File prior, copy;

		try
		{
			prior = new File(localPath + File.separator + mapId.name() + ".xml.prior");
			if (!prior.exists()) return;
			copy = new File(prior.getAbsolutePath() + "." + System.currentTimeMillis());
			Files.copy(prior.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			log.warn ("Created safe copy of prior map file for: " + mapId.name());
		}
		catch (Exception ex)
		{	
			log.error("Failed to make a safe copy of prior server map file.", ex);
		}
	}
	
	public static synchronized ConcurrentHashMap<String, Item> restore (MarketDataMapId mapId)
	{
		File inFile;
		BufferedInputStream input = null;
		SAXParserFactory factory;
		SAXParser parser;
		ServerMapXmlHandler handler;
		
		try
		{
			// A missing file returns null, and getMap then starts an empty map.
			if (!(inFile = getLocalFile (mapId)).exists()) return null;
			
			log.info("Restoring server map " + mapId + " from " + inFile.getAbsolutePath());
			input = new BufferedInputStream (new FileInputStream (getLocalFile(mapId)));
			factory = SAXParserFactory.newInstance();
			// Documents containing a DOCTYPE fail to parse, and restore then returns null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			parser = factory.newSAXParser();
			handler = new ServerMapXmlHandler();
			parser.parse(input, handler);
			
			ConcurrentHashMap<String, Item> restored = handler.getMap();
			
			log.info("Restored: map size = " + restored.size());
			return restored;
		}
		catch (Exception ex)
		{	
			log.error("Cannot restore server map.", ex);
			return null;
		}
		finally
		{
			try {if (input != null) input.close();} catch (Exception ex) {log.error ("Cannot close file input when restoring server map.", ex);}
		}
	}

	private static String escapeXml (String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/*
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so the checked exception propagates. The
		// RuntimeException return type lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
}
