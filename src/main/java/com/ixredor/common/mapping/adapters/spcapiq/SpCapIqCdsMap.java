/*
 * Loads SPCAPIQ CDS items for one ticker and seniority over a trailing window of trading days and
 * nests them by as-of date, then exchange, then time, ending in a curve from tenor to par spread
 * bid. The constructor does all the work: it runs one search, records the sorted distinct dates
 * and times, and fills the nested maps, and the other methods only read the result. Call hasCurve
 * before getCurve, because getCurve does not guard missing levels.
 */
package com.ixredor.common.mapping.adapters.spcapiq;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.mapping.Exchange;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.solr.search.Search;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SpCapIqCdsMap
{
    /**
     * Distinct mcr_asof values of the loaded items, sorted ascending by the constructor.
     */
    private ArrayList<Integer> dates;
    /**
     * Distinct mcr_time values across all dates and exchanges, sorted ascending.
     */
    private ArrayList<Integer> times;
    
    /**
     * Maps tenor to par spread bid for one date, exchange and time, iterating in ascending tenor
     * order because of the sort before insertion.
     */
    @SuppressWarnings("serial")
    public class CdsCurve extends LinkedHashMap<Double,Double> 
    {
        private SpCapIqCdsMap owner;
    }
    
    /**
     * Maps time to curve for one date and exchange, inserted in ascending time order.
     */
    @SuppressWarnings("serial")
    public class CdsSnapshot extends LinkedHashMap<Integer,CdsCurve>
    {
        private SpCapIqCdsMap owner;
    }      
    
    /**
     * Maps exchange to snapshot for one date; as a HashMap it keeps no exchange order.
     */
    @SuppressWarnings("serial")
    public class CdsExchangeSnapshot extends HashMap<Exchange,CdsSnapshot>
    {
        private SpCapIqCdsMap owner;
    }   
    
    /**
     * The outermost level, keyed by as-of date and inserted in ascending date order.
     */
    @SuppressWarnings("serial")
    public class CdsTimeExchangeSnapshot extends LinkedHashMap<Integer,CdsExchangeSnapshot>
    {
        private SpCapIqCdsMap owner;
    }   
    
    private CdsTimeExchangeSnapshot curves;
    
    /**
     * Throws ValidationException when the search finds nothing, or when any item has an exchange
     * that Exchange.isValid rejects.
     */
    public SpCapIqCdsMap(
        String cmaTicker, 
        BondMarketEvent.Seniority seniority,
        int asOfDate, 
        int days)
        throws ValidationException
    {
        // The window starts the given number of US bond market trading days before asOfDate. The
        // Solr bracket range below includes both ends.
        int startDate = UsBondMarketCalendar.rollTradingDays(asOfDate, -1 * days);
        
        StringBuilder query = new StringBuilder();
        query.append("mcr_source:SPCAPIQ and mcr_subtype:CDS");
        query.append(" and ");
        query.append("cmaticker");
        query.append(":");
        // The ticker is appended unquoted, so it must be a single query term without spaces or
        // query syntax.
        query.append(cmaTicker);
        query.append(" and ");
        query.append("seniority");
        query.append(":");
        query.append(seniority.name());
        
        query.append(" and ");
        query.append("mcr_asof");
        query.append(":");
        
        query.append("[");
        
        query.append(startDate);
        query.append(" TO ");
        query.append(asOfDate);
        
        query.append("]");
        
        Search search = new Search();
        
        SearchQuery sq = new SearchQuery(null, query.toString(), null, 0L);
        
        MetricsSet myBorrowSet = search.search(sq);
        
        // An empty result is an error rather than an empty map, so a constructed instance always
        // has at least one date.
        if(myBorrowSet.size() == 0)
            throw new ValidationException("CDS items not found: " + cmaTicker + "/" + seniority.name() + "/" + asOfDate);
        
        dates = new ArrayList<Integer>();
        times = new ArrayList<Integer>();
        
        /*
         * Collect the distinct dates and times; reject unknown exchanges.
         */
        for(Item item : myBorrowSet)
        {
            // contains keeps each value once, so items with mcr_asof 5, 5, 3 give [5, 3] before
            // the sort.
            if(!dates.contains(item.getInt("mcr_asof")))
                dates.add(item.getInt("mcr_asof"));
            
            if(!times.contains(item.getInt("mcr_time")))
                times.add(item.getInt("mcr_time"));
            
            // Any unknown exchange aborts the constructor before the maps are built, so no partial
            // structure is ever exposed.
            if(!Exchange.isValid(item.getString("mcr_exchange")))
                throw new ValidationException("Missing or unknown CDS exchange: " + item.getString("mcr_exchange"));            
        }
        
        // Sorting fixes the loop order below, and that order gives each LinkedHashMap level
        // ascending keys.
        Collections.sort(dates);
        Collections.sort(times);
        
        curves = new CdsTimeExchangeSnapshot();
        
        /*
         * Build date -> exchange -> time -> curve (tenor to par spread bid).
         */
        for(Integer date : dates)
        {
            MetricsSet forDate = myBorrowSet.lookup("mcr_asof", date);
            
            // Only non-empty subsets create entries, so no level of the structure holds an empty
            // map.
            if(forDate.size() > 0)
            {
                CdsExchangeSnapshot singleDiffusionSnapshot = new CdsExchangeSnapshot();
                curves.put(date, singleDiffusionSnapshot);
                
                // Looping over all Exchange constants means an exchange with no items for this
                // date gets no entry.
                for(Exchange exchange : Exchange.values())
                {
                    MetricsSet forDateExchange = forDate.lookup("mcr_exchange", exchange.name());
                    
                    if(forDateExchange.size() > 0)
                    {
                        CdsSnapshot singleSnapshot = new CdsSnapshot();
                        singleDiffusionSnapshot.put(exchange, singleSnapshot);
                        
                        // Times come from all items, so a date and exchange pair only gets the
                        // times it actually has.
                        for(Integer time : times)
                        {
                            MetricsSet forDateTimeExchange = forDateExchange.lookup("mcr_time", time);
                            
                            if(forDateTimeExchange.size() > 0)
                            {
                                CdsCurve singleCurve = new CdsCurve();
                                singleSnapshot.put(time, singleCurve);
                                
                                // Sorting by tenor before inserting makes the curve iterate from
                                // shortest to longest tenor.
                                forDateTimeExchange.sort(MetricsSet.SortDirection.ASCENDING, "tenor");
                                
                                for(Item item : forDateTimeExchange)
                                {
                                    // Items with the same tenor at the same date, exchange and
                                    // time collapse into one entry, and the later one in sorted
                                    // order wins.
                                    singleCurve.put(item.getDouble("tenor"), item.getDouble("parspreadbid"));
                                }
                            }                        
                        }                        
                    }
                }
            }
        }
    }
    
    /**
     * Returns the field itself, so a caller's changes alter this object's dates.
     */
    public ArrayList<Integer> getDates()
    {
        return dates;
    }
    
    public ArrayList<Integer> getTimes()
    {
        return times;
    }
    
    /**
     * Checks each level in turn. A true result means getCurve with the same arguments reaches a
     * stored curve.
     */
    public boolean hasCurve(int date, Exchange exchange, int time)
    {
        if(!curves.containsKey(date))
            return false;
        
        if(!curves.get(date).containsKey(exchange))
            return false;
        
        if(!curves.get(date).get(exchange).containsKey(time))
            return false;
        
        return true;
    }
    
    /**
     * A missing date or exchange makes an inner get return null, so the chained call throws
     * NullPointerException. A missing time alone returns null.
     */
    public CdsCurve getCurve(int date, Exchange exchange, int time)
    {
        return curves.get(date).get(exchange).get(time);
    }

    public CdsTimeExchangeSnapshot getMap()
    {
        return curves;
    }    
}
