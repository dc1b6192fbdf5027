/*
 * Plain data holder for a pricing specification: curve, CUSIP, ISIN and asset identifiers, a
 * description, a spread and an integer maturity, plus string constants for specification states.
 */
package com.ixredor.common.calculator;

public class PricingSpecification extends AnalyticObject {

	public static final String PRICING_SPEC_PRODUCTION="CcPricingSpecProduction";
	public static final String PRICING_SPEC_PROPOSED="CcPricingSpecProposed";
	public static final String PRICING_SPEC_ERROR="CcPricingSpecError";
	public static final String PRICING_SPEC_DELETION_REQUEST="CcPricingSpecDeleteAll";
	
	public  String curve_id;

	public  String cusip;
	public  String isin;
	public  String asset_id; 
	public  String description;

 
	public double spread;
	public int maturity;

	
			
}
