package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.calculator.AnalyticObject;
import com.ixredor.common.jobcontrol.IMarketEventBroadcaster;
import com.ixredor.common.jobcontrol.IMarketEventListener;
import com.ixredor.common.mapping.IBondMarketUpdate;
import com.ixredor.common.mapping.IMarketEvent;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.mapping.adapters.thomsonreuters.TrBenchmarkCurve;
import com.ixredor.common.marketdata.Point;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the latest bond update per RIC and builds a curve of (tenor, yield) points from them. It
 * is fed by a fixed RIC set, by a RIC chain that is expanded as it arrives, or by a static point
 * list that never uses Elektron.
 */
public class BenchmarkCurve implements IMarketEventListener, IBenchmarkCurve {
	private static final Logger logger = LoggerFactory
			.getLogger(BenchmarkCurve.class);

	private Set<String> rics = new HashSet<String>();
	// Each value is an IBondMarketUpdate from TR; so the
	// value here includes the tenor.
	private ConcurrentHashMap<String, IBondMarketUpdate> updates;
	/**
	 * RICs that have delivered at least one update. This set is never cleared, even when a new
	 * chain replaces the RIC list.
	 */
	private Set<String> receivedRics;
	private TrBenchmarkCurve source;
	private ArrayList<Point> staticSnapshot;
	/**
	 * Set when any request to ElektronConnection throws. It is never reset, so isReady stays false
	 * from then on.
	 */
	private boolean failed = false;

	// Every item here maps from RIC to Tenor.
	private ConcurrentHashMap<String, Double> tenors;
	
	public BenchmarkCurve(Set<String> initialRics) {
		// The shared setup registers this curve as a priority listener before any request is sent.
		this();

		// Save our initial RICs, and request the curve.
		rics.addAll(initialRics);
		String ricArray[] = new String[rics.size()];
		rics.toArray(ricArray);

		try {
			ElektronConnection.getInstance().addSnapshotRequests(ricArray);
			// A fixed RIC set gets both a snapshot and a streaming request up front.
			ElektronConnection.getInstance().addStreamingRequests(ricArray);
		} catch (Exception ex) {
			logger.error("Error when creating benchmark curve.", ex);
			this.failed = true;
		}
	}

	public BenchmarkCurve(TrBenchmarkCurve curve) {
		this();

		source = curve;
		try {
			// Only the chain is requested here; its member RICs are requested in listen once the
			// chain arrives.
			ElektronConnection.getInstance().addSnapshotRequests(curve.ricChain);
		} catch (Exception ex) {
			logger.error("Error when creating benchmark curve.", ex);
			this.failed = true;
		}
	}

	/**
	 * When a static snapshot is specified, the benchmark curve does not
	 * connect to Elektron for data. The data are obtained from the specified
	 * list of points.
	 * 
	 * @param staticSnapshot
	 *            a snapshot of the bmark curve
	 */
	public BenchmarkCurve(ArrayList<Point> staticSnapshot) {
		// This skips the shared setup: no listener is registered, and updates, tenors and
		// receivedRics stay null. rics starts empty, so no initial events are ever missing.
		this.staticSnapshot = staticSnapshot;
	}

	private BenchmarkCurve() {
		this.rics = new HashSet<String>();
		this.receivedRics = new HashSet<String>();
		this.updates = new ConcurrentHashMap<String, IBondMarketUpdate>();
		this.tenors = new ConcurrentHashMap<String, Double>();

		ElektronConnection.getInstance().addPriorityListener(this);
	}

	@Override
	public String getRicChain() {
		// Without a chain source this returns an empty string, never null.
		if (source == null) {
			return "";
		} else {
			return source.ricChain;
		}
	}

	/**
	 * Passes the dates on to the other interpolate function as a term in
	 * years.
	 */
	@Override
	public double interpolate(int betweenDate, int andDate) {
		double years = Model.years(betweenDate, andDate);
		return interpolate(years);
	}

