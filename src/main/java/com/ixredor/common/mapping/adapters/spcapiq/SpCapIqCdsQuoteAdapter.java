/*
 * Converts SPCAPIQ CDS quote items into bond market events, one per item, carrying ticker,
 * obligor, seniority, tenor and par spread bid. newEvents is the batch path: it keeps items
 * stamped within ten minutes of the set's newest timestamp, sorts them by seniority then tenor,
 * and passes each item that accept admits to newEvent. The quote time combines the item's mcr_asof
 * date with an HHMM mcr_time in the exchange's time zone, and NYS is used when the exchange is
 * unrecognised.
 */
package com.ixredor.common.mapping.adapters.spcapiq;

import com.ixredor.common.mapping.Exchange;
import com.ixredor.common.mapping.IBondMarketEventAdapter;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.ItemFilter;
import com.ixredor.common.sets.MetricsSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SpCapIqCdsQuoteAdapter implements IBondMarketEventAdapter
{
    /*
     * SP Cap Iq Info:
     * mcr_subtype=CDS
     * mcr_source=SPCAPIQ
     */
    
    private final static String SOURCE = "SPCAPIQ";
    private final static String SUBTYPE = "CDS";
    
    @Override
    public BondMarketEvent newEvent(Item item)
    {
        BondMarketEvent event = new BondMarketEvent(item.getMetaDataTimestamp());
        event.type = BondMarketEvent.EventTypes.CDS.name();
        event.sector = item.getString("sector");
        event.source = item.getString("mcr_source");
        
        // ex stays null unless the exchange parses to a known constant, and that null selects the
        // NYS time zone below.
        Exchange ex = null;
        try
        {
            ex = Exchange.parse(item.getString("mcr_exchange"));
            // parse reports an unrecognised exchange as UNKNOWN rather than throwing
            if (ex == Exchange.UNKNOWN) { ex = null; throw new IllegalArgumentException(); }
            event.exchange = ex.name();
        }
        catch(Exception e)
        {
            // Unrecognised exchange text is kept with a " (?)" marker, so the raw value stays
            // visible on the event.
            event.exchange = item.getString("mcr_exchange") + " (?)";
        }

        if(ex != null)
            event.eventtime = toEventTime(ex, item.getInt("mcr_asof"), item.getInt("mcr_time"));
        else
            event.eventtime = toEventTime(Exchange.NYS, item.getInt("mcr_asof"), item.getInt("mcr_time"));
                
        event.ticker = item.getString("cmaticker");
        event.obligor = item.getString("entityname");
        event.instrument_id = item.getString("cliententityid");
        event.seniority = item.getString("seniority");
        event.tenor = item.getDouble("tenor");
        event.spread = item.getDouble("parspreadbid");
        
        return event;
    }
    
    /**
     * time is HHMM packed in one integer: 1430 gives 14 hours and 30 minutes, and 930 gives 9
     * hours and 30 minutes.
     */
    private static Date toEventTime(Exchange exchange, int asOfDate, int time)
    {
        Calendar eventTime = Calendar.getInstance(exchange.getTimezone());
        eventTime.set(Model.year(asOfDate), Model.month(asOfDate) - 1, Model.day(asOfDate));
        int hours = time / 100;
        int minutes = time - (hours * 100);
        eventTime.set(Calendar.HOUR_OF_DAY, hours);
        eventTime.set(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are zeroed because getInstance starts from the current instant.
        eventTime.set(Calendar.SECOND, 0);
        eventTime.set(Calendar.MILLISECOND, 0);
        return eventTime.getTime();
    }

    @Override
    public boolean accept(Item item)
    {
        if(!item.getString("mcr_source").equals(SOURCE))
            return false;
        
        if(!item.getString("mcr_subtype").equals(SUBTYPE))
            return false;
        
        return true;
    }
    
    public ArrayList<BondMarketEvent> newEvents(MetricsSet set)
    {
        ArrayList<BondMarketEvent> events = new ArrayList<BondMarketEvent>();
        
        // Returning early keeps getMostRecentTimestamp from being called on an empty set.
        if(set.size() == 0)
            return events;
        
        Date timestamp = set.getMostRecentTimestamp();
        // The cutoff is 600,000 ms before the newest timestamp. With a newest time of 12:30:00,
        // items stamped 12:20:00 or later are kept, inclusive.
        final long dif = timestamp.getTime() - (10 * (1000 * 60));
        
        MetricsSet recent = set.filter(new ItemFilter(){
            @Override
            public boolean accept(Item item)
            {
                if(item.getMetaDataTimestamp().getTime() >= dif)
                    return true;
                return false;
            }
        });
        
        // The result is grouped by seniority, with ascending tenors within each group.
        recent.sort(MetricsSet.SortDirection.ASCENDING, "seniority", "tenor");
        
        for(Item item : recent)
        {
            // accept runs after the time filter, so items that accept rejects still count toward
            // the newest timestamp but produce no events.
            if(accept(item))
                events.add(newEvent(item));
        }
        
        return events;
    }    
}
