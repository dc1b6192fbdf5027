package com.ixredor.tr.elektron;

import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.common.fileutils.FileUtilitiesException;
import com.ixredor.tr.elektron.debug.GenericOMMParser;
import com.ixredor.tr.elektron.instruments.StreamingInstrument;
import com.ixredor.tr.elektron.login.ElektronLogin;
import com.ixredor.tr.elektron.login.LoginClient;
import com.reuters.rfa.common.Context;
import com.reuters.rfa.common.EventQueue;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.config.ConfigDb;
import com.reuters.rfa.dictionary.DictionaryException;
import com.reuters.rfa.omm.OMMEncoder;
import com.reuters.rfa.omm.OMMPool;
import com.reuters.rfa.session.Session;
import com.reuters.rfa.session.omm.OMMConsumer;

import java.io.File;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the RFA context, session, consumer, event queue, pool and encoder for one IElektronApp.
 * Call init before login or any request. Cleanup releases them in reverse order and may run after
 * a partial init.
 */
public class ElektronSession
{
	/***
	 * The logger for this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ElektronSession.class);

	/***
	 * The path of the Elektron files.
	 */
	private static final String elektronPath = "com/ixredor/tr/elektron";

	/***
	 * The path of the RDM Field Dictionary.
	 */
	private static final String dictionaryPath = elektronPath + "/RDMFieldDictionary";

	/***
	 * The path of the Enum Def File.
	 */
	private static final String enumDefPath = elektronPath + "/enumtype.def";

	/***
	 * The Elektron app which owns this session.
	 */
	private IElektronApp app;

	/***
	 * Whether the context is currently initialized by this session.
	 */
	private boolean contextInitialized;

	/***
	 * The event queue.
	 */
	private EventQueue eventQueue;

	/***
	 * The session.
	 */
	private Session session;

	/***
	 * The consumer.
	 */
	private OMMConsumer consumer;

	/***
	 * The pool.
	 */
	private OMMPool pool;

	/***
	 * The encoder.
	 */
	private OMMEncoder encoder;

	/***
	 * The Login Client.
	 */
	private LoginClient loginClient;

	/***
	 * The name of the service which we would like to use.
	 */
	private String serviceName = "ELEKTRON_DD";

	/***
	 * The ItemsClient used to watch instruments.
	 */
	private ItemsClient itemsClient;

	/***
	 * The InstrumentWatcher used to manage item streams.
	 */
	private InstrumentWatcher instrumentWatcher;

	/***
	 * Creates a new ElektronSession.
	 * @param app
	 *            The Elektron app which owns this session.
	 */
	public ElektronSession(IElektronApp app)
	{
		this.app = app;
		// ItemsClient must exist before the watcher, which opens and closes streams through it.
		// The watcher shares the app's instrument map rather than holding its own copy.
		itemsClient = new ItemsClient(app);
		instrumentWatcher = new InstrumentWatcher(itemsClient, app.getInstrumentMap());
	}

	/***
	 * Initialize the session.
	 */
	@SneakyThrows
	public void init()
	{
		logger.debug("Initializing context.");
		// The session name acquired below and the connection list must match these keys. Renaming
		// the namespace, session or connection in one place means renaming it everywhere. The
		// server comes from the settings elektron.server and elektron.port (default: this machine).
		ConfigDb config = new ConfigDb();
		config.addVariable("myNamespace.Connections.consConnection.connectionType", "RSSL");
		config.addVariable("myNamespace.Connections.consConnection.serverList", System.getProperty("elektron.server", "localhost"));
		config.addVariable("myNamespace.Connections.consConnection.portNumber", System.getProperty("elektron.port", "14002"));
		config.addVariable("myNamespace.Sessions.consSession.connectionList", "myNamespace::consConnection");
		// The context must be initialized before any session is acquired.
		Context.initialize(config);
		contextInitialized = true;
		logger.debug("Context initialized.");

		logger.debug("Creating event queue.");
		eventQueue = EventQueue.create("myEventQueue");
		logger.debug("Event queue created.");

		/* Acquire session. */
		logger.debug("Acquiring session.");
		// A null session means acquisition failed, and init stops here before anything else is
		// created.
		session = Session.acquire("myNamespace::consSession");
		if (session == null)
		{
			throw new ElektronException("Problem acquiring session.");
		}
		logger.debug("Acquired session.");

		/* Create an OMMConsumer event source. */
		logger.debug("Creating consumer event source.");
		consumer = (OMMConsumer) session.createEventSource(108, "myOMMConsumer", true);
		logger.debug("Consumer event source created.");

		/* Load dictionaries */
		logger.debug("Loading dictionaries.");
		File dictionaryFile = null;
		File enumDefFile = null;
		try
		{
			// The dictionaries are classpath resources, but both loaders take files or paths, so
			// each resource is copied to a temp file first.
			ClassLoader cl = getClass().getClassLoader();
			dictionaryFile = FileUtilities.copyResourceToTempFile(cl, dictionaryPath);
			if (dictionaryFile == null)
			{
				throw new ElektronException("Field dictionary could not be found: " + dictionaryPath);
			}

			enumDefFile = FileUtilities.copyResourceToTempFile(cl, enumDefPath);
			if (enumDefFile == null)
			{
				throw new ElektronException("Enum type def file could not be found: " + enumDefPath);
			}

			try
			{
				// Both loaders read the same pair of files, so the files are deleted only after
				// both have finished.
				DictionaryManager.getInstance().initialize(dictionaryFile, enumDefFile);
				GenericOMMParser.initializeDictionary(dictionaryFile.getAbsolutePath(), enumDefFile.getAbsolutePath());
			}
			catch (DictionaryException e)
			{
				throw new ElektronException("Unable to load dictionaries.", e);
			}
		}
		catch (FileUtilitiesException e)
		{
			throw new ElektronException("Could not find dictionary files.", e);
		}
		finally
		{
			if (dictionaryFile != null)
			{
				dictionaryFile.delete();
			}

			if (enumDefFile != null)
			{
				enumDefFile.delete();
			}
		}

		logger.debug("Dictionaries loaded.");

		/* Create pool. */
		logger.debug("Creating pool.");
		// The encoder comes from this pool, so the pool must be created first.
		pool = OMMPool.create();
		logger.debug("Pool created.");

		/* Create encoder. */
		logger.debug("Creating encoder.");
		encoder = pool.acquireEncoder();
		logger.debug("Encoder created.");
	}