	/**
	 * Interpolates to find the desired interest rate at the specified term.
	 * 
	 * @param theYears
	 *            Term, in years, of the interest rate that is desired.
	 */
	@Override
	public double interpolate(double theYears) {
		// Validate parameter

		if (Double.isNaN(theYears) || Double.isInfinite(theYears)
				|| theYears == Double.MAX_VALUE) {
			return Double.NaN;
		}

		// If we are missing initial events, then request them before
		// proceeding.

		if (!isStaticSnapshot() && hasMissingInitialEvents()) {
			// Missing RICs are re-requested on every call while any are missing. Without
			// enforceCompleteness the curve is still built from whatever has arrived.
			requestMissingEvents();
			
			if (source!=null && source.enforceCompleteness) {
				// We cannot do the interpolation unless all rates are
				// in place.
				logger.warn("Enforcing completeness requirement; cannot interpolate.");
				return Double.NaN;
			}
		}

		// If we don't have a usable snapshot, then return NaN.

		ArrayList<Point> snapshot = getSnapshot();
		if (snapshot.size() == 0) {
			return Double.NaN;
		}
		
		// Get our target rate.

		double returnMe = Double.NaN;
		// The snapshot must be in ascending term order. Terms below the first point take its rate,
		// and terms at or past the last point take the last rate. Example: points (2, 3.0) and (5,
		// 4.5) at 3 years give 3.0 + (1/3)·1.5 = 3.5.
		for (int pointNo = 0; pointNo < snapshot.size(); pointNo++) {
			Point point = snapshot.get(pointNo);
			double pointTerm = point.getTerm();
			if (pointTerm > theYears) {

				// Terms are beyond the one we want. If this is the first
				// one, we use its rate. Otherwise, we interpolate between
				// the term on each side of it.

				if (pointNo == 0) {
					returnMe = point.getRate();
				} else {
					Point previous = snapshot.get(pointNo - 1);
					double rate1 = previous.getRate();
					double rate2 = point.getRate();
					double term1 = previous.getTerm();
					double term2 = pointTerm;
					// This branch is reached only when term1 <= theYears < term2, so the divisor
					// is positive.
					double proportion = (theYears - term1) / (term2 - term1);
					returnMe = rate1 + proportion * (rate2 - rate1);
				}
				break;
			} else if (pointNo == snapshot.size() - 1) {

				// If we fall off the end of the snapshot, use the rate
				// in the last point we can find.

				return point.getRate();
			}
		}
		return returnMe;
	}

	private static String extractRequestKey(String requestId) {
		// The id must contain '#'; the key is the trimmed text between the first and second '#',
		// e.g. "A# B" gives "B".
		String split[] = requestId.split("#");
		return split[1].trim();
	}

	@Override
	public void listen(IMarketEvent event) {

		// Note that we check for an incoming ricChain before we check against
		// RIC list.

		if (event instanceof RicChain && !getRicChain().isEmpty()) {
			// Chains are matched on the key after '#', not on the full id.
			if (extractRequestKey(((RicChain) event).getRequestId()).equals(
					extractRequestKey(getRicChain()))) {

				// This is our RIC chain! Process it.

				RicChain ricChain = (RicChain) event;

				// The first link starts a new RIC list and later links add to it; receivedRics
				// keeps earlier entries.
				if (ricChain.isFirstLinkInChain()) {
					rics = new HashSet<String>();
				}

				for (String ric : ricChain.getRics()) {
					// Any RIC containing "WI" anywhere is left out of the curve.
					if (!ric.contains("WI")) {
						rics.add(ric);
						logger.info("RIC Chain expansion, added " + ric + " to " + getRicChain());
					}
				}

				try {
					// Every link re-requests the whole accumulated list, not just the RICs it
					// added.
					ElektronConnection.getInstance().addSnapshotRequests(
							rics.toArray(new String[rics.size()]));
					ElektronConnection.getInstance().addStreamingRequests(
							rics.toArray(new String[rics.size()]));
				} catch (Exception e) {
					logger
							.error("Cannot add requests to ElektronConnection.", e);
					this.failed = true;
				}
			}
		} else if (event instanceof IBondMarketUpdate) {
			// BUT: Note that we may not have any RIC list yet.

			IBondMarketUpdate update = (IBondMarketUpdate) event;

			// Updates for RICs outside the list are dropped; until a chain arrives the list is
			// empty, so every update is dropped.
			if (rics.contains(update.getRequestId())) {

				// So long as the update has a tenor, we will keep it on
				// file.  Otherwise, we use the last tenor we got.

				updates.put(update.getRequestId(), update);

				// NaN or MAX_VALUE means no tenor, and the last known one is reused. With none,
				// the update is stored but getSnapshot skips it.
				if (Double.isNaN(update.getTenor())
						|| update.getTenor() == Double.MAX_VALUE) {
					if (tenors.containsKey(update.getRequestId())) {
						update.setTenor(tenors.get(update.getRequestId()));
					} else {
						// I have no idea what to do with this, as it lacks tenor.
						logger.error("Benchmark update has no tenor: "
								+ event.getDebugText());
					}
				} else {
					tenors.put(update.getRequestId(), update.getTenor());
				}

				// Record that this RIC has delivered its initial event
				receivedRics.add(update.getRequestId());

				if (hasMissingInitialEvents()) {
					logger.info("Still missing initial events: "
							+ getMissingInitialEvents());
				}
			}
		}
	}

	private void logMissingEvents() {
		logger.info("Still missing initial events: "
				+ getMissingInitialEvents());
	}

	@Override
	public HashSet<String> getMissingInitialEvents() {
		// Missing means rics minus receivedRics, with null sets treated as empty.
		HashSet<String> moe = new HashSet<String>();
		if (this.rics != null) {
			moe.addAll(rics);
		}
		if (receivedRics != null) {
			moe.removeAll(receivedRics);
		}
		return moe;
	}

	private void requestMissingEvents() {
		HashSet<String> moe = getMissingInitialEvents();
		String ricArray[] = new String[moe.size()];
		moe.toArray(ricArray);
		// Only snapshots are re-requested, never streaming subscriptions.
		ElektronConnection.getInstance().addSnapshotRequests(ricArray);
		logger.info("Requesting missing events: " + moe);
	}

