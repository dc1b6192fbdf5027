package com.ixredor.common.calculator;

/**
 * This is designed as a very simple but flexible class for representing a schedule of payments and/or interests.
 * Usage: fill one of the fields absoluteAmount, relativeAmount or price depending on what you have.
 * The field that is left assigned to NaN will be computed so as to obtain the simplest possible interpretation.
 * At all times all values will be expressed as a percentage of the face amount.
 * Thus if you input absoluteAmount in dollars, the face amount is assumed to be 100. However you will still need
 * to use the field absoluteAmount in order to retrieve that value, not relativeAmount or price.
 * 
 *
 */

public class ScheduleEntry implements Comparable<ScheduleEntry>{

	
	public int date;
	public double absoluteAmount = Double.NaN;
	public double relativeAmount = Double.NaN;	
	public double price = Double.NaN;
	
	/**
	 * Orders by date only. Sorted sets and maps would therefore treat two entries on the same date
	 * as duplicates.
	 */
	@Override
	public int compareTo(ScheduleEntry o) {
		if (this.date<o.date){
			return -1;
		}
		else{
			if (this.date==o.date){
				return 0;
			}
			else {
				return 1;
			}
		}
		
	}
	
}
