package com.ixredor.common.calculator;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.mapping.AssetIdentifier;
import com.ixredor.common.mapping.BondDataProviders;
import com.ixredor.common.mapping.IBondAdapter;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.ValidationException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * Class representing vanilla bond profile and classification fields. 
 *
 */
public class Bond extends AnalyticBond implements Comparable<Bond>
{
	//
	// basic terms & conditions
	//	
	public String id;
	public AssetIdentifier idtype;
	public String data_provider_id;
	public String cusip;
	public String obligor;
	public String related_ticker;
	public String description;
	public String series;
	public String bridge_symbol;
	public String benchmark_at_issue_id;
	public String seniority_type;
	public String sector;
	public String subsector;
	public String geotype;
	public String currency;
	
	/**
	 * Dates are ints converted through Model.intDateToCalendar. Unset dates hold INT_NOT_SET from
	 * the base constructor.
	 */
	public int dated_dt;
	public int maturity;
	public int issued;
	public int first_coupon_dt;
	public int rate_effective_dt;
	public int next_coupon_dt;
	public int next_pay_dt;
	public int next_reset_dt;
	
	public int current_amt_outstanding_dt;
	public CouponType coupon_type;
	public double coupon_fixed;
	public double coupon_margin;
	public String coupon_index;
	public double coupon_current;
	public int interest_pmt_frequency;
	
	//
	// not really part of static data, but we use it as a place to set data for price/yield calcs, 
	// including BEY basis and contractual coupon rates
	//
	public double bey;
	public double price;
	public double spread;
	public double bey_basis;
	public double orig_amt_issued;
	public double total_amt_issued;
	public double current_amt_outstanding;
	
	public  DayCountConvention daycount;
	
	/**
	 * Private, so the public-field reflection in AnalyticObject skips these lists; they never
	 * change the content signature.
	 */
	private ArrayList<ScheduleEntry> sinkingFundSchedule;
	private ArrayList<ScheduleEntry> callSchedule;
	private ArrayList<ScheduleEntry> putSchedule;
	
	public Date eventtime;
	public String eventSource;
	
	public	Bond()
	{
		super();
	}
	
	public Bond(MoneyMarketInstrument instrument) 
	{
		super();
		
		this.id = instrument.asset_id;
		this.currency = instrument.currency;
		this.coupon_type = instrument.coupon_type;
		this.coupon_current = instrument.coupon;
		// Non-fixed coupons get NaN, which isSet treats as set but the signature skips.
		this.coupon_fixed = (this.coupon_type == CouponType.FIXED) ? instrument.coupon : Double.NaN;
		
		this.issued = instrument.issue_date;
		this.maturity = instrument.maturity_date;
		this.daycount = instrument.daycount;
		
		this.coupon_margin = instrument.margin;
		this.interest_pmt_frequency = instrument.reset_frequency;
		this.coupon_index = instrument.index;
	}
	
	/**
	 * Constructs a bond object from lookup on bond given its asset identifier, using the data providers' adapter.
	 * 
	 * @param dataProviders
	 * @param set
	 * @param set_id
	 * @throws ValidationException 
	 */
	public	Bond(BondDataProviders dataProviders, String set, AssetIdentifier set_id) throws ValidationException 
	{
		// Numeric fields the adapter does not populate keep the not-set sentinels.
		this();

		IBondAdapter m = dataProviders.getAdapter();
		
		m.populate(this, set, set_id);		
	}
	
	/**
	 * Adds an entry to sinking fund schedule.
	 * @param e Schedule entry to be added.
	 */
	public	void	addSinkingFundScheduleEntry( ScheduleEntry e )
	{
		if ( this.sinkingFundSchedule == null ) this.sinkingFundSchedule = new ArrayList<ScheduleEntry>();
		
		// Uses current_amt_outstanding at the time of the call, so set it before adding entries;
		// 5,000,000 against 50,000,000 gives 0.1. If it is still unset, the huge sentinel makes
		// this near 0; if it is zero, the result is infinite or NaN.
		e.relativeAmount = e.absoluteAmount / this.current_amt_outstanding;
		this.sinkingFundSchedule.add(e);
		// Re-sorted after every add. getNextCall returns the first qualifying entry in this order.
		Collections.sort( this.sinkingFundSchedule );
	}
	
