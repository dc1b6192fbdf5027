/*
 * Walks a directory of .txt files, finds a definitions section in each and writes its terms to a
 * pipe-delimited file next to the source. extractFile picks a deal title and locates the section
 * start by one of two layouts, chosen by whether the file name starts with "q". It then hands its
 * open reader to writeDefinitions, which consumes lines up to the section end and writes the .pipe
 * file. Separately, the class serves as a ServerCommand that deletes the documents whose ids are
 * held in terms, then commits.
 */
package com.ixredor.ingest.definitions;

import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.SolrConnection;
import com.ixredor.common.solr.command.ServerCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.UpdateResponse;

public class DefinitionsExtractor implements ServerCommand {
    
    public static void main(String[] args) throws Exception {
        extractDirectory(args);
    }

    private static void extractDirectory(String... args)throws Exception {
        File directory = new File(args[0]);
        
        if(!directory.isDirectory()) {
            throw new Exception(directory.toString() + " is not a directory.");
        }
                
        // Only regular files ending in .txt are parsed; everything else, subdirectories included,
        // is reported as skipped.
        for(File f:directory.listFiles()) {
        	if(f.isFile() && f.getName().endsWith(".txt")) {
        		extractFile(f);
        		System.out.println("processed: " +f.getName());
        		continue;
        	}
        	System.out.println("skipped: "+f.getName());
        }
    }

    private static void extractFile(File f)throws IOException {
    	BufferedReader r = new BufferedReader(new FileReader(f));
    	try {
    	String line = r.readLine();
    	
    	StringBuilder deal = new StringBuilder();
    	
    	while(line!=null) {
    		//pull out the title of the deal.
    		if(deal.length()==0 &&line.toUpperCase().contains("SERIES") && !line.toUpperCase().contains("SUPPLEMENT")) {
    			if(f.getName().startsWith("q")) {
    				deal.append("RALI ");
    			}else {
    				deal.append("CWALT ");
    			}
    			deal.append(line.trim());
    		}
    		if(f.getName().startsWith("q")) {
    			//do for RALI
    			if(line.toUpperCase().contains("SECTION 1.01") &&
    					line.toUpperCase().contains("DEFINITIONS") && !line.contains("......")) {
    				// Skips the four lines after the heading; writeDefinitions continues from the
    				// shared reader's position.
    				for(int i=0;i<4;i++) {line = r.readLine();}
    				writeDefinitions(r,f,deal.toString());
    			}
    		}else {
    			//do for CWALT
	    		if(line.trim().equals("DEFINITIONS")) {
	    			// Scans forward to the "have the following meanings:" line, then drops one
	    			// more line before collecting.
	    			while(line!=null) {
	    				if(line.contains("have the following meanings:")) {
		    				r.readLine();
		    				writeDefinitions(r,f,deal.toString());
		    				break;
	    				}
	    				line=r.readLine();
	    			}
	    		}
    		}
    		
    		// After a section is written, scanning resumes where writeDefinitions stopped, so a
    		// later matching heading rewrites the same .pipe file.
    		line=r.readLine();
    	}
    	} finally {
    		r.close();
    	}
    }
    
    private static boolean isPageNoise(String line) {
    	// Treats a line as page noise if it contains six spaces followed by "I-", or is only an
    	// integer such as "  12 ".
    	if(line.contains("      I-")) {
    		return true;
    	}
    	try {
    		Integer.parseInt(line.trim());
    		return true;
    	}catch(Exception e) {
    		return false;
    	}
    }
    
    private static void writeDefinitions(BufferedReader r, File f, String deal)throws IOException {
    	List<String> definitions = new ArrayList<>();
    	StringBuilder def = null;
    	
    	String line = null;
    	while(true) {
    		line = r.readLine();
    		// The section ends at a line containing ARTICLE II or starting with SECTION 1.02., in
    		// any case.
    		if(line.contains("ARTICLE II") || line.toUpperCase().startsWith("SECTION 1.02.")) {
    			break;
    		}
    		
    		if(line.contains("<PAGE>") || line.trim().length()==0) {
    			continue;
    		}
    		
    		if(isPageNoise(line)) {
    			continue;
    		}
    		
    		// A four-space-indented line with a colon starts a new term and saves the previous
    		// one; text before the first such line is dropped because def is still null.
    		if(line.startsWith("    ") && line.contains(":")) {
    			if(def!=null && def.length()>0) {
    				definitions.add(def.toString().trim());
    			}
    			
    			def = new StringBuilder();
    			def.append(line.trim());
    			def.append(" ");
    			continue;
    		}else if(def!=null) {
    			def.append(line.trim());
    			def.append(" ");
    		}
    	}
    	if(def!=null && def.length()>0) {
    		definitions.add(def.toString().trim());
    	}
    	
    	// For example, /data/q12.txt becomes /data/q12.pipe; every ".txt" in the path is replaced.
    	File out = new File(f.getAbsolutePath().replace(".txt", ".pipe"));
    	
    	if(out.exists()) {
    		out.delete();
    	}
    	
    	BufferedWriter writer = new BufferedWriter(new FileWriter(out));
    	try {
    	writer.write("deal|type|term|definition\n");
    	for(String n:definitions) {
    		// Repeats until no double space remains: three spaces become two on the first pass and
    		// one on the second.
    		while(n.contains("  ")) {
    			n = n.replace("  ", " ");
    		}
    		// Splits at the first colon, so "Pool: the loans" gives the output line
    		// "<deal>|definition|Pool|the loans".
    		String term = n.split(":")[0].trim();
    		String definition = n.substring(n.indexOf(':')+1).trim();
    		StringBuilder dout = new StringBuilder(deal);
    		dout.append("|definition|");
    		dout.append(term);
    		dout.append("|");
    		dout.append(definition);
    		dout.append("\n");
    		writer.write(dout.toString());
    	}
    	} finally {
    		writer.close();
    	}
    	
    }
    
    /**
     * Empty constructor.
     * 
     */
    public DefinitionsExtractor() {}
    
    // Ids of the documents to delete
    public List<String> terms;
    
    /**
     * Constructor to set the ids of the documents to delete.
     */
    public DefinitionsExtractor(List<String> t) {
        this.terms = t;
    }
    
    /**
     * Delete the documents with the given ids from the server and commit the delete.
     */
    @Override
    public void execute(BaseSolrServer s) throws SolrServerException {
        SolrConnection conn = s.getConnection();
        
        try {
            // The commit runs only if the delete returned status 0; an IOException is rethrown as
            // SolrServerException.
            UpdateResponse response = conn.deleteById(terms);
            if(response.getStatus()!=0) {
                throw new SolrServerException("Problem deleting docs from server.");
            }
        
            response = conn.commit();
            if(response.getStatus()!=0) {
                throw new SolrServerException("Problem committing the delete of docs from server.");
            }
        }
        catch(IOException e) {
            throw new SolrServerException(e);
        }
    }
}
