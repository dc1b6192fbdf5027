/*
 * Enumerates benchmark curves, each pairing a RIC chain string with a long display name and a
 * completeness flag. isRicChainName reports whether a trimmed string equals the chain of any
 * constant. It answers from a set that is built on the first call and reused for every call after.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import java.util.HashSet;

/**
 * Listing of current TR curves.
 */
public enum TrBenchmarkCurve {

    // @formatter:off	
    UST("0#USBMK=RRPS", "US Treasury Yield", true),
    /**
     * This and every later constant use the two-argument constructor, so UST is the only constant
     * with enforceCompleteness true.
     */
    ATV("0#ATBMK=", "Austria Government Benchmark Yield Curve"), 
    AUT("0#AUBMK=", "Australia Government Benchmark Yield Curve"), 
    BEV("0#BEBMK=", "Belgium Government Benchmark Yield Curve"),
    BGT("0#BGBMK=", "Bulgaria Government Benchmark Yield Curve"),
    CAT("0#CABMK=", "Canada Government Benchmark Yield Curve"), 
    CHT("0#CHBMK=", "Switzerland Government Benchmark Yield Curve"), 
    CNT("0#CNBMK=", "China Government Benchmark Yield Curve"), 
    COT("0#COBMK=", "Colombia Government Benchmark Yield Curve"), 
    CZT("0#CZBMK=", "Czech Republic Government Benchmark Yield Curve"), 
    DEV("0#DEBMK=", "German Government Benchmark Yield Curve"), 
    DKT("0#DKBMK=", "Denmark Government Benchmark Yield Curve"), 
    EPT("0#EUBMK=", "European Government Benchmark Yield Curve"), 
    ESV("0#ESBMK=", "Spain Government Benchmark Yield Curve"), 
    FIV("0#FIBMK=", "Finland Government Benchmark Yield Curve"),
    FNM("0#USFNBMK=", "United States Fannie Mae Agency Benchmark"),
    FRE("0#USMCBMK=", "United States Freddie Mac Agency Benchmark"),
    FRV("0#FRBMK=", "France Government Benchmark Yield Curve"), 
    GBT("0#GBBMK=", "United Kingdom Government Benchmark Yield Curve"), 
    HKT("0#HKBMK=", "Hong Kong Government Benchmark Yield Curve"), 
    HUT("0#HUBMK=", "Hungary Government Benchmark Yield Curve"), 
    IEV("0#IEBMK=", "Ireland Government Benchmark Yield Curve"), 
    ILT("0#ILBMK=", "Israel Government Benchmark Yield Curve"), 
    INT("0#INBMK=", "India Government Benchmark Yield Curve"),
    IST("0#ISBMK=", "Iceland Government Benchmark Yield Curve"), 
    ITV("0#ITBMK=", "Italy Government Benchmark Yield Curve"), 
    JPT("0#JPBMK=", "Japan Government Benchmark Yield Curve"), 
    KRT("0#KRBMK=", "South Korea Government Benchmark Yield Curve"), 
    MMT("0#MXBMK=", "Mexico Government Benchmark Yield Curve"), 
    MYT("0#MYBMK=", "Malaysia Government Benchmark Yield Curve"), 
    NLV("0#NLBMK=", "Netherlands Government Benchmark Yield Curve"), 
    NOT("0#NOBMK=", "Norway Government Benchmark Yield Curve"), 
    NZT("0#NZBMK=", "New Zealand Government Benchmark Yield Curve"), 
    PTV("0#PTBMK=", "Portugal Government Benchmark Yield Curve"), 
    PHT("0#PHBMK=", "Philippines Government Benchmark Yield Curve"),
    PLT("0#PLBMK=", "Poland Government Benchmark Yield Curve"), 
    RUT("0#RUBMK=", "Russia Government Benchmark Yield Curve"), 
    SET("0#SEBMK=", "Sweden Government Benchmark Yield Curve"), 
    SGT("0#SGBMK=", "Singapore Government Benchmark Yield Curve"), 
    THT("0#THBMK=", "Thailand Government Benchmark Yield Curve"), 
    TRT("0#TRBMK=", "Turkey Government Benchmark Yield Curve"),
    TWT("0#TWBMK=", "Taiwan Government Benchmark Yield Curve"), 
    ZAT("0#ZABMK=", "South Africa Government Benchmark Yield Curve"), 
    LTT("0#LTBMK=","Lithuania Government Benchmark Yield Curve"),
    PKT("0#PKBMK=","Pakistan Government Benchmark Yield Curve"),
    CLP("0#CLBMK=", "Chile Government Benchmark Yield Curve"),
    CLF("0#CLFBMK=", "Chile Government TSY Benchmark Yield Curve"),
    IDT("0#IDBMK=","Indonesia Government Benchmark Yield Curve"),
    BRLT("0#BRBMK=","Brazil Government Benchmark Yield Curve"),
    /**
     * Zero coupon chains end in Z=R instead of BMK=; lookups still compare the whole chain text
     * exactly.
     */
    USDZC("0#USDZ=R","US Dollar Zero Coupon Yield Curve"),
    COU("0#COUBMK=","Colombia UVR Benchmark Yield Curve"), 
    EURZC("0#EURZ=R","Euro Zero Coupon Yield Curve"),
    GBPZC("0#GBPZ=R","UK Pound Sterling Zero Coupon Yield Curve"),
    MXV("0#MXVBMK=","Mexico UDI Benchmark Yield Curve"),
    ROT("0#ROBMK=","Romania Government Benchmark Yield Curve"),
    UAT("0#UABMK=","Ukraine Government Benchmark Yield Curve"),
    NOKZC("0#NOKZ=R","Norwegian Krone Zero Coupon Yield Curve"),
    SEKZC("0#SEKZ=R","Swedish Krona Zero Coupon Yield Curve"),
    CHFZC("0#CHFZ=R","Swiss Franc Zero Coupon Yield Curve"),
    AUDZC("0#AUDZ=R","Australian Dollar Zero Coupon Yield Curve"),
    HKDZC("0#HKDZ=R","Hong Kong Dollar Zero Coupon Yield Curve"),
    JPYZC("0#JPYZ=R","Japanese Yen Zero Coupon Yield Curve"),
    SGDZC("0#SGDZ=R","Singapore Dollar Zero Coupon Yield Curve"),
    KRWZC("0#KRWZ=R","South Korean Won Zero Coupon Yield Curve"),
    PET("0#PEBMK=", "Peru Government Benchmark Yield Curve"),
    SKE("0#SKBMK=", "Slovakia Government Benchmark Yield Curve"),
    UYIT("0#UYIBMK=", "Uruguay Government Benchmark Yield Curve"),
    AEDZC("0#AEDAMQAZ=R", "UAE Dirham AM 3M Aeibor Zero Coupon Yield Curve"),
    HKCNY("0#HKCNYBMK=", "Hong Kong Offshore CNY Benchmark Yield Curve"),
    SHIBOR("0#SHIBORZ=R", "Shanghai Interbank Offered Rate"),
	/**
	 * Its chain, unknown, is added to the lookup set like any other, so isRicChainName returns
	 * true for the string unknown.
	 */
	UNKNOWN("unknown", "unknown");
	//@formatter:on	