	/**
	 * Adds an entry to the call schedule. Maintains call schedule in sorted order.
	 * @param e Schedule entry to be added.
	 */
	public	void	addCallScheduleEntry( ScheduleEntry e )
	{
		if ( this.callSchedule == null ) this.callSchedule = new ArrayList<ScheduleEntry>();
		
		e.relativeAmount = e.absoluteAmount / this.current_amt_outstanding;
		this.callSchedule.add(e);
		Collections.sort( this.callSchedule );
	}		

	/**
	 * Adds an entry to the put schedule.
	 * @param e Schedule entry to be added.
	 */
	public	void	addPutScheduleEntry( ScheduleEntry e )
	{
		if ( this.putSchedule == null ) this.putSchedule = new ArrayList<ScheduleEntry>();
		
		e.relativeAmount = e.absoluteAmount / this.current_amt_outstanding;
		this.putSchedule.add(e);
		Collections.sort( this.putSchedule );
	}	
	
	/**
	 * Calculates price for floating-rate bonds based on specified discount margin.
	 * 
	 * @param dm					Discount margin to be used in calculation
	 * @param forward_index			Term structure value for the forward index (e.g., 1Mo or 3Mo LIBOR depending on bond reference)
	 * @param settle_dt				Estimated settlement date for the transaction.
	 * @param	consider_put_call	Indicates whether the resulting price should be adjusted for any put/call prices that might apply.
	 * @return
	 * @throws ValidationException 
	 */
	public double calculatePriceFromDm(double dm, double forward_index, int settle_dt, boolean consider_put_call) throws ValidationException
	{
		if (this.coupon_type != CouponType.FLOATING) throw new ValidationException("Specified price/yield calculation applies only to floating-rate bonds");

		YieldCalculator calc = new YieldCalculator();
		
		calc.setPreviousCouponDate(this.rate_effective_dt);
		calc.setCouponDate(this.next_coupon_dt);		
		
		Model.intDateToCalendar(this.next_coupon_dt);
			
		// The spread is overwritten before the calculation, and stays overwritten if the
		// calculation throws.
		this.spread = dm;
		
		// The coupon is projected as forward index plus margin; the forward index alone is passed
		// as the discounting index. Rates are fractions and the face is 1; the price comes back per 100.
		YieldCalculator.YcCalcResult r = calc.calculatePriceFrnAct360(dm, this.coupon_current, forward_index + this.coupon_margin , forward_index		, this.interest_pmt_frequency, this.daycount, this.maturity, 1.0d, settle_dt);		
		this.price = r.price;
		return this.price;
	}
	
	/**
	 * Calculates price for fixed-rate bonds on the basis of the
	 * specified yield.
	 * 
	 * Includes sinking fund in calculation if applicable. If requested, caps the price at the price to the next call.
	 * 
	 * @param yield					BEY value to be used in calculation.
	 * @param settle_dt				Estimated settlement date for the transaction.
	 * @param	consider_put_call	Indicates whether the resulting price should be adjusted for any put/call prices that might apply.
	 * @return
	 * @throws ValidationException 
	 */
	public double calculatePriceFromYield(double yield, int settle_dt, boolean consider_put_call) throws ValidationException
	{
		if (this.coupon_type != CouponType.FIXED) throw new ValidationException("Specified price/yield calculation applies only to fixed-rate bonds");
		
		YieldCalculator calc = new YieldCalculator();
		
		// The bey is stored before pricing and is kept even if pricing throws.
		this.bey = yield;
		
		if (this.sinkingFundSchedule == null)
		{
			this.price = calc.calculatePrice(this.bey, this.coupon_fixed, this.interest_pmt_frequency, this.maturity, 100.0d, settle_dt);
		}
		else
		{
			this.price = calc.calculatePrice(this.sinkingFundSchedule, this.bey, this.coupon_fixed, this.interest_pmt_frequency, this.maturity, 100.0d, settle_dt);
		}

		// Keeps the lower of the maturity price and the price to the next call, redeemed at the
		// call price. The call leg ignores any sinking fund.
		if (consider_put_call && isCallable(settle_dt))
		{
			ScheduleEntry se = getNextCall(settle_dt);
			this.price = Math.min(this.price, calc.calculatePrice(this.bey, this.coupon_fixed, this.interest_pmt_frequency, se.date, se.price, settle_dt));
			
			//
			// TODO: implement put consideration, too
			//
		}			

		return this.price;
	}
	
