package com.ixredor.jobs;

import com.ixredor.common.config2.ServerEntry;
import com.ixredor.common.web.domain.retry.RetryPolicy;
import com.ixredor.common.web.options.Options;
import com.ixredor.jobs.format.DatePart;
import com.ixredor.jobs.format.FormatPart;
import com.ixredor.jobs.format.LookupPart;
import com.ixredor.jobs.schedule.DailySchedule;
import com.ixredor.jobs.schedule.FixedDelaySchedule;
import com.ixredor.jobs.schedule.FixedRateSchedule;
import com.ixredor.jobs.schedule.HourlySchedule;
import com.ixredor.jobs.schedule.ImmediateFixedDelaySchedule;
import com.ixredor.jobs.schedule.ImmediateOnceSchedule;
import com.ixredor.jobs.schedule.OnceSchedule;
import com.ixredor.jobs.schedule.Schedule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the job definitions file: a <code>&lt;jobs&gt;</code> element holding one
 * <code>&lt;job&gt;</code> element a job. The job's attributes are id, handler (the JobRunner class),
 * paused, recursive, overwrite, timestampRule, verboseLogging, active and deadline; its child
 * elements are schedule, queue, context, token, output, intermediate, gzip, parameter, next, host,
 * username, password, option, retry, sourceTag, subtypeTag, label, extraArguments, source, model,
 * search, proxy, batchSize, flushFrequency, trigger and instruments (see the README). Templates
 * (context, source, batchSize, flushFrequency, model arguments) hold <code>{yyyymmdd}</code> date tokens
 * and <code>{name}</code> parameter tokens. A job that breaks a rule of Job2 is reported and left
 * out.
 */
public final class JobDefinitionsReader
{
	private static final Logger LOG = LoggerFactory.getLogger(JobDefinitionsReader.class);
	/** A token: a name in braces. Braces around anything else, such as a regex count, stay text. */
	private static final Pattern TOKEN = Pattern.compile("\\{([A-Za-z_][A-Za-z0-9_.-]*)\\}");
	/** A token made only of date pattern letters and separators is a date. */
	private static final Pattern DATE_TOKEN = Pattern.compile("[yYmMdD._/-]*[yYdD][yYmMdD._/-]*");

	/**
	 * Reads the valid jobs of the file, in file order.
	 */
	public List<Job2> read(File file) throws Exception
	{
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		final Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
		final List<Job2> jobs = new ArrayList<Job2>();
		for(Element e : children(root, "job"))
		{
			final Job2 job = readJob(e);
			final String error = job.validationError();
			if(error != null)
			{
				LOG.error("Invalid job definition in {}: {}", file.getAbsolutePath(), error);
			}
			else
			{
				jobs.add(job);
			}
		}
		return jobs;
	}

