/*
 * Holds one job's definition in mutable fields that package code fills through setters.
 * Has-methods report whether each optional part is set, where null, empty or a negative marker
 * means absent. validationError checks the minimum a job needs, and equals and hashCode compare
 * two definitions. forRun makes a per-run copy with merged parameters, and runsToday checks the
 * schedule against today's date on the bond-market calendar. Follow-on jobs are held as a list of
 * names and dependencies as a list of job definitions; addNextJob and addDependency each create
 * their list on first use.
 */
package com.ixredor.jobs;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.models.Model;
import com.ixredor.common.config2.ServerEntry;
import com.ixredor.common.web.domain.retry.RetryPolicy;
import com.ixredor.jobs.nameval.NameValue;
import com.ixredor.jobs.nameval.NameValueList;
import com.ixredor.jobs.schedule.Schedule;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A Job is a logical separation of work; for example, batch work that does
 * not require a user to wait for the results.
 * <p>
 *   A Job may run on a schedule and may name other jobs that follow it.
 */
public class Job2 implements Cloneable {
    /**
     * Used only by parseHostPort, to warn when the port part cannot be parsed.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Job2.class);
    /**
     * Static and shared by every job; getQueue returns it when no queue is set, so equals and
     * hashCode treat a missing queue as this value.
     */
    private static String separator = "/";
    private String id;
    private NameValueList parameters = null;
    private Schedule schedule = null;
    private String handler;
    private SourceTag sourceTag = null;
    private SubtypeTag subtypeTag = null;
    private String queue = null;
    private String intermediate = null;
    private OutputLocation listener = null;
    private String label = null;
    /**
     * Read back through getTimestampRule and isOverwrite; equals compares it with Objects.equals,
     * so two null states match.
     */
    private Flags state;
    private boolean recursive;
    private BooleanPair gzipFlags = null;
    private String host;
    /**
     * -1 is the unset marker; parseHostPort changes it only when the host string has exactly two
     * colon-separated parts and the second parses as an integer.
     */
    private int port = -1;
    private String username;
    private String password;
    private com.ixredor.common.web.options.Options options = null;
    private SimpleExpression context = null;
    private String token;
    private FlaggedParameter source;
    private int attempts = 0;
    private RetryPolicy retryPolicy = null;
    private BatchSizeOption validator = null;
    private FlushFrequencyOption observer = null;
    private Descriptor trigger = null;
    private Pair throttle = null;
    private Command monitor = null;
    private Settings limiter = null;
    private long deadline = -1L;  // -1 when not set
    private Setting proxy = null;
    /**
     * Names of the jobs that follow this one; validationError rejects a list that contains this
     * job's own id.
     */
    private NameList nextJobs = null;
    private String summary = null;
    /**
     * Jobs start active and unpaused, while recursive and verboseLogging start false.
     */
    private boolean active = true;
    private boolean paused = false;
    private boolean verboseLogging = false;
    private ServerEntry calendarRule = null;
    /**
     * hasDependencies checks only for null, unlike hasNextJobs, which also needs a non-empty list.
     */
    private JobDefinitionList dependencies = null;
    private JobSettings reporter = null;

    /**
     * Null and empty ids both count as missing, the same test validationError applies first.
     */
    private boolean hasId() {
        return isNonEmpty(id);
    }

    public final String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public final NameValueList getParameters() {
        return parameters;
    }

    private void setParameters(NameValueList parameters) {
        this.parameters = parameters;
    }

    /**
     * Creates the list on the first put, so getParameters returns null until then.
     */
    public final void putParameter(String name, String value) {
        if (parameters == null) {
            parameters = new NameValueList();
        }
        parameters.add(name, value);
    }

    /**
     * Does nothing when no parameter was ever put, so it can be called before putParameter, as
     * forRun does on a fresh copy.
     */
    public final void removeParameter(String name) {
        if (parameters == null) {
            return;
        }
        parameters.removeByName(name);
    }

    /**
     * Returns <i>true</i> if the job has a schedule/calendar entry, else <i>false</i>.
     */
    public final boolean hasSchedule() {
        // runsToday relies on this to decide whether any calendar check applies at all.
        if (schedule != null) {
            return true;
        }
        return false;
    }

    public final Schedule getSchedule() {
        return schedule;
    }

    void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    private boolean lacksSchedule() {
        if (hasSchedule()) {
            return false;
        }
        return true;
    }

