/*
 * Turns an Elektron response message into a bond update carrying yield, price, size, maturity,
 * tenor and identifying fields, and later adds a spread against a benchmark curve. validate reads
 * the optional fields first. It derives maturity from MATUR_DATE or from a GV4_TEXT tenor code,
 * and caches it in tenorByRequestId by instrument_id so that later messages lacking both fields
 * still get a tenor. It then requires a yield from the first of several yield fields present,
 * throwing ValidationException otherwise, and reads price from PRIMACT_1 or BID. calculate works
 * on a clone and interpolates the curve at the tenor validate set; parsePrice and parseMaturity
 * hold the same price and maturity rules as validate.
 */
package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.mapping.IBondMarketUpdate;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.tr.elektron.ElektronResponseMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BondPriceUpdate extends BondMarketUpdate
{
    private static final Logger logger = LoggerFactory.getLogger( BondPriceUpdate.class );

    public BondPriceUpdate()
    {
        super();
    }

    public BondPriceUpdate( ElektronResponseMsg msg )
    {
        super( msg );
    }
    
    /**
     * Sets price from PRIMACT_1, or from BID only when PRIMACT_1 is absent; any exception, such as
     * a slashed value with no whitespace-separated fraction part, leaves price as it was.
     */
    private void parsePrice()
    {
        try
        {
            if( hasField( ElektronEvent.ReutersField.PRIMACT_1 ) )
            {
                String s = getValue( ElektronEvent.ReutersField.PRIMACT_1 );
                
                if( s.contains( "/" ) )
                {
                    String[] s1 = s.split( "\\s+" );
                    String[] s2 = s1[1].split( "/" );
                    
                    // A slashed value is read as whole part, whitespace, numerator/denominator:
                    // "99 16/32" splits into "99" and "16/32", giving 99 + 16 / 32 = 99.5.
                    price = Double.parseDouble( s1[0] ) + ( Double.parseDouble( s2[0] ) / Double.parseDouble( s2[1] ) );
                }
                else
                {
                    price = getDouble( ElektronEvent.ReutersField.PRIMACT_1 );
                }
            }
            // Otherwise fall back to BID
            else if( hasField( ElektronEvent.ReutersField.BID ) )
            {
                price = getDouble( ElektronEvent.ReutersField.BID );
            }
        }
        catch( Exception e )
        {
            // The price is optional; parse failures are ignored
        }
    }

    /**
     * Follows the same maturity rules as validate, but here a GV4_TEXT prefix that is not a number
     * throws NumberFormatException out of this method instead of being logged.
     */
    private void parseMaturity()
    {
        if( hasField( ElektronEvent.ReutersField.MATUR_DATE ) )
            maturity = parseDate( getValue( ElektronEvent.ReutersField.MATUR_DATE) );
        else if( hasField( ElektronEvent.ReutersField.GV4_TEXT ) )
        {
            String s1 = getValue( ElektronEvent.ReutersField.GV4_TEXT ).toUpperCase().trim();
            s1 = s1.replaceAll("\\s+","");
            int weekdays = Integer.MAX_VALUE;

            // The checks run in this order and the first match wins, so any code containing M is
            // read as months: "3 M" becomes "3M", splits to "3" and gives 3 * 30 = 90 days, "2Y"
            // gives 720 and "2WK" gives 14.
            if( s1.contains( "M" ) )
                weekdays = Integer.parseInt( s1.split( "M" )[ 0 ] ) * 30;
            else if( s1.contains( "Y" ) )
                weekdays = Integer.parseInt( s1.split( "Y" )[ 0 ] ) * 360;
            else if( s1.contains( "WK" ) )
                weekdays = Integer.parseInt( s1.split( "WK" )[ 0 ] ) * 7;
            else if( s1.contains( "SW" ) )
                weekdays = 7;
            else if( s1.contains( "ON" ) || s1.contains( "O/N" ) )
                weekdays = 1;
            else
                logger.error("Cannot determine maturity; gv4 = " + s1);

            // Integer.MAX_VALUE means no day count was found, so maturity keeps whatever value it
            // already had.
            if( weekdays != Integer.MAX_VALUE )
                maturity = Model.dateAdd( Model.today(), weekdays, 6 );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#calculate(com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve)
     */
    @Override
    public IBondMarketUpdate calculate( IBenchmarkCurve curve )
    {
        // Works on a clone, so this update keeps its own spread and benchmark fields.
        BondPriceUpdate event = null;

        try
        {
            event = ( BondPriceUpdate )this.clone();

            // The curve is read at the clone's tenor in years, and the spread is (yield −
            // benchmark) × 100: a yield of 4.30 against a benchmark of 4.05 gives 0.25 × 100 = 25.
            double benchYield = curve.interpolate( event.tenor );

            /*
             * Update the benchmark yield in any case
             */
            event.spread = ( event.yield - benchYield ) * 100;
            event.bmark_yield = benchYield;
            event.bmark_source = curve.getRicChain();
        }
        catch( Exception e )
        {
            // Any failure, including an exception from the curve, returns a fresh clone whose
            // spread and benchmark fields are unchanged from this update; null is returned only if
            // cloning itself fails.
            try
            {
                logger.error( "Could not calculate.", e );
                event = ( BondPriceUpdate )this.clone();
            }
            catch( CloneNotSupportedException e1 )
            {
                logger.error( "Clone not supported?", e );
                event = null;
            }
        }

        return event;
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getTenor()
     */
    @Override
    public double getTenor()
    {
        return tenor;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getYield()
     */
    @Override
    public double getYield()
    {
        return yield;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getSpread()
     */
    @Override
    public double getSpread()
    {
        return spread;
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getSize()
     */
    @Override
    public double getSize()
    {
        return size;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getPrice()
     */
    @Override
    public double getPrice()
    {
        return price;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getTicker()
     */
    @Override
    public String getTicker()
    {
        return ticker;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getBenchmarkYield()
     */
    @Override
    public double getBenchmarkYield()
    {
        return bmark_yield;
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getBenchmarkSource()
     */
    @Override
    public String getBenchmarkSource()
    {
        return bmark_source;
    }

    /**
     * Fills the optional fields first, then requires a yield, then derives price; a
     * ValidationException from the yield step ends the method before price is read.
     */
    @Override
    protected void validate() throws ValidationException
    {
        // Everything up to settlement_date shares one try block. The first failure silently skips
        // every later step in the block, including the maturity cache, tenor, currency,
        // class_code, ticker and settlement date. Unparseable GV4_TEXT is logged and skipped alone.
        try
        {
            /*
             * Pick up the current or recent traded size
             */
            if( hasField( ElektronEvent.ReutersField.DEALT_VL1 ) )
            {
                size = getDouble( ElektronEvent.ReutersField.DEALT_VL1 );
            }

            /*
             * Figure out the tenor (if we can)
             * 
             * Then update the stored maturity (if need be)
             */
            if( hasField( ElektronEvent.ReutersField.MATUR_DATE ) )
                maturity = parseDate( getValue( ElektronEvent.ReutersField.MATUR_DATE) );
            else if( hasField( ElektronEvent.ReutersField.GV4_TEXT ) )
            {
                String s1 = getValue( ElektronEvent.ReutersField.GV4_TEXT ).toUpperCase().trim();
                s1 = s1.replaceAll("\\s+","");
                // Integer.MAX_VALUE means no day count was found; the day count is then added to
                // today, not to trade_date.
                int weekdays = Integer.MAX_VALUE;

                try
                {
                // Same order as parseMaturity; here a non-numeric prefix such as "XM" is caught
                // and logged, and the rest of the block still runs.
                if( s1.contains( "M" ) )
                    weekdays = Integer.parseInt( s1.split( "M" )[ 0 ] ) * 30;
                else if( s1.contains( "Y" ) )
                    weekdays = Integer.parseInt( s1.split( "Y" )[ 0 ] ) * 360;
                else if( s1.contains( "WK" ) )
                    weekdays = Integer.parseInt( s1.split( "WK" )[ 0 ] ) * 7;
                else if( s1.contains( "SW" ) )
                    weekdays = 7;
                else if( s1.contains( "ON" ) || s1.contains( "O/N" ) )
                    weekdays = 1;
                else
                    logger.error("Cannot determine maturity; gv4 = " + s1);
                }
                catch( NumberFormatException e )
                {
                    logger.error("Cannot determine maturity; gv4 = " + s1);
                }

                if( weekdays != Integer.MAX_VALUE )
                    maturity = Model.dateAdd( Model.today(), weekdays, 6 );
            }

            /*
             * If no maturity was found in the message, use the stored one (if any)
             */
            if( ( maturity == Integer.MAX_VALUE || maturity == 0 ) && tenorByRequestId.containsKey( instrument_id  ) )
            {
                // Both Integer.MAX_VALUE and 0 count as no maturity, and the cached value comes
                // from an earlier message with the same instrument_id; any usable maturity, read
                // or cached, is then written back to the cache.
                maturity = tenorByRequestId.get( instrument_id );
            }
            
            /*
             * Pick up a newly calculated maturity and store it for next time
             */
            if( maturity != Integer.MAX_VALUE && maturity != 0 )
                tenorByRequestId.put( instrument_id, maturity );

            // tenor runs in years from trade_date to maturity and is left unchanged when either
            // date is unset; calculate reads it.
            if( isSet( trade_date ) && isSet( maturity ) )
                tenor = Model.years( trade_date, maturity );
            
            currency = getValue(ElektronEvent.ReutersField.CURRENCY);
            class_code = getValue(ElektronEvent.ReutersField.CLASS_CODE);
            ticker = getValue(ElektronEvent.ReutersField.TICKER);

            settlement_date = parseDate( getValue( ElektronEvent.ReutersField.SETTLEDATE ) );
        }
        catch( Exception e )
        {
            // These fields are optional; failures are ignored
        }
        
        // Only the first present field among RT_YIELD_1, BID_YIELD, ISMA_B_YLD, YIELD and
        // PRIMACT_1 is used: a field that is present but not set rejects the message instead of
        // falling through to the next one.
        if( hasField( ElektronEvent.ReutersField.RT_YIELD_1 ) )
        {
            yield = getDouble( ElektronEvent.ReutersField.RT_YIELD_1 );
            
            if( !isSet( yield ) )
                throw new ValidationException( "Yield is missing." );
        }
        else if( hasField( ElektronEvent.ReutersField.BID_YIELD ) )
        {
            yield = getDouble( ElektronEvent.ReutersField.BID_YIELD );

            if( !isSet( yield ) )
                throw new ValidationException( "Yield is missing." );
        }
        else if( hasField( ElektronEvent.ReutersField.ISMA_B_YLD ) )
        {
            yield = getDouble( ElektronEvent.ReutersField.ISMA_B_YLD );

            if( !isSet( yield ) )
                throw new ValidationException( "Yield is missing." );
        }
        else if( hasField( ElektronEvent.ReutersField.YIELD ) )
        {
            yield = getDouble( ElektronEvent.ReutersField.YIELD );

            if( !isSet( yield ) )
                throw new ValidationException( "Yield is missing." );
        }
        else if( hasField( ElektronEvent.ReutersField.PRIMACT_1 ) )
        {
            // PRIMACT_1 counts as a yield only below 15, e.g. 4.25; a value of 15 or more, e.g.
            // 99.5, rejects the message as not this type.
            if( getDouble( ElektronEvent.ReutersField.PRIMACT_1 ) < 15 )
            {
                yield = getDouble( ElektronEvent.ReutersField.PRIMACT_1 );

                if( !isSet( yield ) )
                    throw new ValidationException( "Yield is missing." );
            }
            else
                throw new ValidationException( "Not a " + this.getClass().getName() );
        }
        else
            throw new ValidationException( "Not a " + this.getClass().getName() );

        /*
         * Determine the price.  TRs use this field for different things, dependent upon the instrument, and
         * thus has to be heuristically set.
         */
        try
        {
            // Runs only after a yield was accepted; when PRIMACT_1 supplied the yield, price
            // receives that same value, and a slashed value is split as in parsePrice.
            if( hasField( ElektronEvent.ReutersField.PRIMACT_1 ) )
            {
                String s = getValue( ElektronEvent.ReutersField.PRIMACT_1 );
                
                if( s.contains( "/" ) )
                {
                    String[] s1 = s.split( "\\s+" );
                    String[] s2 = s1[1].split( "/" );
                    
                    price = Double.parseDouble( s1[0] ) + ( Double.parseDouble( s2[0] ) / Double.parseDouble( s2[1] ) );
                }
                else
                {
                    price = getDouble( ElektronEvent.ReutersField.PRIMACT_1 );
                }
            }
            // Otherwise fall back to BID
            else if( hasField( ElektronEvent.ReutersField.BID ) )
            {
                price = getDouble( ElektronEvent.ReutersField.BID );
            }
        }
        catch( Exception e )
        {
            // The price is optional; parse failures are ignored
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#setTenor(double)
     */
    @Override
    public void setTenor( double tenor )
    {
        // Replaces the tenor derived in validate; calculate uses whichever value was set last.
        this.tenor = tenor;
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.tr.elektron.mapping.BondMarketUpdate#getMaturity()
     */
    @Override
    public int getMaturity()
    {
        return maturity;
    }


}