	@Override
	public boolean hasMissingInitialEvents() {
		return getMissingInitialEvents().size() > 0;
	}

	@Override
	public ArrayList<Point> getSnapshot() {
		// A static snapshot is returned as is, without copying or sorting.
		if (staticSnapshot != null) {
			return staticSnapshot;
		} else {
			ArrayList<Point> points = new ArrayList<Point>();
			try {
				// One point per stored update whose RIC has a known tenor, using that update's
				// yield. interpolate expects the result in ascending term order.
				for (Map.Entry<String, IBondMarketUpdate> entry : updates
						.entrySet()) {
					if (tenors.containsKey(entry.getKey())) {
						points.add(new Point(tenors.get(entry.getKey()), entry
								.getValue().getYield()));
					} else {
						logger.warn("Map of tenors is missing key: "
								+ entry.getKey());
					}
				}
				Collections.sort(points);
				return points;
			} catch (Exception ex) {
				// On error, the points gathered so far are returned, possibly unsorted.
				logger.warn("Error when getting snapshot "
						+ ex.toString());
			}
			return points;
		}
	}

	@Override
	public void terminate(IMarketEventBroadcaster broadcaster) {
	}

	@Override
	public String toHtml() {
		// The entries are copied so the sort does not touch the map.
		ArrayList<Map.Entry<String, IBondMarketUpdate>> entries = new ArrayList<Map.Entry<String, IBondMarketUpdate>>();
		if (this.updates != null) {
			for (Map.Entry<String, IBondMarketUpdate> entry : this.updates
					.entrySet()) {
				entries.add(entry);
			}
		}

		// First, sort the list of entries
		Collections.sort(entries,
				new Comparator<Map.Entry<String, IBondMarketUpdate>>() {
					@Override
					public int compare(Map.Entry<String, IBondMarketUpdate> o1,
							Map.Entry<String, IBondMarketUpdate> o2) {
						// Sort ascending by tenor
						return Double.compare(o1.getValue().getTenor(),
								o2.getValue().getTenor());
					}

				});

		StringBuilder sb = new StringBuilder();
		sb.append("<table>");
		for (Map.Entry<String, IBondMarketUpdate> entry : entries) {
			sb.append("<tr>");
			sb.append("<td>");
			sb.append(entry.getKey());
			sb.append("</td>");
			sb.append("<td>");
			sb.append(entry.getValue().getTenor());
			sb.append("</td>");
			sb.append("<td>");
			sb.append(entry.getValue().getYield());
			sb.append("</td>");
			sb.append("</tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}

	@Override
	public ArrayList<String> getRicList() {
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(rics);
		Collections.sort(list);
		return list;
	}

	@Override
	public boolean isStaticSnapshot() {
		return staticSnapshot != null;
	}

	/**
	 * True when we have a RIC chain, but have not yet been able to populate
	 * the RIC list.
	 */
	public boolean hasPendingRicChain() {
		// A chain is pending when one is configured but no RIC has been added from it yet.
		return source!=null && source.ricChain!=null && 
				this.getRicList().size()==0;

	}

	@Override
	public boolean isReady() {
		return !hasPendingRicChain() && !hasMissingInitialEvents() && !this.failed;
	}

	/**
	 * Builds one Item from the attributes of every element and copies it into target at the end of
	 * the document. Each element needs a type of String, Integer, Long, Double or Date; any other
	 * type aborts the parse.
	 */
	public class BondPriceUpdateMapXmlHandler extends DefaultHandler {
		private AnalyticObject target;
		private Item item;
		private StringBuilder text = new StringBuilder();

		public BondPriceUpdateMapXmlHandler(AnalyticObject target) {
			this.target = target;
			this.item = new Item();
		}

		@Override
		@SneakyThrows
		public void startElement(String uri, String localName, String name,
				Attributes attributes) {
			String tag = attributes.getValue("tag");
			String value = attributes.getValue("value");
			String type = attributes.getValue("type");
			if (type.equals("String")) {
				this.item.putString(tag, value);
			} else if (type.equals("Integer")) {
				this.item.putInt(tag, Integer.parseInt(value));
			} else if (type.equals("Long")) {
				this.item.putLong(tag, Long.parseLong(value));
			} else if (type.equals("Double")) {
				this.item.putDouble(tag, Double.parseDouble(value));
			} else if (type.equals("Date")) {
				try {
					// Dates must be in the form Date.toString() produces; unparsable dates are
					// logged and skipped, which does not abort the parse.
					SimpleDateFormat df = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
					this.item.putDate(tag, df.parse(value));
				} catch (ParseException e) {
					logger.warn(
							"Could not parse date (in xml).", e);
				}
			} else {
				throw new SAXException("Unknown data type: " + type);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			for (int i = start; i < start + length; i++) {
				this.text.append(ch[i]);
			}
		}

		@Override
		public void endDocument() {
			this.item.populateTo(this.target);
		}
	}

}
