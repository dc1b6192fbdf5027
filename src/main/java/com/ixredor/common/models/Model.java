package com.ixredor.common.models;

import com.ixredor.common.args.ArgumentException;
import com.ixredor.common.args.MissingArgumentException;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.calculator.DayCountConvention;
import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.commands.ModelCommandParser;
import com.ixredor.common.diagnostics.MemoryMonitor;
import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.filtertable.FilterTable;
import com.ixredor.common.filtertable.HtmlTable;
import com.ixredor.common.html.Text;
import com.ixredor.common.html.Theme;
import com.ixredor.common.ui.jobs.OpenFileJob;
import com.ixredor.common.models.hunt.ModelHunter;
import com.ixredor.common.models.plugins.ModelPlugin;
import com.ixredor.common.models.plugins.ModelPluginEnvironment;
import com.ixredor.common.multiwrite.MultiServerWriter;
import com.ixredor.common.sets.DataFormatter;
import com.ixredor.common.sets.ICustomFormatter;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.SubsetTree;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.common.sets.export.MetricsSetCsvExporter;
import com.ixredor.common.sets.export.MetricsSetExporterException;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerConfigException;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.ServerLister;
import com.ixredor.common.solr.command.add.AddTaskBase;
import com.ixredor.common.solr.delete.ItemDeleter;
import com.ixredor.common.solr.command.optimize.OptimizeServers;
import com.ixredor.common.solr.command.search.SearchCanceledException;
import com.ixredor.common.solr.search.SearchException;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.search.paged.PagedParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A metrics model/view/scipt runtime engine
 */
public abstract class Model {

  private static final Logger logger = LoggerFactory.getLogger(Model.class);

  /**
   * URL scheme for running a model.
   */
  public static final String RUN_MODEL_SCHEME = "run";

  /**
   * Run model URL.
   */
  public static final String RUN_MODEL_LOC_PREFIX = RUN_MODEL_SCHEME + ":";

  /**
   * The argument to indicate search query.
   */
  public static final String KEY_PARAM = "key";

  /**
   * Maximum lines of HTML to render.
   */
  public static final int MAX_HTML_LINES = 1000;

  /**
   * UTC TimeZone.
   */
  public static final TimeZone UTC = TimeZone.getTimeZone("Z");

  // --------------------------------------------------
  // Date formats
  // --------------------------------------------------
  /**
   * Standard Date Formats.
   */
  public static final String[] DATE_FORMATS = new String[] { "yyyy-MM-dd HH:mm:ss.SSS z",
      "yyyy-MM-dd HH:mm z", "yyyy/MM/dd HH:mm z", "MM/dd/yyyy", "MM/dd/yyyy h:mm", "MM/dd/yy",
      "MM/dd/yy h:mm", "dd-MMM-yy", "dd-MMM-yyyy", "yyyy-MM-dd", "yyyyMMdd" };

  /**
   * Standard time format.
   */
  public static final String[] TIME_FORMATS = new String[] { "yyyy-MM-dd HH:mm:ss.SSS z",
      "yyyy-MM-dd HH:mm z", "yyyy/MM/dd HH:mm z", "MM/dd/yy h:mm", "MM/dd/yyyy h:mm" };

  /** Page size for paged searches. */
  private static final int PAGE_SIZE = 50000;

  // --------------------------------------------------
  // HTML attributes
  // --------------------------------------------------
  /** Tag for start of link. */
  public static final String LINK_START = "<link>";

  /** Tag for end of link. */
  public static final String LINK_END = "</link>";

  /** HTML class for alternate row type 0. */
  public static final String ALT_HTML_CLASS_0 = "class='alt0'";

  /** HTML class for alternate row type 1. */
  public static final String ALT_HTML_CLASS_1 = "class='alt1'";

  public enum Span {
    DAY, MONTH, YEAR
  };

  /** If true, alternate rows are shaded a shade of grey. */
  private static boolean shadeRows = false;

  /** Terms to highlight during text output. */
  private static Set<String> highlightTerms = null;

  /**
   * If <code>this</code> is initialized or not.
   */
  private boolean initialized = false;

  /** The underlying caller executing a model. */
  private IModelCaller caller = null;

  /** The caller doubling as a dialog support provider. */
  private IDialogSupportProvider dialogProvider = null;

  /** The supplier of credentials. */
  private AuthEntry credsProvider = null;

  /** The supplier of servers. */
  private ServerLister serverSource = null;

  /**
   * The arguments for the model.
   */
  private ModelArgs args;

  /** The job's progress monitor. */
  private IProgressMonitor progressMonitor;

  /** The model notation. */
  private String notation;

  /** The plugin configuration environment. */
  private ModelPluginEnvironment pluginEnvironment;

  /** If to run in background. */
  private boolean backgroundRun = false;

  /** The plugin that this model belongs to. */
  private ModelPlugin plugin = null;

  /** The underlying servers in use. */
  private ArrayList<? extends BaseSolrServer> servers = null;

  /** The HTML text rendering. */
  private StringBuilder html = null;

  /** The result of a model run. */
  private Result result = null;

  /** The result a run works on: the previous result, or the input of a nested run. */
  private Result inputResult = null;

  /**
   * Whether the current row uses the alternate row class.
   */
  private boolean alternateRow = false;

  /** The formatting mode. */
  private Theme mode = Theme.MONOPOLE;

  /**
   * An instance {@link ICustomFormatter} for formatting values, particularly {@link Double},
   * {@link Long} and other such values. Can
   * be {@code null} if no formatter is used, and values are toString'ed versions
   */
  private ICustomFormatter formatter;

  /**
   * Instantiates an apt {@link Model} instance.
   *
   * @param environment
   *          the {@link ModelPluginEnvironment} to provision for this {@link Model}.
   * @param modelName
   *          the provisioned {@code modelName} as a {@link String}.
   * @param plugin
   *          the {@link ModelPlugin} instance that contains this {@link Model}.
   * @param backgroundRun
   *          whether run in background or foreground; also allows hunting the {@link Model} in
   *          other plugins if it is not found.
   * @param dynamicCompilation
   *          whether the intended compilation is dynamic.
   * @return a dynamically provisioned {@link Model} instance.
   */
  public static Model newInstance(ModelPluginEnvironment environment, String modelName,
      ModelPlugin plugin, boolean backgroundRun, boolean dynamicCompilation)
      throws ModelNotFoundException, ModelInstantiationException {

    // Instantiate a Model.
    logger.debug("Creating new instance of script: {}", modelName);
    Model model;
    try {
      model = environment.instantiateModel(modelName, plugin, backgroundRun, dynamicCompilation);
    } catch (ModelNotFoundException e) {
      // Only background runs hunt through other plugins. A foreground run rethrows the original
      // exception.
      if (backgroundRun) {
        logger.debug("Script {} not found. Hunting in other plugins.", modelName);
        model = new ModelHunter(modelName, environment).hunt();

        // A failed hunt raises a new ModelNotFoundException that names the model.
        if (model == null) {
          throw new ModelNotFoundException(modelName,
              "Couldn't find Model " + modelName + " in any available plugins.");
        }
      } else {
        logger.debug("Script {} not found.", modelName);
        throw e;
      }
    }

    // Configure the plugin environment.
    model.setPluginEnvironment(environment);

    // The environment and background flag are applied after instantiation, so they hold whether
    // the model came from this plugin or from the hunt.
    model.setBackgroundRun(backgroundRun);

    // Return the instantiated Model.
    return model;
  }

  /**
   * Instantiates an apt {@link Model} instance.
   * <p>
   * No dynamic compilation is involved.
   * </p>
   *
   * @param environment
   *          the {@link ModelPluginEnvironment} to provision for this {@link Model}.
   * @param modelName
   *          the name of the {@link Model} instance as a {@link String}.
   * @param backgroundRun
   *          whether run in background or foreground
   * @return a dynamically provisioned {@link Model} instance.
   */
  public static Model newInstance(ModelPluginEnvironment environment, String modelName,
      boolean backgroundRun) throws ModelNotFoundException, ModelInstantiationException {
    // No owning plugin and no dynamic compilation.
    return newInstance(environment, modelName, null, backgroundRun, false);
  }

  public static Model newInstance(ModelPluginEnvironment environment, String tmpModelPath)
      throws ModelNotFoundException, ModelInstantiationException {
    // This is a foreground run, so a missing model is not hunted for.
    return newInstance(environment, tmpModelPath, false);
  }

  // --------------------------------------------------
  // INITIAL SETTERS
  // --------------------------------------------------
  /**
   * Initialize a {@link Model}.
   * <p>
   * {@code initialized = true} is set at the end.
   * </p>
   *
   * @param caller
   *          the {@link IModelCaller} that is running the model
   * @param credsProvider
   *          the {@link AuthEntry} that {@link Model} will rely on for credentials
   * @param serverSource
   *          the {@link ServerLister} that {@link Model} will rely on for servers
   */
  public void initialize(IModelCaller caller, AuthEntry credsProvider,
      ServerLister serverSource) {
    // A second call changes nothing, even with a different caller, creds provider or server
    // source; the first values stay. run calls this on every run.
    if (initialized) {
      return;
    }

    setCaller(caller);
    setCredsProvider(credsProvider);
    setServerSource(serverSource);

    // A buffer set beforehand, as runNestedModel does, is kept, so no second header is written.
    if (this.html == null) {
      this.html = new StringBuilder();
      // The header is written only when the output type is HTML. finish adds the footer under the
      // same test.
      if (defaultDisplayType().outputType == EventBroadcaster.OutputType.HTML) {
        this.html.append(Text.header(this.mode));
      }
    }

    // The model execution is initialized.
    initialized = true;
  }

  /**
   * Return if the {@link Model} is initialized or otherwise.
   *
   * @return {@code true} if the {@link Model} is initialized; or {@code false} otherwise.
   */
  public boolean isInitialized() {
    return initialized;
  }

  /**
   *
   * @return the overall {@link ICustomFormatter} to be used by this {@link Model}.
   *         <p>
   *         Returns {@code null} if no special handling of values like {@link Double},
   *         {@link Long} etc. is needed, and plain
   *         {@code toString}'ing should suffice.
   *         </p>
   */
  public ICustomFormatter getCustomFormatter() {
    return null;
  }

  public void setProgressMonitor(IProgressMonitor progressMonitor) {
    this.progressMonitor = progressMonitor;
  }

  /**
   * Set the task name.
   *
   * @param name
   *          the name
   */
  private void setTaskName(String name) {
    progressMonitor.setTaskName(name);
  }

  private void setPluginEnvironment(ModelPluginEnvironment pluginEnvironment) {
    this.pluginEnvironment = pluginEnvironment;
  }

  private ModelPluginEnvironment getPluginEnvironment() {
    return pluginEnvironment;
  }

  public ModelPlugin getPlugin() {
    return plugin;
  }

  public void setPlugin(ModelPlugin plugin) {
    this.plugin = plugin;
  }

  private boolean isBackgroundRun() {
    return backgroundRun;
  }

  private void setBackgroundRun(boolean backgroundRun) {
    this.backgroundRun = backgroundRun;
  }

  private ArrayList<? extends BaseSolrServer> getServers()
      throws ServerConfigException {
    // The editable servers are fetched once and kept for the life of this instance. If the lookup
    // throws, the field stays null and the next call tries again.
    if (servers == null) {
      servers = serverSource.getEditableServers();
    }

    return servers;
  }

  // --------------------------------------------------
  // SEARCH METHODS
  // --------------------------------------------------
  /**
   * Performs a search on all connected servers with the given parameters and returns the
   * <code>
   * MetricsSet</code> result of the
   * search.
   *
   * @param autoPage
   *          set to <code>true</code> to use a paged search
   * @param terms
   *          the search terms
   * @param tags
   *          an array of the tags to return for each result (<code>null</code> or
   *          <code>emtpy</code> array returns all
   *          tags)
   * @param rows
   *          the maximum number of rows to return
   * @param start
   *          only tags published on or after this date are returned
   * @param end
   *          only tags published on or before this date are returned
   * @return the result of the search as a <code>MetricsSet</code>
   */
  @SneakyThrows
  public MetricsSet search(boolean autoPage, String terms, String[] tags, int rows, Calendar start,
      Calendar end) {

    // ensure servers are connected
    ServerRegistry.getInstance().refreshServers(true);

    // With autoPage the search goes through pagedSearchAll. Otherwise one search request is made
    // through the caller.
    MetricsSet set;
    try {
      if (autoPage) {
        if (logger.isDebugEnabled()) {
          logger.debug("search() start");
          MemoryMonitor.getInstance().log(true);
        }

        set = pagedSearchAll(terms, tags, rows, start, end);

        if (logger.isDebugEnabled()) {
          logger.debug("search() end");
          MemoryMonitor.getInstance().log(true);
        }
      } else {
        set = caller.doSearch(new SearchQuery(credsProvider, terms, tags, rows, start, end,
            progressMonitor));
      }
    } catch (SearchCanceledException e) {
      // A cancelled search ends the whole model run.
      throw new ModelRunCanceledException();
    }

    // A null set from the caller becomes an empty MetricsSet, so callers never get null.
    if (set == null) {
      return new MetricsSet();
    }

    return set;
  }

