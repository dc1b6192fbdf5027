package com.ixredor.common.calculator;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.mapping.GSE;
import com.ixredor.common.marketdata.ReferenceCurveSnapshot;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.ValidationException;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * Offers functionality to price and compute yields.
 * 
 * 
 */
public class YieldCalculator extends FixedIncomeCalculator {

    /**
     * Starting per-period yield of the solver: 1%.
     */
    public static final double BASE_INTERVAL = .01; // Initial guess for the
                                                    // yield solving algs.
    public static final double MAXIMUM_ERROR = .0000000001; // 1e-10
    /**
     * Compared against an int counter, so it stays exact only as a whole number within int range.
     */
    public static final double MAXIMUM_ATTEMPTS = 100000.0;

    /**
     * 
     * Contains all the output of a calculation of a security's price and yield.
     * 
     */
    public class YcCalcResult {

        /**
         * NaN and Integer.MAX_VALUE mark fields not computed. Error paths return results with
         * these defaults.
         */
        public double price = Double.NaN;
        public double yield = Double.NaN;
        public int statedMaturity = Integer.MAX_VALUE;
        public int effectiveMaturity = Integer.MAX_VALUE;
        public int tradeDate = Integer.MAX_VALUE;
        public int settlementDate = Integer.MAX_VALUE;
        public int currentAccrualStartDate = Integer.MAX_VALUE;
        public int daysUntilNextPay = Integer.MAX_VALUE;
        public boolean callIndicator = false;
        public double pv = Double.NaN; // present (dirty) price
        public int daysAccrued = Integer.MAX_VALUE;
        public double accruedInterest = Double.NaN;
        public double tenor = Double.NaN;

        public double[] cashflows;
        public int[] daycounts;
        public double[] discountRates;

        /**
         * Set only on failure, in which case the numeric fields keep their defaults.
         */
        public String exception;
        private YieldCalculator owner;

    }

    /**
     * 
     * Conventions for settlement date vs. trade date.
     * 
     */
    public static enum SettlementConvention {
        T_PLUS_0(0),
        T_PLUS_1(1),
        T_PLUS_2(2),
        T_PLUS_3(3),
        /**
         * UNKNOWN carries Integer.MAX_VALUE, the same value used as the unset marker in
         * YcCalcResult.
         */
        UNKNOWN(Integer.MAX_VALUE);

        public int daysUntilSettlement;

        SettlementConvention(int daysUntilSettlement) {
            this.daysUntilSettlement = daysUntilSettlement;
        }
    }

    public YieldCalculator() {
    }

    public YieldCalculator(boolean ifVerbose) {
        super(ifVerbose);
    }

    /**
     * 
     * Calculates the bond equivalent yield at the provided CPR.
     * 
     * @param gse
     *            GSE
     * @param price
     *            price
     * @param currentFactor
     *            current factor
     * @param weightedAverageCoupon
     *            weighted average coupon
     * @param weightedAverageMaturity
     *            weighted average maturity in months
     * @param seasoning
     *            age of security in months
     * @param cprA
     *            conditional prepayment rate
     * @param tradeDate
     *            trade date
     * @param settlementConvention
     *            enum specifying T+0, T+1, etc.
     * @return bond equivalent yield, NaN if it cannot be solved
     * @throws ValidationException
     *             Thrown if parameters invalid.
     */
    public double calculateBEYatCPR(GSE gse, double price, double currentFactor,
                                    double weightedAverageCoupon,
                                    int weightedAverageMaturity,
                                    int seasoning, double cprA, int tradeDate,
                                    SettlementConvention settlementConvention)
                                                                              throws ValidationException {

        // Settlement is the trade date moved forward by the convention's days through the
        // bond-market calendar.
        int settlementDate =
                             UsBondMarketCalendar
                                                 .getGoodSettlementDate(tradeDate,
                                                                        settlementConvention.daysUntilSettlement);
        return calculateBEYatCPR(gse, price, currentFactor,
                                 weightedAverageCoupon,
                                 weightedAverageMaturity, seasoning,
                                 cprA, settlementDate);
    }

