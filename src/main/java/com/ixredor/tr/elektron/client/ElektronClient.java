package com.ixredor.tr.elektron.client;

import com.ixredor.jobs.JobSettings;
import com.ixredor.tr.elektron.instruments.InstrumentMap;
import com.ixredor.tr.elektron.instruments.StreamingInstrument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElektronClient extends ElektronAppBroadcaster {

	private static final Logger logger = LoggerFactory.getLogger(ElektronClient.class);

	/**
	 * Never reset, even after stopApp, so later getInstance calls return the stopped client.
	 */
	private static ElektronClient instance = null;

	private ElektronClientRunnable runnable = null;
	private Thread thread = null;
	private String userName = null;
	/**
	 * One settings object shared by every instrument this client adds.
	 */
	private JobSettings translation = new ClientTranslation();
	

	private ElektronClient(String userName, IElektronAppListener listener) {
		this.userName = userName;

		if (listener != null) {
			addListener(listener);
		}

		// Runs inside the constructor, so obtaining the instance logs in and starts the dispatch
		// thread.
		init();
	}

	private ElektronClient() {
		this(null, null);
	}

	public synchronized static ElektronClient getInstance(String userName, IElektronAppListener listener) {
		if (instance == null) {
			instance = new ElektronClient(userName, listener);
		} else {
			// The userName is ignored once the instance exists; only the first call's name is used
			// for login.
			instance.addListener(listener);
		}
		return instance;
	}

	public synchronized static ElektronClient getInstance(String userName) {
		return getInstance(userName,  null);
	}

	public synchronized static ElektronClient getInstance(IElektronAppListener listener) {
		return getInstance(null, listener);
	}

	public synchronized static ElektronClient getInstance() {
		return getInstance(null, null);
	}

	private void init() {
		// Order matters: the session is set up and logged in before the dispatch thread starts
		// reading events.
		getSession().init();
		getSession().login(userName);
		runnable = new ElektronClientRunnable(getSession());
		thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Creates and adds instruments and refreshes the watchlist the instruments are added to.
	 * @param refreshWatchList
	 * @param type
	 * @param includes
	 * @param symbols
	 */
	public void addInstruments(boolean refreshWatchList, InstrumentMap.InstrumentType type, short includes, String... symbols) {
		// Passing this as broadcaster routes the instruments' messages to this client's listeners.
		getInstrumentMap().addForClient(type, translation, this, includes, symbols);
		if (refreshWatchList) {
			refreshWatchList();
		}
	}
	
	/**
	 * Creates and adds instruments and refreshes the watchlist the instruments are added to.
	 * @param type
	 * @param includes
	 * @param symbols
	 */
	public void addInstruments(InstrumentMap.InstrumentType type, short includes, String... symbols) {
		addInstruments(true, type, includes, symbols);
	}
	
	/**
	 * Creates and adds instruments and refreshes the watchlist the instruments are added to.
	 * @param refreshWatchList
	 * @param type
	 * @param symbols
	 */
	public void addInstruments(boolean refreshWatchList, InstrumentMap.InstrumentType type, String... symbols) {
		getInstrumentMap().addForClient(type, translation, this, symbols);
		if (refreshWatchList) {
			refreshWatchList();			
		}
	}
	
	/**
	 * Creates and adds instruments and refreshes the watchlist the instruments are added to.
	 * @param type
	 * @param symbols
	 */
	public void addInstruments(InstrumentMap.InstrumentType type, String... symbols) {
		// No symbols gives a count of zero, and the watchlist is still refreshed.
		logger.info("Adding " + symbols.length + " new instruments.");
		addInstruments(true, type, symbols);
	}
	
	/**
	 * Removes instruments and refreshes the watchlist the instruments were added to.
	 * @param refreshWatchList
	 * @param symbols
	 */
	public void removeInstruments(boolean refreshWatchList, String... symbols) {
		for (String ric : symbols) {
			// Symbols not in the map are skipped silently.
			StreamingInstrument instrument = getInstrumentMap().get(ric);
			if (instrument != null) {
				getInstrumentMap().remove(instrument);
			}			
		}
		
		if (refreshWatchList) {
			refreshWatchList();			
		}		
	}
	
	/**
	 * Removes instruments and refreshes the watchlist the instruments were added to.
	 * @param symbols
	 */
	public void removeInstruments(String... symbols) {
		removeInstruments(true, symbols);
	}
	
	/**
	 * Removes ALL instruments and refreshes the watchlist the instruments were added to.
	 * @param refreshWatchList
	 */
	public void removeAllInstruments(boolean refreshWatchList) {
		getInstrumentMap().removeAll();
		
		if (refreshWatchList) {
			refreshWatchList();			
		}
	}
	
	/**
	 * Removes ALL instruments and refreshes the watchlist the instruments were added to.
	 */
	public void removeAllInstruments() {
		removeAllInstruments(true);
	}
	
	/**
	 * Refresh the watchlist that the instruments were added to.
	 */
	public void refreshWatchList() {
		getSession().refreshWatches();
	}

	public void waitForDone() throws InterruptedException {
		// Returns once the dispatch loop ends, after stopApp or an exception, and after session
		// cleanup.
		thread.join();
	}

	@Override
	public void stopApp() {
		// Listeners get STOP_APP and are cleared before the loop is told to stop.
		super.stopApp();
		runnable.stop();
	}
	
	public Exception getException() {
		// Null unless the dispatch loop ended with an exception.
		return runnable.getException();
	}
}