	/**
	 * Calculates price for fixed-rate bonds on the basis of the
	 * specified yield spread relative to the specified basis BEY.
	 * 
	 * @param spread				Yield spread (typically in bps)
	 * @param basis_bey				Basis BEY to which spread / 100 is added
	 * @param settle_dt				Estimated settlement date for the transaction.
	 * @param	consider_put_call	Indicates whether the resulting price should be adjusted for any put/call prices that might apply.
	 * @return
	 * @throws ValidationException 
	 */
	public double calculatePriceFromSpread(double spread, double basis_bey, int settle_dt, boolean consider_put_call) throws ValidationException
	{
		this.bey_basis = basis_bey;
		this.spread = spread;
		// The spread is in basis points: a basis of 4.50 plus a spread of 25 gives a bey of 4.75.
		this.bey = bey_basis + spread / 100.0d;
		
		// Throws for non-fixed bonds, but only after bey_basis, spread and bey have already been
		// overwritten.
		return calculatePriceFromYield(this.bey, settle_dt, consider_put_call);
	}
	
	/**
	 * Calculates BEY given price.
	 * 
	 * @param price				Price for which we want to synthesize a BEY.
	 * @param settle_dt			Estimated settlement for the trade.
	 * @return
	 */
	public double calculateBEY(double price , int settle_dt)
	{
		YieldCalculator calc = new YieldCalculator();		

		
		// Uses coupon_current rather than coupon_fixed, ignores all schedules, and does not store
		// the result in bey.
		return calc.calculateBEY(price, this.coupon_current , this.interest_pmt_frequency, this.maturity, 100.0d, settle_dt);
	}
	
	/**
	 * Calculates time to maturity (days/360) for the specified settlement date.
	 * @param settle_dt
	 * @return
	 */
	public	double	calculateYearsToMaturity( int settle_dt )
	{
		return Model.days360(settle_dt, this.maturity) / 360.0d;
	}
	
	/**
	 * Enables sorting based on id.
	 * @param other
	 * @return
	 */
	@Override
	public int compareTo(Bond other)
	{
		// A null id sorts before any non-null id.
		if (this.id == null) return (other.id == null) ? 0 : -1;
		if (other.id == null) return 1;
		
		return this.id.compareTo(other.id);
	}
	
	/**
	 * Indicates whether instrument is callable on or after the 
	 * specified settlement date.
	 * @param settle_dt
	 * @return
	 */
	public boolean isCallable(int settle_dt)
	{
		// A NullPointerException means no call entry was ever added; a ValidationException means
		// every call date precedes settle_dt.
		try
		{
			getNextCall(settle_dt);
			return true;
		}
		catch (NullPointerException e)
		{
			return false;
		}
		catch (ValidationException e)
		{
			return false;
		}
	}
	
	/**
	 * Indicates whether instrument has an active sinking fund schedule.
	 * @return
	 */
	public boolean hasSinkingFundSchedule()
	{
		if (this.sinkingFundSchedule != null && this.sinkingFundSchedule.size() > 0) return true;
		else return false;
	}

	/**
	 * Returns next call on or after settle_dt.
	 * 
	 * @param settle_dt
	 * @return
	 * @throws ValidationException 
	 */
	public ScheduleEntry getNextCall(int settle_dt) throws ValidationException
	{
		// Throws NullPointerException when no call schedule exists. An entry dated exactly on
		// settle_dt qualifies.
		Iterator<ScheduleEntry> it = this.callSchedule.iterator();
		
		while (it.hasNext())
		{
			ScheduleEntry e = it.next();
			if (e.date >= settle_dt) return e;
		}
		
		throw new ValidationException("No call entries remain on or following settlement date.");		
	}

