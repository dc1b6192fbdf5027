/*
 * Abstract base for bond market update events built from an Elektron response, holding public
 * yield, tenor, spread and benchmark fields. The numeric rate fields start as NaN so that an unset
 * value can be told apart from zero. Instances always report that they are not part of a RIC
 * chain.
 */
package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.mapping.IBondMarketUpdate;
import com.ixredor.tr.elektron.ElektronResponseMsg;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BondMarketUpdate extends ElektronEvent
                implements IBondMarketUpdate, Cloneable {

    private static Logger	logger	= LoggerFactory.getLogger(BondMarketUpdate.class);

    /**
     * Static, so a single map is shared by every instance of every subclass.
     */
    protected static final ConcurrentHashMap<String, Integer> tenorByRequestId = new ConcurrentHashMap<String, Integer>();

    public double yield = Double.NaN;

    public String currency;

    public String class_code;

    public String ticker;

    public int settlement_date;

    public int issue_date;

    public int maturity;

    /**
     * BenchmarkCurve.listen treats NaN here as missing and reuses the last tenor it stored for the
     * same request id.
     */
    public double tenor = Double.NaN;

    public double spread = Double.NaN;

    public double bmark_yield = Double.NaN;

    public String bmark_source;

    public BondMarketUpdate() {

    }

    public BondMarketUpdate(ElektronResponseMsg respMsg) {
        super(respMsg);
    }

    @Override
    public boolean isFirstLinkInChain() {
        return false;
    }

    @Override
    public boolean hasNextLinkInChain() {
        return false;
    }
}