	private Job2 readJob(Element e) throws Exception
	{
		final Job2 job = new Job2();
		job.setId(attr(e, "id"));
		job.setHandler(attr(e, "handler"));
		job.setPaused(flag(e, "paused", false));
		job.setRecursive(flag(e, "recursive", false));
		job.setState(new Flags(flag(e, "timestampRule", false), flag(e, "overwrite", false)));
		job.setVerboseLogging(flag(e, "verboseLogging", false));
		job.setActive(flag(e, "active", true));
		if(attr(e, "deadline") != null)
		{
			job.setDeadline(Long.parseLong(attr(e, "deadline")));
		}
		for(Element c : children(e, null))
		{
			final String text = c.getTextContent().trim();
			switch(c.getTagName())
			{
			case "schedule":
				job.setSchedule(readSchedule(c));
				break;
			case "queue":
				job.setQueue(text);
				break;
			case "context":
				job.setContext(new SimpleExpression(textOf(text), partsOf(text)));
				break;
			case "token":
				job.setToken(text);
				break;
			case "output":
				job.setListener(new OutputLocation(attr(c, "path"), OutputLocation.Layout.valueOf(attr(c, "layout", "flat").toUpperCase())));
				break;
			case "gzip":
				job.setGzipFlags(new BooleanPair(flag(c, "input", false), flag(c, "output", false)));
				break;
			case "parameter":
				job.putParameter(attr(c, "name"), attr(c, "value", text));
				break;
			case "next":
				job.addNextJob(new ChildJob(attr(c, "id"), flag(c, "async", false), flag(c, "alwaysRun", false)));
				break;
			case "host":
				job.parseHostPort(text);
				break;
			case "username":
				job.setUsername(text);
				break;
			case "password":
				job.setPassword(text);
				break;
			case "option":
				if(job.getOptions() == null)
				{
					job.setOptions(new Options());
				}
				job.getOptions().setProperty(attr(c, "name"), attr(c, "value", text));
				break;
			case "retry":
				job.setRetryPolicy(new RetryPolicy(Integer.parseInt(attr(c, "retries")), Long.parseLong(attr(c, "delay"))));
				break;
			case "sourceTag":
				job.setSourceTag(new SourceTag(attr(c, "prefix"), attr(c, "value")));
				break;
			case "subtypeTag":
				job.setSubtypeTag(new SubtypeTag(attr(c, "prefix"), attr(c, "value")));
				break;
			case "intermediate":
				job.setIntermediate(attr(c, "path", text));
				break;
			case "label":
				job.setLabel(text);
				break;
			case "extraArguments":
				job.setSummary(text);
				break;
			case "source":
				final FlaggedParameter source = new FlaggedParameter(textOf(text), partsOf(text));
				source.setEnabled(flag(c, "enabled", false));
				source.setRequired(flag(c, "required", true));
				job.setSource(source);
				break;
			case "model":
				job.setMonitor(readCommand(c));
				break;
			case "search":
				job.setLimiter(readSettings(c));
				break;
			case "proxy":
				job.setProxy(new Setting(attr(c, "host"), Integer.parseInt(attr(c, "port", "0")), attr(c, "user"), attr(c, "password")));
				break;
			case "batchSize":
				job.setValidator(new BatchSizeOption(textOf(text), partsOf(text)));
				break;
			case "flushFrequency":
				job.setObserver(new FlushFrequencyOption(textOf(text), partsOf(text)));
				break;
			case "trigger":
				job.setTrigger(readDescriptor(c));
				break;
			case "instruments":
				job.addDependency(readInstruments(c));
				break;
			default:
				throw new JobException("Unknown element <" + c.getTagName() + "> in job " + job.getId());
			}
		}
		return job;
	}

	/**
	 * type is once (delay), immediateOnce, fixedRate (initialDelay, period), fixedDelay
	 * (initialDelay, delay), immediateFixedDelay (delay), daily (time, such as "9:30PM" or "21:30")
	 * or hourly (offset); unit is a TimeUnit name (SECONDS by default); days is tradingDays,
	 * weekdays or weekends.
	 */
	private Schedule readSchedule(Element e) throws Exception
	{
		final TimeUnit unit = TimeUnit.valueOf(attr(e, "unit", "SECONDS").toUpperCase());
		final Schedule s;
		switch(attr(e, "type"))
		{
		case "once":
			s = new OnceSchedule(Long.parseLong(attr(e, "delay", "0")));
			s.setTimeUnit(unit);
			break;
		case "immediateOnce":
			s = new ImmediateOnceSchedule();
			break;
		case "fixedRate":
			s = new FixedRateSchedule(Long.parseLong(attr(e, "initialDelay", "0")), Long.parseLong(attr(e, "period")), unit);
			break;
		case "fixedDelay":
			s = new FixedDelaySchedule(Long.parseLong(attr(e, "initialDelay", "0")), Long.parseLong(attr(e, "delay")), unit);
			break;
		case "immediateFixedDelay":
			s = new ImmediateFixedDelaySchedule(Long.parseLong(attr(e, "delay")), unit);
			break;
		case "daily":
			s = new DailySchedule(attr(e, "time"));
			break;
		case "hourly":
			s = new HourlySchedule(Long.parseLong(attr(e, "offset")), unit);
			break;
		default:
			throw new JobException("Unknown schedule type: " + attr(e, "type"));
		}
		final String days = attr(e, "days", "");
		s.setTradingDaysOnly(days.equals("tradingDays"));
		s.setWeekdaysOnly(days.equals("weekdays"));
		s.setWeekendsOnly(days.equals("weekends"));
		return s;
	}

	/**
	 * A command: name and value attributes, and one argument element (name attribute, template
	 * text) for each argument.
	 */
	private Command readCommand(Element e)
	{
		final Command command = new Command(attr(e, "name"), attr(e, "value"));
		for(Element a : children(e, "argument"))
		{
			final Argument argument = new Argument(attr(a, "name"));
			final String text = a.getTextContent().trim();
			argument.createExpression(textOf(text), partsOf(text));
			command.addArgument(argument);
		}
		return command;
	}

