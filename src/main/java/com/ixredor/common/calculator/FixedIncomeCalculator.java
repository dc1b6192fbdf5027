package com.ixredor.common.calculator;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.marketdata.ReferenceCurveSnapshot;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedIncomeCalculator {

    private static Logger logger;

    static {
        LoggerFactory.getLogger(Model.class);
    }

    public final static int MAXIMUM_TIME_HORIZON_YEARS = 50;

    // verbose output flag
    private boolean verbose;

    /**
     * One instance holds one projection at a time. The project methods write cashflows and
     * periodDays from index 0, and the discount methods read the first numberOfPayments entries.
     * Except in the CPR projection, entries past the returned count keep values from earlier calls
     * and must not be read.
     */
    protected Calendar settlementDate;

    protected Calendar couponDate;
    protected Calendar previousCouponDate;

    protected double[] cashflows;
    protected int[] periodDays;
    protected double[] discountRates;

    private Calendar maturityDate;
    private Calendar issueDate;

    public FixedIncomeCalculator() {
        verbose = false;
        // capacity of the cash flow and day count arrays
        cashflows = new double[600];
        // All three arrays hold 600 entries, e.g. 50 years of monthly periods.
        // projectFutureCashflows returns 0, and the walks in projectFutureCashFlowsAndDayCounts
        // and the CPR projection stop, when more entries would be needed.
        periodDays = new int[600];
        discountRates = new double[600];
    }

    public FixedIncomeCalculator(boolean verboseFlag) {
        this();
        verbose = verboseFlag;
    }

    public boolean isVerbose() {
        return verbose;
    }

    protected final void setSettlementDate(final int date) {
        settlementDate = Model.intDateToCalendar(date);
    }

    protected final void setMaturityDate(final int date) {
        maturityDate = Model.intDateToCalendar(date);
    }

    protected final void setCouponDate(final int date) {
        couponDate = Model.intDateToCalendar(date);
    }

    protected final void checkDate(final int date) {
        @SuppressWarnings("unused")
        Calendar calendar = Model.intDateToCalendar(date);
    }

    protected final void setPreviousCouponDate(final int date) {
        previousCouponDate = Model.intDateToCalendar(date);
    }

    /**
     * Discounts the internally stored cashflows
     * @return the sum of all present values.
     */
    protected final double discountCashflows(final double rate, final int numberOfPayments, double numberOfPeriods) {
        // A non-positive count gives NaN rather than 0, so an empty projection cannot pass for a
        // zero price.
        if (numberOfPayments <= 0) {
            return Double.NaN;
        }

        double sumOfAllPayments = 0.0;
        // Backward Horner sum. After the loop the total is cashflows[0] + cashflows[1]/(1+rate) +
        // ..., one period apart, and the final division moves it back numberOfPeriods periods,
        // which may be fractional. Example: flows 5 and 105 at 0.05 with 0.5 periods: the loop
        // gives 105/1.05 + 5 = 105, and the result is 105/1.05^0.5, about 102.47. Every
        // discountRates entry gets the same flat rate.
        for (int i = numberOfPayments - 1; i >= 0; --i) {
            sumOfAllPayments /= (1.0 + rate);
            sumOfAllPayments += cashflows[i];
            discountRates[i] = rate;
        }

        return sumOfAllPayments / Math.pow(1.0 + rate, numberOfPeriods);
    }

    /**
     * Discounts the future cashflows using day counts, recording interest rates.
     * 
     * @param rate
     *            the rate to use
     * @param numberOfPayments
     *            the number of payments to discount
     * @param dayCount
     *            the number of total day counts of the last period
     * @return the sum of present values discounted to native instrument end
     *         interest rates are annualized by dividing the respective day
     *         count of the period by 360
     */
    protected final double discountByDayCounts(final double rate, final int numberOfPayments, int dayCount) {
        if (numberOfPayments <= 0) {
            return Double.NaN;
        }

        // Works backward from the last flow with simple interest per period: flow i is moved to
        // flow i-1 at rate * periodDays[i] / 360. So periodDays[0] is never read here and
        // discountRates[0] is never written. The last step discounts to the valuation date over
        // dayCount days. Example: 0.06 over 180 days divides by 1.03.
        double f = cashflows[numberOfPayments - 1];
        for (int i = numberOfPayments - 1; i > 0; --i) {
            double iRate = rate * periodDays[i] / 360.0;
            double pv = f / (1.0 + iRate);
            f = pv + cashflows[i - 1];
            discountRates[i] = iRate;
        }
        return f / (1.0 + rate * dayCount / 360.0);
    }

    /**
     * Assuming that spot yields are at the reference curve point close to the
     * cash flow time, this method discounts the future cash flows by adding the
     * constant margin specified to the appropriate curve point. Yields are used
     * in place of Forward Rates.
     * 
     * @param ns
     *            the reference curve
     * @param numberOfPayments
     *            is the number of payments still owed the security
     * @param margin
     *            is the value to be added to the cash flow appropriate rate.
     * @param dayCount
     *            is the number of days to the first coupon payment.
     * @return the sum of present values of future cash flows.
     */
    protected final double discountOnCurve(final ReferenceCurveSnapshot ns, final int numberOfPayments,
            final double margin, final int dayCount) {
        if (numberOfPayments <= 0) {
            return Double.NaN;
        }

        double sumOfAllPayments = 0.0;
        int d = dayCount;
        // d is the day offset of cash flow i from the valuation date, starting at dayCount. Time
        // is d / 360 years, and the curve yield plus margin is compounded annually over it.
        // Example: a dayCount of 90 reads the curve at 0.25 years.
        for (int i = 0; i < numberOfPayments; ++i) {
            double rate = ns.getInterpolatedYield(d / 360.) + margin;
            sumOfAllPayments += cashflows[i] / Math.pow(1.0 + rate, d / 360.);
            d += periodDays[i];
            discountRates[i] = rate;
        }
        return sumOfAllPayments;
    }

    /**
     * Computes the first quasi coupon date from the maturity date and the
     * number of remaining cash flows.
     * 
     * @param n
     *            is the number of cash flows remaining.
     * @param k
     *            is the number of months per period
     */
    protected final void computeFirstCouponDate(final int n, final int k) {
        // The number of months between the first quasi and final periods is
        // always k * (n - 1)
        couponDate = (Calendar) maturityDate.clone();
        // When k is not set, the coupon date stays at maturity. Calendar month arithmetic clamps
        // the day of month, so landing in a shorter month gives its last day. Example: n = 4 and k
        // = 6 give a date 18 months before maturity.
        if (Item.isSet(k)) {
            couponDate.add(Calendar.MONTH, -1 * (n - 1) * k);
        }
    }

    /**
     * Computes the previous coupon date that occurs on or before the settlement
     * date.
     * 
     * @param d
     *            is the settlement date in int date format
     * @param k
     *            is the number of months per period
     * @throws ValidationException
     *             if the payment frequency is not positive
     */
    protected final void computePreviousCouponDate(final int d, final int k) throws com.ixredor.common.sets.ValidationException {

        // Guards the loop below, which would never end with k of zero or less.
        if (k <= 0) {
            throw new com.ixredor.common.sets.ValidationException("Invalid payment frequency: " + k);
        }

        // Steps back from maturity in whole k-month periods until the date is on or before
        // settlement; if maturity is already on or before settlement, it is kept. The local
        // settlementDate hides the field, which is left unchanged.
        previousCouponDate = (Calendar) maturityDate.clone();
        Calendar settlementDate = Model.intDateToCalendar(d);
        while (previousCouponDate.after(settlementDate)) {
            previousCouponDate.add(Calendar.MONTH, -1 * k);
        }
    }

    /**
     * Project the future cash flows for fixed rate securities but removes the
     * number of coupons paid in advance, i.e., that occur on or before the
     * settlement date.
     * 
     * @param coupon
     *            is the rate
     * @param periodsPerYear
     *            is the number of months per period
     * @param face
     *            is the principal amount
     * @return the number of future coupons. Zero if an error occurred.
     */
    public int projectFutureCashflows(final double coupon, final int periodsPerYear, final double face) {
        // periodsPerYear is used as months per period, and zero throws ArithmeticException. The
        // count uses 30/360 days with integer division, plus one for the flow at maturity.
        // Example: 700 days with 6-month periods gives 700 / 180 + 1 = 4 flows.
        int n = Model.days360(settlementDate, maturityDate) / (periodsPerYear * 30) + 1;

        // Returns 0 when settlement is at least one whole period past maturity, or when n exceeds
        // the array capacity.
        if (n <= 0 || n > cashflows.length) {
            return 0;
        }

        for (int i = 0; i < n; ++i) {
            // The coupon per period is the annual rate times months / 12; e.g. 0.05 with 6-month
            // periods gives 0.025.
            cashflows[i] = coupon * periodsPerYear / 12.;
        }
        cashflows[n - 1] += face; // the last cash flow includes the face.
        return n;
    }

    /**
     * Project the future cash flows for fixed rate securities but removes the
     * number of coupons paid in advance, i.e., that occur on or before the
     * settlement date.
     * 
     * @param coupon
     *            is the rate
     * @param periodsPerYear
     *            is the number of months per period
     * @param scheduled
     *            is the List of principal payments
     * @return the number of future coupons. Zero if an error occurred.
     */
    public int projectFutureCashflows(final double coupon, final int periodsPerYear,
            final ArrayList<ScheduleEntry> scheduled) {

        // Same count as the bullet projection, but principal here is a unit 1.0, not a face
        // amount.
        int n = Model.days360(settlementDate, maturityDate) / (periodsPerYear * 30) + 1;

        if (n <= 0 || n > cashflows.length) {
            return 0;
        }

        // Create a copy of the day, month, and year of the last coupon payment
        // to be used for incrementing the scheduled date.
        Calendar dateIndex = (Calendar) maturityDate.clone();
        // dateIndex starts at the first quasi coupon date, (n - 1) periods before maturity, the
        // same date computeFirstCouponDate gives.
        dateIndex.add(Calendar.MONTH, -1 * (n - 1) * periodsPerYear);

        double remainingPrincipal = 1.0;
        int scheduledIndex = 0;
        // The schedule must be sorted by date. At most one entry is taken per period, so each
        // entry is used once, and two entries due in the same period are applied in consecutive
        // periods.
        ScheduleEntry scheduledDate = null;

        // Create future cash flows and subtract principals off the future
        // payments.
        for (int i = 0; i < n; ++i) {
            // Check new coupon date
            if (scheduledIndex < scheduled.size()
                    && scheduled.get(scheduledIndex).date <= Model.calendarToIntDate(dateIndex)) {
                scheduledDate = scheduled.get(scheduledIndex++);
            }

            // get relative amount to amortize [0,1]
            double amortizationAmount = ((scheduledDate == null) ? 0. : scheduledDate.relativeAmount);

            // if we have more amort than remaining principal, take min
            amortizationAmount = Math.min(amortizationAmount, remainingPrincipal);

            // reset so next use is start-over unless
            // next date loop changes this to the next obj if available.
            scheduledDate = null;

            // compute current cash flow
            cashflows[i] = remainingPrincipal * coupon * periodsPerYear / 12.;
            // relativeAmount is a fraction of the original unit principal, capped at what remains.
            // The coupon is paid on the balance before this period's amortization. Example: 0.05
            // coupon, 6-month periods, 0.5 due at the second date gives flows 0.025, 0.525, then
            // 0.0125 on the half left.
            cashflows[i] += amortizationAmount;

            // update remaining principal
            remainingPrincipal -= amortizationAmount;

            // increment the date trace
            dateIndex.add(Calendar.MONTH, periodsPerYear);
        }
        // Whatever the schedule leaves outstanding is repaid with the last flow, so the principal
        // parts always sum to 1.0.
        cashflows[n - 1] += remainingPrincipal;
        return n;
    }

    /**
     * Generate all cash flows between the effective coupon date and maturity
     * date, based on specified periodic interest rates and day count. This
     * function does not discount the cash flows to a present value. That is
     * performed in other functions.
     * 
     * @param y
     *            Periodic interest rate of the first period
     * @param y1
     *            Periodic interest rate of the periods after the first
     * @param k
     *            is the number of months per period
     * @param dayCount
     *            is the day count type to use when computing accrued interest
     * @param face
     *            is added to the final cash flow
     * @return the number of cash flows generated
     */
    public int projectFutureCashFlowsAndDayCounts(final double y, final double y1, final int k,
            final DayCountConvention dayCount, final double face) throws ValidationException {

        // Assume the next coupon reset date/last coupon date is stored
        Calendar startDate = (Calendar) previousCouponDate.clone();

        // First compute the length of the first period based on the given inputs
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.MONTH, k);

        // Validate input data
        if (maturityDate.before(startDate)) {
            throw new ValidationException("Instrument matures prior to projected accrual start date.");
        }

        // Now walk forward and set the cash flows and day counts until maturity
        int i = 0;
        // Only periods ending on or before maturity are generated; a stub after the last k-month
        // date is not. The loop also stops at the array capacity. Flows are on a unit notional,
        // with y for the first period and y1 after.
        while ((endDate.before(maturityDate) || endDate.equals(maturityDate)) && i < cashflows.length) {
            // Determine day count
            periodDays[i] = (dayCount == DayCountConvention.THIRTY_360) ? 30 * k : Model.days(startDate, endDate);

            double rate = (i == 0) ? y : y1;
            cashflows[i] = rate * periodDays[i] / 360.0;

            // increment to the next accrual period
            startDate.setTime(endDate.getTime());
            endDate.add(Calendar.MONTH, k);
            i++;
        }
        cashflows[i - 1] += face;
        return i;
    }

    /**
     * Generate all cash flows between the effective first coupon date and
     * maturity date, based on specified periodic interest rates and day count
     * convention. This function does not discount the cash flows to a present
     * value. That is performed in other functions.
     * 
     * @param y
     *            the rate of the first period, also used for later periods
     *            when y1 is NaN
     * @param y1
     *            the rate of the periods after the first
     * @param k
     *            the number of months between accruals
     * @param dayCount
     *            the day count convention to use in accrued interest
     * @param face
     *            the price to determine the final cash flow
     */
    public int projectFutureCashFlowsMmkt(final double y, final double y1, final int k, final int secondToLastDate,
            final double face, final DayCountConvention dayCount) throws ValidationException {

        // Roll the settlement date to a trading day.
        UsBondMarketCalendar.rollToTradingDay(settlementDate);

        // use the first rate when no later rate is given
        final double rateToUse = Double.isNaN(y1) ? y : y1;

        // Assume the next coupon reset date/last coupon date is stored
        Calendar startDate = (Calendar) previousCouponDate.clone();
        // startDate is cloned before previousCouponDate goes through rollToTradingDay. So
        // startDate and endDate walk the unadjusted schedule, while startDateFut and endDateFut
        // walk the trading-day version.
        Calendar endDate = (Calendar) startDate.clone();
        // When k is not set there is one period straight to maturity: endDate is never advanced,
        // so the second pass starts at maturity and the loop ends.
        if (Item.isSet(k)) {
            endDate.add(Calendar.MONTH, k);
        } else {
            endDate.setTime(maturityDate.getTime());
        }
        UsBondMarketCalendar.rollToTradingDay(previousCouponDate);

        Calendar startDateFut = (Calendar) previousCouponDate.clone();
        Calendar endDateFut = (Calendar) startDateFut.clone();
        if (Item.isSet(k)) {
            endDateFut.add(Calendar.MONTH, k);
        } else {
            endDateFut.setTime(maturityDate.getTime());
        }
        UsBondMarketCalendar.rollToTradingDay(endDateFut);

        // Now walk forward and set the cash flows and day counts until
        // maturity.
        int i = 0;
        while (startDate.before(maturityDate)) {
            // periodDays always comes from the trading-day dates; only the accrued days depend on
            // accruesFromScheduledDate.
            periodDays[i] = Model.days(startDateFut, endDateFut);
            double rate = (i == 0) ? y : rateToUse;
            int actualDays = dayCount.accruesFromScheduledDate() ? Model.daysAccrued(startDate, endDate, dayCount)
                    : Model.daysAccrued(startDateFut, endDateFut, dayCount);

            double denom = 365.;
            // Unlisted conventions fall to ACTUAL_365. ACTUAL_ACTUAL uses 366 for the whole period
            // when the adjusted start falls in a leap year.
            switch (dayCount) {
                default:
                case ACTUAL_365:
                    denom = 365.;
                    break;
                case THIRTY_360:
                case ACTUAL_360:
                    denom = 360.;
                    break;
                case ACTUAL_ACTUAL:
                    denom = UsBondMarketCalendar.isLeapYear(startDateFut) ? 366. : 365.;
                    break;
            }
            cashflows[i] = rate * actualDays / denom;
            // increment to the next accrual period
            i++;
            startDate.setTime(endDate.getTime());
            if (Item.isSet(k)) {
                endDate.add(Calendar.MONTH, k);
            }

            startDateFut.setTime(endDateFut.getTime());
            // Each adjusted end is derived from the unadjusted endDate, so rolls to trading days
            // do not accumulate from period to period.
            endDateFut.setTime(endDate.getTime());
            UsBondMarketCalendar.rollToTradingDay(endDateFut);
        }
        cashflows[i - 1] += face;
        return i;
    }

    /**
     * Generate monthly cash flows for CPR. This function does not discount the
     * cash flows to a present value. That is performed in other functions.
     * 
     * @param couponRate
     *            is the note rate
     * @param servicingRate
     *            is the servicing fee spread included in the pass through
     *            coupon rate
     * @param term
     *            is the term of the loan in months
     * @param maxPeriods
     *            is the maximum number of periods used for the payment
     * @param smm
     *            is the conditional prepayment rate
     * @return the number of future coupons. Zero if an error occurred.
     */
    public int projectFutureCashflowsCpr(final double couponRate, final double servicingRate, final int term,
            final int maxPeriods, final double smm) throws ValidationException {

        // smm is passed through cprToSmm below, so it is read as an annual rate in [0, 1].
        if (smm > 1. || smm < 0.) {
            throw new ValidationException("CPR rate must be between 0.0 and 1.0 inclusive (example: 30% = 0.30).");
        }

        if (couponRate > 1. || couponRate < 0.) {
            throw new ValidationException(
                    "Coupon rate must greater than zero and in decimal form (example: 5% = 0.05).");
        }

        if (servicingRate > 1. || servicingRate < 0.) {
            throw new ValidationException(
                    "Coupon rate must greater than zero and in decimal form (example: 5% = 0.05).");
        }

        // first clear the array for safety on subsequent calls
        Arrays.fill(cashflows, 0.0);

        // limit max # periods to what is computed
        final int startPeriod = Math.min(term, maxPeriods);

        // Works on a unit principal; pmt is the level monthly payment over the shorter of term and
        // maxPeriods.
        double p = 1.;
        double pmt = getAmortizingLoanPayment(couponRate, startPeriod);
        double smmFactor = cprToSmm(smm);
        double survivalProb = 1.;
        double interestFactor = couponRate / 12.;
        double servicingFactor = servicingRate / 12.;
        int k = 0;
        while (p > 0. && k < cashflows.length) {
            double int_due = p * interestFactor;
            double servicing = p * servicingFactor;
            // The scheduled payment shrinks with survivalProb as prepayments reduce the pool. It
            // is capped at balance plus interest so the final period pays off exactly; amort is
            // the principal part only.
            double amort = Math.min(p + int_due, pmt * survivalProb) - int_due;

            double principal = p - amort;
            double prepay = principal * smmFactor;
            p = principal - prepay;

            // add a tolerance
            if (p < 1E-12) {
                p = 0.;
            }

            survivalProb *= (1. - smmFactor);
            cashflows[k++] = servicing + amort + prepay;
        }
        return k;
    }

    /**
     * Converts a Conditional Prepayment Rate (CPR) to a Single Monthly
     * Mortality rate.
     * 
     * SMM = 1 - (1 - CPR)^(1/12)
     * 
     * @param cpr
     *            is the Conditional Prepayment Rate
     * @return the Single Monthly Mortality rate
     */
    public double cprToSmm(final double cpr) {
        // Example: 0.06 gives 1 - 0.94^(1/12), about 0.005143; 0 gives 0 and 1 gives 1.
        return 1 - Math.pow((1 - cpr), 1 / 12.);
    }

    /**
     * Computes the amortizing loan payment per period for a principal of 1
     * given the interest rate and number of periods.
     * 
     * @param rate
     *            is the nominal annual interest rate
     * @param nper
     *            is the number of periods
     * @return the amortizing loan payment per period
     */
    public double getAmortizingLoanPayment(final double rate, final int nper) {
        // Monthly level payment for a unit principal: i + i / ((1+i)^n - 1), which equals i / (1 -
        // (1+i)^-n). Example: 0.12 over 12 months gives i = 0.01 and a payment of about 0.08885. A
        // zero rate makes 0 / 0 and gives NaN.
        final double interestFactor = rate / 12.;
        final double residual = interestFactor / (Math.pow(1. + interestFactor, nper) - 1.);
        return interestFactor + residual;
    }

    /**
     * Returns the scheduled principal for the mortgaged-backed security based
     * on a specified rate, term, and elapsed number of periods. The rate and
     * term are used to develop the payment factor.
     * 
     * @param rate
     *            is the interest rate
     * @param term
     *            is the term in number of periods (monthly)
     * @param nper
     *            is the number of periods left to amortize the loan
     * @return the scheduled principal
     */
    public double getScheduledPrincipal(final double rate, final int term, final int nper) {
        double pmt = getAmortizingLoanPayment(rate, term);
        // term - nper turns the remaining periods into the elapsed period number.
        return getScheduledPrincipal(pmt, rate, term, term - nper);
    }

    /**
     * Returns the scheduled principal for the mortgaged-backed security based
     * on a specified payment, rate, term, and elapsed number of periods.
     * 
     * @param pmt
     *            is the payment amount
     * @param rate
     *            is the interest rate
     * @param term
     *            is the term in number of periods (monthly)
     * @param period
     *            is the period number
     * @return the scheduled principal
     */
    public double getScheduledPrincipal(final double pmt, final double rate, final int term, final int period) {
        // Principal repaid in a period is the drop in balance across it; period 1 compares the
        // starting balance with the balance after one payment.
        return getForwardLoanBalance(pmt, rate, term, period - 1) - getForwardLoanBalance(pmt, rate, term, period);
    }

    /**
     * Compute the loan balance at the end of period n.
     * 
     * @param pmt
     *            to use
     * @param rate
     *            The mortgage rate.
     * @param term
     *            is the number of periods of the loan
     * @param nper
     *            is the number of periods the loan has been outstanding
     * @return the forward amortized loan balance
     */
    public double getForwardLoanBalance(final double pmt, final double rate, final int term, final int nper) {
        final double interestFactor = rate / 12.;
        // The balance is the present value of the term - nper payments still due. Past the term it
        // is 0, and it is capped at 1 because principal is a unit amount. Example: nper 0 with the
        // payment from getAmortizingLoanPayment gives about 1.
        final double factor = pmt * ((1 - Math.pow(1 + interestFactor, -1 * Math.max(term - nper, 0))) / interestFactor);
        return factor > 1. ? 1. : factor;
    }

    /**
     * Computes the modified duration of a security from the 5 factors as well
     * as the settlement method used.
     * 
     * @param yield
     *            is the basis yield for the calculation
     * @param closePrice
     *            is the price for the calculation
     * @param couponRate
     *            is the annual coupon rate (3.15, etc)
     * @param couponPaymentFrequency
     *            is the number of months per coupon period
     * @param maturityDate
     *            date of security, OR LATER DATE
     * @param redemptionAmt
     *            redemption value
     * @param settlementDate
     *            settlement date
     * @param settlement
     *            Settlement convention.
     */
    public double calculateModifiedDuration(final double yield, final double closePrice, final double couponRate,
            final int couponPaymentFrequency, final int maturityDate, final double redemptionAmt,
            final int settlementDate, final YieldCalculator.SettlementConvention settlement) {
        // Settlement is moved by the convention's daysUntilSettlement on the market calendar
        // before the plain overload runs.
        int adjustedSettlementDate = UsBondMarketCalendar.getGoodSettlementDate(settlementDate,
                settlement.daysUntilSettlement);
        return calculateModifiedDuration(yield, closePrice, couponRate, couponPaymentFrequency, maturityDate,
                redemptionAmt, adjustedSettlementDate);
    }

    /**
     * Calculates the modified duration of a security from the 5 factors but
     * does not apply a settlement date.
     * 
     * @param yield
     *            is the basis yield for the calculation
     * @param closePrice
     *            is the price for the calculation
     * @param couponRate
     *            is the annual coupon rate (3.15, etc)
     * @param couponPaymentFrequency
     *            is the number of months per coupon period
     * @param maturityDate
     *            date of security, OR LATER DATE
     * @param redemptionAmt
     *            redemption value
     * @param settlementDate
     *            settlement date
     */
    public double calculateModifiedDuration(final double yield, final double closePrice, final double couponRate,
            final int couponPaymentFrequency, final int maturityDate, final double redemptionAmt,
            final int settlementDate) {
        final double macaulayDuration = calculateMacaulayDuration(yield, closePrice, couponRate,
                couponPaymentFrequency, maturityDate, redemptionAmt, settlementDate);
        // 12 / couponPaymentFrequency is periods per year, so 6-month coupons divide by 1 + yield
        // / 2.
        return macaulayDuration / (1 + yield / (12. / couponPaymentFrequency));
    }

    /**
     * Computes the Macaulay duration of a security from the 5 factors and a settlement date.
     * 
     * @param yield
     *            is the basis yield for the calculation
     * @param closePrice
     *            is the price for the calculation
     * @param couponRate_pct
     *            is the annual coupon rate percent (3.15, etc)
     * @param couponPaymentFrequency
     *            is the number of months per coupon period
     * @param maturityDate
     *            date of security, OR LATER DATE
     * @param redemptionAmt_pct
     *            redemption value percent
     * @param settlementDate
     *            settlement date
     * @param settlement
     *            settlement convention to use
     */
    public double calculateMacaulayDuration(final double yield, final double closePrice, final double couponRate_pct,
            final int couponPaymentFrequency, final int maturityDate, final double redemptionAmt_pct,
            final int settlementDate, final YieldCalculator.SettlementConvention settlement) {
        int adjustedSettlementDate = UsBondMarketCalendar.getGoodSettlementDate(settlementDate,
                settlement.daysUntilSettlement);
        return calculateMacaulayDuration(yield, closePrice, couponRate_pct, couponPaymentFrequency, maturityDate,
                redemptionAmt_pct, adjustedSettlementDate);
    }

    /**
     * Computes the Macaulay duration of a security from the 5 factors but
     * without applying a settlement convention.
     * 
     * @param yield
     *            is the basis yield for the calculation
     * @param closePrice
     *            is the price for the calculation
     * @param couponRate_pct
     *            is the annual coupon rate percent
     * @param couponPaymentFrequency
     *            is the number of months per coupon period
     * @param maturityDate
     *            date of security, OR LATER DATE
     * @param redemptionAmt_pct
     *            redemption value percent
     * @param settlementDate
     *            settlement date
     */
    public double calculateMacaulayDuration(final double yield, final double closePrice, final double couponRate_pct,
            final int couponPaymentFrequency, final int maturityDate, final double redemptionAmt_pct,
            final int settlementDate) {

        // Coupon and redemption come in percent, e.g. 3.15 becomes 0.0315; yield is used as a
        // decimal.
        final double couponRate = couponRate_pct / 100.;
        final double redemptionAmt = redemptionAmt_pct / 100.;

        // Set the dates
        setSettlementDate(settlementDate);
        // These calls overwrite the instance dates and cash flows, so any earlier projection held
        // by this calculator is lost.
        setMaturityDate(maturityDate);

        final int n = projectFutureCashflows(couponRate, couponPaymentFrequency, redemptionAmt);
        // No flows, e.g. when matured or beyond capacity, gives NaN.
        if (n == 0) {
            return Double.NaN;
        }

        // Needs n from the projection, so it must follow it.
        computeFirstCouponDate(n, couponPaymentFrequency);

        // f is the the fraction of an interest period between the valuation date and the first coupon date
        double f = (double) Model.days360(this.settlementDate, couponDate) / (double) (couponPaymentFrequency * 30);

        // convert the semi-annual yield to the rate of one coupon period
        double rate = Math.pow(1 + yield / 2., couponPaymentFrequency / 6.) - 1;

        // Example: yield 0.06 with 3-month coupons gives 1.03^0.5 - 1, about 0.014889 per period;
        // with 6-month coupons it is exactly 0.03.
        double pv = discountCashflows(rate, n, f);

        double dv = 0.;
        // Each term is divided by pv, so dv ends as a present-value-weighted period count.
        for (int i = 0; i < n; ++i) {
            dv += (i + f) * cashflows[i] / Math.pow(1 + rate, i + f) / pv;
        }

        // Converts periods to years; 6-month periods multiply by 0.5.
        dv *= couponPaymentFrequency / 12.;
        return dv;
    }

}