    public final boolean hasSourceTag() {
        if (sourceTag != null) {
            return true;
        }
        return false;
    }

    public final SourceTag getSourceTag() {
        return sourceTag;
    }

    void setSourceTag(SourceTag sourceTag) {
        this.sourceTag = sourceTag;
    }

    public final boolean hasSubtypeTag() {
        if (subtypeTag != null) {
            return true;
        }
        return false;
    }

    public final SubtypeTag getSubtypeTag() {
        return subtypeTag;
    }

    void setSubtypeTag(SubtypeTag subtypeTag) {
        this.subtypeTag = subtypeTag;
    }

    private boolean hasHandler() {
        return isNonEmpty(handler);        
    }

    final String getHandler() {
        return handler;
    }

    void setHandler(String handler) {
        this.handler = handler;
    }

    public final boolean hasQueue() {
        return isNonEmpty(queue);
    }

    public final String getQueue() {
        // Null and empty both fall back to the separator; for example, a job whose queue is ""
        // reports "/" and compares equal to a job whose queue is "/".
        if (isNonEmpty(queue)) {
            return this.queue;
        }
        return separator;
    }

    void setQueue(String queue) {
        this.queue = queue;
    }

    public final boolean hasIntermediate() {
        return isNonEmpty(intermediate);
    }

    public final String getIntermediate() {
        return intermediate;
    }

    void setIntermediate(String intermediate) {
        this.intermediate = intermediate;
    }

    public final boolean hasListener() {
        if (listener != null) {
            return true;
        }
        return false;
    }

    public final OutputLocation getListener() {
        return listener;
    }

    void setListener(OutputLocation listener) {
        this.listener = listener;
    }


    /**
     * Only null counts as missing, so an empty label still reports true, unlike hasUsername or
     * hasQueue.
     */
    public final boolean hasLabel() {
        if (label != null) {
            return true;
        }
        return false;
    }

    public final String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public final Flags getTimestampRule() {
        // Returns the same Flags object that isOverwrite inspects.
        return state;
    }

    public final boolean isOverwrite() {
        // A null state counts as not overwriting; otherwise the answer follows state.isRequired().
        if (state != null && state.isRequired()) {
            return true;
        }
        return false;
    }
    
    void setState(Flags state) {
        this.state = state;
    }

    public final boolean isRecursive() {
        return recursive;
    }

    void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public final boolean isGzipEnabled() {
        // The pair only needs to be present; the two booleans inside it are not consulted here.
        if (gzipFlags != null) {
            return true;
        }
        return false;
    }

    public final BooleanPair getGzipFlags() {
        return gzipFlags;
    }

    void setGzipFlags(BooleanPair gzipFlags) {
        this.gzipFlags = gzipFlags;
    }

    public final String getHost() {
        return host;
    }

    /**
     * Splits on every colon and uses the pieces only when there are exactly two. "db:5432" gives
     * host "db" and port 5432, while "db:x" logs a warning and keeps "db:x" as the host. "a:b:c"
     * and "db:" take the whole string as the host, because split drops the trailing empty piece
     * and leaves one part. The port keeps its previous value whenever nothing is parsed, and a
     * null argument throws NullPointerException.
     */
    void parseHostPort(String hostPort) {
        String[] parts;
        if ((parts = hostPort.split(":")).length == 2) {
            this.host = parts[0];
            try {
                this.port = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                LOG.warn("Could not parse port from host string: " + hostPort + "; Using entire string for host.");
                this.host = hostPort;
            }
        }
        else {
            this.host = hostPort;
        }
    }

    /**
     * Only -1 counts as unset. Any other value counts as a port, so parsing "h:-5" gives a port of
     * -5, but parsing "h:-1" still reports no port.
     */
    private boolean hasPort() {
        if (port != -1) {
            return true;
        }
        return false;
    }

    public final int getPort() {
        return port;
    }

    public final boolean hasUsername() {
        return isNonEmpty(username);
    }

    public final String getUsername() {
        return username;
    }

    void setUsername(String username) {
        this.username = username;
    }

    public final boolean hasPassword() {
        return isNonEmpty(password);
    }