	/***
	 * Cleans up all required about the session.
	 */
	public void cleanup()
	{
		logger.debug("Cleaning up.");
		logger.debug("Context: " + Context.string());
		// Deactivating the queue first stops dispatch while the requests below are closed. Each
		// step is null-checked so this can run after a failed or partial init.
		if (eventQueue != null)
		{
			eventQueue.deactivate();
		}

		if (itemsClient != null)
		{
			itemsClient.closeAllRequests();
		}

		if (loginClient != null)
		{
			loginClient.closeRequest();
		}

		// The queue, consumer and session are released only after the requests on them are closed.
		// The context is uninitialized last.
		if (eventQueue != null)
		{
			eventQueue.destroy();
			eventQueue = null;
		}

		if (consumer != null)
		{
			consumer.destroy();
			consumer = null;
		}

		if (session != null)
		{
			session.release();
			session = null;
		}

		if (contextInitialized)
		{
			Context.uninitialize();
			contextInitialized = false;
		}
		logger.debug("Done cleaning up.");
	}

	/***
	 * Logs in to Refinitiv using the provided information.
	 * @param path
	 *            The value passed on to the login.
	 */
	@SneakyThrows
	public void login(String path)
	{
		logger.debug("Logging in.");
		// Reset first so getLoginHandle returns null if this login fails.
		loginClient = null;
		ElektronLogin login = new ElektronLogin(app);

		try
		{
			login.login(path);
			loginClient = login.getLoginClient();
		}
		catch (Exception e)
		{
			// A failed login tears down the whole session before the error is rethrown.
			cleanup();
			throw e;
		}
	}

	/***
	 * Logs in to Refinitiv using the default values.
	 */
	public void login()
	{
		this.login(null);
	}

	/***
	 * Refreshes the instruments which are being watched.
	 */
	public void refreshWatches()
	{
		instrumentWatcher.refresh();
	}

	/***
	 * Unwatches the specified instrument and removes it from the instrument
	 * map.
	 * @param instrument
	 *            The instrument to unwatch.
	 */
	public void unwatchInstrument(StreamingInstrument instrument)
	{
		// Nothing changes when there is no instrument map.
		if (itemsClient == null || app.getInstrumentMap() == null)
		{
			return;
		}

		// Removing the instrument from the map is enough. Refresh then sees it is no longer listed
		// and closes its stream.
		app.getInstrumentMap().remove(instrument);
		refreshWatches();
	}

	/***
	 * Gets the event queue.
	 * @return The event queue.
	 */
	public EventQueue getEventQueue()
	{
		return eventQueue;
	}

	/***
	 * Dispatches events.
	 */
	public void dispatchEvents()
	{
		// Waits up to 1000 ms and hands queued events to the clients registered on this queue,
		// such as ItemsClient.
		eventQueue.dispatch(1000);
	}

	/***
	 * Gets the consumer.
	 * @return The consumer.
	 */
	public OMMConsumer getConsumer()
	{
		return consumer;
	}

	/***
	 * Gets the OMM pool.
	 * @return The OMM pool.
	 */
	public OMMPool getPool()
	{
		return pool;
	}

	/***
	 * Gets the OMM encoder.
	 * @return The OMM encoder.
	 */
	public OMMEncoder getEncoder()
	{
		return encoder;
	}

	/***
	 * Gets the service name which we want to use.
	 * @return The service name which we want to use.
	 */
	public String getServiceName()
	{
		return serviceName;
	}

	/***
	 * The handle of the login request.
	 * @return The handle of the login request.
	 */
	public Handle getLoginHandle()
	{
		// Null before login or after a failed login. ItemsClient then sends requests without
		// associating login info.
		Handle handle = null;
		if (loginClient != null)
		{
			handle = loginClient.getHandle();
		}

		return handle;
	}
}
