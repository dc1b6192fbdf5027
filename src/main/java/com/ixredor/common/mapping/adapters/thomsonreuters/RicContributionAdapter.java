/*
 * Turns Elektron MarketEvent items into BondMarketEvent snapshots, skipping any item whose
 * RIC-plus-sequence key was already seen. accept filters on fields and on a static sequence
 * archive shared by all instances. newEvent records the key, then extracts identifiers, ratings,
 * price, yield, spread and tenor. It returns null unless the event has a tenor, an event time and
 * at least one usable price, yield or spread. Once the archive passes its size limit, entries
 * older than thirty minutes are purged.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create market events from the TR ASCII table
 */
@Deprecated
public class RicContributionAdapter extends TrEventAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(RicContributionAdapter.class);

    // 50k items in queue and also last 30 minutes of archive
    private static final int SEQUENCE_ARCHIVE_LIMIT = 50000;

    // These need to match what is in the items.
    private static final String ELEKTRON_SOURCE = "Elektron";

    private static final String MARKET_EVENT_SUBTYPE = "MarketEvent";

    /**
     * Maps each getKey value to the millisecond time it was recorded; it stays null until the
     * first newEvent call creates it.
     */
    private static ConcurrentHashMap<String, Long> sequenceArchive;

    // Recently received
    public static synchronized boolean includesSequenceNumber(String sequenceNumber) {
        // A null archive means nothing has been recorded yet, so every key counts as new.
        if (sequenceArchive != null && sequenceArchive.containsKey(sequenceNumber)) {
            return true;
        }
        return false;
    }

    private static synchronized void recordSequenceNumber(String sequenceNumber) {
        if (sequenceArchive == null) {
            sequenceArchive = new ConcurrentHashMap<>();
        }
        sequenceArchive.put(sequenceNumber, System.currentTimeMillis());

        // Memory management
        if (sequenceArchive.size() > SEQUENCE_ARCHIVE_LIMIT) {
            LOG.warn("Sequence number archive exceeds " + SEQUENCE_ARCHIVE_LIMIT + "; deleting old items.");
            // The purge runs on each insert while the map is over the limit and removes only
            // entries older than 1,800,000 ms. The map therefore stays above the limit if more
            // keys than that arrive within thirty minutes.
            long cutoffTime = System.currentTimeMillis() - 30 * 60 * 1000;
            HashSet<String> expired = new HashSet<>();
            // collect the ids
            for (Map.Entry<String, Long> entry : sequenceArchive.entrySet()) {
                Long t = entry.getValue();
                if (t < cutoffTime) {
                    expired.add(entry.getKey());
                }
            }
            for (String key : expired) {
                sequenceArchive.remove(key);
            }
        }
    }

    /**
     * Joins RIC and sequence number; for example, RIC AB1=XY with tr_seqnum 42 gives AB1=XY_42.
     */
    public String getKey(Item i) {
        return i.getString("tr_ric") + "_" + Integer.toString(i.getInt("tr_seqnum"));
    }

    /**
     * Checks run in order: a RIC must be present, source and subtype must equal the constants
     * exactly, and the key must not already be archived by newEvent.
     */
    @Override
    public boolean accept(Item i) {
        if (!i.hasString("tr_ric")) {
            return false;
        }
        if (!i.getString("tr_source").equals(ELEKTRON_SOURCE)) {
            return false;
        }
        if (!i.getString("tr_subtype").equals(MARKET_EVENT_SUBTYPE)) {
            return false;
        }

        // Sequence number check
        if (includesSequenceNumber(getKey(i))) {
            return false;
        }
        return true;
    }

    // Extract methods
    public int getMaturityDate(Item i) {
        // matur takes precedence over matur_date; if neither is present or parsing throws,
        // Integer.MAX_VALUE is returned.
        try {
            if (i.hasString("matur")) {
                return parseDateCode(i.getString("matur"));
            }
            else if (i.hasString("matur_date")) {
                return parseDateCode(i.getString("matur_date"));
            }
            else {
                return Integer.MAX_VALUE;
            }
        }
        catch (Exception e) {
        }
        return Integer.MAX_VALUE;
    }

    public int getSettlementDate(Item i) {
        if (i.hasString("settledate")) {
            return parseDateCode(i.getString("settledate"));
        }
        return parseDateCode(i.getString("value_dt1"));
    }

    /**
     * True when primact_1 carries a yield rather than a price: either ctbtr_bkgd is TWEBUSCP,
     * ignoring case and outer spaces, or the ticker is exactly USTB.
     */
    public boolean primact1ContainsYield(Item item) {

        // OF? Check the group
        if (item.hasString("ctbtr_bkgd") && item.getString("ctbtr_bkgd").trim().equalsIgnoreCase("TWEBUSCP")) {
            return true;
        }

        // US TSY? Check for the ticker
        if (item.hasString("ticker") && item.getString("ticker").equals("USTB")) {
            return true;
        }

        return false;
    }

    public double getYield(Item item) {
        if (primact1ContainsYield(item) && item.hasDouble("primact_1")) {
            return item.getDouble("primact_1");
        }
        return item.getDouble("rt_yield_1");
    }

    /**
     * When primact_1 holds a yield, the price falls back to bid, and is NaN if there is no bid.
     */
    public double getPrice(Item item) {
        if (!primact1ContainsYield(item)) {
            return parsePrice(item.getString("primact_1"));
        }
        else {
            if (item.hasDouble("bid")) {
                return item.getDouble("bid");
            }
        }
        return Double.NaN;
    }

    /**
     * Handles plain decimals and 256ths; for example, 99 128/256 gives 99 + 0.5 = 99.5. Any parse
     * failure, including a missing fraction token, yields NaN.
     */
    private static double parsePrice(String x) {
        try {
            String t = x.trim();
            if (t.endsWith("/256")) {
                String[] tokens = t.split("\\s+");
                double whole = Double.parseDouble(tokens[0]);
                String[] tokens2 = tokens[1].split("/");
                double frac = Double.parseDouble(tokens2[0]) / 256;
                return whole + frac;
            }
            else {
                return Double.parseDouble(t);
            }
        }
        catch (Exception e) {
        }
        return Double.NaN;
    }

    /**
     * The asset swap spread is preferred over the benchmark spread; the result is NaN when neither
     * exists.
     */
    public double getSpread(Item item) {
        if (item.hasDouble("ast_swpspd")) {
            return item.getDouble("ast_swpspd");
        }
        if (item.hasDouble("bmk_spd")) {
            return item.getDouble("bmk_spd");
        }
        return Double.NaN;
    }

    public String getSector(Item item) {
        if (item.hasString("ctb_2a_1ll")) {
            return item.getString("ctb_2a_1ll");
        }
        if (item.hasString("long_link_5")) {
            return item.getString("long_link_5");
        }
        return "";
    }

    @Override
    public synchronized BondMarketEvent newEvent(Item i) {
        // The key is recorded before the event is built, so accept rejects this item afterwards
        // even when null is returned below.
        recordSequenceNumber(getKey(i));

        BondMarketEvent event = new BondMarketEvent(i.getMetaDataTimestamp());

        event.setUniqueIdentifier(getKey(i));

        // Parse the RIC
        String ric = i.getString("tr_ric");
        // Text before '=' becomes the instrument id and text after it the source; for example,
        // /AB1=XY gives AB1 and XY. A RIC without '=' gets an empty source.
        String[] parts = ric.split("=");
        event.source = parts.length > 1 ? parts[1] : "";
        event.type = BondMarketEvent.EventTypes.SNAPSHOT.name();

        event.exchange = i.getString("ctb_loc1");
        event.sector = getSector(i);
        event.subsector = i.getString("ctb_page1");
        event.ticker = i.hasString("ticker") ? i.getString("ticker") : i.getString("ctbtr_bkgd");
        event.obligor = i.getString("dsply_name");
        event.seniority = "";
        event.benchmark_id = "";
        event.maturity = getMaturityDate(i);
        event.calldate = parseDateCode(i.getString("call_date"));
        {
            // ratings
            StringBuilder sb = new StringBuilder();
            // Each part's whitespace is collapsed, and the final trim drops the leading space when
            // only rating_id exists; for example, AA and X  1 give AA X 1.
            if (i.hasString("rating"))
                sb.append(i.getString("rating").replaceAll("\\s+", " ").trim());
            if (i.hasString("rating_id"))
                sb.append(" ").append(i.getString("rating_id").replaceAll("\\s+", " ").trim());
            event.rating = sb.toString().trim();
        }
        event.currency = i.getString("currency");
        {
            // instrument_id
            String name = parts[0];
            if (name.startsWith("/")) {
                name = name.replace("/", "");
            }
            event.instrument_id = name.trim();
        }
        event.current_coupon = i.getDouble("curr_coupn");
        event.size = i.getDouble("dealt_vl1");

        event.price = getPrice(i);
        event.yield = getYield(i);
        event.spread = getSpread(i);

        // Calculated from settlement and maturity date
        event.settlement = getSettlementDate(i);
        // Tenor is Model.days360 divided by 360, so 720 days gives 2.0; without both dates it
        // falls back to mod_durtn, then duration.
        if (event.isSet(event.settlement) && event.isSet(event.maturity)) {
            double days = Model.days360(event.settlement, event.maturity);
            event.tenor = days / 360;
        }
        else {
            if (i.hasDouble("mod_durtn")) {
                event.tenor = i.getDouble("mod_durtn");
            }
            else {
                event.tenor = i.getDouble("duration");
            }
        }

        // S and B map to themselves and T maps to D; any other value leaves bsd as constructed.
        String dir = i.getString("act_tp_1");
        if (dir.startsWith("S")) {
            event.bsd = "S";
        }
        else if (dir.startsWith("B")) {
            event.bsd = "B";
        }
        else if (dir.startsWith("T")) {
            event.bsd = "D";
        }

        // This is not always in these events, drop if not available
        event.eventtime = parseDateTime(i.getString("value_dt1"), i.getString("value_ts1"), "GMT+0");
        // A missing time is only logged here; isCompleteEvent then rejects the event.
        if (event.eventtime == null) {
            LOG.warn("Cannot extract event time: " + i.toString());
        }
        // Only complete events are returned
        if (isCompleteEvent(event)) {
            return event;
        }
        return null;
    }

    /**
     * An event must have a set tenor, at least one usable price, yield or spread, and an event
     * time that is neither null nor the epoch.
     */
    private boolean isCompleteEvent(BondMarketEvent event) {
        if (!event.isSet(event.tenor)) {
            return false;
        }
        // One of these is required in the instrument
        if (!isUsableNumber(event.price) && !isUsableNumber(event.yield) && !isUsableNumber(event.spread)) {
            return false;

        }
        if (event.eventtime == null || event.eventtime.getTime() == 0L) {
            return false;
        }
        return true;
    }

    /**
     * Double.MAX_VALUE counts as unusable alongside NaN and the infinities.
     */
    private static boolean isUsableNumber(double x) {
        if (x == Double.MAX_VALUE || Double.isNaN(x) || Double.isInfinite(x)) {
            return false;
        }
        return true;
    }

}
