/*
 * Holds one bond or CDS market observation as public fields that adapters fill, plus a
 * construction timestamp and an opaque identifier. It can derive a spread against a benchmark
 * provider and render itself as HTML table cells. calculate clones the event and runs
 * calculateSpread on the copy rather than on this event. calculateSpread, using linear
 * interpolation at the event's tenor, sets spread to yield minus the benchmark yield, times 100.
 * Failures leave NaN or sentinel values, which formatNumber prints as blank cells.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import com.ixredor.common.calculator.AnalyticObject;
import com.ixredor.common.calculator.IBenchmarkProvider;
import com.ixredor.common.export.DateFormats;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class BondMarketEvent extends AnalyticObject
{
    private final static Logger LOG = LoggerFactory.getLogger(BondMarketEvent.class);
    
    public enum EventTypes
    {
        TRACE, CDS, SNAPSHOT,
    }
    
    public enum Seniority
    {
        Senior, Subordinated
    }
    
    public String source;
    public String exchange;
    public String type;
    public String sector;
    public String subsector;
    public String ticker;
    public String obligor;
    public String instrument_id;
    public String currency;
    public String seniority;
    public String rating;
    public String bsd;
    public double current_coupon;
    public double size;
    /**
     * The point at which calculateSpread reads the benchmark curve.
     */
    public double tenor;
    public double price;
    public double yield;
    /**
     * Left as NaN when quotes are incomplete, cloning fails or the calculation throws.
     */
    public double spread;
    /**
     * Set to INTERP after linear interpolation, or emptied when the calculation throws.
     */
    public String benchmark_id;
    public double benchmark_yield;
    /**
     * Integer.MAX_VALUE here marks a failed calculation.
     */
    public int benchmark_maturity;
    public double benchmark_tenor;
    public Date eventtime;
    public Date lastbuytime;
    public Date lastselltime;
    public int dealerCount;
    public int settlement;
    public int maturity;
    public int calldate;
    /**
     * Serialized benchmark curve, set only when the provider reports a complete set of quotes.
     */
    public String benchmark_curve;
    
    /**
     * Set only by the constructor from the adapter's metadata timestamp; it has no setter.
     */
    private Date timestamp;
    /**
     * Set and returned for callers; nothing else in this class reads it.
     */
    private Object uniqueIdentifier;
    
    public BondMarketEvent(Date timestamp)
    {
        this.timestamp = timestamp;
    }
    
    public void setUniqueIdentifier(Object identifier)
    {
        uniqueIdentifier = identifier;
    }
    
    public Object getUniqueIdentifier()
    {
        return uniqueIdentifier;
    }    
    
    public BondMarketEvent calculate(IBenchmarkProvider surface)
    {
        BondMarketEvent copy = null;
        
        try
        {
            copy = (BondMarketEvent)clone();
        }
        catch (CloneNotSupportedException e)
        {
            // When cloning fails, the original is returned with a NaN spread, so the caller still
            // receives an event.
            LOG.error("Cannot clone BondMarketEvent; calculations are incomplete.", e);
            spread = Double.NaN;
            return this;
        }
        
        return copy.calculateSpread(surface);
    }
    
    public BondMarketEvent calculateSpread(IBenchmarkProvider provider)
    {
        try
        {
            // Incomplete quotes skip the calculation and leave the benchmark fields as they were,
            // unlike the exception path, which resets them.
            if(!provider.hasCompleteSetOfQuotes())
            {
                LOG.warn("Benchmark provider market quote set is incomplete for: " + provider.getId());
                LOG.debug(provider.debugStatus());
                spread = Double.NaN;
            }
            else
            {
                this.benchmark_curve = provider.serialize();
                
                /*
                 * Only linear interpolation is currently calculated.
                 */
                switch(provider.getBenchmarkInterpolationMethod())
                {
                    case LINEAR:
                        double value = provider.getInterpolatedBenchmarkYield(this.tenor);
                        // For example, yield 4.25 against an interpolated 3.90 gives (4.25 - 3.90)
                        // * 100 = 35.
                        spread = (this.yield - value) * 100;
                        this.benchmark_id = "INTERP";
                        this.benchmark_yield = value;
                        // The interpolated benchmark is read at exactly this event's tenor, so it
                        // takes this event's maturity and tenor.
                        this.benchmark_maturity = this.maturity;
                        this.benchmark_tenor = tenor;
                        break;
                        
                    // These methods leave spread and the benchmark fields untouched; only
                    // benchmark_curve has changed.
                    case MATURITY_GTE:
                    default:
                        break;
                }
            }
        }
        catch(Exception e)
        {
            // Any exception, including one from serialize or the interpolation, resets the spread
            // and benchmark outputs. benchmark_curve is not reset, so it may already hold the
            // serialized curve.
            LOG.warn("Error while calculating spread.", e);
            
            spread = Double.NaN;
            benchmark_id = "";
            benchmark_yield = Double.NaN;
            benchmark_maturity = Integer.MAX_VALUE;
            benchmark_tenor = Double.NaN;
        }
        
        return this;
    }
    
    public Date getTimestamp()
    {
        return timestamp;
    }
    
    /**
     * Returns cells only, with no surrounding row element. Text passes through escapeHtml and
     * numbers through formatNumber, so NaN and sentinel values render as empty cells.
     */
    public String toHtmlTableRow()
    {
        StringBuilder markup = new StringBuilder();
        
        markup.append("<td>" + escapeHtml(source) + "</td>");
        markup.append("<td>" + escapeHtml(exchange) + "</td>");
        markup.append("<td>" + escapeHtml(type) + "</td>");
        markup.append("<td>" + escapeHtml(sector) + "</td>");
        markup.append("<td>" + escapeHtml(subsector) + "</td>");
        markup.append("<td>" + escapeHtml(ticker) + "</td>");
        markup.append("<td>" + escapeHtml(obligor) + "</td>");
        markup.append("<td>" + escapeHtml(instrument_id) + "</td>");
        markup.append("<td>" + escapeHtml(currency) + "</td>");
        markup.append("<td>" + escapeHtml(seniority) + "</td>");
        markup.append("<td>" + escapeHtml(rating) + "</td>");
        markup.append("<td>" + escapeHtml(bsd) + "</td>");
        markup.append("<td align='right'>" + formatNumber(size, 0) + "</td>");
        markup.append("<td align='right'>" + formatNumber(tenor, 1) + "</td>");
        markup.append("<td align='right'>" + formatNumber(price, 3) + "</td>");
        markup.append("<td align='right'>" + formatNumber(yield, 3) + "</td>");
        markup.append("<td align='right'>" + formatNumber(spread, 1) + "</td>");
        markup.append("<td>" + escapeHtml(benchmark_id) + "</td>");
        markup.append("<td>" + DateFormats.YYYYMMDDHHMM_24_Tz.format(eventtime) + "</td>");
        markup.append("<td>" + DateFormats.YYYYMMDDHHMM_24_Tz.format(lastbuytime) + "</td>");
        markup.append("<td>" + DateFormats.YYYYMMDDHHMM_24_Tz.format(lastselltime) + "</td>");
        markup.append("<td align='right'>" + formatNumber(dealerCount, 0) + "</td>");
        // settlement is written raw, so an unset value shows as 0.
        markup.append("<td>" + settlement + "</td>");
        
        return markup.toString();
    }
    
    /**
     * Column order must match toHtmlTableRow cell for cell, so a column added to one needs the
     * same position in the other.
     */
    public static final String getHtmlTableHeader()
    {
        StringBuilder markup = new StringBuilder();
        
        markup.append("<td>Source</td>");
        markup.append("<td>Exchange</td>");
        markup.append("<td>Type</td>");
        markup.append("<td>Sector</td>");
        markup.append("<td>Subsector</td>");
        markup.append("<td>Ticker</td>");
        markup.append("<td>Obligor</td>");
        markup.append("<td>Security ID</td>");
        markup.append("<td>Currency</td>");
        markup.append("<td>Seniority</td>");
        markup.append("<td>Rating</td>");
        markup.append("<td>B/S/D</td>");
        markup.append("<td>Size</td>");
        markup.append("<td>Tenor</td>");
        markup.append("<td>Price</td>");
        markup.append("<td>Yield</td>");
        markup.append("<td>Spread</td>");
        markup.append("<td>Basis ID</td>");
        markup.append("<td>Market Event Time</td>");
        markup.append("<td>Most Recent Buy</td>");
        markup.append("<td>Most Recent Sell</td>");
        markup.append("<td>Dealers</td>");
        markup.append("<td>Settlement</td>");
        
        return markup.toString();
    }
    
    private static String escapeHtml(String text)
    {
        // String.valueOf turns a null field into the text "null", so unset text fields display as
        // null rather than blank.
        String value = String.valueOf(text);
        StringBuilder out = new StringBuilder(value.length());
        // Replaces the five HTML-special characters; for example, a&b<c becomes a&amp;b&lt;c.
        for(char c : value.toCharArray())
        {
            switch(c)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }
    
    private static String formatNumber(double number, int decimals)
    {
        // The int cast saturates, so every value at or above Integer.MAX_VALUE, including
        // Double.MAX_VALUE, prints blank. The cast turns NaN into 0, hence the separate check
        // below.
        if((int)number == Integer.MAX_VALUE)
            return "";
        
        if(Double.isNaN(number) || number == Double.MAX_VALUE)
            return "";
        
        // 1234567.891 with 2 decimals gives 1,234,567.89, using the grouping separator of the
        // default locale.
        return String.format("%1$,." + decimals + "f", number);
    }
}
