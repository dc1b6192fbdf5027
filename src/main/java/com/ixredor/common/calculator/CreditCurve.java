package com.ixredor.common.calculator;

import com.ixredor.common.calendar.UtcIsoDateFormat;
import com.ixredor.common.args.ArgumentException;
import com.ixredor.common.criteria.Criteria;
import com.ixredor.common.jobcontrol.IMarketEventBroadcaster;
import com.ixredor.common.jobcontrol.IMarketEventListener;
import com.ixredor.common.mapping.IBondMarketUpdate;
import com.ixredor.common.mapping.IMarketEvent;
import com.ixredor.common.mapping.SearchAdapter;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurveProvider;
import com.ixredor.common.mapping.adapters.thomsonreuters.TrBenchmarkCurve;
import com.ixredor.common.marketdata.Point;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.ModelArgs;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.ItemFilter;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.SubsetMap;
import com.ixredor.common.sets.ValidationException;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*******************************************************************************
 * The credit curve is an anchor point spline curve of spreads. The one-year curve and the 30-year curve each have 14
 * anchor points.
 */
@SuppressWarnings("serial")
public class CreditCurve extends SearchAdapter implements IMarketEventListener {
	private static final Logger logger = LoggerFactory.getLogger(CreditCurve.class);

	public static final String TRACE_BTDS_MASTER_RIC = "TRACEBTDS.FINR";
	public static final String TRACE_ATDS_MASTER_RIC = "TRACEATDS.FINR";

	public static final String PRICING_SPECIFICATION_FILE_HEADER = "asset_id|cusip|isin|maturity|spread|curve_id|"
			+ "author|redem_date|redem_event|benchmarks|tenor_days|tenor_years|curve_spread|total_spread|curve_yield_apx\n";

	public static final String CSV_REGEX = "(?s)[,\\s]+?";

	/*******************************************************************************
	 * Credit curve qualifiers. Used to validate required schematic tags.
	 */
	public enum CcRequiredTags {
		cc_subtype, cc_datatype, id,

		version;

		/**
		 * Tags are checked in declaration order, and the first missing one is reported.
		 */
		public static void prevalidate(Item item) throws ValidationException {
			for (CcRequiredTags tag : CcRequiredTags.values()) {
				if (!item.containsKey(tag.name())) {
					throw new ValidationException("Missing tag: " + tag.name());
				}
			}
		}
	}

	public static final String SUBTYPE_CREDIT_CURVE = "CreditCurve";

	public static final String SUBTYPE_PROPOSED = "CreditCurveProposed";

	public static final String SUBTYPE_PROCESSED = "CreditCurveProcessed";

	public static final double EQUIVALENCE_TRESHOLD = .0001;

	public static final String UUID_TAG = "uuid";

	public static final double REPRICE_THRESHOLD_BP = .2;

	public static final String START_SNAPSHOT = "START-SNAPSHOT";

	public static final String END_SNAPSHOT = "END-SNAPSHOT";

	/*******************************************************************************
	 * Knot tenor points of the 30-year curve, which read in [0.5, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30 ]
	 */

	public static final double[] THIRTY_YEAR_TENORS = (new double[] { 0.5, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0,
			10.0, 15.0, 20.0, 30.0 });
	/**
	 * Knot tenor points of the one-year curve, which read in [1/360, 5/360, 7/360, 21/360, 1/12, 2/12, 3/12, 4/12,
	 * 5/12, 6/12, 9/12, 10/12, 11/12, 1]
	 */
	public static final double[] ONE_YEAR_TENORS = new double[] {
			0.002777777777777778, 0.013888888888888888, 0.019444444444444445, 0.058333333333333334,
			0.08333333333333333, 0.16666666666666666, 0.25, 0.3333333333333333, 0.4166666666666667, 0.5, 0.75,
			0.8333333333333334, 0.9166666666666666, 1.0
	};

	/**
	 * 
	 */
	public enum TenorRange {
		ONE_YEAR("tenor (years)"), THIRTY_YEAR("tenor (years)");

		public String axisLabel;

		/**
		 * @param axisLabel
		 */
		private TenorRange(String axisLabel) {
			this.axisLabel = axisLabel;
		}
	}

	/**
	 * 
	 */
	public enum ScatterPlotMode {

		SPREAD("spread (bp)"), YIELD("yield (%)");

		public String axisLabel;

		/**
		 * @param axisLabel
		 */
		private ScatterPlotMode(String axisLabel) {
			this.axisLabel = axisLabel;
		}
	}

	public static final double DEFAULT_SPREAD_BP = 10;

	public static final int VERSION_NOT_SET = -1;

	private static final DecimalFormat spreadFormat = new DecimalFormat("#.####");

	// instance variables
	private ArrayList<Knot> knots;

	private ArrayList<Point> benchmarkSnapshot;

	private IBenchmarkCurve staticBenchmarkCurve;

	private PolynomialSplineFunction splineFunction = null;
	private String id;

	private Date createdTime;

	private Date updatedAsOfTime;

	private int updateCount;

	private Criteria acceptor;

	private Criteria qualifier;

	private ScatterPlotDataSet scatterPlotDataSet;

	private ConcurrentLinkedQueue<IBondMarketUpdate> acceptedEvents;

	private ConcurrentLinkedQueue<IBondMarketUpdate> repricingEvents;

	private int version;

	private String author;

	private HashSet<String> contributors;

	private TrBenchmarkCurve benchmarkId;

	private HashSet<String> additionalRics;

	private HashSet<String> benchmarkRics;

	private HashSet<String> requestedRics = null;

	private ConcurrentHashMap<String, IBondMarketUpdate> pendingUpdatesById;

	private HashSet<Long> seenSignatures;

	private int acceptedEventCount;

	private int qualifiedEventCount;

	private volatile boolean dirty;
	private volatile boolean pendingReprice = false;

	private ScatterPlotMode scatterPlotMode;

	private TenorRange tenorRange;

	private MetricsSet pricingSpecifications;

	// services
	private IBenchmarkCurveProvider benchmarkProvider;

	private IMarketEventBroadcaster marketEventBroadcaster;

	private SimpleDateFormat dateFormat;

	private volatile boolean listening = true;

	private static volatile boolean traceFeedEnabled = true;

	private IBondCurveFitter curveFitter;

	/*******************************************************************************
	 * Standard constructor.
	 * 
	 * @param id
	 *            Unique curve id.
	 * 
	 * @param marketEventBroadcaster
	 *            IMarketEventBroadcaster object.
	 * 
	 * @param benchmarkProvider
	 *            IBenchmarkCurveProvider object.
	 * 
	 * @param targetClass
	 *            Target class for the acceptor and qualifier criteria, may be null.
	 */
	public CreditCurve(String id, IMarketEventBroadcaster marketEventBroadcaster,
			IBenchmarkCurveProvider benchmarkProvider, Class targetClass) {
		// Only this constructor lower-cases the id. setId and fromItem keep the case they are
		// given, and loadMostRecentVersion matches ids ignoring case.
		this.id = id == null ? null : id.toLowerCase();
		knots = new ArrayList<Knot>();
		this.scatterPlotMode = ScatterPlotMode.SPREAD;
		tenorRange = TenorRange.THIRTY_YEAR; // default
		this.createdTime = new Date();
		// This is a separate Date because listen mutates updatedAsOfTime in place.
		this.updatedAsOfTime = (Date) createdTime.clone();
		updateCount = 0;
		acceptor = new Criteria("acceptor");
		qualifier = new Criteria("qualifier");
		if (targetClass != null) {
			acceptor.setTargetClass(targetClass);
			qualifier.setTargetClass(targetClass);
		}
		acceptedEvents = new ConcurrentLinkedQueue<IBondMarketUpdate>();
		repricingEvents = new ConcurrentLinkedQueue<IBondMarketUpdate>();
		scatterPlotDataSet = new ScatterPlotDataSet();
		version = VERSION_NOT_SET; // DB style version

		contributors = new HashSet<String>();
		additionalRics = new HashSet<String>();
		benchmarkRics = new HashSet<String>();
		pendingUpdatesById = new ConcurrentHashMap<>();

		benchmarkId = TrBenchmarkCurve.UNKNOWN;

		seenSignatures = new HashSet<Long>();

		acceptedEventCount = 0;

		qualifiedEventCount = 0;

		pricingSpecifications = new MetricsSet();

		this.marketEventBroadcaster = marketEventBroadcaster;
		this.benchmarkProvider = benchmarkProvider;
		dirty = true;
		requestedRics = null;
		dateFormat = new UtcIsoDateFormat();
		if (marketEventBroadcaster != null) {
			try {
				// Registration happens before the knots are built. An event delivered before
				// reset() finishes would see an empty knot list.
				marketEventBroadcaster.addOrdinaryListener(this);
			} catch (Exception e) {
				logger.error("Cannot register to listen to market data provider.", e);
			}
		}

		// reset() needs knots and tenorRange set, so it runs last.
		reset();
	}

