/*
 * Stand-in for the market-data server that the proprietary client library com.reuters.rfa talks
 * to; neither is served by a public registry. This is an in-process source: consumers whose
 * session names this machine and the source's port send their requests here. Written from the
 * calls the tr.elektron code makes.
 */
package com.reuters.rfa.standin;

import com.reuters.rfa.common.Client;
import com.reuters.rfa.common.Event;
import com.reuters.rfa.common.EventQueue;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.dictionary.FidDef;
import com.reuters.rfa.dictionary.FieldDictionary;
import com.reuters.rfa.omm.OMMFieldEntry;
import com.reuters.rfa.omm.OMMFieldList;
import com.reuters.rfa.omm.OMMMsg;
import com.reuters.rfa.omm.OMMState;
import com.reuters.rfa.omm.OMMTypes;
import com.reuters.rfa.session.omm.OMMItemEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers login and market-price requests from a data file, and pushes updates to open streams
 * when the file changes.
 * <p>
 * Data file, one directive a line ('#' starts a comment line):
 * <ul>
 * <li>{@code service NAME}: the service items are requested from (default ELEKTRON_DD);</li>
 * <li>{@code dictionary PATH}: a field dictionary (a file, relative to the data file, or a class
 * path resource) through which item fields may be named by acronym;</li>
 * <li>{@code user NAME}: a user whose login is accepted (others are refused);</li>
 * <li>{@code item RIC|FIELD=value|FIELD=value...}: an instrument and its field values, each field
 * named by fid or acronym; a value is text, read by the consumer with its dictionary's type.</li>
 * </ul>
 * A consumer must log in before it requests items. A known item is answered with a refresh
 * holding all its fields; an unknown one with a closed, suspect status. When the data file
 * changes, each open item stream gets an update with the fields whose values changed.
 */
public class MarketDataSource
{
	private static final Logger logger = LoggerFactory.getLogger(MarketDataSource.class);

	/**
	 * System property naming a data file: when set, a session that finds no source at an address
	 * of this machine starts one there from that file.
	 */
	public static final String DATA_FILE_PROPERTY = "rfa.standin.data";

	private static final Map<Integer, MarketDataSource> sources = new HashMap<Integer, MarketDataSource>();

	private static final short DICTIONARY_ID = 1;

	private final int port;

	private final File dataFile;

	private String content = null;

	private String service = "ELEKTRON_DD";

	private Set<String> users = new HashSet<String>();

	private Map<String, Map<Short, String>> items = new HashMap<String, Map<Short, String>>();

	private final Map<Handle, Stream> streams = new LinkedHashMap<Handle, Stream>();

	private final Set<Object> loggedIn = new HashSet<Object>();

	/** Sequence numbers of the messages of all sources of this process: they never repeat. */
	private static final AtomicLong seqNum = new AtomicLong();

	private final ScheduledExecutorService watcher;

