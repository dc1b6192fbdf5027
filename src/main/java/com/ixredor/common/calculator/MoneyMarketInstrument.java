/*
 * Holds a money-market instrument's terms, filled either from an Item or field by field, then
 * checked by validate(), whose outcome is read through isValid() and the exception message. Nested
 * enums describe currencies, security types and pricing curve ids, and map a security type plus a
 * currency to a default pricing curve.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.ValidationException;

/**
 * Holds the definition of a money-market security.  After deserialization it is pre-processed
 * and validated so, in case of error, the exception can be returned to the caller rather than 
 * be thrown to the top level of the serial stream.
 */
public class MoneyMarketInstrument extends AnalyticObject
{
	public static final String REQUEST_ID_TAG = "original_request_id";
	
	public String asset_id;
	public String client_id;
	public String request_id;
	public String currency;
	public SecurityType security_type;
	public CouponType coupon_type;
	public double coupon;
	public int issue_date;
	public int maturity_date;
	public DayCountConvention daycount;
	public String curve_id;
	public double margin;
	public int reset_frequency; //months
	public String index;
	public String exception;
	
	/**
	 * False until validate() succeeds, so a freshly built instance reports invalid.
	 */
	private boolean valid;

	public MoneyMarketInstrument()
	{
	}
	
	/**
	 * Reads fields in the order written; the first failing read ends the constructor quietly,
	 * leaving that field and all later ones at their defaults. The coupon is divided by 100, so
	 * 5.25 becomes 0.0525.
	 */
	public MoneyMarketInstrument(Item item)
	{
		try
		{
			asset_id = item.getString("instrument_id");
			client_id = item.getString("client_id");
			request_id = item.getString(MoneyMarketInstrument.REQUEST_ID_TAG);
			currency = item.getString("currency");
			security_type = parseSecurityType(item.getString("security_type"));
			coupon_type = CouponType.parse(item.getString("coupon_type"));
			coupon = item.getDouble("coupon")/100d;
			issue_date = item.getInt("issue_date");
			maturity_date = item.getInt("maturity_date");
			daycount = DayCountConvention.parse(item.getString("day_count"));
			margin = item.getDouble("margin");
			// A frequency_months value is taken as months directly; otherwise the frequency code
			// is converted, so frequency 4 gives 3.
			reset_frequency = (item.hasInt("frequency_months") ? 
					item.getInt("frequency_months") :
					parseResetFrequency(item.getInt("frequency")));
			index = item.getString("index");
		}
		catch (Exception ex) { /* Bad message */ }
	}
	
	/**
	 * Stops at the first failed rule, checked in the order written, and stores its message in
	 * exception; success sets valid but does not clear an exception recorded earlier.
	 */
	public void validate()
	{
		try
		{
			if (!isSet(maturity_date))
			{ throw new ValidationException("Maturity date is missing."); }
			if (security_type == null)
			{ throw new ValidationException("Security type is missing or invalid."); }
			if (daycount == null)
			{ throw new ValidationException("Day count convention is missing or invalid."); }
			if (coupon_type == null)
			{ throw new ValidationException("Coupon type is missing or invalid."); }
			else
			{
				switch(coupon_type)
				{
				case FIXED:
					if (!isSet(coupon))
					{ throw new ValidationException("Current coupon rate is missing."); }
					if (isSet(margin))
					{ throw new ValidationException("Extraneous setting: margin."); }
					if (index != null)
					{ throw new ValidationException("Extraneous setting: index."); }
					break;
				// Floating coupons check margin, index and reset frequency, but not the coupon
				// rate.
				case FLOATING:
					if (!isSet(margin))
					{ throw new ValidationException("Coupon margin is missing."); }
					if (index == null)
					{ throw new ValidationException("Floating-rate coupon index is missing or invalid."); }
					if (!isSet(reset_frequency))
					{ throw new ValidationException("Floating-rate coupon reset frequency is missing."); }
					break;
				case ZERO:
					// A zero coupon must carry a coupon of exactly 0 and no margin, reset
					// frequency or index; an unset coupon also fails as non-zero.
					if (isSet(coupon) && coupon == 0d)
					{ 
						if (isSet(margin))
						{ throw new ValidationException("Extraneous setting: margin."); }
						if (isSet(reset_frequency))
						{ throw new ValidationException("Extraneous setting: reset frequency."); }
						if (index != null)
						{ throw new ValidationException("Extraneous setting: index."); }
					}
					else
					{ throw new ValidationException("Non-zero coupon."); }
					break;
				default:
					{ throw new ValidationException("Coupon type is not supported: " + coupon_type.name()); }
				}
			}
			valid = true;
		}
		catch (Exception ex)
		{
			valid = false;
			exception = ex.getMessage();
		}
	}

	public boolean isValid() { return valid; }
	public boolean hasException() { return (exception != null ? true : false); }
	
	/**
	 * Only Double.MAX_VALUE and NaN count as unset, so the 0.0 a field holds after the no-arg
	 * constructor counts as set.
	 */
	@Override
	public boolean isSet(double val)
	{
		return (val == Double.MAX_VALUE || Double.isNaN(val) ? false : true);
	}
	
