package com.ixredor.common.marketdata;

/**
 * One {term, rate} point of a curve: the term (maturity) in years and the rate at that term.
 * Points sort in ascending order of term, as curve interpolation expects.
 */
public class Point implements Comparable<Point>
{
	private final double term;
	private final double rate;

	public Point (double term, double rate)
	{
		this.term = term;
		this.rate = rate;
	}

	public double getTerm()
	{
		return term;
	}

	public double getRate()
	{
		return rate;
	}

	@Override
	public int compareTo(Point other)
	{
		return Double.compare(term, other.term);
	}

	@Override
	public String toString()
	{
		return term + "|" + rate;
	}
}