	private MarketDataSource(int port, File dataFile)
	{
		this.port = port;
		this.dataFile = dataFile;
		reload();
		if (content == null)
		{
			throw new IllegalArgumentException("Cannot read market data file " + dataFile);
		}
		watcher = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "market-data-source-" + port);
			thread.setDaemon(true);
			return thread;
		});
		watcher.scheduleWithFixedDelay(this::reload, 100, 100, TimeUnit.MILLISECONDS);
	}

	/**
	 * Starts a source at port on this machine, serving the data file; it replaces any source
	 * there.
	 */
	public static synchronized MarketDataSource start(int port, File dataFile)
	{
		MarketDataSource old = sources.remove(port);
		if (old != null)
		{
			old.stop();
		}
		MarketDataSource source = new MarketDataSource(port, dataFile);
		sources.put(port, source);
		logger.info("Market-data source started at port " + port + " from " + dataFile);
		return source;
	}

	/**
	 * The source at host:port, or null. Only addresses of this machine have sources.
	 */
	public static synchronized MarketDataSource find(String host, int port)
	{
		if (!isThisMachine(host))
		{
			return null;
		}
		MarketDataSource source = sources.get(port);
		String dataFile = System.getProperty(DATA_FILE_PROPERTY);
		if (source == null && dataFile != null)
		{
			source = start(port, new File(dataFile));
		}
		return source;
	}

	/**
	 * Stops watching the file and closes every stream.
	 */
	public void stop()
	{
		watcher.shutdownNow();
		synchronized (MarketDataSource.class)
		{
			sources.remove(port, this);
		}
		synchronized (this)
		{
			streams.clear();
			loggedIn.clear();
		}
	}

	/**
	 * Handles a request registered under handle by consumer.
	 */
	public synchronized void open(Object consumer, Handle handle, OMMMsg request, EventQueue queue, Client client,
			Object closure)
	{
		Stream stream = new Stream(handle, request, queue, client, closure);
		String name = request.getAttribInfo() == null ? null : request.getAttribInfo().getName();

		if (request.getMsgModelType() == OMMMsg.MODEL_LOGIN)
		{
			if (name != null && users.contains(name))
			{
				loggedIn.add(consumer);
				streams.put(handle, stream);
				stream.send(status(stream, OMMState.STREAM_OPEN, OMMState.DATA_OK, OMMState.CODE_NONE, "Login accepted"));
			}
			else
			{
				stream.close(OMMState.CODE_NOT_ENTITLED, "User not known: " + name);
			}
		}
		else if (request.getMsgModelType() != OMMMsg.MODEL_MARKET_PRICE)
		{
			stream.close(OMMState.CODE_NONE, "Unsupported model type: " + request.getMsgModelType());
		}
		else if (!loggedIn.contains(consumer))
		{
			stream.close(OMMState.CODE_NOT_ENTITLED, "Not logged in");
		}
		else if (!service.equals(request.getAttribInfo().getServiceName()))
		{
			stream.close(OMMState.CODE_NOT_FOUND, "Service not found: " + request.getAttribInfo().getServiceName());
		}
		else if (!items.containsKey(name))
		{
			stream.close(OMMState.CODE_NOT_FOUND, "Item not found: " + name);
		}
		else
		{
			streams.put(handle, stream);
			stream.sent = new HashMap<Short, String>(items.get(name));
			OMMMsg refresh = fields(stream, OMMMsg.MsgType.REFRESH_RESP, stream.sent);
			refresh.setState(new OMMState(OMMState.STREAM_OPEN, OMMState.DATA_OK, OMMState.CODE_NONE, "Refresh complete"));
			stream.send(refresh);
		}
	}

	/**
	 * Closes the stream of handle; a closed login stream logs the consumer out.
	 */
	public synchronized void close(Object consumer, Handle handle)
	{
		Stream stream = streams.remove(handle);
		if (stream != null && stream.request.getMsgModelType() == OMMMsg.MODEL_LOGIN)
		{
			loggedIn.remove(consumer);
		}
	}

	/**
	 * Reads the data file when its content changed, and updates the open item streams.
	 */
	private synchronized void reload()
	{
		String newContent;
		try
		{
			newContent = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			logger.warn("Cannot read market data file " + dataFile + ": " + e);
			return;
		}
		if (newContent.equals(content))
		{
			return;
		}

		try
		{
			parse(newContent);
			content = newContent;
		}
		catch (RuntimeException e)
		{
			logger.error("Market data file " + dataFile + " not loaded.", e);
			content = newContent;
			return;
		}

		for (Iterator<Stream> it = streams.values().iterator(); it.hasNext();)
		{
			Stream stream = it.next();
			if (stream.sent == null)
			{
				continue;
			}
			Map<Short, String> now = items.get(stream.request.getAttribInfo().getName());
			if (now == null)
			{
				it.remove();
				stream.close(OMMState.CODE_NOT_FOUND, "Item removed");
				continue;
			}
			Map<Short, String> changed = new LinkedHashMap<Short, String>();
			for (Map.Entry<Short, String> field : now.entrySet())
			{
				if (!Objects.equals(field.getValue(), stream.sent.get(field.getKey())))
				{
					changed.put(field.getKey(), field.getValue());
				}
			}
			for (Short fid : stream.sent.keySet())
			{
				if (!now.containsKey(fid))
				{
					changed.put(fid, "");
				}
			}
			if (!changed.isEmpty())
			{
				stream.sent = new HashMap<Short, String>(now);
				stream.send(fields(stream, OMMMsg.MsgType.UPDATE_RESP, changed));
			}
		}
	}

	private void parse(String text)
	{
		String newService = "ELEKTRON_DD";
		FieldDictionary dictionary = null;
		Set<String> newUsers = new HashSet<String>();
		Map<String, Map<Short, String>> newItems = new HashMap<String, Map<Short, String>>();

		for (String line : text.split("\\r?\\n"))
		{
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("#"))
			{
				continue;
			}
			String[] directive = trimmed.split("\\s+", 2);
			String value = directive.length > 1 ? directive[1].trim() : "";
			switch (directive[0])
			{
			case "service":
				newService = value;
				break;
			case "dictionary":
				dictionary = readDictionary(value);
				break;
			case "user":
				newUsers.add(value);
				break;
			case "item":
				String[] parts = value.split("\\|");
				Map<Short, String> fields = new LinkedHashMap<Short, String>();
				for (int i = 1; i < parts.length; i++)
				{
					int eq = parts[i].indexOf('=');
					if (eq < 0)
					{
						throw new IllegalArgumentException("Field without '=': " + parts[i]);
					}
					fields.put(fieldId(parts[i].substring(0, eq).trim(), dictionary), parts[i].substring(eq + 1).trim());
				}
				newItems.put(parts[0].trim(), fields);
				break;
			default:
				throw new IllegalArgumentException("Unknown directive: " + line);
			}
		}

		service = newService;
		users = newUsers;
		items = newItems;
	}

	private static short fieldId(String field, FieldDictionary dictionary)
	{
		if (field.matches("-?\\d+"))
		{
			return Short.parseShort(field);
		}
		FidDef def = dictionary == null ? null : dictionary.getFidDef(field);
		if (def == null)
		{
			throw new IllegalArgumentException("Field not in the dictionary: " + field);
		}
		return def.getFieldId();
	}

	private FieldDictionary readDictionary(String path)
	{
		File file = new File(path);
		if (!file.isAbsolute())
		{
			file = new File(dataFile.getAbsoluteFile().getParentFile(), path);
		}
		FieldDictionary dictionary = FieldDictionary.create();
		if (file.isFile())
		{
			FieldDictionary.readRDMFieldDictionary(dictionary, file.getPath());
			return dictionary;
		}

		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path))
		{
			if (in == null)
			{
				throw new IllegalArgumentException("Dictionary not found: " + path);
			}
			File temp = File.createTempFile("dictionary", ".txt");
			try
			{
				Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
				FieldDictionary.readRDMFieldDictionary(dictionary, temp.getPath());
			}
			finally
			{
				temp.delete();
			}
			return dictionary;
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Cannot read dictionary " + path, e);
		}
	}

	private OMMMsg status(Stream stream, byte streamState, byte dataState, short code, String text)
	{
		OMMMsg msg = response(stream, OMMMsg.MsgType.STATUS_RESP);
		msg.setState(new OMMState(streamState, dataState, code, text));
		return msg;
	}

	private OMMMsg fields(Stream stream, byte msgType, Map<Short, String> values)
	{
		OMMMsg msg = response(stream, msgType);
		OMMFieldList list = new OMMFieldList(DICTIONARY_ID);
		for (Map.Entry<Short, String> field : values.entrySet())
		{
			list.add(new OMMFieldEntry(field.getKey(), OMMTypes.UNKNOWN, field.getValue()));
		}
		msg.setPayload(list);
		return msg;
	}

	private OMMMsg response(Stream stream, byte msgType)
	{
		OMMMsg msg = new OMMMsg();
		msg.setMsgType(msgType);
		msg.setMsgModelType(stream.request.getMsgModelType());
		msg.setSeqNum(seqNum.incrementAndGet());
		if (stream.request.getAttribInfo() != null)
		{
			msg.setAttribInfo(stream.request.getAttribInfo().getServiceName(), stream.request.getAttribInfo().getName(),
					stream.request.getAttribInfo().getNameType());
		}
		return msg;
	}

	private static boolean isThisMachine(String host)
	{
		try
		{
			for (InetAddress address : InetAddress.getAllByName(host))
			{
				if (address.isLoopbackAddress() || address.isAnyLocalAddress()
						|| NetworkInterface.getByInetAddress(address) != null)
				{
					return true;
				}
			}
		}
		catch (IOException e)
		{
			logger.warn("Cannot resolve " + host + ": " + e);
		}
		return false;
	}

	/**
	 * One registered request and where its answers go.
	 */
	private class Stream
	{
		private final Handle handle;

		private final OMMMsg request;

		private final EventQueue queue;

		private final Client client;

		private final Object closure;

		/** Field values last sent on an item stream; null for other streams. */
		private Map<Short, String> sent;

		private Stream(Handle handle, OMMMsg request, EventQueue queue, Client client, Object closure)
		{
			this.handle = handle;
			this.request = request;
			this.queue = queue;
			this.client = client;
			this.closure = closure;
		}

		private void send(OMMMsg msg)
		{
			queue.post(client, new OMMItemEvent(handle, closure, msg));
		}

		/**
		 * Sends a final closed, suspect status and the completion event.
		 */
		private void close(short code, String text)
		{
			send(status(this, OMMState.STREAM_CLOSED, OMMState.DATA_SUSPECT, code, text));
			queue.post(client, new Event()
			{
				@Override
				public int getType()
				{
					return COMPLETION_EVENT;
				}

				@Override
				public Object getClosure()
				{
					return closure;
				}

				@Override
				public Handle getHandle()
				{
					return handle;
				}
			});
		}
	}
}
