package com.ixredor.ingest.parse.text;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.TextPage;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.ingest.jobs.runner.ModelRunner;
import com.ixredor.http.job.HttpJob;
import com.ixredor.export.StreamHandler;
import com.ixredor.export.XmlItemWriter;
import com.ixredor.export.ConverterException;
import com.ixredor.common.models.Result;
import com.ixredor.common.sets.Item;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter for text-page based downloads. Takes the downloaded text data,
 * writes it into a raw data file and then either runs the model over it
 * or converts the raw file to XML.
 *
 */
public class TextPageConverter extends HttpJob {
    private static final Logger log = LoggerFactory.getLogger(TextPageConverter.class);
    
    /**
     * Write the text content of the page to a raw data file. Then either run
     * the model over the text or convert the raw file to XML.
     */
    @Override
    @SneakyThrows
    protected final boolean processPage(Page page, URL url) {
        // Only a TextPage is accepted. Any other page type stops processing with an exception
        // rather than returning false.
        if (!(page instanceof TextPage)) {
            throw new ProcessingException("Unexpected page format. Expected text.");
        }
        log.info("Writing raw data to file.");
        
        TextPage textPage = (TextPage) page;
        String addendum = textPage.getContent();
        
        // The raw file is always written, even when the model runs. Its name is the base for the
        // XML output file name.
        File rawFile = writeRawFile(addendum, url, ".md");
        log.info("Raw data written to: " +rawFile.getAbsolutePath());
        
        File xmlFile = outputFileFor(rawFile, ".xml");
        // The model reads the text already in memory; the converter path reads the raw file back
        // from disk instead.
        if(job.hasMonitor()) {
        	this.writeIndex(addendum, xmlFile);
        }else {
        	convertFile(rawFile, xmlFile);
        }
         
        return true;
    }
    
    /**
     * Run the model over the text and write the resulting items to the XML file.
     */
    @SneakyThrows
    private void writeIndex(String addendum, File xmlFile) {
    	log.info("Running model: " +job.getMonitor().getName());
        ModelRunner r = new ModelRunner(job);
        Result res = null;
        try {
        	Result result = new Result();
        	result.setAddendum(addendum);
            // A failure inside the model is only logged and leaves res null, so the page ends
            // without XML rather than failing.
            res = r.runModel(result,new String[] {"-addendum"});
        }catch(Exception e) {
        	log.error("An error occurred.", e);
        }
        
        // A null result or a null set ends here. An empty set still produces an XML file with no
        // items.
        if(res==null || res.getSet()==null) {
        	log.warn("No result data.");
        	return;
	    }
        
        log.info("Indexing result data and writing to XML: "+xmlFile.getAbsolutePath());
        XmlItemWriter xmlw = new XmlItemWriter();
        boolean started = false;
        try {
        	xmlw.startToFile(this, xmlFile);
        	started = true;
        	// Each model item becomes exactly one output item, in the set's iteration order.
        	for(Item itm : res.getSet()) {
        		Item out = xmlw.createItem();
        		xmlw.addSourceFields(out, itm);
        		xmlw.endItem(out);
        	}
        	xmlw.finish(true);
        }catch(ConverterException e) {
        	if (started) {
        		xmlw.discard(xmlFile);
        	}
        	throw new ProcessingException("Problem converting/indexing metrics set.", e);
        }
    }
    
    /**
     * Reading the source file with a buffered input stream and then calling the converter
     * interface.
     */
    private void convertFile(File input, File output) throws ProcessingException {
        try (BufferedInputStream fileReader = new BufferedInputStream(new FileInputStream(input))) {
            saveProcessedFiles().process(input.getName(), fileReader, output, this, 0);
        }
        catch(FileNotFoundException e) {
            throw new ProcessingException("Problem converting file: " + input);
        }
        catch(IOException e) {
            throw new ProcessingException("Problem converting file: " + input, e);
        }
    }
            
    /**
     * Configuring the timestamped data reader.
     * 
     * @return a timestamped data reader
     */
    @Override
    public final StreamHandler saveProcessedFiles() {
        // A new reader is built on every call because the reader keeps per-file header state (file
        // name, timestamp, header flag) that must not carry over between files.
        return new TimestampedDataReader();
    }
}
