/*
 * Turns stored MarketAxess TRACE trade items into bond market events. accept admits an item only
 * when its source and subtype fields match exactly, and newEvent copies the item's fields into a
 * BondMarketEvent, with the exchange fixed to NYS and the currency to USD. The event time is
 * rebuilt in the NYS time zone from the item's effective date and an hours:minutes:seconds string,
 * while the item's metadata timestamp becomes the event's own timestamp.
 */
package com.ixredor.common.mapping.adapters.marketaxess;

import com.ixredor.common.mapping.Exchange;
import com.ixredor.common.mapping.IBondMarketEventAdapter;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;

import java.util.Calendar;

public class MarketAxessTraceAdapter implements IBondMarketEventAdapter
{
    public final static String SOURCE = "MarketAxess";
    public final static String SUBTYPE = "TRACE";
    
    @Override
    public boolean accept(Item item)
    {
        // Both checks compare case-sensitively, and both must pass.
        if(!item.getString("mcr_source").equals(SOURCE))
            return false;
        
        if(!item.getString("mcr_subtype").equals(SUBTYPE))
            return false;        
        
        return true;
    }

    @Override
    public BondMarketEvent newEvent(Item item)
    {
        BondMarketEvent event = new BondMarketEvent(item.getMetaDataTimestamp());
        
        event.source = SOURCE;
        event.exchange = Exchange.NYS.name();
        event.type = BondMarketEvent.EventTypes.TRACE.name();
        event.sector = item.getString("sector");
        event.ticker = item.getString("ticker");
        event.instrument_id = item.getString("cusip");
        event.bsd = item.getString("trade_type");
        event.size = item.getDouble("estimatedquantity");
        // Tenor is the days360 count between effective date and maturity divided by 360, so a
        // count of 1800 gives 5.0.
        event.tenor = Model.days360(item.getInt("effectivedate"), item.getInt("maturity")) / 360.0;
        event.price = item.getDouble("price");
        event.yield = item.getDouble("yield");
        event.spread = item.getDouble("benchmarkspread");
        event.benchmark_id = item.getString("benchmarkcusip");
        event.currency = "USD";
        
        Calendar eventCal = Calendar.getInstance(Exchange.NYS.getTimezone());
        String timeString = item.getString("effectivetime");
        // The time string must hold three numeric colon-separated parts, so "14:05:30" sets 14h 5m
        // 30s. Fewer parts raise ArrayIndexOutOfBoundsException, and a non-numeric part raises
        // NumberFormatException.
        String[] timeParts = timeString.split(":");
        int eventDate = item.getInt("effectivedate");
        // Calendar months are zero-based, hence the minus one.
        eventCal.set(Model.year(eventDate), Model.month(eventDate) - 1, Model.day(eventDate));
        eventCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
        eventCal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
        eventCal.set(Calendar.SECOND, Integer.parseInt(timeParts[2]));
        // getInstance starts from the current instant, so milliseconds are zeroed to keep them
        // from leaking into the event time.
        eventCal.set(Calendar.MILLISECOND, 0);
        event.eventtime = eventCal.getTime();
        
        event.settlement = item.getInt("settlementdate");
        
        return event;
    }
}
