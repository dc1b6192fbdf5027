/*
 * Government-sponsored mortgage agencies, each with a description and a payment day; getGse maps a
 * ticker to one of them by prefix.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.sets.ValidationException;

public enum GSE {

	FNMA("Fannie Mae", 25),
	FGLMC("Freddie Mac", 15),
	GNMA("Ginnie Mae", 20);
	
	public String description;
	public int paymentDay;
	
	private GSE(String description, int paymentDay) {
		this.description = description;
		this.paymentDay = paymentDay;
	}
	
	/**
	 * Upper-cases first and tests "G" before the two "F" prefixes, so "fnci" gives FNMA, "FGxx"
	 * gives FGLMC and "FHxx" throws; a null ticker throws NullPointerException.
	 */
	public static GSE getGse(String ticker) throws ValidationException {
		
		String tickerUpper = ticker.toUpperCase();
		if (tickerUpper.startsWith("G")) {
			return GNMA;
		} 
		else if (tickerUpper.startsWith("FN")) {
			return FNMA;
		} 
		else if (tickerUpper.startsWith("FG")) {
			return FGLMC;
		} 
		else {
			throw new ValidationException("Cannot map ticker to GSE: " + ticker);
		}		
	}
}