  public MetricsSet search(String terms, String[] tags, int rows, Calendar start, Calendar end) {
    return search(true, terms, tags, rows, start, end);
  }

  public MetricsSet search(String terms, int rows, Calendar start, Calendar end) {
    return search(terms, null, rows, start, end);
  }

  public MetricsSet search(String terms, String[] tags, int rows) {
    return search(terms, tags, rows, null, null);
  }

  public MetricsSet search(String terms, int rows) {
    return search(terms, null, rows);
  }

  public MetricsSet search(String terms, String[] tags, Calendar start, Calendar end) {
    // rows 0 means no row limit, so pagedSearchAll fetches every hit, PAGE_SIZE at a time.
    return search(terms, tags, 0, start, end);
  }

  public MetricsSet search(String terms, Calendar start, Calendar end) {
    return search(terms, null, start, end);
  }

  public MetricsSet search(String terms, String[] tags) {
    return search(terms, tags, null, null);
  }

  public MetricsSet search(String terms) {
    return search(terms, null);
  }

  /**
   * Initialize a paged search with the given parameters.
   *
   * @param searchTerms
   *          the search terms
   * @param tags
   *          the tags to fetch (<code>null</code> or <code>empty</code> array fetches all tags)
   * @param start
   *          only tags published on or after this date are returned
   * @param end
   *          only tags published on or before this date are returned
   */
  public void pagedSearch(String searchTerms, String[] tags, Calendar start, Calendar end) {
    caller.initPagedSearch(searchTerms, tags, start, end);
  }

  public void pagedSearch(String searchTerms, String[] tags) {
    pagedSearch(searchTerms, tags, null, null);
  }

  public void pagedSearch(String searchTerms) {
    pagedSearch(searchTerms, null);
  }

  public boolean pagedSearchHasMore() {
    return caller.pagedSearchHasMore();
  }

  /**
   * @param count
   *          the maximum number of items to return in the <code>MetricsSet</code>
   * @param start
   *          the number of the page to fetch
   * @param pageCount
   *          the total number of pages
   * @return the updated <code>MetricsSet</code>
   */
  @SneakyThrows
  public MetricsSet pagedSearchFetch(int count, int start, int pageCount) {
    MetricsSet set;

    try {
      set =
          caller.pagedSearchFetch(new PagedParams(credsProvider, count, start, pageCount,
              progressMonitor));
    } catch (Exception e) {
      if (e instanceof SearchException) {
        logger.error("Problem searching.", e);
      }
      throw new ModelRunCanceledException();
    }

    if (set == null) {
      return new MetricsSet();
    }

    return set;
  }

  public MetricsSet pagedSearchFetch(int count) {
    return pagedSearchFetch(count, 0, 0);
  }

  public long pagedSearchNumberFound() {
    return caller.pagedSearchNumberFound();
  }

  /**
   * Paginates the search result to return full set of 'rows' or complete set of search results if
   * 'rows' = 0.
   *
   * @param searchTerms
   *          the search terms
   * @param tags
   *          the tags to fetch (<code>null</code> or <code>empty</code> array fetches all tags)
   * @param rows
   *          the rows to fetch
   * @param start
   *          only tags published on or after this date are returned
   * @param end
   *          only tags published on or before this date are returned
   * @return all <code>rows</code> of search results or | search results if 'rows' = 0
   */
  public MetricsSet pagedSearchAll(String searchTerms, String[] tags, int rows, Calendar start,
      Calendar end) {
    // call init paged search
    pagedSearch(searchTerms, tags, start, end);
    MetricsSet tmpSet = new MetricsSet();
    long fetchRows = 0;
    int pageNum = 0;
    int pageCount = 0;
    boolean quit = false;

    // The loop ends when the paged search reports no more pages or once enough rows are held. With
    // rows 0 only the first condition stops it.
    while (pagedSearchHasMore() && !quit) {
      // Compute the fetchRows
      fetchRows = 0;

      // fetchRows starts as the shortfall to rows, is then capped by the total hit count, and last
      // by PAGE_SIZE; 0 at any stage means no cap yet. With rows 120 and 80 hits it goes 120, 80,
      // 80. With rows 0 and 200000 hits it goes 0, 200000, then 50000 per page.
      if (rows > 0 && tmpSet.size() < rows) {
        fetchRows = rows - tmpSet.size();
      }

      if (pagedSearchNumberFound() > 0) {
        fetchRows = fetchRows > 0 ? Math.min(fetchRows, pagedSearchNumberFound())
            : pagedSearchNumberFound();
      }

      // Fetch PAGE_SIZE results when rows is not provided or rows is more than PAGE_SIZE
      fetchRows = fetchRows > 0 ? Math.min(fetchRows, PAGE_SIZE) : PAGE_SIZE;
      // Pages are numbered from 1, so the first fetch asks for page 1.
      pageNum++;
      // compute the page count
      if (pageCount == 0 && fetchRows == PAGE_SIZE) {
        // The page count is worked out once, on the first pass whose fetch size equals PAGE_SIZE,
        // and then reused for every later page. With 120000 hits it is ceil(120000 / 50000.0) =
        // ceil(2.4) = 3. When every fetch is smaller than PAGE_SIZE it stays 0.
        pageCount = (int) Math.ceil(pagedSearchNumberFound() / (double) fetchRows);
      }
      // add the search content to tmp MetricsSet
      tmpSet.addAll(pagedSearchFetch((int) fetchRows, pageNum, (pageCount == 0 || pageNum <= pageCount) ? pageCount
          : pageNum));

      // break from the loop if rows are specified and fetched rows are sufficient
      if (rows > 0 && tmpSet.size() >= rows) {
        // A page can overshoot rows, so the overshoot from position rows to the current size is
        // removed before leaving the loop.
        tmpSet.removeRange(rows, tmpSet.size());
        quit = true;
      }
    }

    // This is the server's total hit count, which can exceed the size of the trimmed set.
    tmpSet.setNumberFound(pagedSearchNumberFound());
    return tmpSet;
  }

  public long getSearchCount(String searchTerms) {
    long count = 0;
    // Initialize a paged search for a count.
    pagedSearch(searchTerms);

    // If the paged search is still valid then get one row.
    if (pagedSearchHasMore()) {
      // One row is fetched only to learn the total. The count stays 0 when the search has no pages
      // or the row comes back empty.
      MetricsSet set = pagedSearchFetch(1);
      if (set.size() > 0) {
        count = pagedSearchNumberFound();
      }
    }

    return count;
  }

  // --------------------------------------------------
  // RUN METHODS
  // --------------------------------------------------
  @SneakyThrows
  public void run(IModelCaller caller, AuthEntry credsProvider, ServerLister serverSource,
      Result previousResult, String... args) {
    // add CLI options if given
    try {
      // parse the arguments
      this.args = new ModelArgs();
      // Arguments are parsed before initialize, so a bad argument or a help request fails before
      // any caller or server state is set.
      this.args.parse(args);
    } catch (ModelHelpRequestedException e) {
      //
      // If help was requested then throw a ValidationException with the
      // usage.
      //
      throw new ValidationException(usage() == null ? "Help is not available." : usage());
    } catch (ArgumentException e) {
      throw new ValidationException(e);
    }

    // initialize...
    initialize(caller, credsProvider, serverSource);

    // Get a custom formatter if any registered by the model instance.
    this.formatter = getCustomFormatter();

    if (previousResult == null) {
      previousResult = new Result();
    }
    this.inputResult = previousResult;

    logger.debug("Running model: {}", getNotation());
    // execute runs with the parsed args and the formatter already in place. A null result becomes
    // an empty Result.
    result = execute();

    // If the model didn't offer a result, create one for consistency
    if (result == null) {
      result = new Result();
    }

    // make sure these are set in the result
    result.setDisplayType(defaultDisplayType());
    result.setDisplayIsEditable(false);
    result.setMarkupStyle(EventBroadcaster.MarkupStyle.NONE);
    result.setHasAction(false);
    result.setActionCommand(getDefaultActionCommand());
    result.setAutomaticRefresh(refresh());
    if (formatter != null) {
      result.setFormatter(formatter);
    }

    // Set the command.
    result.setCommand(getCommand());
  }

  /**
   * Finishes output for display.
   * Models may call this as needed to finish the {@link #html} output.
   */
  @SneakyThrows
  public void finish() {
    // result must already exist; run assigns it after execute returns. Display text is copied only
    // for textual output types, and the footer is added only for HTML.
    EventBroadcaster.DisplayType displayType = defaultDisplayType();
    if (displayType.outputType.textual) {
      if (displayType.outputType == EventBroadcaster.OutputType.HTML) {
        html.append(Text.footer());
      }
      result.setDisplayText(html.toString());
    }

    result.setDisplayType(displayType);

    // A run with -filtertable or -tablesort shows its set as an HTML table whose links run the
    // model again with these flags: FilterTable takes COLUMN|VALUE and COLUMN|DIRECTION, HtmlTable
    // sorts by its own links' COLUMN&DIRECTION.
    String filter = args.get("filtertable", false);
    String sort = args.get("tablesort", false);
    if (result.getSet() != null && (filter != null || sort != null)) {
      String table = filter == null && sort.contains("&")
          ? HtmlTable.render(result.getSet(), getTitle(), getTableCommand(), sort)
          : FilterTable.render(result.getSet(), getTitle(), getTableCommand(), filter, sort);
      result.setDisplayText(Text.header(this.mode) + table + Text.footer());
      result.setDisplayType(EventBroadcaster.DisplayType.DASHBOARD);
    }
  }

  /**
   * @return the command of this run without its -filtertable and -tablesort flags, its values quoted
   *         for an HTML link
   */
  private String getTableCommand() throws MissingArgumentException {
    StringBuilder command = new StringBuilder(getClass().getSimpleName());
    for (String key : args.getKeys()) {
      if (!key.equals("filtertable") && !key.equals("tablesort")) {
        String value = args.get(key, false);
        command.append(" -").append(key).append(value == null ? "" : " &quot;" + value + "&quot;");
      }
    }
    return command.toString();
  }

  // --------------------------------------------------
  // INSTANCE INITIALIZATION AND DESTRUCTION METHODS
  // --------------------------------------------------
  /**
   * Execute this model.
   *
   * @return the result of the run, or <code>null</code> if there is none
   * @throws Exception
   *           on failure to run the model
   */
  protected abstract Result execute() throws Exception;

  /**
   * Stop this model gracefully.
   */
  public void stop() {
    // no work to make this run stoppable by default
  }

  // --------------------------------------------------
  // INSTANCE DISPLAY METHODS
  // --------------------------------------------------

  /**
   * Return the display type from a script.
   *
   * @return the type of output intended by a script
   */
  protected abstract EventBroadcaster.DisplayType getDisplayType();

  /**
   * Return the display type of this Model: its own, or TABLE when it names none.
   *
   * @return the display type
   */
  private EventBroadcaster.DisplayType defaultDisplayType() {
    EventBroadcaster.DisplayType displayType = getDisplayType();
    return displayType == null ? EventBroadcaster.DisplayType.TABLE : displayType;
  }

  // --------------------------------------------------
  // INSTANCE INTERACTION METHODS
  // --------------------------------------------------
  /**
   * Determine if a model run with the given command should be pre-empted with a popup dialog for
   * input before running the model. Defaults to
   * <code>false</code>.
   *
   * @param args
   *          the arguments to the model
   * @return <code>true</code> to pre-empt the model with a popup dialog
   */
  public boolean hasPopupDialog(String[] args) {
    return false;
  }

  public boolean shouldRunInBackground() {
    return false;
  }

  /**
   * Run a nested model with a prespecified set of results as its input.
   *
   * @param command
   *          the command to run
   * @param set
   *          a metricsSet for the nested model to work on
   * @param point
   *          a timeseries to work on
   * @return always <code>null</code>
   */
  @SuppressWarnings("unused")
  private Result runModelWithResult(String command, MetricsSet set, Object point) {
    return runNestedModel(command, new Result(set, point));
  }

  /**
   * Run a nested model with no input.
   */
  @SuppressWarnings("unused")
  private Result runModel(String command) {
    return runNestedModel(command, (Result) null);
  }

