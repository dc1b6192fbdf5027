/*
 * Kinds of identifier passed alongside an identifier string to IBondAdapter.populate.
 */
package com.ixredor.common.mapping;

public enum AssetIdentifier {
	
	CUSIP, 
	
	ISIN, 
	
	SEDOL,
	
	FINRA_SYMBOL,
	
	TR_ASSET_ID,
	

}
