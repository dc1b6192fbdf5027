package com.ixredor.common.calculator;

public class TwUstBond extends SovereignBond {
	
	public static final int ON_THE_RUN_CODE=1; 
	
	//on the run when the Tradeweb ontherun code equals ON_THE_RUN_CODE
	@Override
	public boolean isOnTheRun(){
		// 1 is the same value as ON_THE_RUN_CODE.
		if (ontherun==1){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isFixedRate(){
		// Case-insensitive match. Any other type, including the TIPS types, counts as
		// not fixed rate. A null securitytype throws.
		if (securitytype.equalsIgnoreCase("REGBILL") || securitytype.equalsIgnoreCase("REGNOTE") || 
			securitytype.equalsIgnoreCase("REGBOND") || securitytype.equalsIgnoreCase("WIABOND") ||
			securitytype.equalsIgnoreCase("WIABILL") || securitytype.equalsIgnoreCase("WIANOTE")	){
			return true;
		}
		return false;
	}
	
	//derived from the Tradeweb file name
	@Override
	public BondMarketTimestamp getBondMarketTimestamp(){
		if (this.tw_filename.contains("3pmNY")){
			return BondMarketTimestamp.NY3pm;
		}
		if (this.tw_filename.contains("4pmNY")){
			return BondMarketTimestamp.NY4pm;
		}
		return BondMarketTimestamp.UNKNOWN;
		
	}
}
