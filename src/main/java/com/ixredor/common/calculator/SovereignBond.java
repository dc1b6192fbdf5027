/*
 * Abstract base for a sovereign bond record held in public fields, identified by CUSIP and ordered
 * naturally by maturity date; subclasses decide whether a bond is on the run and whether it is
 * fixed rate.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.mapping.AssetIdentifier;

import java.util.Date;

public abstract class SovereignBond extends AnalyticBond implements Comparable<SovereignBond> {
	
	public enum SovereignIssuer {UST}
	public String mcr_source;
	public String mcr_subtype; 
	
	
	public String cusip;
	public String description;
	//security type values:
	//REGBILL REGNOTE REGBOND REGSTRIP CMBSSER TIPSBOND TIPSNOTE
	public String securitytype;
	public String currency;
	public String tw_filename;
	
	/**
	 *  Represents the Tradeweb ontherun code. 
	 *  
	 */
	public int ontherun; 
	public int issuedas;
	/**
	 * Returned by getMaturity and used for ordering.
	 */
	public int maturitydate;
	public int datedated;
	public int auctiondate;
	public int dateissued;
	public int firstcoupondate;
	
	public double bidprice;
	public double bidyield;
	public double askprice;
	public double askyield;
	public double midprice;
	public double midyield;
	public double coupon;
	
	public Date tw_timestamp;
	
	public int tw_asof;
	
	public enum BondMarketTimestamp{
		NY3pm,
		NY4pm,
		UNKNOWN
	}
	
	@Override
	public int compareTo(SovereignBond o) {
		// Ascending maturity date; Integer.compare avoids the overflow that a subtraction could
		// cause.
		return Integer.compare(maturitydate, o.maturitydate);
	}
	
	public Date getTimestamp(){
		return tw_timestamp;
	}

	//derived from the Tradeweb file name
	public BondMarketTimestamp getBondMarketTimestamp(){
		// A filename containing both markers yields NY3pm because that test runs first; a null
		// filename throws.
		if (this.tw_filename.contains("3pmNY")){
			return BondMarketTimestamp.NY3pm;
		}
		if (this.tw_filename.contains("4pmNY")){
			return BondMarketTimestamp.NY4pm;
		}
		return BondMarketTimestamp.UNKNOWN;
		
	}

	@Override
	public int getMaturity() {
		return this.maturitydate;
	}
	
	public abstract boolean isOnTheRun();

	@Override
	public String getId() {
		// Pairs with getIdType, which reports the id as a CUSIP.
		return this.cusip;
	}

	@Override
	public AssetIdentifier getIdType() {
		return AssetIdentifier.CUSIP;
	}

	public abstract boolean isFixedRate();
	
}
