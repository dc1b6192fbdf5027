/*
 * Maps a message for the instrument id USF into a bond update whose maturity is the next US
 * bond-market trading day, whose tenor runs from trade_date to that day and whose yield comes from
 * the ASK field. validate rejects any other instrument. calculate returns the same object without
 * using the curve; size, price and benchmark yield report NaN, and ticker and benchmark source
 * report null.
 */
package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.mapping.IBondMarketUpdate;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.tr.elektron.ElektronResponseMsg;

import java.util.Calendar;

public class BondRateUpdate extends BondMarketUpdate
{
    public BondRateUpdate()
    {
        super();
    }

    public BondRateUpdate( ElektronResponseMsg msg )
    {
        super( msg );
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#calculate(com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve)
     */
    @Override
    public IBondMarketUpdate calculate( IBenchmarkCurve curve )
    {
        // No spread or benchmark is derived: the curve is ignored and the same instance, not a
        // copy, is returned.
        return this;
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
     * @see com.ixredor.common.mapping.IBondMarketUpdate#setTenor(double)
     */
    @Override
    public void setTenor( double tenor )
    {
        this.tenor = tenor;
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
        // Size, price and benchmark yield are not carried for this type, so NaN is returned
        // whatever the message held.
        return Double.NaN;
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getTicker()
     */
    @Override
    public String getTicker()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getPrice()
     */
    @Override
    public double getPrice()
    {
        return Double.NaN;
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getBenchmarkYield()
     */
    @Override
    public double getBenchmarkYield()
    {
        return Double.NaN;
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.common.mapping.IBondMarketUpdate#getBenchmarkSource()
     */
    @Override
    public String getBenchmarkSource()
    {
        return null;
    }

    /**
     * Declared final, so subclasses keep this check; instrument_id must be non-null, since equals
     * is called on it.
     */
    @Override
    protected final void validate() throws ValidationException
    {
        if( !instrument_id.equals( "USF" ) )
            throw new ValidationException( "Not a " + this.getClass().getName() );

        // Starts from the current date and time in the default time zone, not from trade_date, and
        // rolls forward one day on the US bond-market trading calendar.
        Calendar next = Calendar.getInstance();
        UsBondMarketCalendar.rollForwardOneTradingDay( next );

        // Maturity is the next trading day
        maturity = Model.calendarToIntDate( next );
        
        // Unlike BondPriceUpdate, tenor is computed here without first checking that trade_date is
        // set.
        tenor = Model.years( trade_date, maturity );
        
        // ASK is read unconditionally; no isSet check rejects a missing value here.
        yield = getDouble( ElektronEvent.ReutersField.ASK );
    }

    /*
     * (non-Javadoc)
     * @see com.ixredor.tr.elektron.mapping.BondMarketUpdate#getMaturity()
     */
    @Override
    public int getMaturity()
    {
        // Maturity is the next trading day set in validate.
        return maturity;
    }
    

}