	/**
	 * @param id
	 * @param marketEventBroadcaster
	 * @param benchmarkProvider
	 */
	public CreditCurve(String id, IMarketEventBroadcaster marketEventBroadcaster,
			IBenchmarkCurveProvider benchmarkProvider) {
		this(id, marketEventBroadcaster, benchmarkProvider, null);
	}

	/*******************************************************************************
	 * Returns true if the curve has local changes that need to be saved.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/*******************************************************************************
	 * Clear dirty flag.
	 */
	public void clearDirty() {
		// Each save acknowledged through this method bumps updateCount, which toItem writes out.
		updateCount++;
		dirty = false;
	}

	/*******************************************************************************
	 * Disable TRACE ATDS and BTDS market data feeds.
	 */
	public static void disableTraceFeed() {
		traceFeedEnabled = false;
	}

	/*******************************************************************************
	 * Copy state from another curve.
	 */
	public void updateFrom(CreditCurve source) {
		if (!this.id.equalsIgnoreCase(source.id)) {
			logger.warn("Updating curve using mis-matched ids; curve = " + getId() + "; source = " + source.getId());
		}
		if (source.knots != null) {
			this.knots = new ArrayList<Knot>();
			for (Knot knot : source.knots) {
				this.knots.add(new Knot(knot.tenor, knot.spread, knot.benchmarkYield));
			}
			interpolate();
		}
		if (source.benchmarkSnapshot != null) {
			this.benchmarkSnapshot = (ArrayList<Point>) source.benchmarkSnapshot.clone();
		}
		this.tenorRange = source.tenorRange;
		if (source.acceptor != null) {
			this.acceptor = (Criteria) source.acceptor.clone();
		}
		if (source.qualifier != null) {
			this.qualifier = (Criteria) source.qualifier.clone();
		}
		if (source.contributors != null) {
			this.contributors = (HashSet<String>) source.contributors.clone();
		}
		// A source with custom benchmark rics is rebuilt through setBenchmark, so the provider
		// also gets a curve registered under this curve's id.
		if (source.benchmarkId == TrBenchmarkCurve.UNKNOWN) {
			this.setBenchmark(source.getBenchmarkRicsCsv());
		} else {
			this.benchmarkId = source.benchmarkId;
		}
		if (source.additionalRics != null) {
			this.additionalRics = (HashSet<String>) source.additionalRics.clone();
		}
		refreshMarketRequests();
		this.dirty = true;
	}

	/*******************************************************************************
	 * Reset the knots to the default tenors of the current tenor range.
	 */
	public void reset() {
		knots.clear();
		switch (tenorRange) {
		case ONE_YEAR:
			for (double tenor : ONE_YEAR_TENORS) {
				knots.add(new Knot(tenor, 0, Double.NaN));
			}
			break;

		case THIRTY_YEAR:
			for (double tenor : THIRTY_YEAR_TENORS) {
				// The thirty-year default spread is ten times the tenor, giving 5bp at 0.5y and
				// 300bp at 30y. One-year knots start flat at zero. Benchmark yields stay NaN until
				// knotsToXml fills them in.
				knots.add(new Knot(tenor, tenor * 10, Double.NaN));
			}
			break;
		default:
			break;
		}

		interpolate();
	}

	/*******************************************************************************
	 * Get the minimum tenor for curve currently loaded.
	 */
	public double getTenorLowerBound() {
		// With no knots this returns Double.MAX_VALUE, while getMinTenor returns NaN.
		double bound = Double.MAX_VALUE;
		for (Knot knot : knots) {
			bound = Math.min(bound, knot.tenor);
		}
		return bound;
	}

	/*******************************************************************************
	 * Get the maximum tenor for curve currently loaded.
	 */
	public double getTenorUpperBound() {
		double bound = -Double.MAX_VALUE;
		for (Knot knot : knots) {
			bound = Math.max(bound, knot.tenor);
		}
		return bound;
	}

	/*******************************************************************************
	 * Set scatter plot display mode.
	 */
	public void setContent(ScatterPlotMode contentMode) {
		this.scatterPlotMode = contentMode;
	}

	/*******************************************************************************
	 * Return scatter plot display mode.
	 */
	public ScatterPlotMode getScatterPlotMode() {
		return scatterPlotMode;
	}

	/*******************************************************************************
	 * Apply a range to the tenor. Possible values are short and long.
	 * 
	 * @return True, if the range was changed.
	 */
	public boolean setTenorRange(TenorRange tenorRange) {
		boolean changed = false;
		if (this.tenorRange != tenorRange) {
			this.tenorRange = tenorRange;
			// Changing the range discards all knot spreads and rebuilds the default knots.
			reset();
			changed = true;
		}
		return changed;
	}

	/*******************************************************************************
	 * Return the tenor range for display purposes.
	 */
	public TenorRange getTenorRange() {
		return tenorRange;
	}

	/**
	 * @param event
	 * @return
	 */
	private boolean isDuplicateEvent(IBondMarketUpdate event) {
		boolean duplicate = false;
		Long signature = event.getSignature();
		if (seenSignatures.contains(signature)) {
			duplicate = true;
		} else {
			seenSignatures.add(signature);
		}
		return duplicate;
	}

	/*******************************************************************************
	 * Record the author username.
	 */
	public void setAuthor(String name) {
		this.author = name;
	}

	/*******************************************************************************
	 * Returns the author username.
	 */
	public String getAuthor() {
		return author;
	}

	/*******************************************************************************
	 * Add a contributor to the collection.
	 */
	public void addContributor(String contributor) {
		// Contributors are stored trimmed and upper-cased. hasContributor looks them up exactly as
		// given.
		contributors.add(contributor.toUpperCase().trim());
	}

	/*******************************************************************************
	 * Add additional ric to the collection.
	 */
	public void addAdditionalRic(String ric) {
		additionalRics.add(ric.trim());
	}

	/*******************************************************************************
	 * Remove a contributor from the collection.
	 */
	public void removeContributor(String contributor) {
		contributors.remove(contributor.toUpperCase().trim());
	}

	/*******************************************************************************
	 * Remove additional ric from the collection.
	 */
	public void removeAdditionalRic(String ric) {
		additionalRics.remove(ric);
	}

	/*******************************************************************************
	 * Clear the list of contributors.
	 */
	public void clearContributors() {
		contributors.clear();
	}

	/*******************************************************************************
	 * Clear the list of additional rics.
	 */
	public void clearAdditionalRics() {
		additionalRics.clear();
	}

	/*******************************************************************************
	 * Return list of contributors.
	 */
	public String[] getContributors() {
		if (contributors != null && contributors.size() != 0) {
			return sortedArray(contributors);
		}
		// An empty collection yields a single empty string rather than an empty array, so joinCsv
		// returns "".
		return new String[] { "" };
	}

	/*******************************************************************************
	 * Return list of additional RICs.
	 */
	public String[] getAdditionalRics() {
		return sortedArray(additionalRics);
	}

	/*******************************************************************************
	 * Return list of benchmark RICS.
	 */
	public String[] getBenchmarkRics() {
		return sortedArray(benchmarkRics);
	}

	/*******************************************************************************
	 * @param collection
	 * @return
	 */
	private static String[] sortedArray(HashSet<String> collection) {
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(collection);
		Collections.sort(list);
		return (String[]) list.toArray(new String[] {});
	}

	/*******************************************************************************
	 * .
	 */
	public boolean hasContributor(String contributor) {
		return contributors.contains(contributor);
	}

	/*******************************************************************************
	 * .
	 */
	public boolean hasAdditionalRic(String ric) {
		return additionalRics.contains(ric);
	}

	/*******************************************************************************
	 * Return the integrated instrument id.
	 */
	public String getRIC(String contributor, String instrumentId) {
		contributor = contributor.trim().toUpperCase();
		instrumentId = instrumentId.trim().toUpperCase();
		// NOTE: RICs must be upper case.
		return instrumentId + "=" + contributor;
	}

	/*******************************************************************************
	 * Return the set of supported RICs.
	 */
	public Set<String> getRequestedInstrumentIds() {
		HashSet<String> instrumentIds = acceptor.valuesFor("instrument_id", Criteria.MatchKind.EQUALS);
		return instrumentIds;
	}

	/*******************************************************************************
	 * Return the set of requested RICs. The algorithm constructs an RIC for each symbol and contributor combination in
	 * the acceptor. If the acceptor specifies instrument_id=[coke,pepi] and there are no contributors, then the rics
	 * will be coke= and pepi=. If the contributor list consists of the values [a,b,c], then 6 RICs will be returned:
	 * 
	 * <pre>
	 * 		coke=a
	 * 		coke=b
	 * 		coke=c
	 * 		pepi=a
	 * 		pepi=b
	 * 		pepi=c
	 * </pre>
	 */
	public synchronized Set<String> getRequestedRICs() {
		// The set is rebuilt on every call. matchesRequest calls this for each event.
		requestedRics = new HashSet<String>();
		for (String instrumentId : getRequestedInstrumentIds()) {
			// With no contributors, each id gets a bare "=" suffix, as in "IBM=".
			if (contributors.size() == 0) {
				requestedRics.add(instrumentId + "=");
			} else {
				for (String contributor : contributors) {
					requestedRics.add(getRIC(contributor, instrumentId));
				}
			}
		}
		requestedRics.addAll(additionalRics);
		return requestedRics;
	}