	/**
	 * Trims and upper-cases before matching constant names, so " cd " gives CD; a null or unknown
	 * name returns null instead of throwing.
	 */
	public SecurityType parseSecurityType(String s)
	{
		try
		{
			return SecurityType.valueOf(s.trim().toUpperCase());
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Returns NaN rather than throwing; parseInt and parseDate below return Integer.MAX_VALUE on
	 * failure in the same way.
	 */
	public double parseDouble(String s)
	{
		try
		{
			return Double.parseDouble(s);
		}
		catch (Exception ex)
		{
			return Double.NaN;
		}
	}
	
	public int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (Exception ex)
		{
			return Integer.MAX_VALUE;
		}
	}

	public int parseDate(String s)
	{
		try
		{
			return Model.parseDate(s);
		}
		catch (Exception ex)
		{
			return Integer.MAX_VALUE;
		}
	}
	
	//Index quote freq codes:
	//1 - Annual
	//2 - Semianual
	//4 - Quarterly
	//12 - Monthly
	public int parseResetFrequency(int freq)
	{
		// Converts a per-year code to the months between resets, 12 divided by the code, so 2
		// gives 6; any other code returns Integer.MAX_VALUE.
		switch(freq)
		{
		case 1:
			return 12;		
		case 2:
			return 6;
		case 4:
			return 3;
		case 12:
			return 1;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Each currency carries the curve id that getDefaultPricingCurveId falls back to.
	 */
	public enum Currency
	{
		USD(PricingCurveId.USDLIBOR),
		EUR(PricingCurveId.EURIBOR),
		CAD(PricingCurveId.CABA),
		AUD(PricingCurveId.AUCD),
		NZD(PricingCurveId.NZDBB),
		GBP(PricingCurveId.GBPLIBOR);
		
		public final PricingCurveId defaultPricingCurveId;
		
		Currency(PricingCurveId defaultPricingCurveId)
		{
			this.defaultPricingCurveId = defaultPricingCurveId;
		}
	}
	
	public enum SecurityType
	{
		BA("Bankers Acceptance"),
		CASH("Cash Management"),
		CD("Certificates of Deposit"),
		CPD("Commercial Paper-Discount"),
		CPF("Commercial Paper-Fixed (Interest Bearing)"),
		FA("Funding Agreements"),
		FED("Fed Funds"),
		FRN("Floating Rate Notes"),
		MU("Short Term Municipal Bonds"),
		MUCP("Short Term Municipal Bonds-Commercial Paper"),
		DN("Short Term Demand Notes"),
		REPO("Repurchase Agreements"),
		TD("Time Deposits");
		
		public final String description;
		
		SecurityType(String description)
		{
			this.description = description;
		}
		
		/**
		 * True only for BA, CPD and REPO.
		 */
		public final boolean isPricedAtADiscount()
		{
			switch(this)
			{
			case BA:
			case CPD:
			case REPO:
				return true;
			default:
				return false;
			}
		}
		
		/**
		 * Groups security types and picks a curve per currency. A currency the group does not
		 * list, and MU and MUCP in every currency, break out to the currency's own default, so
		 * REPO in EUR gives EURIBOR. A null currency throws NullPointerException.
		 */
		public final PricingCurveId getDefaultPricingCurveId(Currency currency)
		{
			switch (this)
			{
			case BA:
			case CD:
			case FA:
			case DN:
			case TD:
				switch (currency)
				{
				case USD:
					return PricingCurveId.USCD;
				case EUR:
					return PricingCurveId.EURCD;
				case GBP:
					return PricingCurveId.GBCD;
				case CAD:
					return PricingCurveId.CABA;
				case AUD:
					return PricingCurveId.AUCD;
				case NZD:
					return PricingCurveId.NZCD;
				default:
					break;
				}
				break;
			case CASH:
			case FED:
				switch (currency)
				{
				case USD:
					return PricingCurveId.USDFEDFUNDS;
				case EUR:
					return PricingCurveId.EONIA;
				case GBP:
					return PricingCurveId.SONIA;
				case CAD:
					return PricingCurveId.CABA;
				case AUD:
					return PricingCurveId.AUCD;
				case NZD:
					return PricingCurveId.NZDBB;
				default:
					break;
				}
				break;
			case CPD:
			case CPF:
				switch (currency)
				{
				case USD:
					return PricingCurveId.USCP;
				case EUR:
					return PricingCurveId.EURIBOR;
				case GBP:
					return PricingCurveId.GBCP;
				case CAD:
					return PricingCurveId.CACP;
				case AUD:
					return PricingCurveId.AUCD;
				case NZD:
					return PricingCurveId.NZDBB;
				default:
					break;
				}
				break;
			case FRN:
				switch (currency)
				{
				case USD:
					return PricingCurveId.USDLIBOR;
				case EUR:
					return PricingCurveId.EURIBOR;
				case GBP:
					return PricingCurveId.GBPLIBOR;
				case CAD:
					return PricingCurveId.CABA;
				case AUD:
					return PricingCurveId.AUCD;
				case NZD:
					return PricingCurveId.NZDBB;
				default:
					break;
				}
				break;
			case REPO:
				switch (currency)
				{
				case USD:
					return PricingCurveId.USDREPO;
				default:
					break;
				}
				break;
			default: 
				break;
			}
			return currency.defaultPricingCurveId;
		}
	}
	
	public enum PricingCurveId
	{
		AUCD,
		CABA,
		CACP,
		EONIA,
		EURCD,
		EURIBOR,
		GBCD,
		GBCP,
		GBPLIBOR, 
		JPYZ,
		NZCD,
		NZDBB,
		SONIA,
		USCD,
		USCP,
		USDFEDFUNDS,
		USDLIBOR,
		USDREPO,
	}
}
