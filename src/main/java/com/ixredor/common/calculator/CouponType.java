/*
 * Coupon types with a lenient parser that tries the exact constant name first, then prefix
 * fallbacks, and otherwise returns UNKNOWN.
 */
package com.ixredor.common.calculator;

/**
 * Supported/recognized coupon types, and parse method.
 *
 */
public enum CouponType 
{
	FIXED,
	FLOATING,
	ZERO,
	STRIP,
	VAR, 
	INDEXED, 
	UNKNOWN;

	public static final	CouponType	parse(String from)
	{
		if (from == null) return null;
		
		String src = from.trim().toUpperCase();
		
		try
		{
			return valueOf(src);
		}
		catch (Exception e)
		{
			// For example, " adjustable " becomes ADJUSTABLE, fails valueOf, and maps to FLOATING.
			if (src.startsWith("FLOAT")) return FLOATING;
			if (src.startsWith("ADJ")) return FLOATING;
			if (src.startsWith("FIX")) return FIXED; 
			if (src.startsWith("ZERO")) return ZERO;

			return UNKNOWN;
		}
	}
}