	/*******************************************************************************
	 * Allow manual override of identifiers.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/*******************************************************************************
	 * Force a change in the update time. This is pretty kludge and should be used with caution.
	 */
	public void forceUpdateTime(Date sweepTime) {
		updatedAsOfTime = (Date) sweepTime.clone();
		logger.warn("Credit curve: " + id + "; update time forced to: " + Model.getDateFormatted(updatedAsOfTime));
	}

	/*******************************************************************************
	 * Return the dataset managed by the curve. This is used by scatter monitors for displaying pricing information
	 * relating to the curve.
	 */
	public ScatterPlotDataSet getScatterPlotDataSet() {
		return scatterPlotDataSet;
	}

	/*******************************************************************************
	 * Set the collection. It will find the latest version by id and apply it.
	 * 
	 * @param curveSet
	 *            The collection of curves.
	 */
	public void loadMostRecentVersion(MetricsSet curveSet) {
		// Listening is switched off so market events cannot reprice a half-loaded curve. It is
		// switched back on even when the pricing-spec query fails.
		listening = false;
		// find the list of matching curves by id
		MetricsSet matchingCurves = curveSet.filter(new ItemFilter() {
			@Override
			public boolean accept(Item item) {
				return item.getString(CreditCurve.CcRequiredTags.cc_subtype.name()).equals(SUBTYPE_CREDIT_CURVE)
						&& item.getString(CreditCurve.CcRequiredTags.id.name()).equalsIgnoreCase(id);
			}
		});

		if (matchingCurves.size() > 0) {
			int newVersion = -1;
			for (Item item : matchingCurves) {
				newVersion = Math.max(newVersion, item.getInt("version"));
			}
			SubsetMap subsets = matchingCurves.getSubsets("version");
			// get last item using version number
			MetricsSet curveItem = subsets.get(newVersion);
			// Several items can share the top version. After sortByTimestamp, the last one is
			// applied.
			if (curveItem.size() > 1) {
				curveItem.sortByTimestamp();
				logger.error("Credit credit has duplicate items with same version number: "
						+ subsets.get(Integer.valueOf(newVersion)).get(0).getString("id") + "/" + newVersion);
			}
			try {
				fromItem(curveItem.get(curveItem.size() - 1));
			} catch (Exception e) {
				listening = true;
				throw e;
			}
		}

		// find pricing specs
		try {
			// Pricing specs are fetched by curve id, so the id must be final before this query
			// runs.
			String query = "cc_subtype:CcPricingSpecProduction AND curve_id:" + getId();
			pricingSpecifications = queryByKey(query);
		} catch (Exception e) {
			logger.error("Error when retrieving pricing specifications for curve: " + getId(), e);
		}
		listening = true;
	}

	/*******************************************************************************
	 * Apply a style class to the acceptor and qualifier controls.
	 * 
	 * @param cssClass
	 *            The style class name or names.
	 */
	public void setCss(String cssClass) {
		if (acceptor != null) {
			acceptor.setCssClass(cssClass);
		}
		if (qualifier != null) {
			qualifier.setCssClass(cssClass);
		}
	}

	/*******************************************************************************
	 * Return the curve version.
	 */
	public int getVersion() {
		return version;
	}

	/*******************************************************************************
	 * Increment the version by one.
	 */
	public void incrementVersion() {
		// The first increment takes VERSION_NOT_SET (-1) to 0.
		version++;
	}

	/*******************************************************************************
	 * Return creation date.
	 */
	public Date getCreatedTime() {
		return createdTime;
	}

	/*******************************************************************************
	 * Return updated as of date.
	 */
	public Date getUpdatedAsOfTime() {
		return updatedAsOfTime;
	}

	/*******************************************************************************
	 * Evaluate the polynomial function and return the value.
	 */
	private static double evaluatePolynomial(PolynomialFunction polynomial, double value) {
		double[] coefficients = polynomial.getCoefficients();
		double result = 0;
		for (int index = 0; index < coefficients.length; index++) {
			result += Math.pow(value, index) * coefficients[index];
		}
		// The result is rounded to three decimals, so 12.34567 becomes 12.346.
		return Math.round(result * 1000.) / 1000.;
	}

	/*******************************************************************************
	 * Returns the highest tenor / or x in the curve
	 */
	public double getMaxTenor() {
		if (knots.size() == 0) {
			return Double.NaN;
		} else {
			// This reads the last list element, so it is the highest tenor only while the knots
			// are sorted.
			return knots.get(knots.size() - 1).tenor;
		}
	}

	/*******************************************************************************
	 * Returns the lowest tenor / or x in the curve
	 */
	public double getMinTenor() {
		if (knots.size() == 0) {
			return Double.NaN;
		} else {
			return knots.get(0).tenor;
		}
	}

	/*******************************************************************************
	 * Bulk load from an item.
	 */
	@SneakyThrows
	public void fromItem(Item item) {
		this.id = item.getString("id");
		this.author = item.getString("listed_author");
		this.createdTime = item.getDate("created");
		this.updatedAsOfTime = item.getDate("updated") == null ? this.updatedAsOfTime : item.getDate("updated");
		this.updateCount = item.getInt("update_count");
		this.version = item.getInt("version");
		this.acceptedEventCount = item.hasInt("accepted_event_count") ? item.getInt("accepted_event_count") : 0;
		this.qualifiedEventCount = item.hasInt("qualified_event_count") ? item.getInt("qualified_event_count") : 0;
		// Knots are cleared before parsing. If the xml fails, the curve is left with no knots and
		// a ValidationException is thrown before any criteria or rics are loaded.
		knots.clear();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the knots xml carries no doctype; refusing one keeps external entities out
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXParser saxParser = factory.newSAXParser();
			KnotsXmlHandler handler = new KnotsXmlHandler();
			saxParser.parse(new ByteArrayInputStream(item.getString("knots_xml").getBytes()), handler);
		} catch (Exception e) {
			throw new ValidationException(e);
		}
		// figure out the tenor range for the knots
		double maxTenor = 0;
		for (Knot knot : knots) {
			maxTenor = Math.max(knot.tenor, maxTenor);
		}
		// The one-year tenors top out at 1.0 and the thirty-year ones at 30. Any tenor above 1.1
		// therefore selects the thirty-year range, and all other cases, including no knots, select
		// the one-year range.
		tenorRange = maxTenor > 1.1 ? TenorRange.THIRTY_YEAR : TenorRange.ONE_YEAR;
		// Refitting needs at least three knots with strictly increasing tenors. Otherwise
		// SplineInterpolator throws.
		interpolate();

		if (item.hasString("acceptor_xml")) {
			acceptor.parseXml(item.getString("acceptor_xml"));
		}
		if (item.hasString("qualifier_xml")) {
			qualifier.parseXml(item.getString("qualifier_xml"));
		}
		if (item.hasString("contributors")) {
			contributors.clear();
			// The stored text is written by joinCsv from already trimmed, upper-cased values, so
			// it is split without further normalizing.
			String[] rics = item.getString("contributors").split(",");
			for (String ric : rics) {
				contributors.add(ric);
			}
		}
		if (item.hasString("benchmark_curve_id")) {
			// valueOf throws IllegalArgumentException for a name that is not a TrBenchmarkCurve
			// constant.
			benchmarkId = TrBenchmarkCurve.valueOf(item.getString("benchmark_curve_id"));
		}
		benchmarkRics.clear();
		if (item.hasString("benchmark_rics")) {
			setBenchmark(item.getString("benchmark_rics"));
		}

		if (item.hasString("additional_rics")) {
			additionalRics.clear();
			String[] rics = item.getString("additional_rics").split(",");
			for (String ric : rics) {
				additionalRics.add(ric);
			}
		}