    final public String ricChain;
    /**
     * The display name plays no part in chain matching.
     */
    public final String longName;
    /**
     * Set only through the three-argument constructor; true for UST alone.
     */
    public final boolean enforceCompleteness;

    /**
     * Delegates with enforceCompleteness false.
     */
    TrBenchmarkCurve(String ricChain, String longName) {
        this(ricChain, longName, false);
    }

    TrBenchmarkCurve(String ricChain, String longName, boolean enforceCompleteness) {
        this.ricChain = ricChain;
        this.longName = longName;
        this.enforceCompleteness = enforceCompleteness;
    }

    /**
     * Null until the first isRicChainName call fills it from values(); it is only touched inside
     * that synchronized static method, so the class lock covers both its creation and its reads.
     */
    private static HashSet<String> ricChainSet;

    /**
     * The argument must be non-null because trim is called on it. Matching is exact and
     * case-sensitive after trimming: a padded 0#USBMK=RRPS is found, but 0#usbmk=rrps and 0#USBMK
     * are not.
     */
    public synchronized static boolean isRicChainName(String s) {
        s = s.trim();
        if (ricChainSet == null) {
            ricChainSet = new HashSet<>();
            for (TrBenchmarkCurve chain : values()) {
                ricChainSet.add(chain.ricChain);
            }
        }
        return ricChainSet.contains(s.trim());
    }

}
