/*
 * Recognises bond price updates whose contributor is FINR. The inherited constructor fills the
 * common fields, reading instrument code and contributor from CTB_2A_1LL through the overrides
 * here; validate() then checks the contributor and fills size, maturity, tenor, currency, ticker,
 * dates, yield and price. A maturity seen for an instrument is remembered in tenorByRequestId and
 * reused for later messages that omit it.
 */
package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.models.Model;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.tr.elektron.ElektronResponseMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TraceBondPriceUpdate extends BondPriceUpdate
{
    private static Logger logger;

    static
    {
        LoggerFactory.getLogger(TraceBondPriceUpdate.class);
    }

    public TraceBondPriceUpdate()
    {
        super();
    }

    public TraceBondPriceUpdate(ElektronResponseMsg msg)
    {
        super(msg);
    }

    @Override
    protected final void validate()
    {
        try {
            // Any failure in this block, including this check, is rethrown unchecked, so
            // getInstance moves on to the next type.
            if ( ! getContributor().equals("FINR") ) throw new ValidationException("Invalid contributor (expecting FINR): " + getContributor() );
            if ( hasField(ReutersField.DEALT_VL1) ) this.size = getDouble(ReutersField.DEALT_VL1);
            this.maturity = parseDate(getValue(ReutersField.MATUR_DATE));

            // Example: a first message for an instrument carries MATUR_DATE and its maturity is
            // stored; a later one without it reuses that value, so tenor can still be computed.
            if ( maturity == Integer.MAX_VALUE && tenorByRequestId.containsKey(instrument_id) )
                maturity = tenorByRequestId.get(instrument_id);

            if ( maturity != Integer.MAX_VALUE )
                tenorByRequestId.put(instrument_id, maturity);

            if ( isSet(trade_date) && isSet(this.maturity) ) tenor = Model.years(trade_date, this.maturity);
            this.currency = getValue(ReutersField.CURRENCY);
            this.ticker = getValue(ReutersField.TICKER);
            this.settlement_date = parseDate(getValue(ReutersField.SETTLEDATE));
            this.issue_date = parseDate(getValue(ReutersField.ISSUE_DATE));
            // Yield is optional, but when RT_YIELD_1 is present it must parse to a set value.
            if ( hasField(ReutersField.RT_YIELD_1) ) {
                this.yield = getDouble(ReutersField.RT_YIELD_1);
                if ( ! isSet(this.yield) ) throw new ValidationException("Yield is missing.");
            }
            this.price = getDouble(ReutersField.PRIMACT_1);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String parseOfficialCode() throws ValidationException
    {
        // Unlike the base version, the message name is ignored: the code is the text before "=" in
        // CTB_2A_1LL, and a missing field is an error.
        if ( hasField(ReutersField.CTB_2A_1LL) )
            return getField(ReutersField.CTB_2A_1LL).getValue().split("=")[0];
        throw new ValidationException("Field is missing: " + ReutersField.CTB_2A_1LL.name());
    }

    @Override
    public String parseContributor() throws ValidationException
    {
        if ( hasField(ReutersField.CTB_2A_1LL) ) return getField(ReutersField.CTB_2A_1LL).getValue().split("=")[1];
        throw new ValidationException("Field is missing: " + ReutersField.CTB_2A_1LL.name());
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