		if (item.hasString("benchmark_curve_snapshot")) {
			if (benchmarkSnapshot == null) {
				benchmarkSnapshot = new ArrayList<Point>();
			} else {
				benchmarkSnapshot.clear();
			}
			String[] points = item.getString("benchmark_curve_snapshot").split("\\|");
			// The cells are read two at a time as term then rate, matching snapshotToText. An odd
			// cell count throws ArrayIndexOutOfBoundsException, and a non-numeric cell throws
			// NumberFormatException.
			for (int index = 0; index < points.length;) {
				double term = Double.parseDouble(points[index++]);
				double rate = Double.parseDouble(points[index++]);
				Point point = new Point(term, rate);
				benchmarkSnapshot.add(point);
			}
		}
		refreshMarketRequests();
	}

	/*******************************************************************************
	 * Returns true if a benchmark curve provider is available and there is a valid benchmark id.
	 */
	public boolean hasBenchmarkCurve() {
		try {
			getBenchmarkCurve();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/*******************************************************************************
	 * Returns true if benchmark curve snapshot is stored in the item.
	 */
	public boolean hasBenchmarkCurveStaticSnapshot() {
		boolean hasBenchmarkSnapshot = false;
		if (benchmarkSnapshot != null && benchmarkSnapshot.size() > 0) {
			hasBenchmarkSnapshot = true;
		}
		return hasBenchmarkSnapshot;
	}

	/*******************************************************************************
	 * Returns benchmark curve snapshot stored in the item.
	 */
	public ArrayList<Point> getBenchmarkCurveStaticSnapshot() {
		return benchmarkSnapshot;
	}

	/*******************************************************************************
	 * Set static benchmark curve.
	 * 
	 * @param curve
	 */
	public void setStaticBenchmarkCurve(IBenchmarkCurve curve) {
		staticBenchmarkCurve = curve;
	}

	/*******************************************************************************
	 * Retrieve the benchmark curve. The method throws an exception so that the caller can decide whether to proceed. On
	 * one hand, if there is no relevant benchmark curve retrieval makes no sense. If working backward from analysis, it
	 * might make sense to proceed based on assumptions around the toc.
	 * 
	 * @return
	 */
	public IBenchmarkCurve getBenchmarkCurve() throws ValidationException {
		// If static snapshot is set, return it so we can investigate.
		if (staticBenchmarkCurve != null) {
			return staticBenchmarkCurve;
		} else if (benchmarkProvider == null) {
			throw new ValidationException("Benchmark curve provider is missing.");
		} else {
			// UNKNOWN means the benchmark was built from custom rics. Those rics are registered
			// under the curve id by setBenchmark.
			if (benchmarkId == null || benchmarkId == TrBenchmarkCurve.UNKNOWN) {
				if (benchmarkProvider.hasCurve(getId())) {
					return benchmarkProvider.getCurve(getId());
				} else {
					throw new ValidationException("Benchmark curve is missing for Credit Curve: " + getId());
				}
			} else {
				return benchmarkProvider.getCurve(benchmarkId);
			}
		}
	}

	/*******************************************************************************
	 * Returns multi-line string for debugging purposes.
	 */
	public String getDebugText() throws ValidationException {
		StringBuilder output = new StringBuilder();
		output.append("\n\n").append(getId()).append("\n").append(getBenchmarkCurve().getRicList()).append(" ")
				.append(snapshotToText(getBenchmarkCurve().getSnapshot()));
		return output.toString();
	}

	/*******************************************************************************
	 * Write state to an item.
	 */
	public Item toItem(boolean proposal) {
		Item item = new Item();
		item.putString("id", id);
		if (proposal) {
			item.putString(CcRequiredTags.cc_subtype.name(), SUBTYPE_PROPOSED);
		} else {
			item.putString(CcRequiredTags.cc_subtype.name(), SUBTYPE_CREDIT_CURVE);
		}
		// A new uuid is generated on every call, so two items from the same state differ in uuid.
		item.putString(UUID_TAG, UUID.randomUUID().toString());
		// A null or epoch time is replaced, so the saved created and updated times are never zero.
		if (createdTime == null || createdTime.getTime() == 0) {
			createdTime = new Date();
		}
		item.putDate("created", createdTime);
		if (updatedAsOfTime == null || updatedAsOfTime.getTime() == 0) {
			updatedAsOfTime = (Date) createdTime.clone();
		}
		item.putDate("updated", updatedAsOfTime);
		item.putInt("update_count", updateCount);
		item.putInt("version", version);
		item.putInt("accepted_event_count", acceptedEventCount);
		item.putInt("qualified_event_count", qualifiedEventCount);
		item.putString("knots_xml", knotsToXml());
		if (hasAcceptor()) {
			item.putString("acceptor_xml", getAcceptor().toXml());
		}
		if (hasQualifier()) {
			item.putString("qualifier_xml", getQualifier().toXml());
		}
		if (author != null) {
			item.putString("listed_author", author);
		}
		if (contributors.size() > 0) {
			item.putString("contributors", getContributorListCsv());
		}
		// benchmarkId must not be null here, because name() is called on it.
		item.putString("benchmark_curve_id", benchmarkId.name());
		if (benchmarkRics.size() > 0) {
			item.putString("benchmark_rics", getBenchmarkRicsCsv());
		}

		if (additionalRics.size() > 0) {
			item.putString("additional_rics", getAdditionalRicListCsv());
		}
		// The benchmark snapshot is stored as pipe separated term|rate pairs.
		try {
			if (benchmarkProvider != null) {
				// The snapshot is written only when a provider is set, even if a static benchmark
				// curve is present. Failures are logged and the item is still returned.
				item.putString("benchmark_curve_snapshot", snapshotToText(getBenchmarkCurve().getSnapshot()));
			}
		} catch (Exception e) {
			logger.error("Could not store benchmark snapshot.", e);
		}

		return item;
	}

	/**
	 * @param snapshots
	 * @return
	 */
	private static String snapshotToText(ArrayList<Point> snapshots) {
		// Term and rate alternate with no trailing separator. For example, points (0.5, 4.1) and
		// (1.0, 4.2) become "0.5|4.1|1.0|4.2".
		StringBuilder points = new StringBuilder();
		for (int index = 0; index < snapshots.size(); index++) {
			points.append(snapshots.get(index).getTerm());
			points.append("|");
			points.append(snapshots.get(index).getRate());
			if (index < snapshots.size() - 1) {
				points.append("|");
			}
		}
		return points.toString();
	}

	/*******************************************************************************
	 * Returns a csv list of the instrument ids, if any.
	 */
	public String getAcceptorInstrumentIdListCsv() {
		return joinCsv(getAcceptorInstrumentIds());
	}

	/*******************************************************************************
	 * Returns a csv list of the contributor names, if any.
	 */
	public String getContributorListCsv() {
		return joinCsv(getContributors());
	}

	/*******************************************************************************
	 * Returns a csv list of additional rics, if any.
	 */
	public String getAdditionalRicListCsv() {
		return joinCsv(getAdditionalRics());
	}

	/*******************************************************************************
	 * Returns a csv list of benchmark rics, if any.
	 */
	public String getBenchmarkRicsCsv() {
		return joinCsv(getBenchmarkRics());
	}

	/*******************************************************************************
	 * Returns the sorted instrument ids of the acceptor.
	 */
	public String[] getAcceptorInstrumentIds() {
		HashSet<String> ids = acceptor.valuesFor("instrument_id", Criteria.MatchKind.EQUALS);
		return sortedArray(ids);
	}

	/*******************************************************************************
	 * Returns the sorted instrument ids of the qualifier.
	 */
	public String[] getRepricerInstrumentIds() {
		HashSet<String> ids = qualifier.valuesFor("instrument_id", Criteria.MatchKind.EQUALS);
		return sortedArray(ids);
	}

	/*******************************************************************************
	 * Join the array with , and return csv list.
	 */
	private static String joinCsv(String[] list) {
		StringBuilder csv = new StringBuilder();
		for (String value : list) {
			if (csv.length() > 0) {
				csv.append(",");
			}
			csv.append(value);
		}
		return csv.toString();
	}

	/*******************************************************************************
	 * Returns an item for the proposed curve state.
	 */
	public Item getProposal() {
		return toItem(true);
	}

	/*******************************************************************************
	 * Convert knots to xml.
	 * 
	 * @return
	 */
	private String knotsToXml() {
		try {
			if (hasBenchmarkCurve()) {
				for (Knot knot : knots) {
					// Benchmark yields are refreshed just before writing. If the benchmark fails,
					// the yields from the last successful refresh, or NaN, are written.
					knot.setBenchmarkYield(this.getBenchmarkCurve().interpolate(knot.tenor));
				}
			}
		} catch (Exception e) {
			logger.error("Could not spot benchmark curve when writing knots to xml");
		}
		StringBuilder text = new StringBuilder();
		text.append("<knots>");
		for (Knot knot : knots) {
			text.append("<knot>");
			text.append("<x>").append(knot.tenor).append("</x>");
			text.append("<y>").append(knot.spread).append("</y>");
			text.append("<b>").append(knot.benchmarkYield).append("</b>");
			text.append("</knot>");
		}
		text.append("</knots>");
		return text.toString();
	}

	/*******************************************************************************
	 * Return the spline points as a x matrix.
	 * 
	 * @return Array [2][knots.size()] where 0 = tenor and 1 = spread.
	 */
	public double[][] getKnotsInSortedArray() {
		// This sorts the live knot list in place, so callers holding getAnchorPoints() see the new
		// order.
		Collections.sort(knots);
		double[][] points = new double[2][knots.size()];
		int index = 0;
		for (Knot knot : knots) {
			points[0][index] = knot.tenor;
			points[1][index] = knot.spread;
			index++;
		}
		return points;
	}

	/*******************************************************************************
	 * Interpolate a spline function for the curve. Triggers interpolation.
	 */
	public void interpolate() {
		double[][] points = getKnotsInSortedArray();
		SplineInterpolator interpolator = new SplineInterpolator();
		// create a spline fit for the anchor points of the curve
		splineFunction = interpolator.interpolate(points[0], points[1]);
	}

	/*******************************************************************************
	 * Returns the anchored spread value interpolated to the tenor value. Calling before interpolating will cause an
	 * exception. USE WITH CAUTION.
	 * 
	 * @param inputTenor
	 *            The x value.
	 * 
	 * @return The interpolated spread value.
	 */
	public double getSpreadValue(double inputTenor, boolean capAndFloor) {
		try {
			// The input is clamped to the knot range, so tenors outside it get the end knot
			// values. For example, 45 years on a thirty-year curve is read at 30.
			inputTenor = Math.max(inputTenor, getMinTenor());
			inputTenor = Math.min(inputTenor, getMaxTenor());

			double spread = 0;

			// find the right range
			double lastValue = -Double.MAX_VALUE;
			// The loop walks adjacent knot pairs, so fewer than two knots returns NaN. A tenor
			// equal to an inner knot matches the segment ending there first.
			for (int index = 0; index < knots.size() - 1; index++) {
				// range found
				if (inputTenor >= knots.get(index).tenor && inputTenor <= knots.get(index + 1).tenor) {
					// The math3 spline polynomials take the offset from the segment's left knot,
					// not the absolute tenor. This is why x is measured from knots[index]. The
					// polynomial index matches the knot index only while knots are in the order
					// they had when interpolate() last sorted and fitted them.
					double x = inputTenor - knots.get(index).tenor;
					spread = evaluatePolynomial(splineFunction.getPolynomials()[index], x);
					if (capAndFloor) {
						// Cap and floor keep the result inside a band. The cap is the right knot's
						// spread. The floor is the highest knot spread seen at or left of the
						// segment's left knot, so in the first segment there is no floor. With
						// knot spreads 20, 30 and 25, a raw value of 27 in the third segment stays
						// at 27, while a raw value of 24 there is raised to 30.
						spread = Math.max(Math.min(spread, knots.get(index + 1).spread), lastValue);
					}
					return spread;
				}
				// lastValue accumulates the running maximum of right-knot spreads and becomes the
				// floor for later segments.
				lastValue = Math.max(knots.get(index + 1).spread, lastValue);
			}
			return Double.NaN;
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/*******************************************************************************
	 * Returns the anchored yield value interpolated to the tenor value. The default for cap and floor is to set the
	 * value to an interpolated value or the upper value of the range.
	 * 
	 * @param tenor
	 *            The x value.
	 * 
	 * @return The interpolated yield value.
	 */
	public double getYieldValue(double tenor, boolean capAndFloor) {
		try {
			double spread = getSpreadValue(tenor, capAndFloor);
			// Spreads are in basis points and yields in percent, so dividing by 100 converts one
			// to the other. For example, 150bp over a 4.2% benchmark gives 5.7%. A NaN from either
			// part gives NaN.
			return spread / 100. + getInterpolatedBenchmarkYield(tenor);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/*******************************************************************************
	 * Compute an interpolated yield based on the value returned by the benchmark curve provider.
	 * 
	 * @param tenor
	 *            The tenor value of the curve.
	 * @return The interpolated yield as a percent value. For example 1.10 (percent) is 1.1%.
	 */
	public double getInterpolatedBenchmarkYield(double tenor) {
		// Any failure, including a missing provider or benchmark, yields NaN instead of an
		// exception.
		try {
			IBenchmarkCurve curve = this.getBenchmarkCurve();
			return curve.interpolate(tenor);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/*******************************************************************************
	 * Returns true if the two curves consist of the same tenor-spread pairs and criteria. Names and identifiers are not
	 * evaluated.
	 * 
	 * @param otherCurve
	 *            A Credit curve.
	 * 
	 * @return True if the two curves are equivalent.
	 */
	public boolean isEquivalentTo(CreditCurve otherCurve) {
		if (otherCurve == null) {
			return false;
		}
		if (otherCurve.getAnchorPoints().size() != getAnchorPoints().size()) {
			return false;
		}
		ArrayList<Knot> leftKnots = getAnchorPoints();
		ArrayList<Knot> rightKnots = otherCurve.getAnchorPoints();
		for (int index = 0; index < leftKnots.size(); index++) {
			// comparing to more digits than is probably beneficial
			if (Math.abs(leftKnots.get(index).tenor - rightKnots.get(index).tenor) > EQUIVALENCE_TRESHOLD) {
				return false;
			}
			if (Math.abs(leftKnots.get(index).spread - rightKnots.get(index).spread) > EQUIVALENCE_TRESHOLD) {
				return false;
			}
		}
		// Criteria are compared only when this curve's criterion is non-null. A null on this side
		// matches anything.
		if (acceptor != null && !acceptor.equals(otherCurve.acceptor)) {
			return false;
		}
		if (qualifier != null && !qualifier.equals(otherCurve.qualifier)) {
			return false;
		}
		return true;
	}

	/*******************************************************************************
	 * Returns the list of anchor points.
	 */
	public final ArrayList<Knot> getAnchorPoints() {
		return knots;
	}

	/*******************************************************************************
	 * Sets an anchor point to the given spread numerical value. Returns true if the curve was modified.
	 * 
	 * @param i
	 *            index to point
	 * @param spread
	 *            value to assign to the point's spread value
	 */
	public final boolean setAnchorPoint(int i, double spread) {
		boolean changed = false;

		// A NaN spread is ignored. Any real change refits the spline at once.
		if (!Double.isNaN(spread)) {
			double oldspread = knots.get(i).spread;
			if (oldspread != spread) {
				knots.get(i).spread = spread;
				interpolate();
				changed = true;
			}
		}

		return changed;
	}

	/*******************************************************************************
	 * Sets multiple custom controls with a list of properties.
	 * 
	 * @param args
	 *            A collection of key/value pairs.
	 * 
	 * @return True if the curve was changed as a result of the updates.
	 */
	public boolean processArgs(ModelArgs args) throws ArgumentException {
		boolean changed = false;
		if (args.hasString("jsi")) {
			// The jsi value is split on "_". For "spread_3", the part after the underscore is the
			// knot index. Other prefixes take the whole csv from val.
			String[] parts = args.get("jsi", true).split("_");
			if (parts[0].equals("spread")) {
				changed |= setAnchorPoint(Integer.parseInt(parts[1]), args.getDouble("val", true));
			} else if (parts[0].equals("capture")) {
				changed |= setCaptureCsv(args.get("val", false, ""));
			} else if (parts[0].equals("contributors")) {
				changed |= setContributorsCsv(args.get("val", false, ""));
			} else if (parts[0].equals("additionalRics")) {
				changed |= setAdditionalRicsCsv(args.get("val", false, ""));
			} else if (parts[0].equals("benchmarkRics")) {
				changed |= setBenchmark(args.get("val", false, ""));
			}
		}
		// Market requests are refreshed only when something changed.
		if (changed) {
			refreshMarketRequests();
		}
		return changed;
	}

	/*******************************************************************************
	 * Apply a csv list of values to the contributors collection. The collection is cleared of all existing values before
	 * applying the new list. Strips any white space.
	 * 
	 * @param csv
	 *            A csv list of contributors.
	 * 
	 * @return True if the collection was changed.
	 */
	public boolean setContributorsCsv(String csv) {
		boolean changed = replaceSetFromCsv(contributors, csv);
		return changed;
	}

	/*******************************************************************************
	 * Apply a csv list of values to the additional rics collection. The collection is cleared of all existing values
	 * before applying the new list. Strips any white space.
	 * 
	 * @param csv
	 *            A csv list of instrument ids, eg: ".GIN6M=O".
	 * 
	 * @return True if the collection was changed.
	 */
	public boolean setAdditionalRicsCsv(String csv) {
		boolean changed = replaceSetFromCsv(additionalRics, csv);
		return changed;
	}

	/*******************************************************************************
	 * Sets the benchmark curve id.
	 * 
	 * @param csv
	 *            A comma separated list of RICS to compose the benchmark curve.
	 * 
	 * @return True if the curve was changed.
	 */
	public boolean setBenchmark(String csv) {
		boolean changed = false;
		// Upper-casing lets an enum name match regardless of input case. Blank input changes
		// nothing.
		csv = csv.trim().toUpperCase();
		if (csv.length() == 0) {
			changed = false;
		} else {
			try {
				TrBenchmarkCurve oldBenchmark = this.benchmarkId;
				// If the whole text names a TrBenchmarkCurve constant, that predefined curve is
				// used and any custom rics are dropped.
				this.benchmarkId = TrBenchmarkCurve.valueOf(csv);
				benchmarkRics.clear();
				changed = oldBenchmark != this.benchmarkId;
			} catch (Exception e) {
				// Any other text is treated as a csv of rics for a custom curve. It is registered
				// with the provider under this curve's id and marked UNKNOWN, which is the id
				// getBenchmarkCurve then looks up by. The provider is told only when the ric set
				// actually changed.
				changed = replaceSetFromCsv(benchmarkRics, csv);
				if (changed) {
					if (benchmarkProvider != null) {
						benchmarkProvider.createCurve(getId(), benchmarkRics);
					}
					this.benchmarkId = TrBenchmarkCurve.UNKNOWN;
				}
			}
		}
		return changed;
	}

	/*******************************************************************************
	 * Apply a csv list of values to the capture collection. The collection is cleared of all existing values before
	 * applying the new list. Strips any white space.
	 * 
	 * @param csv
	 *            A csv list of instrument ids, eg: "MO,PFE".
	 * 
	 * @return True if the collection was changed.
	 */
	public boolean setCaptureCsv(String csv) {
		boolean changed = false;
		// NOTE: this should not refer to the acceptor (it should be encapsulated in the Criteria object)
		for (String instrumentId : acceptor.valuesFor("instrument_id", Criteria.MatchKind.EQUALS)) {
			changed |= acceptor.removeValue("instrument_id", instrumentId, Criteria.MatchKind.EQUALS);
		}
		// Each new id is added as its own acceptor row, at the index equal to the current size.
		for (String instrumentId : tokenizeCsv(csv)) {
			if (instrumentId.length() > 0 && !acceptor.hasValue("instrument_id", instrumentId, Criteria.MatchKind.EQUALS)) {
				int rowId = acceptor.size();
				acceptor.addKey(rowId, "instrument_id");
				acceptor.setValue(rowId, 0, instrumentId);
				changed = true;
			}
		}
		return changed;
	}

	/*******************************************************************************
	 * Returns a list of trimmed tokens based on the csv regular expression.
	 */
	public String[] tokenizeCsv(String csv) {
		return csv.split(CSV_REGEX);
	}

	/*******************************************************************************
	 * Replace the set entries with values parsed from the csv.
	 */
	private boolean replaceSetFromCsv(HashSet<String> set, String csv) {
		String[] oldtems = sortedArray(set);
		set.clear();
		// CSV_REGEX is reluctant, so each separator character splits on its own. "A, B" yields
		// "A", "" and "B", and the empty tokens are skipped here.
		for (String value : tokenizeCsv(csv)) {
			if (value.length() > 0) {
				set.add(value.trim().toUpperCase());
			}
		}
		String[] newItems = sortedArray(set);
		// Both sides are sorted before comparing, so only the membership of the set counts, not
		// the input order. Replacing {A,B} with "b,a" reports no change.
		boolean changed = oldtems.length != newItems.length;
		for (int index = 0; changed == false && index < oldtems.length; index++) {
			changed = !oldtems[index].equals(newItems[index]);
		}
		return changed;
	}

	/*******************************************************************************
	 * Interface for listening to market data events.
	 */
	@Override
	public synchronized void listen(IMarketEvent event) {
		if (!listening) {
			return;
		}
		if (event instanceof IBondMarketUpdate) {
			IBondMarketUpdate i_bondMarketEvent = (IBondMarketUpdate) event;
			try {
				// A signature is recorded on first sight. Repeats are only logged and do not move
				// updatedAsOfTime.
				if (!isDuplicateEvent(i_bondMarketEvent)) {
					if (matchesRequest(i_bondMarketEvent)) {
						repriceCurve(i_bondMarketEvent);
					}
					// updatedAsOfTime advances for every new event, matched or not. It is changed
					// in place with setTime, which is why the constructor and forceUpdateTime
					// store a clone rather than sharing a Date.
					if (i_bondMarketEvent.getCreatedTime().after(updatedAsOfTime)) {
						updatedAsOfTime.setTime(i_bondMarketEvent.getCreatedTime().getTime());
					}
				} else {
					logger.info("Dismissing equivalent event: " + i_bondMarketEvent.getUuid().toString());
				}
			} catch (Exception e) {
				logger.error("Error when processing new BondMarketEvent.", e);
			}
		}
	}

	public void setListening(boolean listening) {
		this.listening = listening;
	}

	/*******************************************************************************
	 * Determine whether event should impact the repricing.
	 */
	private void processMarketEvent(IBondMarketUpdate event) {
		try {
			if (!isDuplicateEvent(event)) {
				if (matchesRequest(event)) {
					// ignore old messages if any come in, but let the updateAsOfTime change
					if (event.getCreatedTime().equals(updatedAsOfTime) || event.getCreatedTime().after(updatedAsOfTime)) {
						repriceCurve(event);
					}
				}
				if (event.getCreatedTime().after(updatedAsOfTime)) {
					updatedAsOfTime.setTime(event.getCreatedTime().getTime());
				}
			} else {
				logger.info("Dismissing equivalent event: " + event.getUuid().toString());
			}
		} catch (Exception e) {
			logger.error("Error when processing new BondMarketEvent.", e);
		}
	}

	private boolean matchesRequest(IBondMarketUpdate event) {
		// A ric match is checked first. Otherwise the acceptor criteria decide, and a null
		// acceptor rejects the event.
		if (getRequestedRICs().contains(event.getRequestId())) {
			return true;
		} else {
			return acceptor == null ? false : acceptor.matches(event.toItem());
		}
	}

	@SuppressWarnings("unused")
	private boolean matchesRepricer(IBondMarketUpdate event) {
		if (qualifier == null) {
			return false;
		} else {
			return qualifier.matches(event.toItem());
		}
	}

	/*******************************************************************************
	 * Return the identifying value.
	 */
	public String getId() {
		return id;
	}

	/*******************************************************************************
	 * Returns true if the list of matching instrument ids have been specified.
	 */
	public boolean hasAcceptor() {
		return acceptor != null && !acceptor.isEmpty();
	}

	/*******************************************************************************
	 * Returns the criteria for the curve acceptor.
	 */
	public Criteria getAcceptor() {
		return acceptor;
	}

	/*******************************************************************************
	 * Returns true if the list of matching instrument ids have been specified.
	 */
	public boolean hasQualifier() {
		return qualifier != null && !qualifier.isEmpty();
	}

	/*******************************************************************************
	 * Returns the criteria for the curve qualifier.
	 */
	public Criteria getQualifier() {
		return qualifier;
	}

	/***************************************************************************
	 * Apply the specified event to the curve.
	 */
	private void repriceCurve(IBondMarketUpdate event) {
		// Events older than updatedAsOfTime are dropped. An event stamped exactly at that time is
		// still applied.
		if (event.getCreatedTime().equals(updatedAsOfTime) || event.getCreatedTime().after(updatedAsOfTime)) {
			try {
				IBondMarketUpdate measured = event.calculate(this.getBenchmarkCurve());
				// The queues are polled by getNextAcceptedEvent and getNextRepricingEvent,
				// possibly from other threads. The counters count every event, including ones not
				// yet polled.
				acceptedEvents.offer(measured); // make dequeue available to thread
				acceptedEventCount++; // update cumulative count the same way
				// Only events the qualifier matches can move knots. An event counts as qualified
				// even when the move stays under the threshold.
				if (qualifier != null && qualifier.matches(measured.toItem())) {
					boolean changed = applyRepricing(measured);
					if (changed) {
						interpolate();
						dirty = true;
						// dirty and pendingReprice are set only when a knot actually moved.
						pendingReprice = true;
						repricingEvents.offer(measured); // make dequeue available to thread
					}
					qualifiedEventCount++; // update cumulative count the same way
				}
			} catch (Exception error) {
				logger.error("Error when processing bond price event.", error);
			}
		}
	}

	public void resetPendingRepriceFlag() {
		pendingReprice = false;
	}

	public boolean hasPendingReprice() {
		return pendingReprice;
	}

	public void correctAssetIdsInPricingSpecifications(Map<String, String> map) {
		for (Item item : pricingSpecifications) {
			// The cusip is preferred as the lookup key, and the isin is used only when no cusip is
			// present.
			String ric = item.hasString("cusip") ? item.getString("cusip") : item.getString("isin");
			if (ric.length() > 0 && map.containsKey(ric)) {
				item.putString("asset_id", map.get(ric));
			}
		}
	}

	public synchronized HashMap<String, String> getPricingSpecificationsMap() {
		HashMap<String, String> index = new HashMap<String, String>();
		for (Item item : pricingSpecifications) {
			try {
				// Specs without an asset id are skipped with a warning and do not appear in the
				// map.
				if (!item.hasString("asset_id")) {
					logger.warn("Cannot write pricing spec (no asset id): " + item);
				} else {
					StringBuilder line = new StringBuilder();
					line.append(item.getString("asset_id")).append("|");
					line.append(item.getString("cusip")).append("|");
					line.append(item.getString("isin")).append("|");
					line.append(item.getInt("maturity")).append("|");
					line.append(formatValue(item.getDouble("spread"))).append("|");
					line.append(item.getString("curve_id")).append("|");
					line.append(item.getString("author")).append("|");
					// analytical columns at the end
					int tenor_days = Model.days(Model.today(), item.getInt("maturity"));
					double tenor_years = Model.years(Model.today(), item.getInt("maturity"));
					double curve_spread = getSpreadValue(tenor_years, true); // cap and floor
					line.append(item.getInt("maturity")).append("|");
					line.append("MAT").append("|");
					line.append(benchmarkId.ricChain).append("|");
					line.append(tenor_days).append("|");
					line.append(formatValue(tenor_years)).append("|");
					line.append(formatValue(curve_spread)).append("|");
					line.append(formatValue(item.getDouble("spread") + curve_spread)).append("|");
					line.append(formatValue(getYieldValue(tenor_years, true)));

					// The map is keyed by asset id, so a later spec with the same asset id
					// replaces an earlier one.
					index.put(item.getString("asset_id"), line.toString());
				}
			} catch (Exception e1) {
				logger.error("Error when writing pricing specification for: " + item, e1);
			}
		}
		return index;
	}

	/*******************************************************************************
	 * Format numbers with a 4 decimal places, strip trailing zeros.
	 * 
	 */
	private static String formatValue(Object value) {
		if (value instanceof Double) {
			// The format keeps at most four decimals and drops trailing zeros. For example,
			// 1.23456 becomes "1.2346" and 2.50 becomes "2.5".
			return spreadFormat.format(((Double) value).doubleValue());
		} else {
			return value.toString();
		}
	}

	/**
	 * Moves the knots next to the update's tenor when the update's spread differs from the curve by more than the
	 * reprice threshold.
	 * 
	 * @param update
	 * @return True if the curve was changed.
	 */
	private boolean applyRepricing(IBondMarketUpdate update) {
		boolean changed = false;
		// A NaN spread or tenor leaves the curve untouched and returns false.
		if (Double.isNaN(update.getSpread()) || Double.isNaN(update.getTenor())) {
			logger.warn("Cannot reprice curve [" + getId() + "] for id = " + update.getInstrumentId() + " spread = "
					+ update.getSpread() + " and tenor = " + update.getTenor());
		} else {
			// The search below needs the knots ascending by tenor. Only knot spreads change in
			// this method. The spline itself is refit only when interpolate() runs.
			Collections.sort(knots);
			int knotIndex = 0;
			for (; knotIndex < knots.size(); knotIndex++) {
				if (knots.get(knotIndex).getTenor() >= update.getTenor()) {
					break;
				}
			}
			// An update at or before the first knot's tenor moves only the first knot.
			if (knotIndex == 0) {
				if (Math.abs(knots.get(knotIndex).getSpread() - update.getSpread()) > REPRICE_THRESHOLD_BP) {
					knots.get(knotIndex).spread = update.getSpread();
					changed = true;
				}
			} else if (knotIndex >= knots.size() - 1 && update.getTenor() >= knots.get(knots.size() - 1).getTenor()) {
				if (Math.abs(knots.get(knots.size() - 1).getSpread() - update.getSpread()) > REPRICE_THRESHOLD_BP) {
					knots.get(knots.size() - 1).spread = update.getSpread();
					changed = true;
				}
			} else {
				// shift both neighbouring knots, keeping their slope, through the update's point
				double diff = Math.abs(update.getSpread() - getSpreadValue(update.getTenor(), true));
				if (diff > REPRICE_THRESHOLD_BP) {
					Knot leftKnot = knots.get(knotIndex - 1);
					Knot rightKnot = knots.get(knotIndex);
					double slope = (rightKnot.getSpread() - leftKnot.getSpread())
							/ (rightKnot.getTenor() - leftKnot.getTenor());
					// The line through the update point keeps the old slope between the two
					// neighbours. With left (2y, 20bp), right (3y, 30bp) and an update at 2.5y
					// with 30bp, the slope is 10bp per year, so left becomes 25 and right becomes
					// 35.
					leftKnot.spread = update.getSpread() + slope * (leftKnot.getTenor() - update.getTenor());
					rightKnot.spread = update.getSpread() + slope * (rightKnot.getTenor() - update.getTenor());
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Return most recently accepted event. The method returns null if no new events have been accepted.
	 * 
	 * @return Returns the next acceptedEvent.
	 */
	public IBondMarketUpdate getNextAcceptedEvent() {
		return acceptedEvents.poll();
	}

	/**
	 * Return most recently applied repricing event. The method returns null if no new events have been applied.
	 * 
	 * @return Returns the next repricingEvent.
	 */
	public IBondMarketUpdate getNextRepricingEvent() {
		return repricingEvents.poll();
	}

	/**
	 * Return the total number of events for this curve.
	 * 
	 * @return Returns the acceptedEventCount.
	 */
	public int getAcceptedEventCount() {
		return acceptedEventCount;
	}

	/**
	 * Return the number of events that qualified to be applied to the curve.
	 * 
	 * @return Returns the qualifiedEventCount.
	 */
	public int getQualifiedEventCount() {
		return qualifiedEventCount;
	}

	/**
	 * Clear the logs of bond updates associated with accepted and active updates.
	 */
	public void clearEventLogs() {
		acceptedEvents.clear();
		repricingEvents.clear();
	}

	public int getAcceptorSize() {
		return acceptor.size();
	}

	public int getQualifierSize() {
		return qualifier.size();
	}

	/*******************************************************************************
	 * Apply the pricing specifications from the supplied text. Each specification consists of these cells:
	 * 
	 * <pre>
	 * cusip|isin|asset_id|description|spread|maturity
	 * </pre>
	 * 
	 * @param specs
	 *            The specification cells, each separated by a '|'.
	 */
	public void setPricingSpecifications(String specs) {
		pricingSpecifications = new MetricsSet();
		int index = 0;
		// Each spec takes exactly six cells in the order
		// cusip|isin|asset_id|description|spread|maturity. A cell count that is not a multiple of
		// six throws ArrayIndexOutOfBoundsException, and so does an empty string, which splits
		// into one cell. The previous set is already replaced at that point.
		String[] cells = specs.split("\\|");
		while (index < cells.length) {
			Item item = new Item();
			item.putString("cc_subtype", "CcPricingSpecProduction");
			item.putString("curve_id", getId());
			item.putString("author", getAuthor());
			item.putString("cusip", cells[index++]);
			item.putString("isin", cells[index++]);
			item.putString("asset_id", cells[index++]);
			item.putString("description", cells[index++]);
			item.putDouble("spread", Double.parseDouble(cells[index++]));
			item.putInt("maturity", Integer.parseInt(cells[index++]));
			pricingSpecifications.add(item);
		}
		// The specs are new, so a reprice is flagged even though no knot moved.
		pendingReprice = true;
	}

	public boolean hasPricingSpecifications() {
		if (pricingSpecifications != null && pricingSpecifications.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @param specSet
	 * @return
	 */
	public PricingSpecRequest validatePricingSpecifications(MetricsSet specSet) {
		MetricsSet proposedSpecs = new MetricsSet();
		int goodItems = 0;
		int badItems = 0;

		Item item;
		item = new Item();
		item.putString("cc_subtype", "CcPricingSpecProposed");
		item.putString("curve_id", getId());

		StringBuilder concat = new StringBuilder();
		for (Item candidate : specSet) {
			boolean metRequirements = true;
			// A candidate needs a maturity, a spread, and at least one of cusip, isin or asset_id.
			if (!candidate.hasInt("maturity") && !candidate.hasDate("maturity")) {
				metRequirements = false;
			} else if (!candidate.hasDouble("spread")) {
				metRequirements = false;
			} else if (!candidate.hasString("cusip") && !candidate.hasString("isin")
					&& !candidate.hasString("asset_id")) {
				metRequirements = false;
			}
			if (metRequirements) {
				if (concat.length() > 0) {
					concat.append("|");
				}
				// Valid candidates are flattened into one pipe-separated string with six cells
				// each, in the order setPricingSpecifications reads back. Date maturities are
				// converted to int dates.
				concat.append(candidate.getString("cusip")).append("|");
				concat.append(candidate.getString("isin")).append("|");
				concat.append(candidate.getString("asset_id")).append("|");
				concat.append(candidate.getString("description")).append("|");
				concat.append(candidate.getDouble("spread")).append("|");
				if (candidate.hasDate("maturity")) {
					concat.append(Model.dateToIntDate(candidate.getDate("maturity")));
				} else {
					concat.append(candidate.getInt("maturity"));
				}
				goodItems++;
			} else {
				badItems++;
			}
		}
		// All accepted candidates go into a single proposal item. The counts tell the caller how
		// many were kept and how many were rejected.
		item.putString("contents", concat.toString());
		proposedSpecs.add(item);
		return new PricingSpecRequest(goodItems, badItems, proposedSpecs);
	}

	/**
	 * Must have spread and maturity. May have cusip, isin and asset id, but if missing all three then the spec is
	 * ignored.
	 * 
	 * @param spec
	 * @return
	 */
	@SuppressWarnings("unused")
	private static boolean isValidPricingSpec(Item spec) {
		if (!spec.hasInt("maturity") && !spec.hasDate("maturity")) {
			return false;
		} else if (!spec.hasDouble("spread")) {
			return false;
		} else if (!spec.hasString("cusip") && !spec.hasString("isin") && !spec.hasString("asset_id")) {
			return false;
		}
		return true;
	}

	/**
	 * @return
	 */
	public MetricsSet getPricingSpecifications() {
		return pricingSpecifications;
	}

	/*******************************************************************************
	 * Return the snapshot string.
	 */
	public synchronized String getSnaptext() {
		StringBuilder snapshot = new StringBuilder();
		snapshot.append(START_SNAPSHOT).append("|");
		snapshot.append(getId()).append("|");
		snapshot.append(dateFormat.format(new Date(System.currentTimeMillis()))).append("|");
		for (Knot knot : knots) {
			snapshot.append(knot.tenor).append("|");
			snapshot.append(knot.spread).append("|");
			snapshot.append(this.getSpreadValue(knot.tenor, true)).append("|");
			snapshot.append(this.getInterpolatedBenchmarkYield(knot.tenor)).append("|");
			snapshot.append(this.getYieldValue(knot.tenor, true)).append("|");
		}
		snapshot.append(END_SNAPSHOT);
		return snapshot.toString();
	}

	@Override
	public void terminate(IMarketEventBroadcaster marketEventBroadcaster) {
	}

	/**
	 * @return Returns the benchmarkProvider.
	 */
	public IBenchmarkCurveProvider getBenchmarkProvider() {
		return benchmarkProvider;
	}

	/**
	 * @param benchmarkProvider
	 *            The benchmarkProvider to set.
	 */
	public void setBenchmarkProvider(IBenchmarkCurveProvider benchmarkProvider) {
		this.benchmarkProvider = benchmarkProvider;
	}

	/**
	 * @return Returns the benchmarkCurve.
	 */
	public TrBenchmarkCurve getBenchmarkId() {
		return benchmarkId;
	}

	/**
	 * @param benchmarkCurve
	 *            The benchmarkCurve to set.
	 */
	public void setBenchmarkId(TrBenchmarkCurve benchmarkCurve) {
		this.benchmarkId = benchmarkCurve;
	}

	/*******************************************************************************
	 * Renews the market data requests and initializes the benchmark curve.
	 */
	private synchronized void refreshMarketRequests() {
		if (marketEventBroadcaster != null) {
			// requestedRics is rebuilt from the acceptor ids, contributors and additional rics
			// before being sent.
			requestedRics = null;
			Set<String> requests = getRequestedRICs();
			String[] requestedRics = requests.toArray(new String[requests.size()]);
			try {
				marketEventBroadcaster.addStreamingRequests(requestedRics);
				// The flag is static, so disableTraceFeed affects every curve, but only at its
				// next refresh.
				if (traceFeedEnabled) {
					marketEventBroadcaster.addStreamingRequests(TRACE_ATDS_MASTER_RIC);
					marketEventBroadcaster.addStreamingRequests(TRACE_BTDS_MASTER_RIC);
				}
			} catch (Exception e) {
				logger.error("Cannot update market data requests", e);
			}
		}

		try {
			if (!hasBenchmarkCurve()) {
				return;
			}
			IBenchmarkCurve curve = getBenchmarkCurve();
			// The interpolated value is discarded. The call only exercises the benchmark curve,
			// and any failure is logged as a warning.
			curve.interpolate(1);
		} catch (Exception e) {
			logger.warn("Could not initialize benchmark curve market data requests.", e);
		}
	}

	/*******************************************************************************
	 * Return a textual representation of the benchmark curve (ric or id).
	 */
	public String getBenchmarkSettingCsv() {
		if (!benchmarkId.equals(TrBenchmarkCurve.UNKNOWN)) {
			return benchmarkId.name();
		}
		try {
			StringBuilder text = new StringBuilder();
			for (String ric : benchmarkRics) {
				text.append(ric).append(",");
			}
			// With no rics, substring(0, -1) throws and the method returns "".
			return text.substring(0, text.length() - 1);
		} catch (Exception e) {
			return "";
		}
	}

	/*******************************************************************************
	 * Apply a curve fitting engine.
	 */
	public void setCurveFitter(IBondCurveFitter curveFitter) {
		this.curveFitter = curveFitter;
	}

	/*******************************************************************************
	 * Returns the set curve fitter.
	 */
	public IBondCurveFitter getCurveFitter() {
		if (curveFitter == null) {
			curveFitter = getDefaultCurveFitter();
		}
		return curveFitter;
	}

	/*******************************************************************************
	 * Returns a polynomial curve fitter.
	 */
	public IBondCurveFitter getDefaultCurveFitter() {
		return new PolynomialCreditCurveFitter(5);
	}

	/*******************************************************************************
	 * Fit curve anchor points to the bond observations.
	 */
	public void fit(Collection<IBondMarketUpdate> observations) {
		IBondCurveFitter curveFilter = getCurveFitter();
		// The fitter sets the knot spreads from the observations, and the spline is then refit
		// from them.
		curveFilter.setWeightedObservedPoints(observations);
		curveFilter.set(knots);
		interpolate();
	}

	/*******************************************************************************
	 * Credit Curve representation of a spline point.
	 */
	public class Knot implements Comparable<Knot> {

		/** Tenor value of this knot point. */
		private double tenor;
		/** Spread value of this knot point. */
		private double spread;

		/** Benchmark yield at the tenor of this knot point. */
		private double benchmarkYield;

		/**
		 * @param tenor
		 * @param spread
		 * @param benchmarkYield
		 */
		public Knot(double tenor, double spread, double benchmarkYield) {
			this.tenor = tenor;
			this.spread = spread;
			this.benchmarkYield = benchmarkYield;
		}

		/**
		 * @param benchmarkYield
		 *            Sets the benchmark Yield.
		 */
		public void setBenchmarkYield(double benchmarkYield) {
			this.benchmarkYield = benchmarkYield;
		}

		/**
		 * @param spread
		 *            the spread to set
		 */
		public void setSpread(double spread) {
			this.spread = spread;
		}

		/**
		 * The knots are sorted by tenor.
		 */
		@Override
		public int compareTo(Knot otherKnot) {
			// Knots order by tenor alone, so two knots with the same tenor compare equal.
			int result = Double.compare(tenor, otherKnot.tenor);
			return result;
		}

		/**
		 * @return the tenor
		 */
		public double getTenor() {
			return tenor;
		}

		/**
		 * @return the spread
		 */
		public double getSpread() {
			return spread;
		}

		/**
		 * @return the benchmark yield
		 */
		public double getBenchmarkYield() {
			return benchmarkYield;
		}

		/**
		 * @return the yield
		 */
		public double getYield() {
			// The spread is converted from basis points to percent. For example, 4.2 + 150 / 100 =
			// 5.7.
			return benchmarkYield + spread / 100.;
		}
	}

	/*******************************************************************************
	 * The SAX handler for the knots xml.
	 */
	public class KnotsXmlHandler extends DefaultHandler {

		private StringBuilder text;
		private double tenor, spread, benchmarkYield;

		/**
		 * Construct a xml handler for loading curve knots.
		 */
		public KnotsXmlHandler() {
			text = new StringBuilder();
		}

		/**
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
		 *      org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String nsi, String localName, String qName, Attributes attributes) {
			// Reaching the knots element clears the enclosing curve's knot list. The handler
			// writes straight into CreditCurve.knots.
			if (qName.equals("knots")) {
				knots.clear();
			}
		}

		/**
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] data, int offset, int length) {
			for (int index = offset; index < offset + length; index++) {
				text.append(data[index]);
			}
		}

		/**
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String nsi, String localName, String qName) {
			// The text buffer is cleared at every closing tag, so each value holds only its own
			// element's text.
			String value = text.toString().trim();
			text.delete(0, text.length());
			if (qName.equals("x")) {
				tenor = Double.parseDouble(value);
			} else if (qName.equals("y")) {
				spread = Double.parseDouble(value);
			} else if (qName.equals("b")) {
				benchmarkYield = Double.parseDouble(value);
			} else if (qName.equals("knot")) {
				// tenor, spread and benchmarkYield carry over between knots. A knot missing one of
				// x, y or b reuses the previous knot's value.
				knots.add(new Knot(tenor, spread, benchmarkYield));
			}
		}
	}

	/*******************************************************************************
	 * Pricing specification request.
	 */
	public class PricingSpecRequest {
		public int good;
		public int bad;
		public MetricsSet proposals;

		public PricingSpecRequest(int good, int bad, MetricsSet proposedSpecs) {
			this.good = good;
			this.bad = bad;
			this.proposals = proposedSpecs;
		}
	}
}