    public double calculateBEYatCPR(GSE gse, double price, double currentFactor,
                                    double weightedAverageCoupon,
                                    int weightedAverageMaturity,
                                    int seasoning, double cprA, int settlementDate)
                                                                                    throws ValidationException {

        // Percent inputs become fractions, so the price is matched as a fraction of par.
        weightedAverageCoupon = weightedAverageCoupon / 100.0;
        currentFactor = currentFactor / 100.0;
        price = price / 100.0;
        cprA = cprA / 100.0;

        // Settlement, maturity and coupon dates live in instance fields that later steps read back
        // through this.settlementDate and couponDate. Interleaved calls on one instance would mix
        // their dates.
        setSettlementDate(settlementDate);

        int nextPayAfterTradeDate =
                                   UsBondMarketCalendar
                                                       .getNextMbsPayDateForSettleDate(gse,
                                                                                       settlementDate);
        setCouponDate(nextPayAfterTradeDate);

        // Despite its name, pv holds the number of projected monthly cashflows. It goes to
        // solveYield as that count, and zero means nothing to discount.
        int pv =
                  projectFutureCashflowsCpr(currentFactor,
                                            weightedAverageCoupon,
                                            weightedAverageMaturity,
                                            seasoning, cprA);
        if (pv == 0) return Double.NaN;

        int days360 = Model.days360(this.settlementDate, couponDate);
        // Pool periods are one month, so 30/360 days to the next pay date divided by 30 gives the
        // months until the first payment.
        double monthsUntilFirstPay = days360 / 30.0;
        // Accrual counts from the first of the month. Day-of-month minus one is capped at 30, so a
        // 31st counts as 30 days. This reads the int argument, not the Calendar field.
        int dom = Model.day(settlementDate) - 1;

        dom = Math.min(dom, 30);

        // Adds that accrual at the WAC to the quoted price to get the dirty price. Example:
        // settling on the 15th at a 6% WAC adds 14 * 0.06 / 360 ≈ 0.00233.
        double bey = solveYield(price + dom * weightedAverageCoupon / 360.0, pv, monthsUntilFirstPay);
        // Compounds the monthly yield over six months and doubles it to give a semiannual BEY,
        // returned as a fraction. Example: 0.004 a month gives 2 * (1.004^6 - 1) ≈ 0.0485.
        return 2.0 * (Math.pow(1 + bey, 6.0 / 1) - 1.0);
    }

    /**
     * 
     * Calculates yield to worst give coupon, maturity and call information.
     * 
     * @param dclean
     *            clean price
     * @param coupon
     *            coupon rate
     * @param frequency
     *            frequency of coupon payments per year (e.g., 4 for quarterly)
     * @param statedMaturityDate
     *            stated maturity date of deal
     * @param redemption
     *            redemption value
     * @param firstCallDate
     *            first call date
     * @param callPrice
     *            call price
     * @param tradeDate
     *            trade date
     * @param settlementConvention
     *            enum specifying T+0, T+1, etc.
     * @return YcCalcResult with relevant computations
     * @throws ValidationException
     *             Thrown if parameters invalid.
     */
    public YcCalcResult calculateBEYtoWorst(double dclean, double coupon,
                                            int frequency,
                                            int statedMaturityDate,
                                            double redemption, int firstCallDate,
                                            double callPrice, int tradeDate,
                                            SettlementConvention settlementConvention)
                                                                                      throws ValidationException {

        int settlementDate =
                             UsBondMarketCalendar
                                                 .getGoodSettlementDate(tradeDate,
                                                                        settlementConvention.daysUntilSettlement);
        return calculateBEYtoWorst(dclean, coupon, frequency,
                                   statedMaturityDate, redemption,
                                   firstCallDate, callPrice, settlementDate);
    }

    public YcCalcResult calculateBEYtoWorst(double dclean, double coupon,
                                            int frequency,
                                            int statedMaturityDate,
                                            double redemption, int firstCallDate,
                                            double callPrice, int settlementDate)
                                                                                 throws ValidationException {

        YcCalcResult ret = new YcCalcResult();
        ret.price = dclean;
        ret.settlementDate = settlementDate;
        ret.statedMaturity = statedMaturityDate;

        // Yield to stated maturity is computed first because both the call and no-call paths need
        // it.
        double yldToStatedMaturity =
                                     calculateBEY(dclean, coupon, frequency,
                                                  statedMaturityDate, redemption,
                                                  settlementDate);

        // A NaN call price together with an Integer.MAX_VALUE call date means "no call". The
        // result is then the yield to stated maturity.
        if (Double.isNaN(callPrice) && firstCallDate == Integer.MAX_VALUE) {
            ret.yield = yldToStatedMaturity;
            ret.effectiveMaturity = statedMaturityDate;
            ret.callIndicator = false;
            return ret;
        }

        // If only one of the two call inputs is set, the request is rejected rather than guessed.
        if (Double.isNaN(callPrice) || firstCallDate == Integer.MAX_VALUE) {
            throw new ValidationException(
                                          "Cannot calculate YTW / call date and call price must both be (a) present or (b) absent.");
        }

        // The call is treated as a redemption at callPrice on firstCallDate.
        double yldToFirstCall =
                                calculateBEY(dclean, coupon, frequency,
                                             firstCallDate, callPrice,
                                             settlementDate);

        // The lower yield wins. On a tie the stated maturity is kept and callIndicator stays
        // false.
        if (yldToFirstCall < yldToStatedMaturity) {
            ret.yield = yldToFirstCall;
            ret.effectiveMaturity = firstCallDate;
            ret.callIndicator = true;
            return ret;
        }

        ret.yield = yldToStatedMaturity;
        ret.effectiveMaturity = statedMaturityDate;
        ret.callIndicator = false;
        return ret;

    }