    public final String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
    }

    private boolean hasOptions() {
        if (options != null) {
            return true;
        }
        return false;
    }

    public final com.ixredor.common.web.options.Options getOptions() {
        return options;
    }

    void setOptions(com.ixredor.common.web.options.Options options) {
        this.options = options;
    }

    public final SimpleExpression getContext() {
        return context;
    }

    void setContext(SimpleExpression context) {
        this.context = context;
    }

    public final boolean hasToken() {
        return isNonEmpty(token);
    }

    public final String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }

    public final FlaggedParameter getSource() {
        return source;
    }

    void setSource(FlaggedParameter source) {
        this.source = source;
    }

    private int getAttempts() {
        return attempts;
    }

    private void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    private boolean hasRetryPolicy() {
        if (retryPolicy != null) {
            return true;
        }
        return false;
    }

    public final RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    private boolean hasValidator() {
        if (validator != null) {
            return true;
        }
        return false;
    }

    final BatchSizeOption getValidator() {
        return validator;
    }

    void setValidator(BatchSizeOption validator) {
        this.validator = validator;
    }

    private boolean hasObserver() {
        if (observer != null) {
            return true;
        }
        return false;
    }

    final FlushFrequencyOption getObserver() {
        return observer;
    }

    void setObserver(FlushFrequencyOption observer) {
        this.observer = observer;
    }

    private boolean hasTrigger() {
        if (trigger != null) {
            return true;
        }
        return false;
    }

    public final Descriptor getTrigger() {
        return trigger;
    }

    void setTrigger(Descriptor trigger) {
        this.trigger = trigger;
    }

    private boolean hasThrottle() {
        if (throttle != null) {
            return true;
        }
        return false;
    }

    private Pair getThrottle() {
        return throttle;
    }

    private void setThrottle(Pair throttle) {
        this.throttle = throttle;
    }

    public final boolean hasMonitor() {
        if (monitor != null) {
            return true;
        }
        return false;
    }

    public final Command getMonitor() {
        return monitor;
    }

    void setMonitor(Command monitor) {
        this.monitor = monitor;
    }

    public final boolean hasLimiter() {
        if (limiter != null) {
            return true;
        }
        return false;
    }

    public final Settings getLimiter() {
        return limiter;
    }

    void setLimiter(Settings limiter) {
        this.limiter = limiter;
    }

    public final boolean hasDeadline() {
        // Any non-negative value counts as set, so a deadline of 0 is present, while the default
        // -1 or any other negative value is not.
        if (deadline >= 0L) {
            return true;
        }
        return false;
    }

    public final long getDeadline() {
        return deadline;
    }

    void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    private boolean hasProxy() {
        if (proxy != null) {
            return true;
        }
        return false;
    }

    public final Setting getProxy() {
        return proxy;
    }

    void setProxy(Setting proxy) {
        this.proxy = proxy;
    }

    public final boolean hasNextJobs() {
        // A null list and an empty list both count as none, and in either case validationError
        // skips its self-reference check.
        if (nextJobs != null && nextJobs.size() > 0) {
            return true;
        }
        return false;
    }

    public final NameList getNextJobs() {
        return nextJobs;
    }

    private void setNextJobs(NameList nextJobs) {
        this.nextJobs = nextJobs;
    }

    /**
     * Creates the list on the first add and accepts any entry; a job naming itself is caught later
     * by validationError, not here.
     */
    void addNextJob(ChildJob nextJob) {
        if (nextJobs == null) {
            nextJobs = new NameList();
        }
        nextJobs.add(nextJob);
    }

    public final boolean hasSummary() {
        if (summary != null && summary.length() > 0) {
            return true;
        }
        return false;
    }

    public final String getSummary() {
        return summary;
    }

    void setSummary(String summary) {
        this.summary = summary;
    }

    public final boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isPaused() {
        return paused;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isVerboseLogging() {
        return verboseLogging;
    }

    void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public final ServerEntry getCalendarRule() {
        return calendarRule;
    }

    private void setCalendarRule(ServerEntry calendarRule) {
        this.calendarRule = calendarRule;
    }

    /**
     * Only null counts as none; addDependency creates the list only together with its first entry.
     */
    public final boolean hasDependencies() {
        if (dependencies != null) {
            return true;
        }
        return false;
    }

    public final JobDefinitionList getDependencies() {
        return dependencies;
    }

    void addDependency(JobDefinition dependency) {
        if (dependencies == null) {
            dependencies = new JobDefinitionList();
        }
        dependencies.add(dependency);
    }

    private JobSettings getReporter() {
        return reporter;
    }

    private void setReporter(JobSettings reporter) {
        this.reporter = reporter;
    }
    
    /**
     * Returns the first rule that fails, or null when the job passes: the id must be set, then the
     * handler must be set, then the next jobs must not name this job. A job missing both id and
     * handler reports only "missing id".
     */
    final String validationError() {
        String err = null;
        if (!isNonEmpty(id)) {
            err = "missing id";
        }
        else if (!isNonEmpty(handler)) {
            err ="missing handler (job " + id + ")";
        }
        else if (hasNextJobs() && nextJobs.containsName(id)) {
            err = "infinite loop condition; a job cannot specify itself as a 'next' job";
        }
        return err;
    }

    /**
     * Treats null and "" alike; a string of spaces still counts as non-empty.
     */
    private static boolean isNonEmpty(String obj) {
        if (obj != null && obj.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe equality: two nulls match, and one null against a value does not. Each typed
     * helper below applies the same rule to its own field type.
     */
    private static boolean stringsEqual(String obj1, String obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;
    }

    private static boolean sourceTagsEqual(SourceTag obj1, SourceTag obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;
    }
    
    private static boolean subtypeTagsEqual(SubtypeTag obj1, SubtypeTag obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;
    }

    private static boolean schedulesEqual(Schedule obj1, Schedule obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;
    }

    private static boolean listenersEqual(OutputLocation obj1, OutputLocation obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;
    }

    private static boolean resultsEqual(BooleanPair obj1, BooleanPair obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;
    }

    private static boolean descriptorsEqual(Descriptor obj1, Descriptor obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;
    }

    private static boolean commandsEqual(Command obj1, Command obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;
    }
    
    private static boolean settingsEqual(Settings obj1, Settings obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;        
    }

    private static boolean settingEqual(Setting obj1, Setting obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;        
    }

    private static boolean optionsEqual(com.ixredor.common.web.options.Options obj1, com.ixredor.common.web.options.Options obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;        
    }

    private static boolean expressionsEqual(SimpleExpression obj1, SimpleExpression obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;        
    }

    private static boolean flaggedParametersEqual(FlaggedParameter obj1, FlaggedParameter obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;        
    }

    private static boolean batchSizeOptionsEqual(BatchSizeOption obj1, BatchSizeOption obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;        
    }

    private static boolean flushOptionsEqual(FlushFrequencyOption obj1, FlushFrequencyOption obj2) {
        if ((obj1 == null && obj2 == null) ||
                (obj1 != null && obj2 != null && obj1.equals(obj2))) {
            return true;
        }
        return false;        
    }

    @Override
    public boolean equals(Object thatObj) {
        boolean result = true;
        Job2 thisJ = this;
        // A null argument or an object of another type fails this test and yields false.
        Job2 thatJ = (thatObj instanceof Job2) ? (Job2) thatObj : null;
        if (thatJ == null) {
            result = false;
        }
        else if (!(stringsEqual(thisJ.id, thatJ.id))) {
            result = false;
        }
        else if (!(schedulesEqual(thisJ.schedule, thatJ.schedule))) {
            result = false;
        }
        else if (!(stringsEqual(thisJ.handler, thatJ.handler))) {
            result = false;
        }
        else if (!(sourceTagsEqual(thisJ.sourceTag, thatJ.sourceTag))) {
            result = false;
        }
        else if (!(subtypeTagsEqual(thisJ.subtypeTag, thatJ.subtypeTag))) {
            result = false;
        }
        else if (!(stringsEqual(thisJ.getQueue(), thatJ.getQueue()))) {
            result = false;
        }
        else if (!(listenersEqual(thisJ.listener, thatJ.listener))) {
            result = false;
        }
        else if (!(stringsEqual(thisJ.label, thatJ.label))) {
            result = false;
        }
        else if (!(Objects.equals(thisJ.state, thatJ.state))) {
            result = false;
        }
        else if (!(thisJ.recursive == thatJ.recursive)) {
            result = false;
        }
        else if (!(resultsEqual(thisJ.gzipFlags, thatJ.gzipFlags))) {
            result = false;
        }
        else if (!(stringsEqual(thisJ.host, thatJ.host))) {
            result = false;
        }
        else if (!(thisJ.port == thatJ.port)) {
            result = false;
        }
        else if (!(stringsEqual(thisJ.username, thatJ.username))) {
            result = false;
        }
        else if (!(stringsEqual(thisJ.password, thatJ.password))) {
            result = false;
        }
        else if (!(optionsEqual(thisJ.options, thatJ.options))) {
            result = false;
        }
        else if (!(expressionsEqual(thisJ.context, thatJ.context))) {
            result = false;
        }
        else if (!stringsEqual(thisJ.token, thatJ.token)) {
            result = false;
        }
        else if (!(flaggedParametersEqual(thisJ.source, thatJ.source))) {
            result = false;
        }
        else if (!(thisJ.attempts == thatJ.attempts)) {
            result = false;
        }
        else if (!(thisJ.retryPolicy == thatJ.retryPolicy)) {
            result = false;
        }
        else if (!(batchSizeOptionsEqual(thisJ.validator, thatJ.validator))) {
            result = false;
        }
        else if (!(flushOptionsEqual(thisJ.observer, thatJ.observer))) {
            result = false;
        }
        else if (!(descriptorsEqual(thisJ.trigger, thatJ.trigger))) {
            result = false;
        }
        else if (!(commandsEqual(thisJ.monitor, thatJ.monitor))) {
            result = false;
        }
        else if (!(settingsEqual(thisJ.limiter, thatJ.limiter))) {
            result = false;
        }
        else if (!(settingEqual(thisJ.proxy, thatJ.proxy))) {
            result = false;
        }
        else if (!(thisJ.deadline == thatJ.deadline)) {
            result = false;
        }
        else if (!(thisJ.active == thatJ.active)) {
            result = false;
        }
        else if (!(thisJ.paused == thatJ.paused)) {
            result = false;
        }
        else if (!(thisJ.verboseLogging == thatJ.verboseLogging)) {
            result = false;
        }
        else if (!(Objects.equals(thisJ.calendarRule, thatJ.calendarRule))) {
            result = false;
        }
        else if (!(Objects.equals(thisJ.nextJobs, thatJ.nextJobs))) {
            result = false;
        }
        else if (!(stringsEqual(thisJ.summary, thatJ.summary))) {
            result = false;
        }
        else if (!(Objects.equals(thisJ.dependencies, thatJ.dependencies))) {
            result = false;
        }
        else if (!(Objects.equals(thisJ.reporter, thatJ.reporter))) {
            result = false;
        }
        return result;
    }

    /**
     * Uses only fields that equals compares by value, with the queue read through getQueue.
     */
    @Override
    public int hashCode() {
        // Jobs that are equal agree on all three values, so they always hash alike; jobs that
        // differ only in other fields share a hash.
        return Objects.hash(id, handler, getQueue());
    }

    /**
     * A copy of this job for one run, with its own parameters: this job's, then the given ones
     * (a parent job's), which win on a shared name. Parameters a run adds stay in its copy.
     */
    final Job2 forRun(NameValueList added) {
        final Job2 run;
        try {
            // Object.clone copies field references, so the schedule, next jobs, dependencies and
            // other objects stay shared with this job; only the parameter list is rebuilt below.
            // Because the class implements Cloneable, the checked exception is wrapped rather than
            // declared.
            run = (Job2) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // Detaches the copy from this job's list before filling it; otherwise the puts below would
        // write into the original job's parameters.
        run.parameters = null;
        // This job's list is applied first and the added list second, so the added value wins on a
        // shared name. For example, own {a=1, b=2} with added {b=3} gives the run {a=1, b=3}.
        for (NameValueList list : new NameValueList[] {parameters, added}) {
            if (list != null) {
                for (NameValue nv : list) {
                    // Removing before putting leaves one entry per name, holding the latest value.
                    run.removeParameter(nv.getName());
                    run.putParameter(nv.getName(), nv.getValue());
                }
            }
        }
        return run;
    }

    /**
     * Returns <i>true</i> if this Job is to run today; else returns <i>false</i>.
     */
    public final boolean runsToday() {
        // A job with no schedule stays true and runs every day.
        boolean runs = true;
        Job2 thisJ = this;
        if (thisJ.hasSchedule()) {
            Schedule thisS = thisJ.schedule;
            runs = true;
            final int today = Model.today();
            // Only the first flag that is set applies: trading days take precedence over weekdays,
            // and weekdays over weekends. A schedule with none of the three flags set runs every
            // day.
            if (thisS.isTradingDaysOnly()) {
                runs = UsBondMarketCalendar.isTradingDay(today);
            }
            else if (thisS.isWeekdaysOnly()) {
                runs = (!UsBondMarketCalendar.isWeekend(today));
            }
            else if (thisS.isWeekendsOnly()) {
                runs = (UsBondMarketCalendar.isWeekend(today));
            }
        }
        return runs;
    }
}