  @SneakyThrows
  @SuppressWarnings("unused")
  private Result runNestedModel(String command, Result inputResult) {
    logger.debug("Running model from another: " + command);
    String[] indivArgs = null;

    ModelCommandParser parser = new ModelCommandParser(pluginEnvironment);
    try {
      // A ModelNotFoundException passes through unchanged. Any other parse failure is wrapped in
      // one that names the command.
      parser.parseCommand(command, plugin, backgroundRun);
    } catch (ModelNotFoundException e) {
      throw e;
    } catch (Exception e) {
      throw new ModelNotFoundException(command, e);
    }

    // A command that names no model runs nothing.
    if (parser.getModel() == null) {
      return null;
    }

    ModelArgs nestedArgs = null;
    // Arguments in the command replace the parent's. Without any, the nested model shares the
    // parent's ModelArgs object itself.
    if (parser.hasArgs()) {
      indivArgs = parser.getArgs();
      nestedArgs = new ModelArgs();
      nestedArgs.parse(indivArgs);
    } else {
      nestedArgs = this.args;
    }

    // run the model; its output goes into the shared html
    Model nestedModel = parser.getModel();
    nestedModel.args = nestedArgs;
    // The buffer is handed over before initialize, which creates a buffer and header only when
    // none is set. This keeps a single header in the shared output.
    nestedModel.html = this.html;
    // initialize returns at once if the nested model was already initialized, keeping its earlier
    // caller and providers.
    nestedModel.initialize(caller, credsProvider, serverSource);
    nestedModel.inputResult = inputResult == null ? new Result() : inputResult;
    // execute is called directly, so the Result post-processing in run is skipped and the returned
    // Result is dropped.
    nestedModel.execute();
    // The nested model may have replaced its buffer with a new one, as the replace...InOutput
    // methods do, so the parent takes back whichever buffer the nested model ends with.
    this.html = nestedModel.html;

    return null;
  }

  public Result getResult() {
    return this.result;
  }

  /**
   * @return the result this run works on, such as the set or addendum it was given; empty when none
   */
  protected final Result getInputResult() {
    return this.inputResult;
  }

  private void setCaller(IModelCaller caller) {
    this.caller = caller;
    // dialogProvider changes only when the caller implements IDialogSupportProvider. Otherwise the
    // previous value, initially null, stays.
    if (caller instanceof IDialogSupportProvider) {
      this.dialogProvider = (IDialogSupportProvider) caller;
    }
  }

  public IModelCaller getCaller() {
    return this.caller;
  }

  /**
   * @param credsProvider
   *          the {@link AuthEntry} for credentials
   */
  private void setCredsProvider(AuthEntry credsProvider) {
    this.credsProvider = credsProvider;
  }

  /**
   * @param serverSource
   *          the {@link ServerLister} for {@link BaseSolrServer}s
   */
  private void setServerSource(ServerLister serverSource) {
    this.serverSource = serverSource;
  }

  /**
   * @param args
   *          the {@link ModelArgs} for the model
   */
  private void setArgs(ModelArgs args) {
    this.args = args;
  }

  /**
   * Retrieve the <code>ModelArgs</code>.
   *
   * @return the <code>ModelArgs</code> associated with this model run
   */
  private ModelArgs getArgs() {
    return this.args;
  }

  /**
   * Set the notation for the model.
   *
   * @param notation
   *          is the notation
   */
  public void setNotation(String notation) {
    this.notation = notation;
  }

  /**
   * Return the notation for the model.
   *
   * @return the notation of the model as a string
   */
  public String getNotation() {
    return notation;
  }