    /**
     * 
     * Compute bond equivalent yield given coupon, frequency, maturity and
     * prevailing interest rate.
     * 
     * @param dclean
     *            clean price
     * @param coupon
     *            coupon rate
     * @param frequency
     *            frequency of coupon payments per year (e.g., 4 for quarterly)
     * @param maturityDate
     *            maturity date
     * @param redemptionValue
     *            redemption value in %
     * @param tradeDate
     *            trade date
     * @param settlementConvention
     *            enum specifying T+0, T+1, etc.
     * @return BEY, NaN if it cannot be solved
     */
    public double calculateBEY(double dclean, double coupon, int frequency,
                               int maturityDate, double redemptionValue,
                               int tradeDate,
                               SettlementConvention settlementConvention) {

        int tradeDatePlusXdays =
                                 UsBondMarketCalendar
                                                     .getGoodSettlementDate(tradeDate,
                                                                            settlementConvention.daysUntilSettlement);

        return calculateBEY(dclean, coupon, frequency, maturityDate,
                            redemptionValue, tradeDatePlusXdays);
    }

    public double calculateBEY(double dclean, double coupon, int frequency,
                               int maturityDate, double redemptionValue,
                               int settlementDate) {

        coupon = coupon / 100.0;
        redemptionValue = redemptionValue / 100.0;
        dclean = dclean / 100.0;

        setSettlementDate(settlementDate);

        setMaturityDate(maturityDate);

        int periodsUntilMaturity =
                                   projectFutureCashflows(coupon, frequency,
                                                          redemptionValue);
        if (periodsUntilMaturity == 0) return Double.NaN;

        computeFirstCouponDate(periodsUntilMaturity, frequency);

        int daysUntilNextCoupon = Model.days360(this.settlementDate, couponDate);
        // The arithmetic treats frequency as months per coupon period. A period spans 30*frequency
        // days on a 30/360 basis, and coupon*frequency/12 is one period's coupon. Example:
        // frequency 6 with 60 days to the next coupon gives 60/180 = 0.333 of a period.
        double periodsUntilNextCoupon = daysUntilNextCoupon / (30.0 * frequency);
        // Adds accrued interest for the elapsed part of the period to get the dirty price to
        // match. Example: with frequency 6, a 5% coupon and 0.333 of a period left, 0.667 * 0.05 *
        // 6 / 12 = 0.0167 is added.
        double dirtyPrice = dclean + (1.0 - periodsUntilNextCoupon) * coupon * frequency / 12.0;

        // periodsUntilNextCoupon is a double, so this resolves to the period-based overload of
        // solveYield.
        double bey = solveYield(dirtyPrice, periodsUntilMaturity, periodsUntilNextCoupon);
        // Compounds the per-period rate over a half year (6/frequency periods) and doubles it. The
        // result is a fraction, not scaled by 100 like the inputs. Example: frequency 6 and 0.025
        // per period give 2 * 0.025 = 0.05.
        return 2.0 * (Math.pow(1 + bey, 6.0 / (double) frequency) - 1.0);
    }

    /**
     * 
     * Calculate price given semi annual BEY, coupon rate, maturity and
     * redemption price.
     * 
     * @param bey
     *            BEY of interest
     * @param coupon
     *            coupon rate
     * @param frequency
     *            frequency of coupon payments per year (e.g., 4 for quarterly)
     * @param maturityDate
     *            maturity date
     * @param redemptionValue
     *            redemption value in %
     * @param tradeDate
     *            trade date
     * @param settlementConvention
     *            enum specifying T+0, T+1, etc.
     * @return price
     */
    public double calculatePrice(double bey, double coupon, int frequency,
                                 int maturityDate, double redemptionValue,
                                 int tradeDate,
                                 SettlementConvention settlementConvention) {

        int tradeDatePlusXdays =
                                 UsBondMarketCalendar
                                                     .getGoodSettlementDate(tradeDate,
                                                                            settlementConvention.daysUntilSettlement);

        return calculatePrice(bey, coupon, frequency, maturityDate,
                              redemptionValue, tradeDatePlusXdays);
    }

    public double calculatePrice(double bey, double coupon, int frequency,
                                 int maturityDate, double redemptionValue,
                                 int settlementDate) {

        return calculatePrice(null, bey, coupon, frequency, maturityDate,
                              redemptionValue, settlementDate);

    }

    public YcCalcResult calculatePriceToWorst(double bey, double coupon, int frequency,
                                              int statedMaturity, double redemption, int firstCall,
                                              double callPrice, int tradeDate,
                                              SettlementConvention settlementConvention)
                                                                                        throws ValidationException {

        int tradeDatePlusXdays =
                                 UsBondMarketCalendar
                                                     .getGoodSettlementDate(tradeDate,
                                                                            settlementConvention.daysUntilSettlement);

        return calculatePriceToWorst(bey, coupon, frequency, statedMaturity,
                                     redemption, firstCall, callPrice,
                                     tradeDatePlusXdays);
    }

