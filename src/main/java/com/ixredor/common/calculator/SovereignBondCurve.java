/*
 * Holds a set of sovereign bonds keyed by CUSIP, loaded through an adapter that supplies both the
 * MetricsSet and new bond instances. Loading rejects an empty set and any bond whose timestamp
 * differs from the previous one. Every put discards the cached on-the-run yield curve, which
 * getOtrCurve rebuilds lazily from on-the-run fixed-rate bonds; interpolate reads that curve, and
 * toMetricsSet sorts by maturity before exporting.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.mapping.ISovereignBondAdapter;
import com.ixredor.common.mapping.adapters.tradeweb.TwUstSovereignBondAdapter;
import com.ixredor.common.marketdata.Point;
import com.ixredor.common.marketdata.YieldCurve;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * The raw data must be loaded from a MetricsSet. the MetricsSet must contain items all as of the same market timestamp.
 * If this constraint isn't satisfied, a ValidationException is thrown.
 * 
 *
 */
public class SovereignBondCurve extends LinkedHashMap<String, SovereignBond> {
	private YieldCurve otrCurve;
	private SovereignBond.BondMarketTimestamp marketTimestamp;
	
	public void fromMetricsSet(ISovereignBondAdapter adapter, int fund, SovereignBond.BondMarketTimestamp marketTimestamp) throws ValidationException{
		MetricsSet set = adapter.getSet(fund, marketTimestamp);
		if ((set==null) || (set.size()==0)){
			throw new ValidationException("Cannot load from empty or null set");
		}
		
		// Clearing happens after the emptiness check, so an empty load keeps the old contents, but
		// a timestamp mismatch partway through leaves the map holding only the bonds read so far.
		this.clear();
		Date previousTimestamp=null;
		for (Item item: set){
			SovereignBond bond=adapter.getNewInstance();
			bond.fromItem(item);
			if ((previousTimestamp!=null) && (!bond.getTimestamp().equals(previousTimestamp))){
				throw new ValidationException("Cannot create SovereignBondCurve from MetricsSet; all timestamps must match.");
			}
			previousTimestamp=bond.getTimestamp();
			// A repeated CUSIP replaces the earlier bond and keeps that bond's original position
			// in iteration order.
			put(bond.cusip,bond);
		}
	}
	
	public MetricsSet toMetricsSet(){
		this.sort();
		MetricsSet set= new MetricsSet();
		for (SovereignBond bond : this.values()){
			set.add(bond.toItem());
		}
		return set;
	}
	
	public YieldCurve getOtrCurve() {
		//built lazily; reset whenever a bond is put
		if (otrCurve==null){
			otrCurve= new YieldCurve();
			for (SovereignBond bond: this.values()){
				if (bond.isOnTheRun() && bond.isFixedRate()){
					// x is years to maturity measured from the bond's own as-of date; y is the bid
					// yield.
					Point p=new Point(bond.getYearsToMaturity(bond.tw_asof),bond.bidyield);
					otrCurve.add(p);
				}
			}
		}
		return otrCurve;
	}
	
	@Override
	public SovereignBond put(String key, SovereignBond value){
		otrCurve=null;
		// The curve's market timestamp is whatever the most recently put bond reports.
		this.marketTimestamp=value.getBondMarketTimestamp();
		return super.put(key,value);
	}
	
	public double interpolate(double maturity){
		return getOtrCurve().interpolate(maturity);
	}

	public SovereignBond.BondMarketTimestamp getBondMarketTimestamp() {
		return marketTimestamp;
	}
	
	public void sort(){
		ArrayList<SovereignBond> bonds = new ArrayList<SovereignBond>();
		bonds.addAll(this.values());
		Collections.sort(bonds);
		// Clearing and re-putting is what reorders a LinkedHashMap, whose iteration follows
		// insertion order.
		this.clear();
		for (SovereignBond bond: bonds){
			this.put(bond.cusip,bond);
		}
		
	}
	
	public static SovereignBondCurve getCurve(SovereignBond.SovereignIssuer issuer, int fund, SovereignBond.BondMarketTimestamp marketTime) throws ValidationException{
		switch (issuer){
		case UST:
			TwUstSovereignBondAdapter adapter= new TwUstSovereignBondAdapter();
			SovereignBondCurve curve= new SovereignBondCurve();
			curve.fromMetricsSet(adapter, fund, marketTime);	
			return curve;
		}
		// Reached only for issuers without a case above.
		throw new ValidationException("Cannot retrieve sovereign bond curve for " + issuer.name()+"/"+fund+ "/" + marketTime.name());
	}

	
}
