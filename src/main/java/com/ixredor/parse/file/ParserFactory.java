package com.ixredor.parse.file;

import com.ixredor.export.NullStreamHandler;
import com.ixredor.export.StreamHandler;
import com.ixredor.tranche.factor.PoolFactorReader;
import com.ixredor.tranche.factor.TrancheFactorReader;
import com.ixredor.gnma.pool.GnmaPoolType1Reader;
import com.ixredor.gnma.pool.GnmaPoolType2Reader;
import com.ixredor.parse.file.hllmon.Hllmon2Parser;
import com.ixredor.jobs.AbstractJobRunner;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps the detected FileType of a file to the FileParser that reads it.
 */
public class ParserFactory {

	private static final Logger LOG = LoggerFactory.getLogger(ParserFactory.class);
	
	private AbstractJobRunner settings;
	
	public ParserFactory(AbstractJobRunner settings) {
		this.settings = settings;
	}
	
	/** Creates a parser appropriate for the file sent in. */
	public final StreamHandler createParser(File inputFile) {
		
		FileParser parser = null;
		
		FileType type = FileType.detect(inputFile);
		
		// The A and B variants of each pool type share one reader class.
		switch(type){
		case HLLMON2:
			parser = new Hllmon2Parser();
			break;
		case FACTORA1:
			// Readers get the job runner as their settings.
			parser = new GnmaPoolType1Reader(settings);
			break;
		case FACTORA2:
			parser = new GnmaPoolType2Reader(settings);
			break;
		case FACTORB1:
			parser = new GnmaPoolType1Reader(settings);
			break;
		case FACTORB2:
			parser = new GnmaPoolType2Reader(settings);
			break;
		case FRR:
			parser = new TrancheFactorReader(settings);
			break;
		case SRF:
			parser = new PoolFactorReader(settings);
			break;
		// An unsupported type is only logged, and its file goes to a handler that ignores it, so
		// the job goes on with its other files.
		case UNKNOWN:
			LOG.error("File type not supported: " + inputFile.getName());
			return new NullStreamHandler();
		}
		
		return parser;
	}

}