    public YcCalcResult calculatePriceToWorst(double bey, double coupon, int frequency,
                                              int statedMaturity, double redemption, int firstCall,
                                              double callPrice, int settlementDate)
                                                                                   throws ValidationException {
        YcCalcResult ret = new YcCalcResult();
        ret.yield = bey;
        ret.statedMaturity = statedMaturity;
        ret.settlementDate = settlementDate;

        double dcleanToMaturity =
                                  calculatePrice(bey, coupon, frequency,
                                                 statedMaturity, redemption,
                                                 settlementDate);

        // Same sentinel pair as calculateBEYtoWorst: both absent means pricing to stated maturity.
        if (Double.isNaN(callPrice) && firstCall == Integer.MAX_VALUE) {
            ret.price = dcleanToMaturity;
            ret.callIndicator = false;
            ret.effectiveMaturity = statedMaturity;
            return ret;
        }

        if (Double.isNaN(callPrice) || firstCall == Integer.MAX_VALUE) {
            throw new ValidationException(
                                          "Cannot calculate PTW / call date and call price must both be (a) present or (b) absent.");
        }

        double dcleanToFirstCall =
                                   calculatePrice(bey, coupon, frequency,
                                                  firstCall, callPrice,
                                                  settlementDate);

        // The lower clean price wins. On a tie the stated maturity is kept.
        if (dcleanToFirstCall < dcleanToMaturity) {
            ret.price = dcleanToFirstCall;
            ret.callIndicator = true;
            ret.effectiveMaturity = firstCall;
            return ret;
        }

        ret.price = dcleanToMaturity;
        ret.callIndicator = false;
        ret.effectiveMaturity = statedMaturity;
        return ret;

    }

    /**
     * 
     * Returns the unaccrued price.
     * 
     * @param schedule
     *            null if no local schedule; takes priority over redemption
     *            otherwise.
     * @param bey
     *            yield
     * @param coupon
     *            coupon in %
     * @param frequency
     *            integer # coupons per year
     * @param maturityDate
     *            maturity date
     * @param redemptionValue
     *            redemption value in %
     * @param settlementDate
     *            settlement date
     * @return dclean price
     */
    public double calculatePrice(ArrayList<ScheduleEntry> schedule,
                                 double bey, double coupon, int frequency,
                                 int maturityDate, double redemptionValue,
                                 int settlementDate) {

        coupon = coupon / 100.0;
        redemptionValue = redemptionValue / 100.0;
        // bey is taken in percent here, while calculateBEY returns a fraction, so that result
        // needs multiplying by 100 before being fed back.
        bey = bey / 100.0;

        setSettlementDate(settlementDate);

        setMaturityDate(maturityDate);

        int periodsUntilMaturity;

        // A non-null schedule replaces redemptionValue in the cashflow projection.
        if (schedule == null) {
            periodsUntilMaturity =
                                   projectFutureCashflows(coupon, frequency,
                                                          redemptionValue);
        } else {
            periodsUntilMaturity =
                                   projectFutureCashflows(coupon, frequency,
                                                          schedule);
        }

        // No remaining periods means nothing to discount, so NaN is returned rather than a zero
        // price.
        if (periodsUntilMaturity == 0) {
            return Double.NaN;
        }

        computeFirstCouponDate(periodsUntilMaturity, frequency);

        int daysUntilNextCoupon;
        // 30/360 day count is used.
        daysUntilNextCoupon = Model.days360(this.settlementDate, couponDate);

        double periodsUntilNextCoupon = daysUntilNextCoupon / (30.0 * frequency);

        // Halves the semiannual BEY and compounds it over frequency/6 half-years to get the
        // per-period discount rate, the inverse of the conversion in calculateBEY. Example: a 5%
        // BEY with frequency 12 gives 1.025^2 - 1 = 0.050625.
        double discounted =
                             discountCashflows(Math.pow(1 + bey / 2,
                                                        frequency / 6.0) - 1.0,
                                               periodsUntilMaturity,
                                               periodsUntilNextCoupon);

        // Subtracting accrued interest for the elapsed part of the period turns the discounted
        // dirty value into a clean price before scaling back to percent.
        discounted -= (1.0 - periodsUntilNextCoupon) * coupon * frequency / 12.0;

        return discounted * 100.0;

    }