  // --------------------------------------------------
  // DATE PARSING UTILS
  // --------------------------------------------------
  /**
   * Check that a candidate string represents a date.
   *
   * @param dateString
   *          the string for the date
   * @return <code>true</code> if <code>dateString</code> represents a valid date, false otherwise
   */
  public synchronized static boolean isDate(String dateString) {
    // Any exception, including the NullPointerException for null, counts as not a date.
    try {
      parseDate(dateString);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Parse a <code>String</code> representation of a date.
   *
   * @param dateString
   *          is the <code>String</code> representation of a date
   * @return the date in integer form
   * @throws ValidationException
   *           on failure to parse the date
   */
  public synchronized static int parseDate(String dateString) throws ValidationException {

    // return error for invalid date string
    dateString = dateString.trim();
    // Anything shorter than 6 characters after trimming is rejected before any format is tried. A
    // null string fails with a NullPointerException.
    if (dateString.length() < 6) {
      throw new ValidationException("Value is not a date:" + dateString);
    }

    // try all known date formats to parse string
    for (String formatString : DATE_FORMATS) {
      // Formats are tried in array order and the first that parses wins. DateFormat.parse(String)
      // needs only a leading match, so MM/dd/yyyy takes "03/05/2024 3:15" before MM/dd/yyyy h:mm
      // is tried, and it takes "03/05/24" as year 24.
      try {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        Date date = format.parse(dateString);

        // The int date is read in the default time zone. For formats carrying a zone, the day is
        // still the default zone's day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // on successful parsing return date in int form
        return calendarToIntDate(cal);
      } catch (ParseException pe) {
        // try the next format
        continue;
      }
    }

    // return error
    throw new ValidationException("Value is not a date:" + dateString);
  }

  /**
   * Check that a candidate string represents a time.
   *
   * @param timeString
   *          the string for the time
   * @return <code>true</code> if <code>timeString</code> represents a valid time, false otherwise
   */
  public synchronized static boolean isTime(String timeString) {
    try {
      parseTime(timeString);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Parse a <code>String</code> representation of a date.
   *
   * @param timeString
   *          is the <code>String</code> representation of a date
   * @return the date as a {@link java.util.Date} value
   * @throws ValidationException
   *           on failure to parse the date
   */
  public synchronized static Date parseTime(String timeString) throws ValidationException {
    // return error for invalid date string
    timeString = timeString.trim();
    if (timeString.length() < 6) {
      throw new ValidationException("Value is not a date:" + timeString);
    }

    // try all known date formats to parse string
    for (String formatString : TIME_FORMATS) {
      try {
        SimpleDateFormat format = new SimpleDateFormat(formatString);

        // The same order rule as parseDate applies: the first of TIME_FORMATS that matches a
        // leading part of the string wins, and the Date is returned with its time.
        return format.parse(timeString);
      } catch (ParseException pe) {
        // try the next format
        continue;
      }
    }

    // return error
    throw new ValidationException("Value is not a date:" + timeString);
  }

  public synchronized static Date date(String dateString) {
    // return null for invalid date string
    dateString = dateString.trim();
    // Unlike parseDate, a failure here gives null instead of an exception.
    if (dateString.length() < 6) {
      return null;
    }

    // try all known date formats to parse string
    for (String formatString : DATE_FORMATS) {
      try {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        // The parsed time is kept only when the matching format has one. Date-only formats give
        // midnight in the default zone.
        return format.parse(dateString);
      } catch (ParseException pe) {
        // try the next format
        continue;
      }
    }

    return null;
  }

  /**
   * Tells if the {@link Model} should be automatically refreshed periodically.
   *
   * @return {@code true} if the {@link Model} is to be programmatically, periodically refreshed for
   *         {@link Model} execution and its
   *         outcome; {@code false} otherwise.
   */
  public boolean refresh() {
    return false;
  }

  // --------------------------------------------------
  // DAYS AND YEARS LOGIC
  // --------------------------------------------------
  /**
   * Calculate the number of days between two dates.
   *
   * @param first
   *          a date
   * @param second
   *          a date
   * @return the number of days between <code>first</code> and <code>second</code>
   */
  public synchronized static int days(int first, int second) {
    // Both ints become UTC midnights, so the gap is a whole number of days with no daylight-saving
    // drift. days(20240101, 20240301) is 60, and swapping the arguments gives -60.
    return days(intDateToCalendar(first), intDateToCalendar(second));
  }

  /**
   * Calculate the number of days between two dates.
   *
   * @param first
   *          a date
   * @param second
   *          a date
   * @return the number of days between <code>first</code> and <code>second</code>
   */
  @Deprecated
  public synchronized static int days(Calendar first, Calendar second) {
    // Integer division truncates toward zero, so calendars at different times of day lose the
    // partial day in either direction.
    long millis = second.getTimeInMillis() - first.getTimeInMillis();
    // this uses truncation, but the argument values should be midnight
    // in any case, so shouldn't matter
    return (int) (millis / (1000L * 60L * 60L * 24L));
  }

  /**
   * Each calendar is reduced to an int date in its own zone, so the time of day is dropped.
   */
  public final static synchronized int days360(Calendar start, Calendar end) {
    return days360(calendarToIntDate(start), calendarToIntDate(end));
  }

  public static final synchronized int daysAccrued(Calendar start, Calendar end,
      DayCountConvention daycountConvention) throws ValidationException {
    return daysAccrued(calendarToIntDate(start), calendarToIntDate(end), daycountConvention);
  }

  public static final synchronized int daysAccrued(int startDate, int endDate,
      DayCountConvention daycountConvention) throws ValidationException {
    switch (daycountConvention) {
      case THIRTY_360:
        int startYear = year(startDate);
        int startMonth = month(startDate);
        int startDay = day(startDate);

        int endYear = year(endDate);
        int endMonth = month(endDate);
        int endDay = day(endDate);

        boolean firstEndOfFeb = false;
        // The last day of February is the 29th in a leap year and the 28th otherwise, as judged by
        // UsBondMarketCalendar.isLeapYear on the full int date. A 28th in a leap year does not
        // count.
        if (startMonth == 2) {
          if (UsBondMarketCalendar.isLeapYear(startDate)) {
            if (startDay == 29) {
              firstEndOfFeb = true;
            }
          } else {
            if (startDay == 28) {
              firstEndOfFeb = true;
            }
          }
        }
        boolean secondEndOfFeb = false;
        if (endMonth == 2) {
          if (UsBondMarketCalendar.isLeapYear(endDate)) {
            if (endDay == 29) {
              secondEndOfFeb = true;
            }
          } else {
            if (endDay == 28) {
              secondEndOfFeb = true;
            }
          }
        }

        // When both ends fall on the last day of February, the end day becomes 30 too. So 20230228
        // to 20240229 gives 360 * 1 + 0 * 30 + (30 - 30) = 360.
        if (firstEndOfFeb && secondEndOfFeb) {
          endDay = 30;
        }

        // A start on the last day of February counts as the 30th. This has to come before the 31st
        // rule above the sum, which reads the adjusted start day.
        if (firstEndOfFeb) {
          startDay = 30;
        }

        // An end on the 31st becomes 30 only when the start day, as adjusted by the February step,
        // is 30 or 31. Example: 20230228 to 20230331 gives start 30, end 30 and 1 * 30 = 30 days.
        // 20230115 to 20230131 keeps the 31st and gives 16.
        if (endDay == 31 && (startDay == 30 || startDay == 31)) {
          endDay = 30;
        }

        // A start on the 31st counts as 30. For example, 20230131 to 20230228 gives (2 - 1) * 30 +
        // (28 - 30) = 28, because an end of February alone leaves the end day as it is.
        if (startDay == 31) {
          startDay = 30;
        }

        // Every year counts 360 days and every month 30, so the result is negative when endDate
        // precedes startDate.
        int accruedDays = (endYear - startYear) * 360 + (endMonth - startMonth) * 30
            + (endDay - startDay);
        return accruedDays;
      // The ACTUAL conventions all return the same actual day count from days(int, int). Nothing
      // here depends on a 360, 365 or actual year length.
      case ACTUAL_360:
        return days(startDate, endDate);
      case ACTUAL_365:
        return days(startDate, endDate);
      case ACTUAL_ACTUAL:
        return days(startDate, endDate);
      default:
        throw new ValidationException("Day count convention not implemented: "
            + daycountConvention.name());
    }
  }

  /**
   * Months are 1-based here, unlike Calendar's. Anything outside 1 to 12 gives "Error".
   */
  public static final String getMonthShortName(int mon) {
    switch (mon) {
      case 1:
        return "Jan";
      case 2:
        return "Feb";
      case 3:
        return "Mar";
      case 4:
        return "Apr";
      case 5:
        return "May";
      case 6:
        return "Jun";
      case 7:
        return "Jul";
      case 8:
        return "Aug";
      case 9:
        return "Sep";
      case 10:
        return "Oct";
      case 11:
        return "Nov";
      case 12:
        return "Dec";
      default:
        return "Error";
    }
  }

  /**
   * Unlike daysAccrued, both ends are clipped the same way here: a 31st becomes 30, and any
   * February 28th or 29th becomes 30, leap year or not.
   */
  public static final synchronized int days360(int start, int end) {
    int startYear = year(start);
    int startMonth = month(start);
    int startDay = day(start);
    if (startDay > 30) {
      startDay = 30;
    }
    if (startMonth == 2 && startDay >= 28) {
      startDay = 30;
    }

    int endYear = year(end);
    int endMonth = month(end);
    int endDay = day(end);
    if (endDay > 30) {
      endDay = 30;
    }
    if (endMonth == 2 && endDay >= 28) {
      endDay = 30;
    }

    // Example: days360(20240131, 20240228) = 0 * 360 + 1 * 30 + (30 - 30) = 30. The result is
    // negative when end precedes start.
    return (endYear - startYear) * 360 + (endMonth - startMonth) * 30 + (endDay - startDay);
  }

  /**
   * Today is taken in the default time zone.
   */
  public synchronized static int today() {
    Calendar today = Calendar.getInstance();
    return calendarToIntDate(today);
  }

  public synchronized static int dateToIntDate(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return calendarToIntDate(cal);
  }

  public synchronized static int calendarToIntDate(Calendar date) {
    int year = date.get(Calendar.YEAR);
    // A year below 100 is moved into the 2000s. A yyyy pattern given a two-digit year yields such
    // a year, so "03/05/24" parsed with MM/dd/yyyy ends up as 20240305.
    if (year < 100) {
      year += 2000;
    }
    // The layout is YYYYMMDD: 2024 * 10000 + 3 * 100 + 5 = 20240305. Calendar months are 0-based,
    // hence the + 1.
    return year * 10000 + (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Add an amount to a field of an integer date.
   *
   * @param date
   *          the date in YYYYMMDD format
   * @param value
   *          the amount to add
   * @param increment
   *          the {@link Calendar} field to add to
   * @return the resulting date in YYYYMMDD format
   */
  public synchronized static int dateAdd(int date, int value, int increment) {
    // The calendar is at UTC midnight, and increment is a Calendar field constant. Calendar.add
    // clamps the day, so dateAdd(20240131, 1, Calendar.MONTH) gives 20240229.
    Calendar cal = intDateToCalendar(date);
    cal.add(increment, value);
    return calendarToIntDate(cal);
  }

  /**
   * Calculate the number of conventional years between two dates.
   *
   * @param first
   *          a date
   * @param second
   *          a date
   * @return the number of years, based on 365.25 days per year
   */
  public synchronized static double years(int first, int second) {
    // Example: 20230101 to 20240101 is 365 days, and 365 / 365.25 is about 0.9993 years.
    return (days(first, second)) / 365.25;
  }

  /**
   * Gets the month from {@code date}.
   *
   * @param date
   *          as {@code int}.
   * @return the corresponding month as an {@code int}.
   */
  public synchronized static int month(int date) {
    // Remove the year, leaving MMDD.
    date -= year(date) * 10000;

    // Return the month.
    return date / 100;
  }

  /**
   * Gets the year from {@code date}.
   *
   * @param date
   *          as {@code int}.
   * @return the corresponding year as an {@code int}.
   */
  public synchronized static int year(int date) {
    // Return from the year.
    return date / 10000;
  }

  /**
   * Calculate the day of the given date in the format.
   *
   * @param date
   *          str to break down into a Day date format: YYYYMMDD
   * @return the day part of the given date
   */
  public synchronized static int day(int date) {
    // Remove the year.
    date -= year(date) * 10000;

    // Remove the month and return the day.
    return date - (date / 100) * 100;
  }

  // --------------------------------------------------
  // VALUE CONSTRUCTION METHODS
  // --------------------------------------------------
  /**
   * Produce an integer date from the given parameters.
   *
   * @param year
   *          is the year (YYYY)
   * @param month
   *          is the month (MM)
   * @param day
   *          is the day (DD)
   * @return the given date as an integer
   * @throws ValidationException
   *           on failure to make the date
   */
  public synchronized static int date(int year, int month, int day) throws ValidationException {
    // Validate day.
    if (day <= 0 || day > 31) {
      // Only the range 1 to 31 is checked, not the month's length, so date(2023, 2, 31) returns
      // 20230231.
      throw new ValidationException("Invalid day: " + day);
    }

    // Validate month.
    if (month <= 0 || month > 12) {
      throw new ValidationException("Invalid month: " + month);
    }

    // Validate year.
    if (year < 1900 || year > 2200) {
      // Years 1900 to 2200 inclusive are accepted. Checks run day, month, then year, so the first
      // bad field is the one reported.
      throw new ValidationException("Invalid year: " + year);
    }

    // Return the aggregated date.
    return year * 10000 + month * 100 + day;
  }

  /**
   * Convert an int representation of a date, format YYYYMMDD, to a calendar instance.
   *
   * @param intDate
   *          the date
   * @return a calendar instance represented by the int
   */
  public synchronized static Calendar intDateToCalendar(int intDate) {
    Calendar cal = Calendar.getInstance();
    // The zone is set before the fields, so the fields are taken as UTC. getInstance starts from
    // the current time, which is why hour through millisecond are cleared below. Calendar is
    // lenient by default, so an out-of-range day rolls over: 20230231 becomes 2023-03-03.
    cal.setTimeZone(UTC);
    cal.set((year(intDate)), month(intDate) - 1, day(intDate));
    cal.set(Calendar.HOUR_OF_DAY, 0); // force to midnight
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  public synchronized static Calendar intDateToCalendar(int intDate, int hour, int minute,
      int second, TimeZone tz) {
    // Same as the UTC variant, but in the given zone and at the given time. Only the millisecond
    // is cleared.
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone(tz);
    cal.set((year(intDate)), month(intDate) - 1, day(intDate));
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    cal.set(Calendar.SECOND, second);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  // --------------------------------------------------
  // ARGUMENT LOGIC
  // --------------------------------------------------
  protected final boolean isArgEmpty(String key) throws MissingArgumentException {
    // This is true only for a key present as a string with no value, such as a bare -grid. A
    // missing key gives false.
    if (this.args.hasString(key) && args.get(key, false) == null) {
      return true; // value is empty
    }

    return false;
  }

  private String getRequiredString(String key) throws MissingArgumentException {
    return getString(key, true);
  }

  protected final String getString(String key, boolean required) throws MissingArgumentException {
    String value = null;
    try {
      value = this.args.get(key, required);
    } catch (MissingArgumentException e) {
      // Without a dialog provider, a missing argument is an error. With one, the user is asked and
      // the answer is returned as given.
      if (this.dialogProvider == null) {
        throw new MissingArgumentException("Missing arg: " + key);
      }

      value = this.dialogProvider.requestSetting(key);
    }

    return value;
  }

  protected final String getStringOrDefault(String key, String defaultString)
      throws MissingArgumentException {
    // The default applies both when the key is absent and when it is given without a value.
    return args.hasString(key) && !isArgEmpty(key) ? getString(key, true) : defaultString;
  }

  private String getStringOrDefaultIfSet(String key, String defaultString, boolean required)
      throws MissingArgumentException {
    return args.hasString(key) && !isArgEmpty(key) ? getString(key, true) : defaultString;
  }

  @Deprecated
  private Integer getIntBounded(String key, int defaultValue, int max, int min)
      throws ArgumentException {
    int value = defaultValue;

    if (hasIntArg(key)) {
      value = getRequiredInt(key);
    }
    // The value is clamped to min first, then to max, so when min is greater than max the result
    // is always max. For example, value 3, max 2, min 5 gives 2.
    value = Math.max(value, min);
    value = Math.min(value, max);

    return value;
  }

  private Integer getRequiredInt(String key) throws ArgumentException {
    return getIntSetting(key, Integer.MIN_VALUE, Integer.MAX_VALUE, true);
  }

  private Integer getInt(String key, boolean required) throws ArgumentException {
    return getIntSetting(key, Integer.MIN_VALUE, Integer.MAX_VALUE, required);
  }

  private Integer getIntSetting(String key, int low, int high, boolean required)
      throws ArgumentException {
    Integer value = null;
    try {
      // try to retrieve the arg from the model
      value = args.getInt(key, required);
    } catch (MissingArgumentException m) {
      // A missing int is requested from the dialog provider over the whole int range.
      value = dialogProvider.requestIntSetting(key, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
    return value;
  }

  private Integer getDateInt(String key) {
    return getDateSetting(key, true);
  }

  private Integer getDateSetting(String key, boolean required) {
    return getDateValue(key, Integer.MIN_VALUE, Integer.MAX_VALUE, true);
  }

  private Integer getDateValue(String key, int low, int high, boolean required) {
    Integer value = null;

    try {
      value = args.getInt(key, required);
    } catch (ArgumentException m) {
      value = dialogProvider.requestDateSetting(key, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    return value;
  }

  private Integer getIntOrDefault(String key, int defaultNum) {
    if (hasIntArg(key)) {
      return getDateValue(key, Integer.MIN_VALUE, Integer.MAX_VALUE, true);
    }
    return defaultNum;
  }

  private boolean isIntSet(String key) {
    return hasIntArg(key);
  }

  private Boolean getBooleanSetting(String key) {
    return getBooleanValue(key, true);
  }

  private Boolean getBooleanValue(String key, boolean required) {
    Boolean value = null;

    try {
      // try to retrieve the arg as a boolean from the model
      value = this.args.getBoolean(key, true, true);
    } catch (MissingArgumentException e) {
      // do best not to choke on missing args here, use popups to request
      // them
      value = this.dialogProvider.requestBooleanSetting(key);
    }

    return value;
  }

  private Boolean getBooleanOrDefault(boolean defaultVal, String key) {
    try {
      // try to retrieve the arg as a boolean from the model
      return this.args.getBoolean(key, false, defaultVal);
    } catch (MissingArgumentException e) {
      // return the default
      return defaultVal;
    }
  }

  private Double getDoubleSetting(String key) {
    return getDoubleInRange(key, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true);
  }

  private Double getDoubleValue(String key, boolean required) {
    return getDoubleInRange(key, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, required);
  }

  private Double getDoubleInRange(String key, double lower, double upper, boolean required) {
    Double value = null;

    try {
      // try to retrieve the arg as a double from the model
      value = this.args.getDouble(key, required);
    } catch (ArgumentException e) {
      // do best not to choke on missing args here, use popups to request
      // them
      value =
          this.dialogProvider.requestDoubleSetting(key, Double.NEGATIVE_INFINITY,
              Double.POSITIVE_INFINITY);
    }

    return value;
  }

  private Double getDoubleOrDefault(String key, double defaultNumber) {
    // The default is used only when no double-typed arg exists under key.
    if (this.args.hasDouble(key)) {
      return getDoubleSetting(key);
    }
    return defaultNumber;
  }

  protected final Integer getDayCount(String key, int defaultValue) throws ArgumentException {
    if (hasIntArg(key)) {
      return getRequiredInt(key);
    }
    return defaultValue;
  }

  private boolean hasIntArg(String key) {
    return this.args.hasInt(key);
  }

  @SuppressWarnings("unused")
  private boolean hasDoubleArg(String key) {
    return this.args.hasDouble(key);
  }

  @SuppressWarnings("unused")
  private boolean hasBooleanArg(String key) {
    return this.args.hasBoolean(key);
  }

  @SuppressWarnings("unused")
  private boolean hasStringArg(String key) {
    return this.args.hasString(key);
  }

  @SuppressWarnings("unused")
  private Set<String> getArgKeys() {
    return this.args.getKeys();
  }

  @SuppressWarnings("unused")
  private Object getNumericValue(String key) throws MissingArgumentException {
    String strValue = args.get(key, true);

    try {
      // The value is tried as an int first, then as a double, then left as the raw string. "7"
      // gives Integer 7, "7.5" gives Double 7.5, and "abc" stays "abc".
      int value = Integer.parseInt(strValue.toString());

      return value;
    } catch (Exception e) {
      try {
        double value = Double.parseDouble(strValue.toString());

        return value;
      } catch (Exception i) {
        // Just return the string value.
        return strValue;
      }
    }
  }

  @SuppressWarnings("unused")
  private Object getTypedValue(String key, FieldType range) throws ArgumentException {
    // Any type other than INT and DOUBLE falls back to the required string.
    switch (range) {
      case INT:
        return getRequiredInt(key);
      case DOUBLE:
        return getDoubleSetting(key);
      default:
        return getString(key, true);
    }

  }

  // --------------------------------------------------
  // ABSTRACT METHODS
  // --------------------------------------------------
  /**
   * Usage description of a {@link Model}.
   * Every instance of a {@link Model} must override. The {@code UI} component relies on this
   * method.
   *
   * @return a {@link String} that includes a description of how to use this {@link Model} instance.
   */
  public abstract String usage();

  /**
   * Return a description of this {@link Model}.
   * <p>
   * Every instance of a {@link Model} must override. The {@code UI} component relies on this
   * method.
   * </p>
   *
   * @return descriptive {@link String}, could quite well be a sentence, that describes the
   *         {@link Model} instance.
   */
  public abstract String getDescription();

  /**
   * Returns a title for the model instance.
   * <p>
   * Every instance of a {@link Model} must override. The {@code UI} component relies on this
   * method.
   * </p>
   *
   * @return a {@link String} that is to be the title of the particular model instance.
   */
  public abstract String getTitle();

  /**
   * Creates a title by annotating {@link #getTitle()} with the description of the arguments.
   *
   * @return a {@link String} that is to be the annotated title of the particular model instance.
   */
  public String getAnnotatedTitle() {
    // Use title or give it something that will be distinguishable.
    StringBuilder title = new StringBuilder();
    title.append(getTitle() == null ? "metrics" : getTitle());

    // Add the description of the arguments.
    String annotation = args.describe();
    title.append(annotation);

    return title.toString().trim();
  }

  // --------------------------------------------------
  // OUTPUT METHODS
  // --------------------------------------------------
  private void clearOutput() {
    html.delete(0, html.length());
  }

  /**
   * Print a line of text with the given string.
   *
   * @param string
   *          a String to print to the screen. An ending newline is appended.
   * @throws ValidationException
   *           on failure to write to the output stream
   */
  private void printLine(Object string) throws ValidationException {
    // A null value prints as "null" through string concatenation.
    appendOutput(string + "\n");
  }

  /**
   * Print the lines of the given file.
   *
   * @param file
   *          the file to print
   * @throws ValidationException
   *           on failure to print the file
   */
  @SneakyThrows
  private void printFile(File file) {
    LineIterator iterator = null;
    try {
      // A null encoding makes Commons IO use the platform default charset.
      iterator = FileUtils.lineIterator(file, null);

      while (iterator.hasNext()) {
        // Each line gets the platform line separator and then a "\n". Where the separator is "\n",
        // every line is followed by two.
        String line = iterator.nextLine() + System.getProperty("line.separator");
        appendOutput(line + "\n");
      }
    } catch (IOException e) {
      throw new ValidationException("Problem writing file.", e);
    } finally {
      // This runs on both paths, and closeQuietly accepts the null iterator left when opening
      // failed.
      LineIterator.closeQuietly(iterator);
    }
  }

  /**
   * Print a date in yyyy-MM-dd format.
   *
   * @param date
   *          a date int in YYYYMMDD format
   * @throws ValidationException
   *           on output stream failure
   */
  private void printDate(Integer date) throws ValidationException {
    appendOutput(getDateFormatted(date));
  }

  public synchronized static String getDateFormatted(Object obj) {

    if (obj instanceof Integer) {
      String date = obj.toString();

      // Only an 8-digit Integer is formatted: 20240305 becomes "2024-03-05". A 7-digit value such
      // as 9991231 gives the placeholder.
      if (date.length() != 8) {
        return "####-##-##";
      }
      return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    } else if (obj instanceof Calendar) {
      return getDateFormatted(calendarToIntDate((Calendar) obj));

    } else if (obj instanceof Date) {

      Calendar cal = Calendar.getInstance();
      cal.setTime((Date) obj);
      return getDateFormatted(calendarToIntDate(cal));

    }

    // null, and any type other than Integer, Calendar or Date, gives the placeholder.
    return "####-##-##";
  }

  /**
   * General method for all conversions of a value to the format specified.
   * <p>
   * Note: This method relies on {@link #getCustomFormatter()}; without a formatter the value is
   * converted with {@code toString}.
   * </p>
   *
   * @param obj
   *          must not be {@code null}.
   * @param format
   *          must not be {@code null}.
   * @return a {@link String} representation of the value as per the {@code format}.
   */
  @SuppressWarnings("unused")
  private String formatValue(Object obj, String format) {
    // The formatter.
    ICustomFormatter formatter = getCustomFormatter();

    // Get the apt formatter.
    if (formatter != null) {
      return formatter.format(obj, format);
    }

    // Return the toString version.
    return obj.toString();
  }

  /**
   * Format a long value in GUI friendly format.
   *
   * @param value
   *          is the long integer value to format
   * @return the formatted value, or an empty string for the extreme values
   */
  @SuppressWarnings("unused")
  private String formatLong(long value) {
    // The extreme values are blank sentinels. All other values go through double, so longs beyond
    // 2^53 can lose their last digits.
    if (value == Long.MAX_VALUE || value == Long.MIN_VALUE) {
      return "";
    }

    return formatDouble(value, 0);
  }

  /**
   * Format an int value in a GUI friendly format.
   *
   * @param value
   *          is the integer to format
   * @return the formatted value, or an empty string for the extreme values
   */
  @SuppressWarnings("unused")
  private String formatInt(int value) {
    if (value == Integer.MAX_VALUE || value == Integer.MIN_VALUE) {
      return "";
    }

    return formatDouble(value, 0);
  }

  /**
   * Format a double value in a GUI friendly format.
   *
   * @param value
   *          the double to format
   * @return the formatted value, or an empty string for NaN
   */
  private static String formatDouble(double value, int precision) {
    if (Double.isNaN(value)) {
      return "";
    }

    // Grouping and rounding follow String.format in the default locale. In an English locale,
    // 1234567.891 gives "1,234,567.89" with precision 2 and "1,234,568" with precision 0.
    return String.format("%1$,." + precision + "f", value);
  }

  /**
   * Format a double in "percent" format. That is, show a precision number of points after the
   * decimal point followed by a percent sign.
   *
   * @param value
   *          is the value to display as a percent
   * @param precision
   *          is the number of digits of precision after the decimal point
   */
  private static String formatPercent(double value, int precision) {
    if (Double.isNaN(value)) {
      return "";
    }

    // The value is printed as given, not multiplied by 100, so 12.34 with precision 1 gives
    // "12.3%". The %% emits the literal sign.
    return String.format("%1$,." + precision + "f%%", value);
  }

  /**
   * Print a <code>String</code> representation of an <code>Object</code> that is left justified in a
   * cell of width <code>width</code>.
   *
   * @param width
   *          is the width of the justified text
   * @param object
   *          an object to print
   * @throws ValidationException
   *           on output stream failure
   */
  private void printLeftAligned(int width, Object object) throws ValidationException {
    // Text longer than width is printed whole; only printFixedWidth cuts.
    appendOutput(String.format("%1$-" + width + "s", object.toString()));
  }

  /**
   * Print a <code>String</code> representation of an <code>Object</code> that is right justified in a
   * cell of width <code>width</code>.
   *
   * @param width
   *          is the width of the justified text
   * @param object
   *          an object to print
   * @throws ValidationException
   *           on output stream failure
   */
  private void printRightAligned(int width, Object object) throws ValidationException {
    appendOutput(String.format("%1$" + width + "s", object.toString()));
  }

  /**
   * Print a <code>String</code> representation of an <code>Object</code> that has width
   * <code>width</code> followed by spaces if needed.
   *
   * @param width
   *          is the width of the justified text
   * @param object
   *          an object to print
   * @throws ValidationException
   *           on output stream failure
   */
  private void printFixedWidth(int width, Object object) throws ValidationException {
    if (object == null) {
      printSpaces(width); // Consider null as empty string
      return;
    }

    String text = object.toString();

    // With width 5, "abcdefg" prints "abcde" and "ab" prints "ab" plus three spaces. For
    // non-negative widths the output is always exactly width characters.
    if (text.length() > width) {
      text = text.substring(0, width);
    }

    appendOutput(text);
    printSpaces(width - text.length());
  }

  /**
   * Print the given number of spaces.
   *
   * @param num
   *          the number of spaces to print
   * @throws ValidationException
   *           on output stream failure
   */
  private void printSpaces(int num) throws ValidationException {
    StringBuilder spaces = new StringBuilder();
    // A zero or negative count prints nothing.
    for (int i = 0; i < num; i++) {
      spaces.append(" ");
    }
    appendOutput(spaces.toString());
  }

  /**
   * Print a newline character.
   *
   * @throws ValidationException
   *           on output stream failure
   */
  @SuppressWarnings("unused")
  private void printNewline() throws ValidationException {
    appendOutput("\n");
  }

  /**
   * Print a tab character.
   *
   * @throws ValidationException
   *           on output stream failure
   */
  private void printTab() throws ValidationException {
    appendOutput("\t");
  }

  private void appendOutput(Object obj) throws ValidationException {

    // Text output is refused when the output type is METRICS_SET. A null object appends nothing.
    if (defaultDisplayType().outputType == EventBroadcaster.OutputType.METRICS_SET) {
      throw new ValidationException("Model cannot print; display type is tabular.");
    }

    StringBuilder builder = html;

    String str = (obj == null) ? "" : obj.toString();
    builder.append(str);
  }

  /**
   * Print an href.
   *
   * @param obj
   *          the obj to href
   * @throws ValidationException
   *           if not within dashboard context
   */
  private void printLink(Object obj) throws ValidationException {
    // Do nothing if the input is null
    if (obj == null) {
      return;
    }

    // Proceed to printing.
    if (defaultDisplayType() != EventBroadcaster.DisplayType.DASHBOARD) {
      // Links are accepted only for the DASHBOARD display type. A null object is skipped before
      // this check.
      throw new ValidationException("Links are not supported for display type: "
          + defaultDisplayType());
    }

    html.append(LINK_START);
    html.append(obj.toString());
    html.append(LINK_END);

  }

  // --------------------------------------------------
  // DATA PERSISTENCE AND EDITING METHODS
  // --------------------------------------------------
  /**
   * Save a <code>MetricsSet</code> to the <code>Dashboard</code>.
   *
   * @param add
   *          if <code>true</code>, add to existing index; if <code>false</code>, replace existing
   *          index
   * @param sets
   *          the sets to save
   *
   * @return the {@link AddTaskBase.AddResult} of each set; <code>null</code> when the save was
   *         cancelled
   */
  @SneakyThrows
  private Map<MetricsSet, AddTaskBase.AddResult> getSaveResults(boolean add, MetricsSet... sets) {
    Map<MetricsSet, AddTaskBase.AddResult> results =
        new HashMap<MetricsSet, AddTaskBase.AddResult>();

    // ensure servers are connected
    ServerRegistry.getInstance().refreshServers(true);

    // require servers for the user to work with
    ArrayList<? extends BaseSolrServer> servers = null;
    // errorFound covers both an empty server list, which alerts the user, and a configuration
    // failure, which is only logged.
    boolean errorFound = false;
    try {
      servers = getServers();
      if (servers == null || servers.size() == 0) {
        alert("You do not have write permissions." + "\n\nSave " + "cancelled.");
        errorFound = true;
      }
    } catch (ServerConfigException e) {
      logger.error("Problem getting editable servers.", e);
      errorFound = true;
    }

    if (errorFound) {
      // On failure every set maps to null.
      for (MetricsSet set : sets) {
        // save failed
        results.put(set, null);
      }

      // should not save these sets
      return results;
    }

    // Load the provider for the doc adder.
    ModelSolrDocAdderProvider provider = new ModelSolrDocAdderProvider(this, add);

    // save the sets one at a time
    for (MetricsSet set : sets) {
      AddTaskBase.AddResult result = null;
      // A single server gets a direct AddTaskBase; more than one goes through MultiServerWriter.
      if (servers.size() == 1) {
        AddTaskBase adderTask =
            new AddTaskBase(provider, credsProvider, (BaseSolrServer) servers.get(0));

        result = adderTask.add(set, false);
      } else {
        // write to every server
        MultiServerWriter multiServerSaver =
            new MultiServerWriter(provider, credsProvider, servers, true);

        result = multiServerSaver.write(set);
      }

      // Keys are the set objects themselves, so passing the same set twice saves it twice but
      // leaves one entry.
      results.put(set, result);
    }

    return results;
  }

  private Map<MetricsSet, ItemDeleter.ItemPartition> getEditFormResults(MetricsSet... sets) {
    Map<MetricsSet, ItemDeleter.ItemPartition> results =
        new HashMap<MetricsSet, ItemDeleter.ItemPartition>();

    for (MetricsSet set : sets) {
      results.put(set, new ItemDeleter(credsProvider,
          ServerRegistry.getInstance().getWritableServers()).partitionItems(set));
    }

    return results;
  }

  private void deleteQuery(String query) {
    // delete items; results are ignored
    new ItemDeleter(credsProvider, ServerRegistry.getInstance().getWritableServers())
        .deleteByQuery(query);
  }

  protected final void deleteResults(String query, boolean sayBeforeDelete, boolean sayResults) {
    // don't give user option to not delete if he/she didn't select any data
    long count = 0;

    // A one-row search is enough, because the paged search still reports the total hit count
    // through getNumberFound.
    MetricsSet set = search(query, 1);
    if (set.size() != 0) {
      count = set.getNumberFound();
    }

    if (count > 0) {
      // confirm returns nothing, so the delete goes ahead whenever it returns normally.
      if (sayBeforeDelete) {
        // first ask to be certain
        confirm("You are about to delete " + count + " results via the query:\n\n" + query
            + "\n\nAre you sure you want to " + "continue with the delete?");
      }
      // delete all results
      logger.info("Deleting " + count + " results via the query: " + query);

      new ItemDeleter(credsProvider,
          ServerRegistry.getInstance().getWritableServers()).deleteByQuery(query);
    } else {
      logger.info("Nothing to delete for query: " + query);
    }
  }

  private void executeAction() {
    // optimize servers; results are ignored
    new OptimizeServers(credsProvider,
        ServerRegistry.getInstance().getWritableServers()).optimizeAll();
  }

  // --------------------------------------------------
  // MODEL REPLAY COMMAND METHODS
  // --------------------------------------------------
  /**
   * Get the command that was used to execute <code>this</code> {@link Model}.
   *
   * @return the command that was used to execute <code>this</code> {@link Model}
   */
  public String getCommand() {
    StringBuilder command = new StringBuilder();
    // The command is the simple class name followed by the argument description, trimmed.
    command.append(this.getClass().getSimpleName());

    command.append(this.args.describe());

    return command.toString().trim();
  }

  // --------------------------------------------------
  // SCRIPTING UTILS
  // --------------------------------------------------
  /**
   * Find the maximum value in a list of input values.
   *
   * @param values
   *          the list of values to consider
   * @return the maximum of the input <code>values</code> or NaN if <code>values.length() == 0</code>
   */
  public double max(double... values) {
    // An empty list gives NaN. Math.max propagates NaN, so any NaN among the values also gives
    // NaN.
    if (values.length == 0) {
      return Double.NaN;
    }

    double max = values[0];
    for (int i = 1; i < values.length; i++) {
      max = Math.max(max, values[i]);
    }

    return max;
  }

  /**
   * Find the minimum value in a list of input values.
   *
   * @param values
   *          the list of values to consider
   * @return the minimum of the input <code>values</code> or NaN if <code>values.length() == 0</code>
   */
  public double min(double... values) {
    if (values.length == 0) {
      return Double.NaN;
    }

    double min = values[0];
    for (int i = 1; i < values.length; i++) {
      min = Math.min(min, values[i]);
    }

    return min;
  }

  /**
   * Find the maximum value in a list of input values.
   *
   * @param values
   *          the list of values to consider
   * @return the maximum of the input <code>values</code> or Integer.MAX_VALUE if
   *         <code>values.length() == 0</code>
   */
  public int max(int... values) {
    if (values.length == 0) {
      // An empty list gives Integer.MAX_VALUE, a value no real list's maximum can exceed. The int
      // min returns Integer.MIN_VALUE in the same case.
      return Integer.MAX_VALUE;
    }

    int max = values[0];
    for (int i = 1; i < values.length; i++) {
      max = Math.max(max, values[i]);
    }

    return max;
  }

  /**
   * Find the minimum value in a list of input values.
   *
   * @param values
   *          the list of values to consider
   * @return the minimum of the input <code>values</code> or Integer.MIN_VALUE if
   *         <code>values.length() == 0</code>
   */
  public int min(int... values) {
    if (values.length == 0) {
      return Integer.MIN_VALUE;
    }

    int min = values[0];
    for (int i = 1; i < values.length; i++) {
      min = Math.min(min, values[i]);
    }

    return min;
  }

  // --------------------------------------------------
  // MISC METHODS
  // --------------------------------------------------

  /**
   * Include the output in the right column of the <code>Dashboard</code> window.
   *
   */
  public void rightColumn() {
    html.append("<SWITCH-TO-RIGHT-COLUMN>");
  }

  /**
   * Open a web page in an internal window.
   *
   * @param url
   *          the url of the page
   */
  public void openWebPageInternal(String url) throws ModelRunCanceledException {
    // not implemented
    throw new ModelRunCanceledException();
  }

  /**
   * Open a web page in a new external window.
   *
   * @param url
   *          the url of the page
   */
  public void openWebPageExternal(String url) {
    caller.broadcast(EventBroadcaster.AlertType.DISPLAY_IN_EXTERNAL_WEB_BROWSER, url);
  }

  private void setEditable(boolean editable) throws ValidationException {
    if (defaultDisplayType() != EventBroadcaster.DisplayType.TEXT) {
      throw new ValidationException(
          "Cannot set text display type editability; display is not text: "
              + defaultDisplayType());
    }

    caller.broadcast(EventBroadcaster.AlertType.SET_DISPLAY_EDITABLE_STATE, new Boolean(editable));
  }

  @SuppressWarnings("unused")
  private void setMarkupStyle(EventBroadcaster.MarkupStyle style) throws ValidationException {
    if (defaultDisplayType() != EventBroadcaster.DisplayType.TEXT) {
      throw new ValidationException(
          "Cannot set text display type editability; display is not text: "
              + defaultDisplayType());
    }

    caller.broadcast(EventBroadcaster.AlertType.SET_MARKUP_STYLE, style);
  }

  private void copyAll(boolean copyWithLabels) {
    caller.broadcast(EventBroadcaster.AlertType.COPY_ALL, Boolean.valueOf(copyWithLabels));
  }

  // --------------------------------------------------
  // MODEL CONTROL FLOW METHODS
  // --------------------------------------------------
  /**
   * Cancel execution of the model gracefully.
   *
   */
  public void cancel() throws ModelRunCanceledException {
    throw new ModelRunCanceledException();
  }

  /**
   * Show a confirmation dialog with the given confirmation message.
   *
   * @param message
   *          the confirmation message to show
   */
  public void confirm(String message) {
    // Without a dialog provider, as in a background run, nobody can confirm, so the run is
    // cancelled.
    if (dialogProvider == null) {
      logger.warn("No one to confirm, so the run is cancelled: " + message);
      cancel();
    }
    dialogProvider.requestConfirmation(message);
  }

  /**
   * Show a Yes/No dialog with the given confirmation message.
   *
   * @param message
   *          the confirmation message to show
   */
  public boolean yesOrNo(String message) {
    // Without a dialog provider the answer is no.
    return dialogProvider != null && dialogProvider.requestYesOrNo(message);
  }

  /**
   * Show an alert dialog with the given error message.
   *
   * @param message
   *          the message to show
   */
  public void alert(String message) {
    // Without a dialog provider, the message is logged at error level instead of shown.
    if (dialogProvider != null) {
      dialogProvider.alert(message);
    } else {
      // no dialog provider available; log the message instead
      logger.error(message);
    }
  }

  /** Show the popup to connect to server. */
  public void connectToServer() {
    if (dialogProvider != null) {
      dialogProvider.connectToServer();
    }
  }

  /**
   * Show the popup to connect to server edit mode.
   *
   * @param server
   *          the server to edit
   * @param readOnly
   *          the flag passed on to the dialog provider
   */
  public void connectToServer(ManagedSolrServer server, boolean readOnly) {
    if (dialogProvider != null) {
      dialogProvider.connectToServer(server, readOnly);
    }
  }

  public void disconnectFromServers(ArrayList<ManagedSolrServer> servers, boolean warn) {
    if (dialogProvider != null) {
      dialogProvider.disconnectFromServers(servers, warn);
    }
  }

  public void disconnectFromServer(ManagedSolrServer server, boolean warn) {
    // use a list
    ArrayList<ManagedSolrServer> list = new ArrayList<ManagedSolrServer>();
    list.add(server);

    disconnectFromServers(list, warn);
  }

  public void disconnectFromServer(String serverUrl, boolean warn) {
    ManagedSolrServer server = null;

    ServerRegistry listeners = ServerRegistry.getInstance();
    // Only servers that report isEnabled() as false are searched, and the URL is matched without
    // regard to case.
    ArrayList<ManagedSolrServer> disabled = listeners.getServers(true);

    ArrayList<ManagedSolrServer> disabledUneditable = new ArrayList<ManagedSolrServer>();
    for (ManagedSolrServer disabledServer : disabled) {
      if (!disabledServer.isEnabled()) {
        disabledUneditable.add(disabledServer);
      }
    }

    for (ManagedSolrServer disabledServer : disabledUneditable) {
      if (disabledServer.getUrl().equalsIgnoreCase(serverUrl)) {
        server = disabledServer;
        break;
      }
    }

    if (server == null) {
      logger.warn("Can't disconnect because server was not found: " + serverUrl);
      return;
    }

    disconnectFromServer(server, warn);
  }

  public void editServer(String serverUrl) {
    ManagedSolrServer server = null;

    for (ManagedSolrServer editableServer : ServerRegistry.getInstance().getWritableServers()) {
      if (editableServer.getUrl().equalsIgnoreCase(serverUrl)) {
        server = editableServer;
        break;
      }
    }

    if (server == null) {
      logger.warn("Can't edit because server was not found: " + serverUrl);
    }

    connectToServer(server, true);
  }

  // COMMAND RECORDING METHODS ************************
  private void appendRaw(String string) {
    html.append(string);
  }

  /**
   * Places text into the head tag within the html of the final result.
   *
   * @param text
   *          is the text to insert
   */
  private void insertIntoHead(String text) {
    // The last closing head tag is used. Without one, as when no header was written, nothing is
    // inserted.
    int min = html.lastIndexOf(Text.Tag.HEAD.closingTag());
    if (min < 0) {
      return;
    }
    html.insert(min, text);
  }

  // --------------------------------------------------
  // HTML METHODS
  // --------------------------------------------------
  private void startRow() {
    startRowWithAttributes(null);
  }

  private void startRowWithAttributes(String attributes) {
    if (attributes == null) {
      html.append("<tr>");
    } else {
      html.append("<tr " + attributes + ">");
    }
  }

  private void addCell(String attributes, Object contents) {
    addCellWithAttributes(attributes, contents, null);
  }

  private void addCellWithAttributes(String rowAttributes, Object contents,
      String cellAttributes) {
    html.append("<td");

    if (rowAttributes != null) {
      html.append(" ").append(rowAttributes);
    }

    html.append(">");
    html.append(contents);
    html.append("</td>");
  }

  private void addPlainCell(Object contents) {
    addCell(null, contents);
  }

  private void startTableWithAttributes(String attributes) {
    if (attributes == null) {
      html.append("<table>");
    } else {
      html.append("<table " + attributes + ">");
    }
  }

  private void startTable() {
    startTableWithAttributes(null);
  }

  private void endTable() {
    html.append("</table>");
  }

  private String nextRowClass() {
    // The flag flips before it is read, so on a fresh instance the first call returns alt0, and
    // later calls alternate alt1, alt0 and so on.
    alternateRow = !alternateRow;

    if (alternateRow) {
      return ALT_HTML_CLASS_0;
    } else {
      return ALT_HTML_CLASS_1;
    }
  }

  private String currentRowClass() {
    if (alternateRow) {
      return ALT_HTML_CLASS_0;
    } else {
      return ALT_HTML_CLASS_1;
    }
  }

  private void replaceInOutput(String target, String replacement) {
    String buffContents = html.toString();
    // A new builder replaces the field, so anything still holding the old builder stops seeing
    // output. runNestedModel copies the field back after execute so the parent sees such a swap.
    html = new StringBuilder();
    html.append(buffContents.replace(target, replacement));
  }

  private void replaceAllInOutput(String regex, String replacement) {
    String buffContents = html.toString();
    html = new StringBuilder();
    html.append(buffContents.replaceAll(regex, replacement));
  }

  private void replaceFirstInOutput(String regex, String replacement) {
    String buffContents = html.toString();
    html = new StringBuilder();
    html.append(buffContents.replaceFirst(regex, replacement));
  }

  // --------------------------------------------------
  // OTHER UTILS
  // --------------------------------------------------
  private static String encodeUrl(String unencoded) {
    String urlString = null;

    try {
      // keep the run model prefix unescaped
      if (unencoded.startsWith(RUN_MODEL_LOC_PREFIX) && unencoded.length() > RUN_MODEL_LOC_PREFIX
          .length()) {
        // encode only the arguments that follow the 'run:' part
        urlString =
            RUN_MODEL_LOC_PREFIX
                + URLEncoder.encode(unencoded.substring(RUN_MODEL_LOC_PREFIX.length()), "UTF-8");
      } else {
        urlString = URLEncoder.encode(unencoded, "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always supported by the platform, so this fallback to the raw string is not
      // expected to run.
      logger.error("Problem encoding url: " + unencoded, e);
      urlString = unencoded;
    }

    return urlString;
  }

  private static String escapeHtml(String text) {
    StringBuilder escaped = new StringBuilder(text.length());
    // Each character is replaced once in a single pass, so the & of an inserted entity is never
    // escaped again.
    for (char c : text.toCharArray()) {
      switch (c) {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        case '\'':
          escaped.append("&#39;");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

  private String requestFileName(String baseDir, String basePath, int fileMode,
      String[] fileExtensions, String defaultFileName, String[] argNames) {

    return this.dialogProvider.requestFileName(baseDir, basePath, fileMode, fileExtensions,
        defaultFileName, argNames);
  }

  private String requestFileFromArgs(String[] argNames) {
    return requestFileName(null, null, -1, null, null, argNames);
  }

  @SuppressWarnings("unused")
  private String requestFileFromArg(String argName) {
    return requestFileName(null, null, -1, null, null, new String[] { argName });
  }

  @SuppressWarnings("unused")
  private File requestReadableFile(String baseDir, String basePath, int fileMode,
      String[] fileExtensions, String defaultFileName, String[] argNames)
      throws ValidationException {

    String fileName = requestFileName(null, null, -1, null, null, argNames);
    File inputFile = new File(fileName);

    if (!inputFile.exists()) {
      throw new ValidationException("Input file does not exist: "
          + inputFile.getAbsolutePath());
    }

    if (!inputFile.canRead()) {
      throw new ValidationException("Cannot read input file: "
          + inputFile.getAbsolutePath());
    }

    return inputFile;
  }

  private File getReadableInputFile(String[] argNames) throws ValidationException {
    String fileName = requestFileName(null, null, -1, null, null, argNames);
    File inputFile = new File(fileName);

    if (!inputFile.exists()) {
      throw new ValidationException("Input file does not exist: "
          + inputFile.getAbsolutePath());
    }

    if (!inputFile.canRead()) {
      throw new ValidationException("Cannot read input file: "
          + inputFile.getAbsolutePath());
    }

    return inputFile;
  }

  private File getReadableInputFileFromArg(String argName) throws ValidationException {
    String fileName = requestFileName(null, null, -1, null, null, new String[] { argName });
    File inputFile = new File(fileName);

    if (!inputFile.exists()) {
      throw new ValidationException("Input file does not exist: "
          + inputFile.getAbsolutePath());
    }

    if (!inputFile.canRead()) {
      throw new ValidationException("Cannot read input file: "
          + inputFile.getAbsolutePath());
    }

    return inputFile;
  }

  /**
   * Take a number string and simplify it to a form that can be parsed by
   * {@link Double#parseDouble(String)} or
   * {@link Integer#parseInt(String)}.
   *
   * @param number
   *          is a string allowed to contain comma delimiters, dollar signs,
   *          and parentheses
   * @return a simplified string
   */
  public static final synchronized String simplifyNumericFormatting(String number) {
    String trimmed = number.trim();
    String noDollar = trimmed.replace("$", "");
    String noCommas = noDollar.replace(",", "");

    // look for open and close parentheses
    if (noCommas.startsWith("(") && noCommas.endsWith(")")) {
      String withoutParens = noCommas.substring(1, noCommas.length() - 1);

      // add the minus sign
      String withMinusSign = withoutParens.trim();
      noCommas = "-" + withMinusSign;
    }

    noCommas = noCommas.trim();

    return noCommas;
  }

  /**
   * Check if a <code>String</code> represents a double value. A
   * <code>String</code> will return true if it can be parsed by {@link Double#parseDouble(String)}
   * or {@link Integer#parseInt(String)}.
   * The allowable strings may contain comma delimiters, dollar signs, and parentheses. These
   * strings are stripped away before parsing.
   *
   * @param string
   *          is the string
   * @return <code>true</code> if the string represents a double value, <code>false</code> otherwise
   */
  public static final synchronized boolean isNumeric(String string) {
    try {
      parseNumericValue(string);
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Parse a numeric value from a string.
   *
   * @param number
   *          is a string allowed to contain comma delimiters, dollar signs,
   *          and parentheses
   * @return an integer or double value
   */
  public synchronized static final Number parseNumericValue(String number) {
    String simple = simplifyNumericFormatting(number);

    try {
      return Integer.parseInt(simple);
    } catch (Exception e) {
      return Double.parseDouble(simple);
    }
  }

  /**
   * Sets the terms to highlight during HTML text output.
   *
   * @param terms
   *          are the terms to highlight
   */
  private static void setHighlightTerms(Set<String> terms) {
    highlightTerms = terms;
  }

  /**
   * Add a term to the highlight terms list.
   *
   * @param term
   *          is the term to add
   */
  private static void addHighlightTerm(String term) {
    // highlightTerms is static, so terms added here apply to every Model in the JVM until
    // clearHighlights.
    if (highlightTerms == null) {
      highlightTerms = new HashSet<String>();
    }
    highlightTerms.add(term);
  }

  /**
   * Clear the terms to highlight for HTML text output.
   */
  public static void clearHighlights() {
    highlightTerms = null;
  }

  /**
   * Print a <code>MetricsSet</code> as an HTML table.
   *
   * @param set
   *          the <code>MetricsSet</code> to print
   */
  private void appendSetTable(MetricsSet set) {
    HashMap<String, String> emptyHrefMap = new HashMap<String, String>();
    appendSetTablePart(set, emptyHrefMap, null,
        com.ixredor.common.models.Model.HtmlTablePartition.ENTIRETY);
  }

  /**
   * Prints the results as an HTML table.
   *
   * @param set
   *          the <code>MetricsSet</code> to output
   * @param hrefTags
   *          tags with eventual interactivity
   */
  private void appendSetTableWithLinks(MetricsSet set, HashMap<String, String> hrefTags) {
    appendSetTablePart(set, hrefTags, null, com.ixredor.common.models.Model.HtmlTablePartition.ENTIRETY);
  }

  /**
   * Prints the results as an HTML table with a caption row.
   *
   * @param set
   *          the <code>MetricsSet</code> to output
   * @param hrefTags
   *          tags with eventual interactivity
   * @param caption
   *          the HTML formatted caption
   */
  private void appendSetTableWithCaption(MetricsSet set, HashMap<String, String> hrefTags,
      String caption) {
    appendSetTablePart(set, hrefTags, caption, com.ixredor.common.models.Model.HtmlTablePartition.ENTIRETY);

  }

  /**
   * Prints a portion of the results as an HTML table. Partial HTML tables can be printed by
   * changing the partition parameter. A
   * caption can be included either for the whole table or for just a continuation of a table. If
   * this set does not contain rows, then only the table tags for the partition are printed.
   *
   * @param set
   *          the <code>MetricsSet</code> to output
   * @param hrefTags
   *          tags with eventual interactivity
   * @param caption
   *          the HTML formatted caption
   * @param part
   *          indicates which portion of the table to print
   */
  private void appendSetTablePart(MetricsSet set, HashMap<String, String> hrefTags, String caption,
      com.ixredor.common.models.Model.HtmlTablePartition part) {
    // FIRST_PART opens the table, LAST_PART closes it, ENTIRETY does both and CONTINUATION
    // neither. A null or empty set still gets these tags.
    boolean beginTable = (part == com.ixredor.common.models.Model.HtmlTablePartition.FIRST_PART) || (part == com.ixredor.common.models.Model.HtmlTablePartition.ENTIRETY);
    boolean endTable = (part == com.ixredor.common.models.Model.HtmlTablePartition.LAST_PART) || (part == com.ixredor.common.models.Model.HtmlTablePartition.ENTIRETY);

    if (beginTable) {
      startTableWithAttributes("class='border'");
    }

    if (hrefTags == null) {
      hrefTags = new HashMap<String, String>();
    }

    if (set != null && set.size() > 0) {
      // Rows are only ever opened. Each <tr> is left to be closed implicitly by the next one or by
      // </table>.
      startRowWithAttributes("class='altheader'");

      // tags
      ArrayList<String> tags = set.getTags();

      // output caption
      if (caption != null) {
        // The caption spans every tag column and takes the altheader row. The header cells then go
        // on a new row whose class comes from nextRowClass, which shifts the stripe parity of the
        // data rows.
        String colSpanAttribute = "colspan='" + tags.size() + "' class='bold'";
        addCellWithAttributes(colSpanAttribute, caption, null);
        startRowWithAttributes(nextRowClass());
      }

      // header row
      for (String tag : tags) {
        addCellWithAttributes("class='bold'", tag, null);
      }

      // data rows
      for (Item item : set) {
        Item renderedItem = item;

        startRowWithAttributes(nextRowClass());
        for (String tag : tags) {
          final Object value = renderedItem.get(tag);

          // short circuit on no data
          if (value == null) {
            // A missing value still emits an empty cell, so later columns stay aligned.
            addCellWithAttributes(null, "", null);
            continue;
          }

          StringBuilder tdString = new StringBuilder();
          tdString.append("<td");

          // right justify numerics
          if (value instanceof Number) {
            // The right-alignment test uses the raw value, before any formatting.
            tdString.append(" class='right'");
          }

          tdString.append(">");

          // include link if this tag has an href
          if (hrefTags.containsKey(tag)) {
            tdString.append("<a href=\"");
            // The resolved href is escaped because it sits inside a double-quoted attribute.
            tdString.append(escapeHtml(resolveHref(item, hrefTags.get(tag))));
            tdString.append("\">");
          }

          if (value instanceof String) {
            // check for highlight terms
            try {
              // Escaping runs before highlighting, so terms are matched against the escaped text
              // and the inserted span markup stays unescaped.
              String entry = escapeHtml((String) value);

              if (highlightTerms != null) {
                for (String term : highlightTerms) {
                  // Each term goes into the regex unquoted. The first pass wraps every
                  // case-insensitive match in a LightGreen span. The second pass then wraps
                  // exact-case matches again, so those end up with a Yellow span inside the green
                  // one. A term that is not a valid regex throws, and the catch falls back to the
                  // escaped plain value.
                  entry =
                      entry
                          .replaceAll("\\b((?i)" + term + ")\\b(?![^<>]*>)",
                              "<span style=\"background-color:LightGreen\">$1</span>")
                          .replaceAll("\\b(" + term + ")\\b(?![^<>]*>)",
                              "<span style=\"background-color:Yellow\">$1</span>");
                }
              }

              tdString.append(entry);
            } catch (Throwable t) {
              // fall back to the plain value
              tdString.append(escapeHtml(value.toString()));
            }
          } else {
            // format the value
            String formatted = DataFormatter.getInstance().format(value, tag, formatter);

            // Non-string values go through DataFormatter with this model's formatter, which may be
            // null.
            tdString.append(formatted);
          }

          if (hrefTags.containsKey(tag)) {
            tdString.append("</a>");
          }

          appendRaw(tdString.toString());
        }
      }
    }

    if (endTable) {
      html.append("</table>");
    }
  }

  /**
   * Prints a portion of the results as an HTML table. Partial HTML tables can be printed by
   * changing {@code htmlPortion}.
   * An opening table tag can be included if this is the first row of a {@link MetricsSet} table.
   * A caption can be included either for the whole table or for just
   * a continuation of a table. If this set
   * does not contain rows, then only the table tags for the partition are printed.
   *
   * @param set
   *          the <code>MetricsSet</code> to output
   * @param hrefTags
   *          tags with eventual interactivity
   * @param caption
   *          the HTML formatted caption
   * @param htmlPortion
   *          indicates which portion to print in the table
   * @param tagsArg
   *          the tags to include in the output (currently not used)
   */
  private void appendSetTablePartWithTags(MetricsSet set, HashMap<String, String> hrefTags,
      String caption, com.ixredor.common.models.Model.HtmlTablePartition htmlPortion, String[] tagsArg) {
    // output table if it is the first of a table represented in multiple
    // MetricsSets or if it is the only MetricsSet
    if (htmlPortion == com.ixredor.common.models.Model.HtmlTablePartition.FIRST_PART
        || htmlPortion == com.ixredor.common.models.Model.HtmlTablePartition.ENTIRETY) {
      startTableWithAttributes("class='border'");
    }

    if (hrefTags == null) {
      hrefTags = new HashMap<String, String>();
    }

    if (set != null && set.size() > 0) {
      startRowWithAttributes("class='altheader'");

      // tags
      ArrayList<String> tags = set.getTags();

      // output caption
      if (caption != null) {
        String colSpanAttribute = "colspan='" + tags.size() + "' class='bold'";
        addCellWithAttributes(colSpanAttribute, caption, null);
        startRowWithAttributes(nextRowClass());
      }

      // header row
      for (String tag : tags) {
        addCellWithAttributes("class='bold'", tag, null);
      }

      // data rows
      for (Item item : set) {
        Item renderedItem = item;

        startRowWithAttributes(nextRowClass());
        for (String tag : tags) {
          final Object value = renderedItem.get(tag);

          // short circuit on no data
          if (value == null) {
            addCellWithAttributes(null, "", null);
            continue;
          }

          StringBuilder tdString = new StringBuilder();
          tdString.append("<td");

          // right justify numerics
          if (value instanceof Number) {
            tdString.append(" class='right'");
          }

          tdString.append(">");

          // include link if this tag has an href
          if (hrefTags.containsKey(tag)) {
            tdString.append("<a href=\"");
            tdString.append(escapeHtml(resolveHref(item, hrefTags.get(tag))));
            tdString.append("\">");
          }

          if (value instanceof String) {
            // check for highlight terms
            try {
              String entry = escapeHtml((String) value);
              if (highlightTerms != null) {
                for (String term : highlightTerms) {
                  entry =
                      entry
                          .replaceAll("\\b((?i)" + term + ")\\b(?![^<>]*>)",
                              "<span style=\"background-color:LightGreen\">$1</span>")
                          .replaceAll("\\b(" + term + ")\\b(?![^<>]*>)",
                              "<span style=\"background-color:Yellow\">$1</span>");
                }
              }

              tdString.append(entry);
            } catch (Throwable t) {
              // fall back to the plain value
              tdString.append(escapeHtml(value.toString()));
            }
          } else {
            // format the value
            String formatted = DataFormatter.getInstance().format(value, tag, formatter);

            tdString.append(formatted);
          }
          if (hrefTags.containsKey(tag)) {
            tdString.append("</a>");
          }
          appendRaw(tdString.toString());
        }
      }
    }

    // end the table if this is the end of a previously existing table
    if (htmlPortion == com.ixredor.common.models.Model.HtmlTablePartition.LAST_PART
        || htmlPortion == com.ixredor.common.models.Model.HtmlTablePartition.ENTIRETY) {
      html.append("</table>");
    }
  }

  /**
   * Prints the contents of a tree into the HTML output.
   *
   * @param tree
   *          the SubsetTree to output
   * @param isValidRow
   *          true if it's valid to output a row
   * @throws MissingArgumentException
   */
  private void appendSubsetTree(SubsetTree tree, boolean isValidRow)
      throws MissingArgumentException {
    // Rendering is recursive. Each node writes a label cell and a count cell, both spanning
    // getRowCount rows. A node with children continues on the same row through its first child,
    // and a leaf starts the next row.
    for (Object key : tree.keySet()) {
      SubsetTree subtree = tree.get(key);

      StringBuilder tdString = new StringBuilder();
      if (shadeRows) {
        tdString.append("<td style='background-color:#EEEEEE' rowspan='");
      } else {
        tdString.append("<td style='background-color:#FFFFFF' rowspan='");
      }

      tdString.append(subtree.getRowCount());

      // The key is placed into the run: link without encoding.
      tdString.append("'><a href=\"run:displaySetFromTree -" + KEY_PARAM + " " + key);
      // preserve the grid setting if it is active
      if (isArgEmpty("grid")) {
        tdString.append(" -grid");
      }
      tdString.append("\">");

      tdString.append(subtree.getLabel());
      tdString.append("</a></td>");

      if (shadeRows) {
        tdString.append("<td style='background-color:#EEEEEE' class='right' rowspan='");
      } else {
        tdString.append("<td style='background-color:#FFFFFF' class='right' rowspan='");
      }
      tdString.append(subtree.getRowCount());
      tdString.append("'>");

      // the number of source items
      tdString.append(subtree.getSource().size());
      tdString.append("</td>");

      appendRaw(tdString.toString());

      if (subtree.size() > 0) {
        appendSubsetTree(subtree, false);
      } else {
        startRowWithAttributes(null);
      }
    }
  }

  /**
   * Resolves an href within a {@code Table} {@link Model}.
   *
   * @param item
   *          the {@link Item} relevant to the {@code href}.
   * @param href
   *          the {@code href} to be resolved.
   *
   * @return the resolved {@code href}.
   */
  private static String resolveHref(Item item, String href) {
    // Attempt to resolve a link which is item specific.
    if (href.contains("%")) {
      // This is a link to be interpolated with the item.
      try {
        // The href must hold exactly one % with text after it. Output is the text before the %,
        // trimmed, then a space, then the value of the tag named by the first word after the %,
        // then the remaining words. Example: "run:show -id %id more" for an item with id 42 gives
        // "run:show -id 42 more". A second %, nothing after the %, or a missing tag value throws,
        // and the raw href is returned.
        String[] linkComponents = href.split("%");

        // fail if you don't have both of them as expected.
        if (linkComponents.length != 2) {
          // Throw validation exception right away so that the raw href is displayed.
          throw new ValidationException("Malformed HREF (must contain " + "% followed by tag).");
        }

        // Interpolate the item.
        StringBuilder interpolatedHref = new StringBuilder();
        interpolatedHref.append(linkComponents[0].trim()).append(" ");

        String[] tokens = linkComponents[1].split(" ");
        String tagToInterpolate = tokens[0];

        // Now append the value of the tag to the href.
        interpolatedHref.append(item.get(tagToInterpolate).toString().trim());

        // Append the tokens.
        for (int index = 1; index < tokens.length; index++) {
          interpolatedHref.append(" ").append(tokens[index]);
        }

        return interpolatedHref.toString().trim();
      } catch (Exception e) {
        // Do nothing so that the link gets displayed as it is
        // to the user.
      }
    }

    // Return the same link to be displayed raw.
    return href;
  }

  /**
   * Get the mode of the model.
   *
   * @return the mode of the model
   */
  private Theme getMode() {
    return mode;
  }

  /**
   * Validate that all specified arguments are used by the model. Throws a
   * {@link ValidationException} listing the arguments that are not used.
   *
   * @param usedArgNames
   *          the arg names the model implementation uses
   * @throws ValidationException
   *           if unexpected arguments were provided
   */
  private void checkUnusedArgs(String... usedArgNames) throws MissingArgumentException,
      ValidationException {
    ArrayList<String> unusedArgs = new ArrayList<String>();
    // Keys are compared with the used names without regard to case. Each unused key is reported
    // with its value, e.g. "(1) -foo bar".
    for (String key : this.args.getKeys()) {
      boolean isUnused = true;

      for (String usedArg : usedArgNames) {
        if (key.equalsIgnoreCase(usedArg)) {
          isUnused = false;
          break;
        }
      }

      if (isUnused) {
        unusedArgs.add(key);
      }
    }

    if (unusedArgs.size() > 0) {
      StringBuilder errorBuilder = new StringBuilder();
      errorBuilder.append("The following settings are provided but not used:\n\n");
      int num = 0;
      for (String key : unusedArgs) {
        errorBuilder.append("(");
        errorBuilder.append(++num);
        errorBuilder.append(") -");
        errorBuilder.append(key);
        errorBuilder.append(" ");
        errorBuilder.append(args.get(key, false)); // false to not throw
        // exception, key
        // guarded by keyset
        errorBuilder.append("\n");
      }

      throw new ValidationException(errorBuilder.toString());
    }
  }

  @Deprecated
  private void putArg(String argName, Object argValue) {
    args.put(argName, argValue.toString());
  }

  /**
   * Take a tag in mixed case and produced a valid lowercase tag.
   *
   * @param inParam
   *          is the tag to normalize
   * @return a normalized tag
   * @throws ValidationException
   *           on empty string
   */
  private static String normalizeFieldTag(String inParam) throws ValidationException {
    String originalParam = inParam;
    // Example: "Yield %  (Adj)#" becomes "yield_pct_adjnum". The % and # are turned into words
    // before the character filter would drop them; other symbols and non-ASCII letters are
    // removed, and runs of spaces become one underscore.
    inParam = inParam.toLowerCase();

    // replace %
    inParam = inParam.replaceAll("%", "pct");

    // replace #
    inParam = inParam.replaceAll("#", "num");

    // remove all funky characters
    inParam = inParam.replaceAll("[^a-z0-9_. ]", "");

    // trim the string
    inParam = inParam.trim();

    // replace double spaces with a single space
    while (inParam.contains("  ")) {
      inParam = inParam.replaceAll("  ", " ");
    }

    // replace any spaces with _
    inParam = inParam.replaceAll(" ", "_");

    // A tag made only of dropped characters, such as "()", is an error.
    if (inParam.length() == 0) {
      throw new ValidationException("Illegal field tag:" + originalParam);
    }

    return inParam;
  }

  /**
   * @return the current HTML output
   */
  private String getOutputText() {
    return html.toString();
  }

  private static boolean isLegacyMode() {
    return false;
  }

  private void broadcastLowMemory() {
    this.getCaller().broadcast(EventBroadcaster.AlertType.MEMORY_LOW, null, false);
  }

  /**
   * @param durationString
   *          is a string in HH:MM:SS format
   * @return the number of seconds for the string, {@link Integer#MAX_VALUE} if the string is not
   *         parseable
   */
  public synchronized static int seconds(String durationString) {
    try {
      // HH:MM:SS format
      String[] split = durationString.split(":");
      int hour = Integer.parseInt(split[0]);
      int minute = Integer.parseInt(split[1]);
      int second = Integer.parseInt(split[2]);

      // Example: "01:30:15" gives 3600 + 1800 + 15 = 5415. Parts after the third are ignored.
      // Fewer than three parts or a non-number gives Integer.MAX_VALUE, and negative parts are
      // accepted.
      return hour * 60 * 60 + minute * 60 + second;
    } catch (Exception e) {
      return Integer.MAX_VALUE;
    }
  }

  /**
   * Determines if a query is a real query or not.
   * <p>
   * Note: a query is accepted when its first term contains a colon, as in {@code key:value}.
   *
   * @param query
   *          {@link String} value.
   * @return {@code true} if it is a real query; {@code false} otherwise.
   */
  public synchronized static boolean isSolrQuery(String query) {
    String[] parts = query.split("\\s+");
    // Only the first whitespace-separated token is checked: "title:foo bar" counts as a query and
    // "foo title:bar" does not. Leading whitespace makes the first token empty, so such input
    // gives false.
    return parts[0].contains(":");
  }

  private static boolean isCompactMode() {
    return false;
  }

  private static String getDefaultActionCommand() {
    return "go";
  }

  private static boolean hasAction() {
    return false;
  }

  private static EventBroadcaster.MarkupStyle getDefaultMarkupStyle() {
    return EventBroadcaster.MarkupStyle.NONE;
  }

  public static void openInExternalApplication(MetricsSet set) {
    openInExternalApplication(set, null, null);
  }

  public static void openInExternalApplication(MetricsSet set, String[] tags) {
    openInExternalApplication(set, tags, null);
  }

  @SneakyThrows
  public static void openInExternalApplication(MetricsSet set, String[] tags, String[] headers) {
    File tmpFile;
    try {
      tmpFile = File.createTempFile("mw-set.", ".csv");
    } catch (IOException e) {
      throw new MetricsSetExporterException("Problem creating temp file.", e);
    }
    // The temp file is removed when the JVM exits, not when the viewer closes it. The export
    // completes before the open job is scheduled.
    tmpFile.deleteOnExit();

    MetricsSetCsvExporter exporter = new MetricsSetCsvExporter(set, tmpFile);
    if (tags != null) {
      exporter.setTags(tags);
    }

    if (headers != null) {
      exporter.setHeaders(headers);
    }

    exporter.export();

    logger.info("Opening file using application associated with .csv: "
        + tmpFile.getAbsolutePath());

    // open the file in Excel or another csv viewer
    new OpenFileJob(tmpFile).schedule();
  }

  /**
   * Performs an intersection of the given fields on {@link MetricsSet}s. That is, if a set's value is in
   * every other set, it is brought forward.
   *
   * @param fields
   *          the fields to intersect against respective indexed sets
   * @param sets
   *          the sets to intersect
   * @return the intersection
   * @throws ValidationException
   *           if less than two sets are supplied
   */
  public MetricsSet[] intersect(String[] fields, MetricsSet[] sets) throws ValidationException {
    // fields[i] is the field read from sets[i], so fields needs at least as many entries as sets.
    if (sets.length < 2) {
      throw new ValidationException("Computing intersection requires at least two sets.");
    }

    MetricsSet[] newSets = new MetricsSet[sets.length];

    @SuppressWarnings("unchecked")
    HashSet<Object>[] fieldValues = new HashSet[sets.length];

    for (int i = 0; i < newSets.length; i++) {
      newSets[i] = new MetricsSet();
      fieldValues[i] = new HashSet<Object>();

      for (Item item : sets[i]) {

        // Items without the field take no part. Values are compared with equals and hashCode.
        if (item.containsKey(fields[i])) {
          fieldValues[i].add(item.get(fields[i]));
        }
      }
    }

    // Stores the values common between the sets
    Set<Object> matchingFields = new HashSet<Object>();

    // for every key
    for (Object obj : fieldValues[0]) {

      boolean add = true;

      for (int i = 1; i < fieldValues.length; i++) {
        // A value is kept only if every other set holds it, and the scan stops at the first set
        // that lacks it. With values {1, 2, 3} and {2, 3, 4}, the common values are 2 and 3.
        add &= (fieldValues[i].contains(obj));

        if (!add) {
          break;
        }
      }

      if (add) {
        matchingFields.add(obj);
      }
    }

    // lookup the values for matching fields in the set and populate newSets
    for (Object obj : matchingFields) {

      for (int i = 0; i < newSets.length; i++) {
        // Common values are visited in HashSet order, so the output order does not follow the
        // input.
        newSets[i].addAll(sets[i].lookup(fields[i], obj));
      }
    }

    return newSets;
  }

  /**
   * Get a checksum on this computed result.
   *
   * @return a long checksum value.
   */
  public long checksum() {
    // result is assigned by run, so this needs a completed run.
    return result.checksum();
  }

  /**
   * Get the text resource for a given name of the resource.
   *
   * @param name
   *          the resource name, relative to the class path root
   * @return the contents of the resource
   * @throws ValidationException
   *           on failure to read the resource
   */
  public String getTextResource(String name) throws ValidationException {
    try {
      StringBuilder contents = new StringBuilder();
      // A leading slash makes Class.getResourceAsStream resolve from the class path root instead
      // of this class's package. The reader uses the platform default charset. A missing resource
      // gives a null stream, which fails and is reported as a ValidationException.
      if (!name.startsWith("/")) {
        name = "/" + name;
      }

      try (BufferedReader reader =
          new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(name)))) {
        String line = reader.readLine();
        while (line != null) {
          contents.append(line).append("\n");
          line = reader.readLine();
        }

        return contents.toString();
      }
    } catch (Exception e) {
      throw new ValidationException(e);
    }
  }

  /**
   * @return the raw html associated with this {@link Model}.
   */
  public String getHtml() {
    // This is empty until initialize has created the buffer.
    return html == null ? "" : html.toString();
  }

  /**
   * @return the {@link AuthEntry}
   */
  public AuthEntry getCredsProvider() {
    return credsProvider;
  }

  /**
   * Represents different parts of a simple html table, so that a single table can span
   * multiple {@link MetricsSet} objects.
   */
  public enum HtmlTablePartition {
    FIRST_PART, CONTINUATION, LAST_PART, ENTIRETY
  }
}