	/**
	 * Settings: key and timeout attributes; the text is a comma-separated list of values.
	 */
	private Settings readSettings(Element e)
	{
		final Settings settings = new Settings(Long.parseLong(attr(e, "timeout", "0")));
		settings.setKey(attr(e, "key"));
		final String text = e.getTextContent().trim();
		settings.setValues(text.length() == 0 ? new String[0] : text.split("\\s*,\\s*"));
		return settings;
	}

	/**
	 * A descriptor: name attribute, a server element (url, user, password) and a search element.
	 */
	private Descriptor readDescriptor(Element e) throws Exception
	{
		final Descriptor descriptor = new Descriptor(attr(e, "name"));
		for(Element c : children(e, null))
		{
			if(c.getTagName().equals("server"))
			{
				descriptor.setType(new ServerEntry(attr(c, "id", attr(c, "url")), attr(c, "url"), attr(c, "role"), attr(c, "user"), attr(c, "password"), null));
			}
			else if(c.getTagName().equals("search"))
			{
				descriptor.setSettings(readSettings(c));
			}
			else if(c.getTagName().equals("model"))
			{
				descriptor.setCommand(readCommand(c));
			}
		}
		return descriptor;
	}

	/**
	 * An instrument group of a feed job: name and path (the instrument type) attributes; subtypeTag,
	 * key (one instrument), criteria (a descriptor), output (class and method) and settings
	 * (adapter, timestamps, removeMetadata, alwaysBroadcast, with an optional model) elements.
	 */
	private JobDefinition readInstruments(Element e) throws Exception
	{
		final JobDefinition group = new JobDefinition(attr(e, "name"), attr(e, "path"));
		for(Element c : children(e, null))
		{
			switch(c.getTagName())
			{
			case "subtypeTag":
				group.setSubtype(new SubtypeTag(attr(c, "prefix"), attr(c, "value")));
				break;
			case "key":
				group.addKey(new CaseInsensitiveKey(c.getTextContent().trim()));
				break;
			case "criteria":
				group.setCriteria(readDescriptor(c));
				break;
			case "output":
				group.setOutput(new Pair(attr(c, "class"), attr(c, "method")));
				break;
			case "settings":
				final JobSettings settings = new JobSettings(flag(c, "timestamps", false), flag(c, "removeMetadata", true), flag(c, "alwaysBroadcast", false));
				if(attr(c, "adapter") != null)
				{
					settings.setAdapter(new AdapterId(attr(c, "adapter")));
				}
				for(Element m : children(c, "model"))
				{
					settings.setModel(readCommand(m));
				}
				group.setSettings(settings);
				break;
			default:
				throw new JobException("Unknown element <" + c.getTagName() + "> in instruments " + group.getName());
			}
		}
		return group;
	}

	/**
	 * The template text without its tokens.
	 */
	static String textOf(String template)
	{
		return TOKEN.matcher(template).replaceAll("");
	}

	/**
	 * The parts of a template's tokens, each placed at its offset in the text without tokens. For
	 * example "Prices-{yyyymmdd}.txt" gives a DatePart at 7.
	 */
	static ArrayList<FormatPart> partsOf(String template)
	{
		final ArrayList<FormatPart> parts = new ArrayList<FormatPart>();
		final Matcher m = TOKEN.matcher(template);
		int removed = 0;
		while(m.find())
		{
			final String name = m.group(1);
			final int position = m.start() - removed;
			parts.add(DATE_TOKEN.matcher(name).matches() ? new DatePart(name, position) : new LookupPart(name, position));
			removed += m.end() - m.start();
		}
		return parts;
	}

	private static List<Element> children(Element parent, String name)
	{
		final List<Element> list = new ArrayList<Element>();
		for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if(n instanceof Element && (name == null || ((Element)n).getTagName().equals(name)))
			{
				list.add((Element)n);
			}
		}
		return list;
	}

	private static String attr(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static String attr(Element e, String name, String defaultValue)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
	}

	private static boolean flag(Element e, String name, boolean defaultValue)
	{
		return e.hasAttribute(name) ? Boolean.parseBoolean(e.getAttribute(name)) : defaultValue;
	}
}