    /**
     * 
     * Uses a bond, benchmark curve, spread and trade date to compute a price
     * and yield. Operates under the assumption that the bond is not redeemed
     * early.
     * 
     * Supports fixed and zero coupon bonds.
     * 
     * @param bond
     *            bond of interest
     * @param curveSnap
     *            a snapshot of the market, from a composite curve
     * @param spread
     *            add spread to benchmark rate
     * @param price
     *            price used in the cashflow projection
     * @param tradeDate
     *            trading date
     * @param settlementConvention
     *            enum specifying T+0, T+1, etc.
     * @return YcCalcResult containing calculations
     */
    public YcCalcResult calculatePriceToCurve(Bond bond,
                                              ReferenceCurveSnapshot curveSnap,
                                              double spread, double price,
                                              int tradeDate,
                                              SettlementConvention settlementConvention) {

        YcCalcResult ret = null;

        int tradeDatePlusXdays =
                                 UsBondMarketCalendar
                                                     .getGoodSettlementDate(tradeDate,
                                                                            settlementConvention.daysUntilSettlement);

        ret =
              calculatePriceToCurve(bond, curveSnap, spread, price,
                                    tradeDatePlusXdays);

        // tradeDate is set after the call, so it also appears on an error result.
        ret.tradeDate = tradeDate;

        return ret;
    }

    /**
     * 
     * Uses a bond, benchmark curve, spread and settlement date to compute a
     * price and yield. Operates under the assumption that the bond is not
     * redeemed early.
     * 
     * Supports fixed and zero coupon bonds.
     * 
     * @param bond
     *            bond of interest
     * @param curveSnap
     *            a snapshot of the market, from a composite curve
     * @param spread
     *            add spread to benchmark rate
     * @param dclean
     *            price used in the cashflow projection
     * @param settlementDate
     *            settlement date
     * @return YcCalcResult containing calculations
     */
    public YcCalcResult calculatePriceToCurve(Bond bond,
                                              ReferenceCurveSnapshot curveSnap,
                                              double spread, double dclean,
                                              int settlementDate) {

        YcCalcResult ret = new YcCalcResult();

        try {

            double couponRate = 0.0;
            double operativeRate = 0.0;

            // Only ZERO and FIXED coupons are priced. Any other type throws and ends up as the
            // result's exception text.
            switch (bond.coupon_type) {

            case ZERO:
                couponRate = 0.0;
                operativeRate = 0.0;
                break;

            case FIXED:
                // When set, the current coupon takes precedence over the fixed one.
                if (bond.isSet(bond.coupon_current)) {
                    operativeRate = bond.coupon_current;
                    couponRate = bond.coupon_current;

                } else {
                    operativeRate = bond.coupon_fixed;
                    couponRate = bond.coupon_fixed;
                }
                break;

            default:
                throw new ValidationException("Coupon type not supported: " +
                                              bond.coupon_type.name());

            }

            setSettlementDate(settlementDate);

            setMaturityDate(bond.maturity);
            // Settlement after maturity is rejected; settling on the maturity date itself passes.
            if (settlementDate > bond.maturity) { throw new ValidationException(
                                                                                "Instrument matures befores settlement date."); }

            if (Item.isSet(bond.next_reset_dt)) {
                Model.intDateToCalendar(bond.next_reset_dt);
            }

            // The accrual start comes from settlement and the payment frequency. Without a
            // frequency, the issue date is used, and failing both, settlement itself, so no days
            // accrue. The clone keeps previousCouponDate from sharing the mutable settlement
            // Calendar.
            if (Item.isSet(bond.interest_pmt_frequency)) {
                computePreviousCouponDate(settlementDate,
                                          bond.interest_pmt_frequency);
            } else {
                if (Item.isSet(bond.issued)) {
                    previousCouponDate = Model.intDateToCalendar(bond.issued);
                } else
                    previousCouponDate = (Calendar) this.settlementDate.clone();
            }

            int periodsUntilMaturity =
                                       projectFutureCashFlowsMmkt(couponRate,
                                                                  operativeRate,
                                                                  bond.interest_pmt_frequency,
                                                                  bond.issued,
                                                                  dclean,
                                                                  bond.daycount);

            computeFirstCouponDate(periodsUntilMaturity,
                                   bond.interest_pmt_frequency);

            // Zero-coupon bonds and zero rates accrue nothing, whatever the accrual start.
            if (bond.coupon_type == CouponType.ZERO || couponRate == 0) {
                ret.daysAccrued = 0;
            } else {
                ret.daysAccrued = Model.days(previousCouponDate, this.settlementDate);
            }
            // Accrued interest uses actual days over the bond's day-count year taken at
            // settlement.
            ret.accruedInterest =
                                  couponRate * ret.daysAccrued / bond.daycount.daysInYear(this.settlementDate);
            ret.settlementDate = settlementDate;
            ret.callIndicator = false;
            ret.statedMaturity = bond.maturity;
            ret.effectiveMaturity = bond.maturity;
            ret.yield = Double.NaN;

            int daysUntilNextCoupon = Model.days(this.settlementDate, couponDate);

            ret.currentAccrualStartDate =
                                          Model.calendarToIntDate(this.previousCouponDate);
            ret.daysUntilNextPay = daysUntilNextCoupon;
            ret.pv = discountOnCurve(curveSnap,
                                     periodsUntilMaturity,
                                     spread,
                                     daysUntilNextCoupon);
            // Price is the dirty curve value less accrued. Price and yield are then scaled to
            // percent, while pv stays unscaled.
            ret.price = ret.pv - ret.accruedInterest;
            // The int daysUntilNextCoupon selects the day-count overload of solveYield. Passing a
            // double here would switch to period-based discounting without any compile error.
            ret.yield = solveYield(ret.pv, periodsUntilMaturity,
                                   daysUntilNextCoupon);
            ret.price = ret.price * 100.0;
            ret.yield = ret.yield * 100.0;

            if (isVerbose()) {
                // Cashflow detail is copied only in verbose mode; otherwise those result arrays
                // stay null.
                copyCashflowsTo(ret, periodsUntilMaturity);
            }

            return ret;

        } catch (Exception ex) {
            // Any failure, including runtime exceptions, returns a fresh result holding only the
            // message. A null message becomes "Invalid line item.", and price and yield stay NaN.
            ret = new YcCalcResult();

            ret.exception = (ex.getMessage() == null) ? "Invalid line item.": ex.getMessage();
            return ret;
        }
    }