	@Override
	public String getId() 
	{
		return this.id;
	}
	
	@Override
	public AssetIdentifier getIdType()
	{
		return this.idtype;
	}

	@Override
	int getMaturity() 
	{
		return this.maturity;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// The lists are copied so that adding entries to the clone leaves the original unchanged.
		// The ScheduleEntry objects themselves are still shared.
		Bond clone = (Bond) super.clone();
		clone.callSchedule = ( this.callSchedule == null ) ? null : (ArrayList<ScheduleEntry>) this.callSchedule.clone();
		clone.putSchedule = ( this.putSchedule == null ) ? null : (ArrayList<ScheduleEntry>) this.putSchedule.clone();
		clone.sinkingFundSchedule = ( this.sinkingFundSchedule == null ) ? null : (ArrayList<ScheduleEntry>) this.sinkingFundSchedule.clone();
		
		return clone;
	}

	/**
	 * Updates price fields in data using information in bond market event.
	 * 
	 * @param bs
	 * @throws ValidationException 
	 */
	public void updateFrom(BondMarketEvent bs) throws ValidationException
	{
		// A null instrument_id in the event throws NullPointerException rather than
		// ValidationException.
		if (!bs.instrument_id.equals(this.id)) throw new ValidationException("Cannot update bond; market event id does not match:" + this.id + "/" + bs.instrument_id);
		
		this.eventtime = bs.eventtime;
		this.eventSource = bs.source;
		
		//
		// keep any previous value if update contains data not set, and simply replace if it is set
		//
		if (bs.isSet(bs.price)) this.price = bs.price;
		if (bs.isSet(bs.yield)) this.bey = bs.yield;
		if (bs.isSet(bs.spread)) this.spread = bs.spread;
		if (bs.isSet(bs.sector)) this.sector = bs.sector;
		if (bs.isSet(bs.subsector)) this.subsector = bs.subsector; 
	}
	
	public void inferDates(int settle_dt)
	{
		// Needs a set maturity, a positive frequency, and settle_dt before maturity; otherwise
		// nothing is inferred.
		if (!isSet(this.maturity) || !isSet(this.interest_pmt_frequency)) return;
		if (this.interest_pmt_frequency <= 0) return; 
		if (settle_dt >= this.maturity) return;
		
		Calendar c_settle_dt = Model.intDateToCalendar(settle_dt);
		Calendar c_maturity = Model.intDateToCalendar(this.maturity);
		
		// The frequency is used as months per period. Stepping back ends on the latest schedule
		// date on or before settle_dt.
		while(c_maturity.after(c_settle_dt))
		{
			// Each step starts from the previous result, so a day clamped at a short month end
			// stays clamped for every later step.
			c_maturity.add(Calendar.MONTH, -1 * this.interest_pmt_frequency);
		}
		
		// Cloned before rolling, so the next step starts from the unrolled schedule date.
		Calendar c_next_coupon = (Calendar) c_maturity.clone();
		UsBondMarketCalendar.rollToTradingDay(c_next_coupon);
		
		// Only unset fields are filled, so values already supplied are kept.
		if (!isSet(this.rate_effective_dt)) this.rate_effective_dt = Model.calendarToIntDate(c_next_coupon);
		
		// Moves one period forward from the unrolled date, then rolls to a trading day.
		c_maturity.add(Calendar.MONTH, this.interest_pmt_frequency);
		UsBondMarketCalendar.rollToTradingDay(c_maturity);
		if (!isSet(this.next_coupon_dt)) this.next_coupon_dt = Model.calendarToIntDate(c_maturity);
		if (!isSet(this.next_pay_dt)) this.next_pay_dt = Model.calendarToIntDate(c_maturity);
		if (!isSet(this.next_reset_dt)) this.next_reset_dt = Model.calendarToIntDate(c_maturity);
	}
}
