package com.ixredor.common.config2;

import com.ixredor.common.export.ServerXmlHelper;
import com.ixredor.common.report.version.VersionOrder;
import com.ixredor.common.config.xml.CollectionElements;
import com.ixredor.common.config.xml.ServerGroupElements;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * The purpose of this config class is to expose the server
 * xml element for configured servers.
 * 
 */
public final class ConfigFile {
	
    /**
     * Loaded files are compared with CURRENT_VERSION, and save writes FILE_VERSION. Both are
     * "2.0", so a freshly saved file never counts as older.
     */
    public static final VersionOrder CURRENT_VERSION = new VersionOrder("2.0");
    private static final VersionOrder FILE_VERSION = new VersionOrder("2.0");
    
    private File file;
    private ArrayList<ServerEntry> servers;
    private ServerGroupElements groupElements = null;
    private CollectionElements collectionElements = null;
    private boolean useCollections = false;
    private VersionOrder version = null;
    
    /**
     * Handle object construction.
     * @param file
     * @param update whether the file is loaded
     */
    public ConfigFile(File file, boolean update) throws ConfigException {
    	
    	// A missing file is remembered for saving; every other field stays at its default.
    	this.file = file; 
    	
    	if (!file.exists()) return; 
    	
    	// With update false, the file is remembered but not read, so the server list starts empty.
    	if(update) {
			ConfigReader configReader = new ConfigReader();
	        try {
	        	//Use Java to load the file converting it to object structure
	        	SAXParserFactory factory = SAXParserFactory.newInstance();
	        	// External entities and external DTDs are switched off, so only this file's own
	        	// content is parsed.
	        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser parser = factory.newSAXParser();
	 
				parser.parse(this.file, configReader);
	        }
	        catch (Exception ex) {
	            // Any parse or I/O failure becomes a ConfigException carrying the path and
	            // message. The original exception is not attached as the cause.
	            throw new ConfigException("Problem parsing cfg file: " + this.file.getAbsolutePath() +
	            		"; " + ex.getMessage());
	        }
				
			this.servers = configReader.getServers();	   
			this.version = configReader.getVersion();
			this.groupElements = configReader.getGroups();
			this.collectionElements = configReader.getCollections();
			this.useCollections = configReader.isUseCollections();
				
	        // See if Version is older than last refresh version.

	        // If it is then re-save the config so that all attributes are migrated.
	        
	        if (!useCollections && 
	        		(this.version != null && this.version.compareWith(CURRENT_VERSION) == VersionOrder.Comparison.OLDER)) {
	        	// Saving rewrites the file at FILE_VERSION, so an older file is migrated once, on
	        	// load. Collection configs and files without a version are left as read.
	        	save();
	        }
    	}
    }

	/**
     * Handle object construction.
     * 
     * @param file File
     */
	public ConfigFile(File file) throws ConfigException {
		this(file, true);
	}
	
	/**
	 * Reload config from disk.
	 * @throws ConfigException
	 */
	private void reload() throws ConfigException {
		// Parses the file the same way as the constructor, replaces all loaded state, and never
		// saves.
		ConfigReader configReader = new ConfigReader();
        try {
        	//Use Java to load the file converting it to object structure
        	SAXParserFactory factory = SAXParserFactory.newInstance();
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
 
			parser.parse(this.file, configReader);
		}
        catch (Exception ex) {
            throw new ConfigException("Problem parsing cfg file: " + this.file.getAbsolutePath() +
            		"; " + ex.getMessage());
        }
				
	    this.servers = configReader.getServers();	   
				
	    this.version = configReader.getVersion();
				
	    this.groupElements = configReader.getGroups();
				
		this.collectionElements = configReader.getCollections();
				
	    this.useCollections = configReader.isUseCollections();
	}

	/**
	 * @return the servers
	 */
	public final ArrayList<ServerEntry> getServers() {
		// Created on first call so callers never get null. The live list is returned, so additions
		// through it are saved.
		if (this.servers == null) {
			this.servers = new ArrayList<ServerEntry>();
		}
		return this.servers;
	}
	
	/**
	 * @return version
	 */
	@SuppressWarnings("unused") 
	private VersionOrder getVersion() {
		return version;
	}

	/**
	 * @param version
	 */
	@SuppressWarnings("unused") 
	private void setVersion(VersionOrder version) {
		this.version = version;
	}
	
	/**
	 * @return the groups
	 */
	public final ServerGroupElements getGroups() {
		return this.groupElements;
	}
	
	/**
	 * @return the collections
	 */
	public final CollectionElements getCollections() {
		return this.collectionElements;
	}
	
	/**
	 * @return the useCollections
	 */
	public final boolean isUseCollections() {
		return this.useCollections;
	}
	
	/**
	 * Add a server to this config object.
	 * @param server
	 */
	public final void addServer(ServerEntry server) {
		if (this.servers == null) {
			this.servers = new ArrayList<ServerEntry>();
		}
		this.servers.add(server);
	}

	/**
	 * Saves the configured servers to the config file.
	 */
	 public final void save() throws ConfigException {
		 BufferedWriter oWriter = null;
		 FileOutputStream oOutputStream = null;
		 
	     try {        	      
	        // Opening the stream truncates the existing file before anything is written.
	        oOutputStream =  new FileOutputStream(this.file);
	        oWriter = new BufferedWriter(new OutputStreamWriter(oOutputStream, "UTF-8"));
	        oWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	        oWriter.newLine();
	        
	        oWriter.write(headerXml());
	        
	        for (ServerEntry server : getServers()) {
	           // Entries without an id are skipped. Each written server gets its own tab-indented
	           // line.
	           if (server.getServerId() != null) {
	              oWriter.newLine();
	              oWriter.write("\t");
	              server.write(oWriter);             
	           }
	        }
	        
	        oWriter.newLine();
	        oWriter.write(ServerXmlHelper.closeTag(ConfigReader.Element.SERVERS.name().toLowerCase()));
	        // Buffered text must be flushed before the stream is closed in finally, or the tail of
	        // the file is lost.
	        oWriter.flush();
	     }
	     catch (Exception ex) {
	         throw new ConfigException("Problem writing to: " + this.file.getAbsolutePath(), ex);
	     }
	     finally {
	    	// Errors while closing are ignored once writing has finished.
	    	if (oOutputStream != null) {
	    		try {  
	    			oOutputStream.close();   
	    		} catch (IOException e) { }}}
      }

	/**
	 * Create the header xml for servers section.
	 * @return
	 */
	private static String headerXml() {
        // Opens the servers element with its version attribute. The closing tag is written by save
        // after the entries.
        ArrayList<String> attributeNames = new ArrayList<String>();
        ArrayList<String> attributeValues = new ArrayList<String>();

        attributeNames.add(ConfigReader.Attribute.VERSION.getName());
        attributeValues.add(FILE_VERSION.toString());
        
        return ServerXmlHelper.startElement(ConfigReader.Element.SERVERS.name().toLowerCase(), attributeNames, attributeValues);
    }
}