    /**
     * Copies the first periodsUntilMaturity entries of the calculator's cashflow, day-count and
     * rate arrays into new arrays, so the result does not share them. The source arrays must hold
     * at least that many entries.
     */
    private void copyCashflowsTo(YcCalcResult ret,
                                 int periodsUntilMaturity) {

        ret.cashflows = new double[periodsUntilMaturity];
        ret.daycounts = new int[periodsUntilMaturity];
        ret.discountRates = new double[periodsUntilMaturity];

        for (int i = 0; i < periodsUntilMaturity; i++) {
            ret.cashflows[i] = cashflows[i];
            ret.daycounts[i] = periodDays[i];
            ret.discountRates[i] = discountRates[i];
        }
    }

    /**
     * 
     * Calculates price for a FRN in an ACT360 market.
     * 
     * @param spread
     *            spread of the FRN above some reference benchmark
     * @param coupon
     *            coupon (for the accrued interest calculation)
     * @param couponRate
     *            coupon rate (for the floating rate calculation)
     * @param bey
     *            benchmark reference index rate (to be added to spread)
     * @param discountsPerYear
     *            number of coupon payments per year
     * @param daycountConvention
     *            day count convention
     * @param statedMaturity
     *            stated maturity date
     * @param redemption
     *            redemption value
     * @param tradeDate
     *            trade date
     * @param settlementConvention
     *            enum specifying T+0, T+1, etc.
     * @return YcCalcResult containing price and yield
     */
    public YcCalcResult calculatePriceFrnAct360(double spread, double coupon,
                                                double couponRate, double bey,
                                                int discountsPerYear,
                                                DayCountConvention daycountConvention,
                                                int statedMaturity,
                                                double redemption,
                                                int tradeDate,
                                                SettlementConvention settlementConvention) {
        YcCalcResult ret = null;

        int tradeDatePlusXdays =
                                 UsBondMarketCalendar
                                                     .getGoodSettlementDate(tradeDate,
                                                                            settlementConvention.daysUntilSettlement);
        ret =
              calculatePriceFrnAct360(spread, coupon, couponRate, bey,
                                      discountsPerYear, daycountConvention, statedMaturity,
                                      redemption, tradeDatePlusXdays);
        ret.tradeDate = tradeDate;

        return ret;
    }

    public YcCalcResult calculatePriceFrnAct360(double spread, double coupon,
                                                double couponRate, double bey,
                                                int discountsPerYear,
                                                DayCountConvention daycountConvention,
                                                int statedMaturity,
                                                double redemption,
                                                int settlementDate) {

        try {
            setSettlementDate(settlementDate);
            setMaturityDate(statedMaturity);
            if (settlementDate > statedMaturity) { throw new ValidationException(
                                                                                "Instrument matures befores settlement date."); }

            // Frequency must be 1 to 12 per year; anything else is reported as missing.
            if (discountsPerYear <= 0 || discountsPerYear > 12) { throw new ValidationException(
                                                                                               "Payment frequency is missing."); }
            computePreviousCouponDate(settlementDate, discountsPerYear);

            int daysUntilMaturity =
                                    projectFutureCashFlowsAndDayCounts(coupon,
                                                                       couponRate,
                                                                       discountsPerYear,
                                                                       daycountConvention,
                                                                       redemption);
            // If nothing is projected, the result is empty: NaN price and yield and no exception
            // text.
            if (daysUntilMaturity == 0) { return new YcCalcResult(); }

            computeFirstCouponDate(daysUntilMaturity, discountsPerYear);

            YcCalcResult ret = new YcCalcResult();

            // Under THIRTY_360, accrual is 30/360 days since the previous coupon.
            // Otherwise it is actual days since the previous coupon. Either way the count is
            // divided by 360. Example: coupon 4.0 over 45 actual days accrues 4.0 * 45 / 360 =
            // 0.5.
            ret.daysAccrued =
                              (daycountConvention == DayCountConvention.THIRTY_360) ? Model.days360(previousCouponDate,
                                                                                                    this.settlementDate)
                                                                                   : Model.days(previousCouponDate,
                                                                                                this.settlementDate);
            ret.accruedInterest = coupon * ret.daysAccrued / 360.0;

            int daysUntilNextCoupon = Model.days(this.settlementDate, couponDate);
            ret.currentAccrualStartDate =
                                          Model.calendarToIntDate(this.previousCouponDate);
            ret.daysUntilNextPay = daysUntilNextCoupon;
            // Discounts at the reference rate plus spread. The yield solved below comes back on
            // the same day-count basis.
            ret.pv =
                     discountByDayCounts(bey + spread,
                                         daysUntilMaturity,
                                         daysUntilNextCoupon);
            ret.statedMaturity = statedMaturity;
            ret.effectiveMaturity = statedMaturity;
            ret.settlementDate = settlementDate;

            ret.price = ret.pv - ret.accruedInterest;
            // The int day count again picks the discountByDayCounts overload of solveYield.
            ret.yield = solveYield(ret.pv, daysUntilMaturity, daysUntilNextCoupon);
            ret.price = ret.price * 100.0;
            ret.yield = ret.yield * 100.0;

            if (isVerbose()) {
                copyCashflowsTo(ret, daysUntilMaturity);
            }

            return ret;

        } catch (Exception ex) {
            YcCalcResult ret = new YcCalcResult();
            ret.exception = (ex.getMessage() == null) ? "Invalid line item."
                                                     : ex.getMessage();
            return ret;
        }

    }

    /**
     * 
     * Calculates the price of a mortgage pool at the given CPR and semiannual
     * BEY.
     * 
     * @param gse
     *            GSE
     * @param bey
     *            semiannual bond equivalent yield
     * @param currentFactor
     *            factor
     * @param wac
     *            weighted average coupon
     * @param wam
     *            weighted average maturity
     * @param wala
     *            weighted average loan age
     * @param cprA
     *            conditional prepayment rate
     * @param tradeDate
     *            trade date
     * @param settlementConvention
     *            enum specifying T+0, T+1, etc.
     * @return computed price
     * @throws ValidationException
     *             Thrown if parameters invalid.
     */
    public double calculatePriceAtCPR(GSE gse, double bey,
                                      double currentFactor, double wac,
                                      int wam, int wala,
                                      double cprA, int tradeDate,
                                      SettlementConvention settlementConvention)
                                                                                throws ValidationException {

        int tradeDatePlusXdays =
                                 UsBondMarketCalendar
                                                     .getGoodSettlementDate(tradeDate,
                                                                            settlementConvention.daysUntilSettlement);
        return calculatePriceAtCPR(gse, bey, currentFactor, wac, wam, wala,
                                   cprA, tradeDatePlusXdays);

    }

    public double calculatePriceAtCPR(GSE gse, double bey,
                                      double currentFactor, double wac,
                                      int wam, int wala,
                                      double cprA, int settlementDate)
                                                                         throws ValidationException {

        wac = wac / 100.0;
        currentFactor = currentFactor / 100.0;
        bey = bey / 100.0;
        cprA = cprA / 100.0;

        setSettlementDate(settlementDate);

        setCouponDate(UsBondMarketCalendar.getNextMbsPayDateForSettleDate(gse,
                                                                          settlementDate));

        int periodsUntilMaturity =
                                   projectFutureCashflowsCpr(currentFactor,
                                                             wac,
                                                             wam, wala, cprA);

        if (periodsUntilMaturity == 0) { return Double.NaN; }

        int daysUntilNextCoupon = Model.days360(this.settlementDate, couponDate);
        // Pool periods are months: 30/360 days to the next pay date, divided by 30.
        double periodsUntilNextCoupon = daysUntilNextCoupon / 30.0;

        // Same day-of-month accrual as calculateBEYatCPR, capped at 30 days and valued at the WAC.
        int dom = Model.day(settlementDate) - 1;
        dom = (dom > 30) ? 30 : dom;
        double daysAccrued = dom * wac / 360.0;

        // Converts the semiannual BEY to a monthly rate. Example: 6% gives 1.03^(1/6) - 1 ≈
        // 0.00494.
        double discounted =
                             discountCashflows(Math.pow(1 + bey / 2,
                                                        1 / 6.0) - 1.0,
                                               periodsUntilMaturity,
                                               periodsUntilNextCoupon);

        // Subtracting the accrual yields a clean price, scaled back to percent.
        return (discounted - daysAccrued) * 100.0;

    }

    /* private methods ------------------------------------------ */

    /**
     * 
     * @param targetPrice
     *            dirty price to match
     * @param factor
     *            number of projected cashflows
     * @param periodsUntilFirstCoupon
     *            periods until the first coupon
     * @return yield, NaN if it cannot be solved
     */
    private double solveYield(double targetPrice, int factor,
                              double periodsUntilFirstCoupon) {

        // Brackets the per-period yield whose discounted cashflows match targetPrice, starting at
        // 1% with -20% as the other end. Each round, if the value at guess is still above the
        // target (error < 0), the yield is too low. Then guess jumps forward by its distance from
        // lastGuess, and lastGuess takes the old guess. Otherwise guess moves halfway back toward
        // lastGuess, which stays put. Example: the first forward jump goes from 0.01 to 0.01 +
        // 0.21 = 0.22, with lastGuess 0.01.
        double guess = BASE_INTERVAL; // Start at 1%.
        double lastGuess = -.2;
        double discountedGuess =
                                  discountCashflows(guess, factor,
                                                    periodsUntilFirstCoupon);

        double error = targetPrice - discountedGuess;
        int counter = 0;
        // Stops once the price gap is within 1e-10 or after 100000 rounds.
        while (Math.abs(error) > MAXIMUM_ERROR && counter < MAXIMUM_ATTEMPTS) {
            if (error < 0) {
                double currentGuess = guess;
                guess = guess + (guess - lastGuess);
                lastGuess = currentGuess;
            } else {
                // split needed
                guess = (guess + lastGuess) / 2.0;
            }

            discountedGuess =
                               discountCashflows(guess, factor,
                                                 periodsUntilFirstCoupon);
            error = targetPrice - discountedGuess;
            counter++;
        }

        // Hitting the round limit or a NaN gap gives NaN, which callers pass on as "cannot be
        // solved".
        if (counter == MAXIMUM_ATTEMPTS || Double.isNaN(error)) {
            guess = Double.NaN;
        }

        return guess;
    }

    /**
     * 
     * @param targetPrice
     *            dirty price to match
     * @param factor
     *            number of projected cashflows
     * @param days
     *            days until the next payment
     * @return yield, NaN if it cannot be solved
     */
    private double solveYield(double targetPrice, int factor, int days) {

        // Same search as the other overload, but each guess is valued with discountByDayCounts, so
        // the third argument counts days rather than periods.
        double guess = BASE_INTERVAL; // Start at 1%.
        double lastGuess = -.2;
        double discountedGuess =
                                  discountByDayCounts(guess, factor,
                                                      days);

        double error = targetPrice - discountedGuess;
        int counter = 0;
        while (Math.abs(error) > MAXIMUM_ERROR && counter < MAXIMUM_ATTEMPTS) {
            if (error < 0) {
                double currentGuess = guess;
                guess = guess + (guess - lastGuess);
                lastGuess = currentGuess;
            } else {
                // split needed
                guess = (guess + lastGuess) / 2.0;
            }

            discountedGuess =
                               discountByDayCounts(guess, factor,
                                                   days);
            error = targetPrice - discountedGuess;
            counter++;
        }

        if (counter == MAXIMUM_ATTEMPTS || Double.isNaN(error)) {
            guess = Double.NaN;
        }

        return guess;
    }

    /**
     * 
     * Formats the difference of two values as whole units and 32nds, with a
     * trailing "+" for an extra half 32nd.
     * 
     * @param currentSpread
     *            first value
     * @param runningAvgOrE
     *            second value
     * @param showAllTicks
     *            prefix a sign instead of using parentheses for negatives
     * @return ticks
     */
    public static String differenceInTicks(double currentSpread,
                                           double runningAvgOrE,
                                           boolean showAllTicks) {
        StringBuilder sb = new StringBuilder();
        double pp = Math.abs(currentSpread - runningAvgOrE);
        // full32nds holds the whole-unit part of the absolute difference. The remaining fraction
        // is then cut into whole 32nds, truncating.
        int full32nds = (int) pp;
        double full32ndsAsDouble = pp - full32nds;
        int num32nds = (int) (full32ndsAsDouble * 32.0);
        full32ndsAsDouble -= (((double) num32nds) / 32.0);
        // A leftover of at least half a 32nd adds a "+". Example: 101.515625 vs 100 gives 1 unit,
        // 16/32 and 1/64 over, so "1-16+".
        boolean isDouble = (full32ndsAsDouble >= (1.0 / 64.0));
        // With showAllTicks the sign is a "+ " or "- " prefix, omitted when the values are equal.
        // Otherwise only a negative difference is marked, by parentheses, as in "(1-16)".
        if (showAllTicks) {
            if (currentSpread != runningAvgOrE) {
                if (currentSpread > runningAvgOrE) sb.append("+ ");
                else
                    sb.append("- ");
            }
        } else if (currentSpread < runningAvgOrE) sb.append("(");
        sb.append(full32nds).append("-").append(num32nds);
        if (isDouble) sb.append("+");
        if (!showAllTicks && currentSpread < runningAvgOrE) sb.append(")");
        return (sb.toString());
    }

}
