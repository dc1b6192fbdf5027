package com.ixredor.common.marketdata;

import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.SubsetMap;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class is responsible for accessing and storing data about a municipal
 * bond's terms.
 * 
 */
@Deprecated
public class SpMuniBondTerms {
	/**
	 * Enumeration of the S&P municipal bond term "subtypes". The name of each
	 * enumeration is the value of the "subtype" property of the items that
	 * belong to that category of terms.
	 * 
	 */
	public enum SpSubtypes {
		/**
		 * Each constant name must equal the subtype value of its items exactly. loadAllSubsets
		 * looks subsets up by name(), so renaming a constant stops that category from loading.
		 */
		AD, AG, AM, AO, CA, CR, CS, ID, IN, IS, MA, MS, NO, OF, OU, PR, PS, PT, PU, QS, RA, RC, RE, SI, SP, SS, SX, TA, TE, UN, VR, VS;
	}
	
	/**
	 * Any category whose subset was absent keeps Java defaults: null for strings and lists, 0 for
	 * int dates and 0.0 for doubles. A 0 date or 0.0 price can therefore mean "not loaded" as well
	 * as a real stored value.
	 */
	private String cusip;
	private ArrayList<Advisor> advisors;
	private ArrayList<Agent> agents;
	private double amountOffering;
	private double amountMaturityOrig;
	private ArrayList<AdditionalObligor> additionalObligors;
	private String callType;
	private int callNextPremiumDate;
	private double callNextPremiumPrice;
	private int callNextParDate;
	private double callNextParPrice;
	private String callFrequency;
	private String callInWholeInd;
	private ArrayList<CallSchedEntry> callSchedule;
	private String crType;
	private String crEnhancerName;
	private String crEnhTypeInd;
	private String crEnhancerCity;
	private String crEnhancerState;
	private String crEnhAmtPctInd;
	private String crExpirationCode;
	private double crAmtPctX;
	private String crFullSecmktInsInd;
	private int crExpirationDate;
	private String indInterestType;
	private String indGuarantor;
	private String indLoc;
	private String indInsurance;
	private String indDefaultStatus;
	private String indPartialCall;
	private String indCompleteCall;
	private String indManadatoryTender;
	private String indSpecial;
	private int intAccrualDate;
	private int intFirstCouponDate;
	private int intNextCouponDate;
	private int intPreviousCouponDate;
	private int intLastCouponDate;
	private int intCurrentInterestDate;
	private String intCurrentInterestInd;
	private String intPaymentType;
	private String intPayFrequency;
	private String intPayFreqDayPeriod;
	private String intPayFreqDayCode;
	private String intAccrualDayCount;
	private String intNextPrevDayInd;
	private String intCurrencyOrigOffering;
	private String intPaymentForm;
	private String intCurrencyInterestPmt;
	private String isReofferedStatus;
	private double isPtcOfferingYield;
	private double isPtcOfferingPrice;
	private double isPtcReofferingPrice;
	private double isPtcReofferingYield;
	private double isAverageLife;
	private String isZeroCouponType;
	private double isRateAfterConvert;
	private double isInitialCoupon;
	private String isOidIndicator;
	private ArrayList<Notification> notifications;
	private ArrayList<OutstandingAmount> outstandingAmounts;
	private String ofType;
	private String ofSecurityType;
	private String ofRegistrationType;
	private String ofInstitutionType;
	private String ofInstSubType;
	private String ofKisAssigned;
	private int ofAwardDate;
	private String ofAwardDateStatus;
	private int ofSettlementDate;
	private String ofSettlementStatus;
	private String ofWhenIssued;
	private String ofOsRepository;
	private String ofOsRepositoryId;
	private String ofKennyQuote;
	private String ofLinkIdentifier;
	private String ofMarketOfIssuance;
	private int ofFirstExecDate;
	private int ofFirstExecTime;
	private String ofFirstExecTimeZone;
	private String ptPurpTypeCode;
	private String ptPurpClassCode;
	private String ptPurbSubClassCode;
	private ArrayList<PutSchedEntry> putSchedule;
	private ArrayList<PutSummary> putSummaries;
	private String qsIssueAlpha;
	private int qsChkDigit;
	private String qsTranCode;
	private int qsTranAsOfDate;
	private String qsInvalidFlag;
	private String qsNotFoundInd;
	private String qsCountryIdC;
	private String qsIssuerStateCode;
	private String qsIssuerDesc;
	private int qsDatedDate;
	private double qsCouponRate;
	private int qsMaturityDate;
	private String qsTermSerialInd;
	private String qsIssuerId;
	private String qsIssuingDesc;
	private String qsCalcCouponInd;
	private double qsCompoundYield;
	private ArrayList<Rating> ratings;
	private ArrayList<SinkingFundSummary> sinkingFundSummaries;
	private ArrayList<SpecialRedemption> specialRedemptions;
	private ArrayList<SinkingFundSchedEntry> sinkingFundSchedule;
	private ArrayList<SpecialRedemptionSchedEntry> specialRedemptionSchedule;
	private String taAmtStatus;
	private String taBankQualified;
	private String taTaxableStatus;
	private String taDtcEligibility;
	private String taPhilaEligibility;
	private String taSuperSinker;
	private String taStateInd;
	private String taLimitedStatus;
	private String taSecuredStatus;
	private String taAssetClaimCode;
	private String taEuroclearEligibility;
	private String taCreditRecipient;
	private String taTaxProgram;
	private String taCreditFrequency;
	private String taStateAddl1;
	private String taStateAddl2;
	private String textComment;
	private String textIndicator;
	private String unAgentType;
	private String unAgentName;
	private String vrType;
	private int vrInterestBeginDate;
	private String vrFrequency;
	private int vrNextVarDate;
	private String vrMandatoryPutFlag;
	private String vrConversionFactor;
	private String vrFreqIrregularPerOcc;
	private String vrFreqQualifierDayPer;
	private String vrFreqDayCode;
	private String vrMultIndexInd;
	private String vrEffSpreadInd;
	private int vrEffBeginDate;
	private int vrEffEndDate;
	private String vrCutoffCd;
	private String vrCutoffFreqCd;
	private String vrIndexType;
	private String vrIndexSubType;
	private String vrFormulaType;
	private double vrPercentOfIndex;
	private String vrSpreadAdjCd;
	private String vrIndexPercentageBasisInd;
	private double vrRateBasisPts;
	private double vrIndexMaxRate;
	private String vrIntRateCap;
	private String vrFreqAdjDay;
	private String vrIntRateMethod;
	private double vrBaseRate;
	private ArrayList<VariableRateSchedEntry> variableRateSchedule;
	private ArrayList<Filing> filings;
	private boolean empty;

	/**
	 * Add the advisor information to the terms.
	 *
	 * @param set
	 *            Set of items from the data store
	 */
	private void loadAdvisors(MetricsSet set) {
		// A new list replaces any earlier one, so advisors holds exactly the items of this set, in
		// data-store order.
		advisors = new ArrayList<Advisor>();
		for (Item i : set) {
			Advisor adv = new Advisor();

			adv.type = i.getString("advr-agent-type");
			adv.name = i.getString("advr-agent-name");
			adv.city = i.getString("advr-city");
			adv.state = i.getString("advr-state");

			advisors.add(adv);
		}
	}

	/**
	 * For each agent in the given set add an agent to this terms object.
	 *
	 * @param set
	 *            An S&P agent set for a given CUSIP
	 */
	private void loadAgents(MetricsSet set) {
		// A new list replaces any earlier one, and one Agent is built per item in data-store
		// order.
		agents = new ArrayList<Agent>();
		for (Item i : set) {
			Agent ag = new Agent();

			ag.type = i.getString("agnt-type");
			ag.name = i.getString("agnt-name");
			ag.abaRoutingNumber = i.getString("agnt-aba-routing-number");
			ag.city = i.getString("agnt-city");
			ag.state = i.getString("agnt-state");
			ag.formerName = i.getString("agnt-former-name");

			agents.add(ag);
		}
	}

	/**
	 * Load the offering amounts
	 *
	 * @param set
	 *            the set of the offering amounts
	 */
	private void loadOfferingAmounts(MetricsSet set) {
		// Only the first item is read, and any further AM items are ignored. loadAllSubsets calls
		// this only for a non-empty set, so get(0) has an item.
		Item i = set.get(0);

		amountOffering = i.getDouble("amount-offering-amount");
		amountMaturityOrig = i.getDouble("amount-maturity-orgl-amount");
	}

	/**
	 * Load the Additional Obligors
	 *
	 * @param set
	 *            the set of the additional obligors
	 */
	private void loadAdditionalObligors(MetricsSet set) {
		// One entry per item, in data-store order. The list is not sorted.
		additionalObligors = new ArrayList<AdditionalObligor>();

		for (Item i : set) {
			AdditionalObligor ao = new AdditionalObligor();

			ao.group = i.getInt("group-code");
			ao.enhancerName = i.getString("ao-enhancer-name");
			ao.enhancerCity = i.getString("ao-enhancer-city");
			ao.enhancerState = i.getString("ao-enhancer-state");
			ao.entityName = i.getString("ao-entity-name");
			ao.entityCity = i.getString("ao-entity-city");
			ao.entityState = i.getString("ao-entity-state");
			ao.insEnhType = i.getString("ao-ins-enh-type-ind");
			ao.cc6 = i.getString("ao-cc6-01");
			ao.enhExpirationCode = i.getString("ao-expiration-code");
			ao.amtPctInd = i.getString("ao-amt-pct-ind");
			ao.amtPct = i.getDouble("ao-amt-pct-x");

			additionalObligors.add(ao);
		}
	}

	/**
	 * Load the call entries into this object.
	 *
	 * @param set
	 *            the call terms from the bond data
	 */
	private void loadCallTerms(MetricsSet set) {
		// Only the first CA item is used. Further items are ignored.
		Item i = set.get(0);

		callType = i.getString("call-type");
		callNextPremiumDate = i.getInt("call-next-prem-date");
		callNextPremiumPrice = i.getDouble("call-next-prem-price");
		callNextParDate = i.getInt("call-next-par-date");
		callNextParPrice = i.getDouble("call-next-par-price");
		callFrequency = i.getString("call-frequency");
		callInWholeInd = i.getString("call-in-whole-in-part-ind");
	}

	/**
	 * Load credit enhancement information into this object.
	 *
	 * @param set
	 *            the bond terms data from the datastore
	 */
	private void loadCreditEnhancement(MetricsSet set) {
		// Only the first CR item is used.
		Item i = set.get(0);

		crType = i.getString("crdt-type");
		crEnhancerName = i.getString("crdt-enhancer-name");
		crEnhTypeInd = i.getString("crdt-ins-enh-type-ind");
		crEnhancerCity = i.getString("crdt-enhancer-city");
		crEnhancerState = i.getString("crdt-enhancer-state");
		crEnhAmtPctInd = i.getString("crdt-amt-pct-ind");
		crExpirationCode = i.getString("crdt-expiration-code");
		crAmtPctX = i.getDouble("crdt-amt-pct-x");
		crFullSecmktInsInd = i.getString("crdt-full-secmkt-ins-ind");
		crExpirationDate = i.getInt("crdt-expiration-date");
	}

	/**
	 * Convert the data found in the set of call schedule data into call
	 * schedule entries, sorted by call date.
	 *
	 * @param set
	 *            the set of call schedule data;
	 */
	private void loadCallSchedule(MetricsSet set) {
		// One entry per item. The list is sorted by callDate after the loop.
		callSchedule = new ArrayList<CallSchedEntry>();
		for (Item i : set) {
			CallSchedEntry entry = new CallSchedEntry();

			entry.callType = i.getString("call-type");
			entry.cusipOrKisAssigned = i.getString("cusip-or-kis-assigned-number");
			entry.callDate = i.getInt("call-date");
			entry.callBeginDate = i.getInt("call-begin-date");
			entry.callEndDate = i.getInt("call-end-date");
			entry.callFrequency = i.getString("call-frequency");
			entry.callPrice = i.getDouble("call-price");
			entry.callInWholeInd = i.getString("call-whole-part-ind");

			callSchedule.add(entry);
		}
		// Collections.sort is stable, so entries with equal callDate keep their data-store order,
		// since compareTo returns 0 for them. getNextCall and getLastCall depend on this ascending
		// order.
		Collections.sort(callSchedule);
	}

	/**
	 * Load the set of indicators into this object.
	 *
	 * @param set
	 *            the set of indicators from the data store.
	 */
	private void loadIndicators(MetricsSet set) {
		// Only the first ID item is used.
		Item i = set.get(0);

		indInterestType = i.getString("ind-interest-type");
		indGuarantor = i.getString("ind-guarantor");
		indLoc = i.getString("ind-loc");
		indInsurance = i.getString("ind-insurance");
		indDefaultStatus = i.getString("ind-default-status");
		indPartialCall = i.getString("ind-partial-call");
		indCompleteCall = i.getString("ind-complete-call");
		indManadatoryTender = i.getString("ind-mandatory-tender");
		indSpecial = i.getString("ind-special");
	}

	/**
	 * Transfer the interest terms found into this object.
	 *
	 * @param set
	 *            the interest terms from the data store
	 */
	private void loadInterestTerms(MetricsSet set) {
		// Only the first IN item is used. Fields are read in a different order from their
		// declarations, which has no effect because each is independent.
		Item i = set.get(0);

		intPaymentType = i.getString("int-payment-type");
		intAccrualDate = i.getInt("int-accrual-date");
		intFirstCouponDate = i.getInt("int-first-cpn-date");
		intNextCouponDate = i.getInt("int-next-cpn-date");
		intPayFrequency = i.getString("int-pay-frequency");
		intPayFreqDayPeriod = i.getString("int-pay-freq-day-period");
		intPayFreqDayCode = i.getString("int-pay-freq-day-code");
		intAccrualDayCount = i.getString("int-accrual-count");
		intNextPrevDayInd = i.getString("int-next-prev-day-ind");
		intCurrencyOrigOffering = i.getString("int-curr-orgl-offering");
		intPaymentForm = i.getString("int-payment-form");
		intCurrencyInterestPmt = i.getString("int-curr-int-pay");
		intPreviousCouponDate = i.getInt("int-previous-coupon-date");
		intLastCouponDate = i.getInt("int-last-coupon-date");
		intCurrentInterestDate = i.getInt("int-curr-interest-date");
		intCurrentInterestInd = i.getString("int-curr-interest-ind");
	}

	/**
	 * Load the issue terms into this object.
	 *
	 * @param set
	 *            the data set for the issue information
	 */
	private void loadIssueTerms(MetricsSet set) {
		// Only the first IS item is used.
		Item i = set.get(0);

		isReofferedStatus = i.getString("issu-reoffered-stat");
		isPtcOfferingYield = i.getDouble("issu-ptc-offering-yield");
		isPtcOfferingPrice = i.getDouble("issu-ptc-offering-price");
		isPtcReofferingYield = i.getDouble("issu-reoffering-yield");
		isPtcReofferingPrice = i.getDouble("issu-reoffering-price");
		isAverageLife = i.getDouble("issu-average-life");
		isZeroCouponType = i.getString("issu-zero-coupon-type");
		isRateAfterConvert = i.getDouble("issu-rate-after-convert");
		isInitialCoupon = i.getDouble("issu-initial-coupon");
		isOidIndicator = i.getString("issu-oid-indicator");
	}

	/**
	 * Load the set of S&P notifications from the subset map.
	 *
	 * @param set
	 *            the set of notifications
	 */
	private void loadNotifications(MetricsSet set) {
		// One entry per item. The list is sorted by eventDate after the loop.
		notifications = new ArrayList<>();

		for (Item nf: set) {
			Notification n = new Notification();

			n.eventType = nf.getString("notf-event-type");
			n.eventDate = nf.getInt("notf-event-date");
			n.eventPrice = nf.getDouble("notf-event-price");
			n.offerAmount = nf.getDouble("notf-offer-amount");
			n.missedPmtDistCode = nf.getString("notf-missed-pymt-distrib-code");
			n.missedPmtDistDate = nf.getInt("notf-missed-pymt-distrib-date");

			notifications.add(n);
		}

		// Equal event dates keep their data-store order because the sort is stable.
		Collections.sort(notifications);
	}

	/**
	 * Add the offering terms to the terms object.
	 *
	 * @param set
	 *            the set of offering terms from the data store
	 */
	private void loadOfferingTerms(MetricsSet set) {
		// Only the first OF item is used.
		Item i = set.get(0);

		ofType = i.getString("offr-type");
		ofSecurityType = i.getString("offr-security-type");
		ofRegistrationType = i.getString("offr-registration-type");
		ofInstitutionType = i.getString("offr-institution-type");
		ofInstSubType = i.getString("offr-inst-sub-type");
		ofKisAssigned = i.getString("offr-kis-assigned");
		ofAwardDate = i.getInt("offr-award-date");
		ofAwardDateStatus = i.getString("offr-award-date-status");
		ofSettlementDate = i.getInt("offr-settlement-date");
		ofSettlementStatus = i.getString("offr-settlement-status");
		ofWhenIssued = i.getString("offr-when-issued");
		ofOsRepository = i.getString("offr-os-repository");
		ofOsRepositoryId = i.getString("offr-os-repos-id");
		ofKennyQuote = i.getString("offr-kennyquote");
		ofLinkIdentifier = i.getString("offr-link-identifier");
		ofMarketOfIssuance = i.getString("offr-mkt-of-issuance");
		ofFirstExecDate = i.getInt("offr-first-exec-date");
		ofFirstExecTime = i.getInt("offr-first-exec-time");
		ofFirstExecTimeZone = i.getString("offr-first-exec-time-z");
	}

	/**
	 * Load the outstanding amounts into this object.
	 *
	 * @param set
	 *            the set of outstanding amount information.
	 */
	private void loadOutstandingAmounts(MetricsSet set) {
		// The list keeps data-store order. OutstandingAmount is comparable by group, but the list
		// is not sorted here.
		outstandingAmounts = new ArrayList<OutstandingAmount>();
		for (Item i : set) {
			OutstandingAmount oa = new OutstandingAmount();

			oa.group = i.getInt("group-code");
			oa.formatType = i.getString("ou_format_type");
			oa.amount = i.getDouble("otsd-amount");
			oa.effectiveDate = i.getInt("otsd-amount-effect-d");
			oa.calcDate = i.getInt("otsd-amount-calc-d");
			oa.amountFormat3 = i.getDouble("otsd-amount-format_3");

			outstandingAmounts.add(oa);
		}
	}

	/**
	 * Read the pre refunding terms. The values read are not kept.
	 *
	 * @param set
	 *            the set of pre refunding terms.
	 */
	private static void loadPreRefundingTerms(MetricsSet set) {
		Item i = set.get(0);

		i.getString("pref-type");
		i.getInt("pref-date");
		i.getDouble("pref-price");
		i.getInt("pref-rfdg-issue-dated-date");
		i.getString("pref-method");
		i.getString("pref-optional-defeasance-status-ind");
		i.getString("pref-escrow-type-1");
		i.getDouble("pref-escrow-percent-1");
		i.getString("pref-escrow-type-2");
		i.getDouble("pref-escrow-percent-2");
		i.getString("pref-legal-defeasance-ind");
		i.getString("pref-econ-defeasance-ind");
	}

	/**
	 * Reads the put schedule and converts the results into and ArrayList.
	 *
	 * @param set
	 *            the put schedule set
	 */
	private void loadPutSchedule(MetricsSet set) {
		// The list keeps data-store order and is not sorted by date here.
		putSchedule = new ArrayList<>();

		for (Item i : set) {
			PutSchedEntry entry = new PutSchedEntry();

			entry.group = i.getInt("group-code");
			entry.type = i.getString("put-type");
			entry.cusipOrKisAssignedNum = i.getString("cusip-or-kis-assigned-number");
			entry.date = i.getInt("put-date");
			entry.beginDate = i.getInt("put-begin-date");

			entry.endDate = i.getInt("put-end-date");
			entry.frequency = i.getString("put-frequency");
			entry.price = i.getDouble("put-price");
			entry.minNotification = i.getString("put-min-notfn");
			entry.maxNotification = i.getString("put-max-notfn");
			entry.expiration = i.getInt("put-expiration-date");
			putSchedule.add(entry);
		}
	}

	/**
	 * Load the purpose codes into this object.
	 *
	 * @param set
	 *            the set of purpose codes from the data store.
	 */
	private void loadPurposeCodes(MetricsSet set) {
		// Only the first PT item is used.
		Item i = set.get(0);

		ptPurpTypeCode = i.getString("purp-type-code");
		ptPurpClassCode = i.getString("purp-class-code");
		ptPurbSubClassCode = i.getString("purp-sub-class-code");
	}

	/**
	 * Load the put summaries from the data set
	 *
	 * @param set
	 *            the data set from the underlying data store.
	 */
	private void loadPutSummaries(MetricsSet set) {
		// The list keeps data-store order and is not sorted by nextPutDate here.
		putSummaries = new ArrayList<>();
		for (Item i : set) {
			PutSummary put = new PutSummary();

			put.type01 = i.getString("put-type-01");
			put.nextPutDate = i.getInt("put-next-put-date");
			put.nextPutPrice = i.getDouble("put-next-put-price");
			put.frequency = i.getString("put-frequency");
			put.notificationMinDays = i.getString("put-notfn-min-days");
			put.notificationBindingStatus = i.getString("put-notfn-binding-status");
			put.expiredFlag = i.getString("put-expired-flag");
			put.notificationMaxDays = i.getString("put-notfn-max-days");
			put.condPutReason1 = i.getString("put-cond-put-reason-1");
			put.condPutType1 = i.getString("put-cond-put-type-1");
			put.notificationStatus = i.getString("put-notfn-status");
			put.ltdPutReason1 = i.getString("put-ltd-put-reason-1");
			put.ltdPutAmount1 = i.getInt("put-ltd-put-amount-1");
			put.ltdPutReason2 = i.getString("put-ltd-put-reason-2");
			put.ltdPutAmount2 = i.getInt("put-ltd-put-amount-2");

			putSummaries.add(put);
		}
	}

	/**
	 * Load the QSIP terms into this object.
	 *
	 * @param set
	 *            the data set of QSIP terms.
	 */
	private void loadQsipTerms(MetricsSet set) {
		// Only the first QS item is used.
		Item i = set.get(0);

		// Overwrites the CUSIP that the constructor stored. Both constructors assign cusip before
		// calling loadAllSubsets, so whenever a QS subset exists this value wins, and getCusip and
		// describeSummaryTerms report it.
		cusip = i.getString("cusip");
		qsIssueAlpha = i.getString("qsip-issue-alpha");
		qsChkDigit = i.getInt("qsip-chk-digit");
		qsTranCode = i.getString("qsip-tran-code");
		qsTranAsOfDate = i.getInt("qsip-tran-as-of-date");
		qsInvalidFlag = i.getString("qsip-invalid-flag");
		qsNotFoundInd = i.getString("qsip-not-found-ind");
		qsCountryIdC = i.getString("qsip-country-id-c");
		qsIssuerStateCode = i.getString("qsip-issuer-state-code");
		// The three description parts are joined with no separator, so any spacing must already be
		// in the stored text. Example: "A ", "B" and "" give "A B".
		qsIssuerDesc = i.getString("qsip-issuer-desc") + i.getString("qsip-addl-issuer-desc") + i.getString("qsip-addl-issuer-desc-1");
		qsDatedDate = i.getInt("qsip-dated-date");
		qsCouponRate = i.getDouble("qsip-coupon-rate");
		qsMaturityDate = i.getInt("qsip-maturity-date");
		qsTermSerialInd = i.getString("qsip-term-serial-ind");
		qsIssuerId = i.getString("qsip-issuer-id");
		qsIssuingDesc = i.getString("qsip-issuing-desc");
		qsCalcCouponInd = i.getString("qsip-calc-coupon-ind");
		qsCompoundYield = i.getDouble("qsip-compound-yield");
	}

	/**
	 * Add the ratings
	 *
	 * @param set
	 *            the set of rating information
	 */
	private void loadRatings(MetricsSet set) {
		// One entry per item. The list is sorted by group number after the loop.
		ratings = new ArrayList<>();

		for (Item i : set) {
			Rating r = new Rating();

			r.group = i.getInt("group-code");
			r.agencyType = i.getString("ratg-agency-type");
			r.rating = i.getString("ratg-rating");
			r.type = i.getString("ratg-rating-type");
			r.underlyingIndicator = i.getString("ratg-rating-ind");
			r.euroRegQualifier = i.getString("european-regulatory-qualifier");

			ratings.add(r);
		}

		// Ratings with the same group number keep their data-store order.
		Collections.sort(ratings);
	}

	/**
	 * Add information into the set of filings.
	 *
	 * @param set
	 *            the set of filings
	 */
	private void loadFilings(MetricsSet set) {
		filings = new ArrayList<>();

		for (Item i : set) {
			Filing f = new Filing();

			f.eventType = i.getString("repos-event-type");
			f.docKPrefix = i.getString("repos-doc-k-prefix");
			f.docPredfixIdC = i.getString("repos-doc-prefix-id-c");
			f.docIdC = i.getString("repos-document-id-c");
			f.onFileDate = i.getInt("repos-on-file-date");
			f.timeReceivedExt = i.getString("repos-time-receive-ext");

			filings.add(f);
		}

		// Sorted by onFileDate, and equal dates keep their data-store order.
		Collections.sort(filings);
	}

	/**
	 * Read the related issuers. The list built is not kept.
	 *
	 * @param set
	 *            the set of related issuers
	 */
	private void loadRelatedIssuers(MetricsSet set) {
		ArrayList<RelatedIssuer> list = new ArrayList<RelatedIssuer>();

		for (Item i : set) {
			RelatedIssuer ri = new RelatedIssuer();

			ri.type = i.getString("rela-type");
			ri.issueAlpha = i.getString("rela-issue-alpha");
			ri.checkDigit = i.getString("rela-chk-digit");
			ri.id = i.getString("rela-issuer-id");

			list.add(ri);
		}
	}

	/**
	 * Load the sinking fund summaries
	 *
	 * @param set
	 *            the set of terms to load
	 */
	private void loadSinkingFundSummaries(MetricsSet set) {
		sinkingFundSummaries = new ArrayList<>();

		for (Item i : set) {
			SinkingFundSummary s = new SinkingFundSummary();

			s.firstType = i.getString("sink-first-type");
			s.nextDate = i.getInt("sink-next-date");
			s.nextPrice = i.getDouble("sink-next-price");
			s.redemptionMethod = i.getString("sink-redmptn-method");
			s.amount1 = i.getDouble("sink-amount-1");
			s.typeIndicator = i.getString("sink-type-ind");
			s.expiredFlag = i.getString("sink-expired-flag");
			s.amount1format3 = i.getDouble("sink-amount-1-format_3");
			s.amount2 = i.getDouble("sink-amount-2");
			s.amount2format3 = i.getDouble("sink-amount-2-format_3");
			s.priceCodeCalc = i.getString("sink-price-code-calc");

			sinkingFundSummaries.add(s);
		}

		// Sorted by nextDate, and equal dates keep their data-store order.
		Collections.sort(sinkingFundSummaries);
	}

	/**
	 * Load the defined special redemptions to the appropriate data
	 * structure.
	 *
	 * @param set
	 *            the set of special redemptions.
	 */
	private void loadSpecialRedemptions(MetricsSet set) {
		// The list keeps data-store order. SpecialRedemption has no ordering.
		specialRedemptions = new ArrayList<>();

		for (Item i : set) {
			SpecialRedemption spr = new SpecialRedemption();

			spr.type = i.getString("spec-type");
			spr.priceCodeCalc = i.getString("spec-price-code-calc");
			spr.nextPrice = i.getDouble("spec-next-price");
			spr.frequency = i.getString("spec-frequency");
			spr.notificationMinDays = i.getInt("spec-notfn-min-days");
			spr.notificationMaxDays = i.getInt("spec-notfn-max-days");
			spr.wholePartInd = i.getString("spec-whole-part-ind");
			spr.redemptionMethod = i.getString("spec-redmptn-method");
			spr.partFrequency = i.getString("spec-part-frequency");
			spr.expiredFlag = i.getString("spec-expired-flag");
			spr.reasonSource1 = i.getString("spec-reason-source1");
			spr.reasonSource2 = i.getString("spec-reason-source2");
			spr.reasonSource3 = i.getString("spec-reason-source3");
			spr.reasonSource4 = i.getString("spec-reason-source4");
			spr.frequencyDayCode = i.getString("spec-freq-day-code");
			spr.nextDate = i.getInt("spec-next-date");
			spr.notificationStatus = i.getString("spec-notfn-status");
			spr.defeasedCode = i.getString("spec-defeased-code");
			spr.numFrequency = i.getInt("spec-num-frequency");
			spr.irrPeriod = i.getInt("spec-irr-period");

			specialRedemptions.add(spr);
		}
	}

	/**
	 * For each entry in the sequence add an object to the sinking fund schedule
	 *
	 * @param set
	 *            the set of sinking fund entries to be added to the schedule of
	 *            sinking fund entries.
	 */
	private void loadSinkingFundSchedule(MetricsSet set) {
		// The list keeps data-store order. SinkingFundSchedEntry is comparable by beginDate, but
		// the list is not sorted here.
		sinkingFundSchedule = new ArrayList<>();

		for (Item i : set) {
			SinkingFundSchedEntry entry = new SinkingFundSchedEntry();

			entry.type3 = i.getString("sink-type-03");
			entry.cusipOrKisAssigned = i.getString("sink-cusip-or-kis-assigned");
			entry.date3 = i.getInt("sink-date-03");
			entry.beginDate = i.getInt("sink-begin-date");
			entry.endDate = i.getInt("sink-end-date");
			entry.frequency = i.getString("sink-frequency");
			entry.price = i.getDouble("sink-price");
			entry.redemptionMethod3 = i.getString("sink-redmptn-method-03");
			entry.amountTypeInd = i.getString("sink-amount-type-ind");
			entry.amount1 = i.getDouble("sink-amount-1");
			entry.amount1format3 = i.getDouble("sink-amount-1-format_3");
			entry.expirationDate = i.getInt("sink-expiration-date");
			entry.priceCalcC = i.getString("sink-price-calc-c");
			entry.schedPrice = i.getDouble("sink-sched-price");

			sinkingFundSchedule.add(entry);
		}
	}

	/**
	 * For each entry in the sequence add an object to the special redemption
	 * schedule
	 *
	 * @param set
	 *            the set of special redemption entries to be added to the
	 *            schedule of special redemption entries.
	 */
	private void loadSpecialRedemptionSchedule(MetricsSet set) {
		specialRedemptionSchedule = new ArrayList<>();

		for (Item i : set) {
			SpecialRedemptionSchedEntry entry = new SpecialRedemptionSchedEntry();
			entry.specSchedType = i.getString("spec-sched-type");
			entry.specSchedDate = i.getInt("spec-sched-date");
			entry.specBeginDate = i.getInt("spec-begin-date");
			entry.specEndDate = i.getInt("spec-end-date");
			entry.specSchedFreq = i.getString("spec-sched-freq");
			entry.specRedemPrice = i.getDouble("spec-redem-price");
			entry.specSchedNotificationMin = i.getInt("spec-sched-notfn-min");
			entry.specSchedNotificationMax = i.getInt("spec-sched-notfn-max");

			specialRedemptionSchedule.add(entry);
		}
		// Sorted by specSchedDate, and equal dates keep their data-store order.
		Collections.sort(specialRedemptionSchedule);
	}

	/**
	 * Take the data from the underlying data set and translate it into the
	 * object's data attributes.
	 *
	 * @param set
	 *            the data set for TAX terms.
	 */
	private void loadTaxTerms(MetricsSet set) {
		// Only the first TA item is used.
		Item i = set.get(0);

		taAmtStatus = i.getString("tax-amt-status");
		taBankQualified = i.getString("tax-bank-qualified");
		taTaxableStatus = i.getString("tax-taxable-status");
		taDtcEligibility = i.getString("tax-dtc-eligibility");
		taPhilaEligibility = i.getString("tax-phila-eligibility");
		taSuperSinker = i.getString("tax-super-sinker");
		taStateInd = i.getString("tax-state-ind");
		taLimitedStatus = i.getString("tax-limited-status");
		taSecuredStatus = i.getString("tax-secured-status");
		taAssetClaimCode = i.getString("tax-asset-claim-code");
		taEuroclearEligibility = i.getString("tax-euroclear-eligibility");
		taCreditRecipient = i.getString("tax-credit-recipient");
		taTaxProgram = i.getString("tax-program");
		taCreditFrequency = i.getString("tax-credit-frequency");
		taStateAddl1 = i.getString("tax-state-addl-1");
		taStateAddl2 = i.getString("tax-state-addl-2");
	}

	/**
	 * Transfer the data found in the metrics data set to this object.
	 *
	 * @param set
	 *            the S&P text comments from the data store
	 */
	private void loadTextComment(MetricsSet set) {
		StringBuilder sb = new StringBuilder();

		for (Item i : set) {
			// Pieces are appended in iteration order with no separator between them.
			sb.append(i.getString("text-comment"));
		}
		// Only the ends of the joined text are trimmed, and spacing inside is kept. Example:
		// "FIRST " and "PART " give "FIRST PART".
		textComment = sb.toString().trim();
		// The indicator comes from the first item only.
		textIndicator = set.get(0).getString("text-indicator");
	}

	/**
	 * Iterate over the set of subsets found in the dataset. For each subset add
	 * the data found from that subtype (ie: the data for that category) to the
	 * terms for the bond.
	 *
	 * @param set
	 *            the set of items for which there are subsets.
	 */
	private void loadAllSubsets(MetricsSet set) {
		// An empty set leaves every field at its default, and getSubsets is never called.
		if (set.size() == 0) {
			return;
		}

		// Items are grouped by the value of their "subtype" property. The keys looked up below are
		// the SpSubtypes names.
		SubsetMap ss = set.getSubsets("subtype");

		if (ss.size() == 0) {
			return;
		}

		MetricsSet subset;

		// Every category follows the same pattern: its loader runs only when its subset has items.
		// This is what lets the single-record loaders read item 0 without checking the size. The
		// order of the blocks matters only where two loaders write the same field, and cusip is
		// the one shared field, written by the constructor and then by the QS loader.
		subset = ss.get(SpSubtypes.AD.name());
		if (subset.size() > 0) {
			loadAdvisors(subset);
		}

		subset = ss.get(SpSubtypes.AG.name());
		if (subset.size() > 0) {
			loadAgents(subset);
		}

		subset = ss.get(SpSubtypes.AM.name());
		if (subset.size() > 0) {
			loadOfferingAmounts(subset);
		}

		subset = ss.get(SpSubtypes.AO.name());
		if (subset.size() > 0) {
			loadAdditionalObligors(subset);
		}

		subset = ss.get(SpSubtypes.CA.name());
		if (subset.size() > 0) {
			loadCallTerms(subset);
		}

		subset = ss.get(SpSubtypes.CR.name());
		if (subset.size() > 0) {
			loadCreditEnhancement(subset);
		}

		subset = ss.get(SpSubtypes.CS.name());
		if (subset.size() > 0) {
			loadCallSchedule(subset);
		}

		subset = ss.get(SpSubtypes.ID.name());
		if (subset.size() > 0) {
			loadIndicators(subset);
		}

		subset = ss.get(SpSubtypes.IN.name());
		if (subset.size() > 0) {
			loadInterestTerms(subset);
		}

		subset = ss.get(SpSubtypes.IS.name());
		if (subset.size() > 0) {
			loadIssueTerms(subset);
		}

		subset = ss.get(SpSubtypes.MA.name());
		if (subset.size() > 0) {
			// the MA subset is not loaded
		}

		subset = ss.get(SpSubtypes.MS.name());
		if (subset.size() > 0) {
			// the MS subset is not loaded
		}

		subset = ss.get(SpSubtypes.NO.name());
		if (subset.size() > 0) {
			loadNotifications(subset);
		}

		subset = ss.get(SpSubtypes.OU.name());
		if (subset.size() > 0) {
			loadOutstandingAmounts(subset);
		}

		subset = ss.get(SpSubtypes.OF.name());
		if (subset.size() > 0) {
			loadOfferingTerms(subset);
		}

		subset = ss.get(SpSubtypes.PR.name());
		if (subset.size() > 0) {
			loadPreRefundingTerms(subset);
		}

		subset = ss.get(SpSubtypes.PS.name());
		if (subset.size() > 0) {
			loadPutSchedule(subset);
		}

		subset = ss.get(SpSubtypes.PT.name());
		if (subset.size() > 0) {
			loadPurposeCodes(subset);
		}

		subset = ss.get(SpSubtypes.PU.name());
		if (subset.size() > 0) {
			loadPutSummaries(subset);
		}

		subset = ss.get(SpSubtypes.QS.name());
		if (subset.size() > 0) {
			loadQsipTerms(subset);
		}

		subset = ss.get(SpSubtypes.RA.name());
		if (subset.size() > 0) {
			loadRatings(subset);
		}

		subset = ss.get(SpSubtypes.RC.name());
		if (subset.size() > 0) {
			loadFilings(subset);
		}

		subset = ss.get(SpSubtypes.RE.name());
		if (subset.size() > 0) {
			loadRelatedIssuers(subset);
		}

		subset = ss.get(SpSubtypes.SI.name());
		if (subset.size() > 0) {
			loadSinkingFundSummaries(subset);
		}

		subset = ss.get(SpSubtypes.SP.name());
		if (subset.size() > 0) {
			loadSpecialRedemptions(subset);
		}

		subset = ss.get(SpSubtypes.SS.name());
		if (subset.size() > 0) {
			loadSinkingFundSchedule(subset);
		}

		subset = ss.get(SpSubtypes.SX.name());
		if (subset.size() > 0) {
			loadSpecialRedemptionSchedule(subset);
		}

		subset = ss.get(SpSubtypes.TA.name());
		if (subset.size() > 0) {
			loadTaxTerms(subset);
		}

		subset = ss.get(SpSubtypes.TE.name());
		if (subset.size() > 0) {
			loadTextComment(subset);
		}

		subset = ss.get(SpSubtypes.UN.name());
		if (subset.size() > 0) {
			loadUnderwriterTerms(subset);
		}

		subset = ss.get(SpSubtypes.VR.name());
		if (subset.size() > 0) {
			loadVariableRateTerms(subset);
		}

		subset = ss.get(SpSubtypes.VS.name());
		if (subset.size() > 0) {
			loadVariableRateSchedule(subset);
		}
	}

	/**
	 * Use the given set for the underwriter terms to set them to the values
	 * found in the first item of the set.
	 *
	 * @param set
	 *            underwriter terms from the database
	 */
	private void loadUnderwriterTerms(MetricsSet set) {
		// Only the first UN item is used. Any further underwriters in the set are not kept.
		Item i = set.get(0);

		unAgentType = i.getString("undw-agent-type");
		unAgentName = i.getString("undw-agent-name");
	}

	/**
	 * Extract the Variable Rate Terms from the data set into this object.
	 *
	 * @param set
	 *            the variable rate terms from the database.
	 */
	private void loadVariableRateTerms(MetricsSet set) {
		// Only the first VR item is used. The schedule of rate changes comes from the VS subset
		// instead.
		Item i = set.get(0);

		vrType = i.getString("var-type");
		vrInterestBeginDate = i.getInt("var-interest-begin-date");
		vrFrequency = i.getString("var-frequency");
		vrNextVarDate = i.getInt("var-next-var-date");
		vrMandatoryPutFlag = i.getString("var-mandatory-put-flag");
		vrConversionFactor = i.getString("var-conversion-factor");
		vrFreqIrregularPerOcc = i.getString("var-freq-irregular-per-occ");
		vrFreqQualifierDayPer = i.getString("var-freq-qualifier-day-per");
		vrFreqDayCode = i.getString("var-freq-day-code");
		vrMultIndexInd = i.getString("var-mult-index-ind");
		vrEffSpreadInd = i.getString("var-eff-spread-ind");
		vrEffBeginDate = i.getInt("var-eff-begin-date");
		vrEffEndDate = i.getInt("var-eff-end-date");
		vrCutoffCd = i.getString("var-cutoff-cd");
		vrCutoffFreqCd = i.getString("var-cutoff-freq-cd");
		vrIndexType = i.getString("var-index-type");
		vrIndexSubType = i.getString("var-index-sub-type");
		vrFormulaType = i.getString("var-formula-type");
		vrPercentOfIndex = i.getDouble("var-percent-of-index");
		vrSpreadAdjCd = i.getString("var-spread-adj-cd");
		vrIndexPercentageBasisInd = i.getString("var-index-percentage-basis-ind");
		vrRateBasisPts = i.getDouble("var-rate-basis-pts");
		vrIndexMaxRate = i.getDouble("var-index-max-rate");
		vrIntRateCap = i.getString("var-int-rate-cap");
		vrFreqAdjDay = i.getString("var-freq-adj-day");
		vrIntRateMethod = i.getString("var-int-rate-method");
		vrBaseRate = i.getDouble("var-base-rate");
	}

	/**
	 * Associate the set of items to the variable rate schedule in this object.
	 *
	 * @param set
	 *            the set of variable rate schedule entries
	 */
	private void loadVariableRateSchedule(MetricsSet set) {
		// The list keeps data-store order and is not sorted by adjDate here.
		variableRateSchedule = new ArrayList<>();

		for (Item i : set) {
			VariableRateSchedEntry vrEntry = new VariableRateSchedEntry();
			vrEntry.type = i.getString("var-sched-type");
			vrEntry.adjDate = i.getInt("var-sched-adj-date");
			vrEntry.beginDate = i.getInt("var-sched-begin-date");
			vrEntry.endDate = i.getInt("var-sched-end-date");
			vrEntry.rate = i.getDouble("var-sched-adj-rate");

			variableRateSchedule.add(vrEntry);
		}
	}

	/**
	 * Transfer the contents of each item to the appropriate position in this
	 * object.
	 *
	 * @param cusip
	 *            a CUSIP-9
	 * @param set
	 *            the set to pull the contents from
	 */
	public SpMuniBondTerms(String cusip, MetricsSet set) {
		// Set before loading, so a QS subset can replace it.
		this.cusip = cusip;
		// empty only records whether the input set had items. A non-empty set whose items produce
		// no subtype groups still leaves empty false while every field keeps its default.
		empty = set.size() == 0;
		loadAllSubsets(set);
	}

	/**
	 * Search the model for the S&P terms of the CUSIP and transfer the
	 * contents of each item to the appropriate position in this object.
	 *
	 * @param cusip
	 *            a CUSIP-9
	 * @param model
	 *            the model to search for the terms
	 */
	public SpMuniBondTerms(String cusip, Model model) {
		// Set before the search and loading, so a QS subset can replace it.
		this.cusip = cusip;
		// Selects the S&P muniterms items for this CUSIP that have a subtype. They arrive as one
		// set and are split by subtype in loadAllSubsets.
		MetricsSet set = model.search("cusip:" + cusip + " AND source:S&P AND type:muniterms AND subtype:*");
		empty = set.size() == 0;
		loadAllSubsets(set);
	}

	/**
	 * Describe a call schedule entry as text: date, whole/part indicator,
	 * price and frequency.
	 *
	 * @param entry
	 *            the call schedule entry
	 *
	 * @return the description of the entry.
	 */
	public String describeCallEntry(CallSchedEntry entry) {
		StringBuilder sb = new StringBuilder();

		sb.append(Model.getDateFormatted(entry.callDate));

		String cd = entry.callInWholeInd;

		// callInWholeInd must not be null, because equals is called on it. W, P and B get fixed
		// wording, and any other code is shown raw after "code:".
		if (cd.equals("W")) {
			sb.append(" in whole");
		} else if (cd.equals("P")) {
			sb.append(" in part");
		} else if (cd.equals("B")) {
			sb.append(" in whole or in part");
		} else {
			sb.append(" code:" + cd);
		}

		sb.append(" @ ");
		// Width 6 with three decimals, in the default locale. Example: 100 gives "100.000" and
		// 5.25 gives " 5.250".
		sb.append(String.format("%6.3f", entry.callPrice));
		sb.append("... ");

		String f = entry.callFrequency;
		// A null or empty frequency gets the research text. A code not listed below adds nothing,
		// so the text then ends with "... ". Example result: "<formatted date> in part @
		// 101.000... semi-annually".
		if ((f == null) || (f.length() == 0)) {
			sb.append("frequency is being researched.");
		} else {
			if (f.equals("AT")) {
				sb.append("anytime");
			} else if (f.equals("MO")) {
				sb.append("monthly");
			} else if (f.equals("QU")) {
				sb.append("quarterly");
			} else if (f.equals("SA")) {
				sb.append("semi-annually");
			} else if (f.equals("UN")) {
				sb.append("unknown frequency");
			} else if (f.equals("WK")) {
				sb.append("weekly");
			} else if (f.equals("YR")) {
				sb.append("yearly");
			}
		}

		return sb.toString();
	}

	/**
	 * Construct the HTML to describe the terms in the S&P summary section.
	 *
	 * @return a block of HTML with the CUSIP, issuer, coupon and maturity.
	 */
	public String describeSummaryTerms() {
		StringBuilder sb = new StringBuilder();

		// The output is HTML. Parts are separated by <br>, and field text is inserted as it is
		// stored.
		sb.append(getCusip());
		sb.append("<br>");
		sb.append(getQsIssuerDesc());
		sb.append("<br>");
		sb.append(getQsIssuingDesc());
		sb.append(" ");
		// The coupon is appended as a double, so a rate of 5 shows as "5.0%". Without a QS subset,
		// the description lines read "null", because StringBuilder appends null that way. The
		// coupon then shows 0.0 and the maturity date passed on is 0.
		sb.append(getQsCouponRate());
		sb.append("% ");
		sb.append("due ");
		sb.append(Model.getDateFormatted(getQsMaturityDate()));

		return sb.toString();
	}

	/**
	 * Indicate if there is a call after the given date.
	 *
	 * @param date
	 *            the date of reference
	 *
	 * @return true if there is a call after the date.
	 */
	public boolean hasNextCall(int date) {
		// Follows the same strictly-after rule as getNextCall. Returns false when no call schedule
		// was loaded.
		return getNextCall(date) != null;
	}

	/**
	 * Find the first entry of the call schedule after the given date.
	 *
	 * @param date
	 *            the date of reference
	 *
	 * @return the next call entry, or null if there is none.
	 */
	public CallSchedEntry getNextCall(int date) {
		// has() accepts any non-null list. callSchedule is null exactly when no CS subset was
		// loaded.
		if (!has(callSchedule)) {
			return null;
		}

		for (CallSchedEntry entry: callSchedule) {
			// Strictly after: an entry dated exactly on date is not the next call. The first match
			// is the earliest only because loadCallSchedule sorted the list ascending by callDate.
			// Example: call dates 10, 20 and 30 with date 20 give the entry dated 30; date 30
			// gives null.
			if (entry.callDate > date) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Indicate if there is a last call.
	 *
	 * @param date
	 *            the date of reference
	 *
	 * @return true if there is a last call.
	 */
	public boolean hasLastCall(int date) {
		// True whenever a call schedule was loaded, because such a schedule always has a last
		// entry.
		return getLastCall(date) != null;
	}

	/**
	 * Return the last entry of the call schedule.
	 *
	 * @param date
	 *            the date of reference
	 *
	 * @return the last call entry, or null if there is no call schedule.
	 */
	public CallSchedEntry getLastCall(int date) {
		if (!has(callSchedule)) {
			return null;
		}
		// A non-null callSchedule always holds at least one entry, because loadCallSchedule runs
		// only for a non-empty CS subset and adds one entry per item, so size() - 1 is never
		// negative. After the sort this is the entry with the greatest callDate. Among entries
		// tied on that date it is the last one read, because Collections.sort is stable.
		return callSchedule.get(callSchedule.size() - 1);
	}

	/**
	 * Indicates if this object has content.
	 *
	 * @return true if it has nothing else false if it does.
	 */
	public boolean isEmpty() {
		return empty;
	}

	/**
	 * Indicate if the given object has content.
	 *
	 * @param obj
	 *            the object to be tested for content.
	 *
	 * @return true it the object has content.
	 */
	public boolean has(Object obj) {
		// Only null and zero-length strings count as no content. Any other object counts as
		// content, including an empty list, a zero number or a string of spaces. Example: has("")
		// is false, has(" ") is true.
		if (obj == null) {
			return false;
		}
		if (obj instanceof String) {
			if (((String) obj).length() > 0) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * A data structure representing an Advisor.
	 */
	public class Advisor {
		/**
		 * The holder classes below are inner classes, not static ones. Each instance is created
		 * through a SpMuniBondTerms object and keeps a reference to it.
		 */
		public String type;
		public String name;
		public String city;
		public String state;
	}

	/**
	 * A data structure that holds information representing an agent.
	 */
	public class Agent {
		public String type;
		public String name;
		public String abaRoutingNumber;
		public String city;
		public String state;
		public String formerName;
	}

	/**
	 * A data structure that represents an additional obligor.
	 */
	public class AdditionalObligor {
		public int group;
		public String enhancerName;
		public String enhancerCity;
		public String enhancerState;
		public String entityName;
		public String entityCity;
		public String entityState;
		public String insEnhType;
		public String cc6;
		public String enhExpirationCode;
		public String amtPctInd;
		public double amtPct;
	}

	/**
	 * The entry represents an item in the call schedule of a muni bond.
	 */
	public class CallSchedEntry implements Comparable<CallSchedEntry> {
		public String callType;
		public String cusipOrKisAssigned;
		public int callDate;
		public int callBeginDate;
		public int callEndDate;
		public String callFrequency;
		public double callPrice;
		public String callInWholeInd;

		@Override
		public int compareTo(CallSchedEntry other) {
			// Compares with < and == instead of subtracting, so the sign stays correct for any
			// pair of int values. Equal dates return 0, which leaves their relative order to the
			// stable sort.
			if (callDate < other.callDate) {
				return -1;
			} else if (callDate == other.callDate) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * A data structure representing a notification of an event for the bond,
	 * ordered by event date.
	 */
	public class Notification implements Comparable<Notification> {
		public String eventType;
		public int eventDate;
		public double eventPrice;
		public double offerAmount;
		public String missedPmtDistCode;
		public int missedPmtDistDate;

		@Override
		public int compareTo(Notification other) {
			// Orders by eventDate, and equal dates compare as 0.
			if (eventDate < other.eventDate) {
				return -1;
			} else if (eventDate == other.eventDate) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * An object representing an outstanding amount, ordered by group number.
	 */
	public class OutstandingAmount implements Comparable<OutstandingAmount> {
		public int group;
		public String formatType;
		public double amount;
		public int effectiveDate;
		public int calcDate;
		public double amountFormat3;

		@Override
		public int compareTo(OutstandingAmount other) {
			// Orders by group number only.
			if (group < other.group) {
				return -1;
			} else if (group == other.group) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * An entry in the put schedule.
	 *
	 */
	public class PutSchedEntry implements Comparable<PutSchedEntry> {
		public int group;
		public String type;

		public String cusipOrKisAssignedNum;
		public int date;
		public int beginDate;
		public int endDate;
		public String frequency;
		public double price;
		public String minNotification;
		public String maxNotification;
		public int expiration;

		@Override
		public int compareTo(PutSchedEntry other) {
			// Orders by date. putSchedule is not sorted when loaded, so this ordering applies only
			// where a caller sorts.
			if (date < other.date) {
				return -1;
			} else if (date == other.date) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * An object representing a Put Summary.
	 */
	public class PutSummary implements Comparable<PutSummary> {
		public String type01;
		public int nextPutDate;
		public double nextPutPrice;
		public String frequency;
		public String notificationMinDays;
		public String notificationBindingStatus;
		public String expiredFlag;
		public String notificationMaxDays;
		public String condPutReason1;
		public String condPutType1;
		public String notificationStatus;
		public String ltdPutReason1;
		public int ltdPutAmount1;
		public String ltdPutReason2;
		public int ltdPutAmount2;

		@Override
		public int compareTo(PutSummary other) {
			// Orders by nextPutDate. putSummaries is not sorted when loaded.
			if (nextPutDate < other.nextPutDate) {
				return -1;
			} else if (nextPutDate == other.nextPutDate) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * A rating data structure. This has the rating and information about what
	 * agency established the rating.
	 */
	public class Rating implements Comparable<Rating> {
		public int group;
		public String agencyType;
		public String rating;
		public String type;
		public String underlyingIndicator;
		public String euroRegQualifier;

		@Override
		public int compareTo(Rating other) {
			// Orders by group number. Ratings in the same group keep their data-store order after
			// the sort in loadRatings.
			if (group < other.group) {
				return -1;
			} else if (group == other.group) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Data for a filing associated with this CUSIP, ordered by on-file date.
	 */
	public class Filing implements Comparable<Filing> {
		public String eventType;
		public String docKPrefix;
		public String docPredfixIdC;
		public String docIdC;
		public int onFileDate;
		public String timeReceivedExt;

		@Override
		public int compareTo(Filing other) {
			if (onFileDate < other.onFileDate) {
				return -1;
			} else if (onFileDate == other.onFileDate) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Information about a related issuer.
	 */
	public class RelatedIssuer {
		public String type;
		public String issueAlpha;
		public String checkDigit;
		public String id;
	}

	/**
	 * Summarizes the sinking fund data.
	 */
	public class SinkingFundSummary implements Comparable<SinkingFundSummary> {
		public String firstType;
		public int nextDate;
		public double nextPrice;
		public String redemptionMethod;
		public double amount1;
		public String typeIndicator;
		public String expiredFlag;
		public double amount1format3;
		public double amount2;
		public double amount2format3;
		public String priceCodeCalc;

		@Override
		public int compareTo(SinkingFundSummary other) {
			if (nextDate < other.nextDate) {
				return -1;
			} else if (nextDate == other.nextDate) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Summary of a special redemption.
	 */
	public class SpecialRedemption {
		public String type;
		public String priceCodeCalc;
		public double nextPrice;
		public String frequency;
		public int notificationMinDays;
		public int notificationMaxDays;
		public String wholePartInd;
		public String redemptionMethod;
		public String partFrequency;
		public String expiredFlag;
		public String reasonSource1;
		public String reasonSource2;
		public String reasonSource3;
		public String reasonSource4;
		public String frequencyDayCode;
		public int nextDate;
		public String notificationStatus;
		public String defeasedCode;
		public int numFrequency;
		public int irrPeriod;
	}

	/**
	 * An entry in the sinking fund schedule, ordered by begin date.
	 */
	public class SinkingFundSchedEntry implements Comparable<SinkingFundSchedEntry> {
		public String type3;
		public String cusipOrKisAssigned;
		public int date3;
		public int beginDate;
		public int endDate;
		public String frequency;
		public double price;
		public String redemptionMethod3;
		public String amountTypeInd;
		public double amount1;
		public double amount1format3;
		public int expirationDate;
		public String priceCalcC;
		public double schedPrice;

		@Override
		public int compareTo(SinkingFundSchedEntry other) {
			// Orders by beginDate, not by date3.
			if (beginDate < other.beginDate) {
				return -1;
			} else if (beginDate == other.beginDate) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * An entry in the special redemption schedule, ordered by schedule date.
	 */
	public class SpecialRedemptionSchedEntry implements Comparable<SpecialRedemptionSchedEntry> {
		public String specSchedType;
		public int specSchedDate;
		public int specBeginDate;
		public int specEndDate;
		public String specSchedFreq;
		public double specRedemPrice;
		public int specSchedNotificationMin;
		public int specSchedNotificationMax;

		@Override
		public int compareTo(SpecialRedemptionSchedEntry other) {
			if (specSchedDate < other.specSchedDate) {
				return -1;
			} else if (specSchedDate == other.specSchedDate) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * A Variable Rate Schedule entry.
	 *
	 */
	public class VariableRateSchedEntry implements Comparable<VariableRateSchedEntry> {
		public String type;
		public int adjDate;
		public int beginDate;
		public int endDate;
		public double rate;

		@Override
		public int compareTo(VariableRateSchedEntry other) {
			// Orders by adjDate. variableRateSchedule is not sorted when loaded.
			if (adjDate < other.adjDate) {
				return -1;
			} else if (adjDate == other.adjDate) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * @return the cusip
	 */
	public String getCusip() {
		return cusip;
	}

	/**
	 * @return the advisors
	 */
	public ArrayList<Advisor> getAdvisors() {
		return advisors;
	}

	/**
	 * @return the agents
	 */
	public ArrayList<Agent> getAgents() {
		return agents;
	}

	/**
	 * @return the amountOffering
	 */
	public double getAmountOffering() {
		return amountOffering;
	}

	/**
	 * @return the amountMaturityOrig
	 */
	public double getAmountMaturityOrig() {
		return amountMaturityOrig;
	}

	/**
	 * @return the additionalObligor
	 */
	public ArrayList<AdditionalObligor> getAdditionalObligors() {
		return additionalObligors;
	}

	/**
	 * @return the callType
	 */
	public String getCallType() {
		return callType;
	}

	/**
	 * @return the callNextPremiumDate
	 */
	public int getCallNextPremiumDate() {
		return callNextPremiumDate;
	}

	/**
	 * @return the callNextPremiumPrice
	 */
	public double getCallNextPremiumPrice() {
		return callNextPremiumPrice;
	}

	/**
	 * @return the callNextParDate
	 */
	public int getCallNextParDate() {
		return callNextParDate;
	}

	/**
	 * @return the callNextParPrice
	 */
	public double getCallNextParPrice() {
		return callNextParPrice;
	}

	/**
	 * @return the callFrequency
	 */
	public String getCallFrequency() {
		return callFrequency;
	}

	/**
	 * @return the callInWholeInd
	 */
	public String getCallInWholeInd() {
		return callInWholeInd;
	}

	/**
	 * @return the callSchedule
	 */
	public ArrayList<CallSchedEntry> getCallSchedule() {
		return callSchedule;
	}

	/**
	 * @return the crType
	 */
	public String getCrType() {
		return crType;
	}

	/**
	 * @return the crEnhancerName
	 */
	public String getCrEnhancerName() {
		return crEnhancerName;
	}

	/**
	 * @return the crEnhTypeInd
	 */
	public String getCrEnhTypeInd() {
		return crEnhTypeInd;
	}

	/**
	 * @return the crEnhancerCity
	 */
	public String getCrEnhancerCity() {
		return crEnhancerCity;
	}

	/**
	 * @return the crEnhancerState
	 */
	public String getCrEnhancerState() {
		return crEnhancerState;
	}

	/**
	 * @return the crEnhAmtPctInd
	 */
	public String getCrEnhAmtPctInd() {
		return crEnhAmtPctInd;
	}

	/**
	 * @return the crExpirationCode
	 */
	public String getCrExpirationCode() {
		return crExpirationCode;
	}

	/**
	 * @return the crAmtPctX
	 */
	public double getCrAmtPctX() {
		return crAmtPctX;
	}

	/**
	 * @return the crFullSecmktInsInd
	 */
	public String getCrFullSecmktInsInd() {
		return crFullSecmktInsInd;
	}

	/**
	 * @return the crExpirationDate
	 */
	public int getCrExpirationDate() {
		return crExpirationDate;
	}

	/**
	 * @return the indInterestType
	 */
	public String getIndInterestType() {
		return indInterestType;
	}

	/**
	 * @return the indGuarantor
	 */
	public String getIndGuarantor() {
		return indGuarantor;
	}

	/**
	 * @return the indLoc
	 */
	public String getIndLoc() {
		return indLoc;
	}

	/**
	 * @return the indInsurance
	 */
	public String getIndInsurance() {
		return indInsurance;
	}

	/**
	 * @return the indDefaultStatus
	 */
	public String getIndDefaultStatus() {
		return indDefaultStatus;
	}

	/**
	 * @return the indPartialCall
	 */
	public String getIndPartialCall() {
		return indPartialCall;
	}

	/**
	 * @return the indCompleteCall
	 */
	public String getIndCompleteCall() {
		return indCompleteCall;
	}

	/**
	 * @return the indManadatoryTender
	 */
	public String getIndManadatoryTender() {
		return indManadatoryTender;
	}

	/**
	 * @return the indSpecial
	 */
	public String getIndSpecial() {
		return indSpecial;
	}

	/**
	 * @return the intAccrualDate
	 */
	public int getIntAccrualDate() {
		return intAccrualDate;
	}

	/**
	 * @return the intFirstCouponDate
	 */
	public int getIntFirstCouponDate() {
		return intFirstCouponDate;
	}

	/**
	 * @return the intNextCouponDate
	 */
	public int getIntNextCouponDate() {
		return intNextCouponDate;
	}

	/**
	 * @return the intPreviousCouponDate
	 */
	public int getIntPreviousCouponDate() {
		return intPreviousCouponDate;
	}

	/**
	 * @return the intLastCouponDate
	 */
	public int getIntLastCouponDate() {
		return intLastCouponDate;
	}

	/**
	 * @return the intCurrentInterestDate
	 */
	public int getIntCurrentInterestDate() {
		return intCurrentInterestDate;
	}

	/**
	 * @return the intCurrentInterestInd
	 */
	public String getIntCurrentInterestInd() {
		return intCurrentInterestInd;
	}

	/**
	 * @return the intPaymentType
	 */
	public String getIntPaymentType() {
		return intPaymentType;
	}

	/**
	 * @return the intPayFrequency
	 */
	public String getIntPayFrequency() {
		return intPayFrequency;
	}

	/**
	 * @return the intPayFreqDayPeriod
	 */
	public String getIntPayFreqDayPeriod() {
		return intPayFreqDayPeriod;
	}

	/**
	 * @return the intPayFreqDayCode
	 */
	public String getIntPayFreqDayCode() {
		return intPayFreqDayCode;
	}

	/**
	 * @return the intAccrualDayCount
	 */
	public String getIntAccrualDayCount() {
		return intAccrualDayCount;
	}

	/**
	 * @return the intNextPrevDayInd
	 */
	public String getIntNextPrevDayInd() {
		return intNextPrevDayInd;
	}

	/**
	 * @return the intCurrencyOrigOffering
	 */
	public String getIntCurrencyOrigOffering() {
		return intCurrencyOrigOffering;
	}

	/**
	 * @return the intPaymentForm
	 */
	public String getIntPaymentForm() {
		return intPaymentForm;
	}

	/**
	 * @return the intCurrencyInterestPmt
	 */
	public String getIntCurrencyInterestPmt() {
		return intCurrencyInterestPmt;
	}

	/**
	 * @return the isReofferedStatus
	 */
	public String getIsReofferedStatus() {
		return isReofferedStatus;
	}

	/**
	 * @return the isPtcOfferingYield
	 */
	public double getIsPtcOfferingYield() {
		return isPtcOfferingYield;
	}

	/**
	 * @return the isPtcOfferingPrice
	 */
	public double getIsPtcOfferingPrice() {
		return isPtcOfferingPrice;
	}

	/**
	 * @return the isPtcReofferingPrice
	 */
	public double getIsPtcReofferingPrice() {
		return isPtcReofferingPrice;
	}

	/**
	 * @return the isPtcReofferingYield
	 */
	public double getIsPtcReofferingYield() {
		return isPtcReofferingYield;
	}

	/**
	 * @return the isAverageLife
	 */
	public double getIsAverageLife() {
		return isAverageLife;
	}

	/**
	 * @return the isZeroCouponType
	 */
	public String getIsZeroCouponType() {
		return isZeroCouponType;
	}

	/**
	 * @return the isRateAfterConvert
	 */
	public double getIsRateAfterConvert() {
		return isRateAfterConvert;
	}

	/**
	 * @return the isInitialCoupon
	 */
	public double getIsInitialCoupon() {
		return isInitialCoupon;
	}

	/**
	 * @return the isOidIndicator
	 */
	public String getIsOidIndicator() {
		return isOidIndicator;
	}

	/**
	 * @return the notifications
	 */
	public ArrayList<Notification> getNotifications() {
		return notifications;
	}

	/**
	 * @return the outstandingAmounts
	 */
	public ArrayList<OutstandingAmount> getOutstandingAmounts() {
		return outstandingAmounts;
	}

	/**
	 * @return the ofType
	 */
	public String getOfType() {
		return ofType;
	}

	/**
	 * @return the ofSecurityType
	 */
	public String getOfSecurityType() {
		return ofSecurityType;
	}

	/**
	 * @return the ofRegisrationType
	 */
	public String getOfRegisrationType() {
		return ofRegistrationType;
	}

	/**
	 * @return the ofInstitutionType
	 */
	public String getOfInstitutionType() {
		return ofInstitutionType;
	}

	/**
	 * @return the ofInstSubType
	 */
	public String getOfInstSubType() {
		return ofInstSubType;
	}

	/**
	 * @return the ofKisAssigned
	 */
	public String getOfKisAssigned() {
		return ofKisAssigned;
	}

	/**
	 * @return the ofAwardDate
	 */
	public int getOfAwardDate() {
		return ofAwardDate;
	}

	/**
	 * @return the ofAwardDateStatus
	 */
	public String getOfAwardDateStatus() {
		return ofAwardDateStatus;
	}

	/**
	 * @return the ofSettlementDate
	 */
	public int getOfSettlementDate() {
		return ofSettlementDate;
	}

	/**
	 * @return the ofSettlementStatus
	 */
	public String getOfSettlementStatus() {
		return ofSettlementStatus;
	}

	/**
	 * @return the ofWhenIssued
	 */
	public String getOfWhenIssued() {
		return ofWhenIssued;
	}

	/**
	 * @return the ofOsRepository
	 */
	public String getOfOsRepository() {
		return ofOsRepository;
	}

	/**
	 * @return the ofOsRepositoryId
	 */
	public String getOfOsRepositoryId() {
		return ofOsRepositoryId;
	}

	/**
	 * @return the ofKennyQuote
	 */
	public String getOfKennyQuote() {
		return ofKennyQuote;
	}

	/**
	 * @return the ofLinkIdentifier
	 */
	public String getOfLinkIdentifier() {
		return ofLinkIdentifier;
	}

	/**
	 * @return the ofMarketOfIssuance
	 */
	public String getOfMarketOfIssuance() {
		return ofMarketOfIssuance;
	}

	/**
	 * @return the ofFirstExecDate
	 */
	public int getOfFirstExecDate() {
		return ofFirstExecDate;
	}

	/**
	 * @return the ofFirstExecTime
	 */
	public int getOfFirstExecTime() {
		return ofFirstExecTime;
	}

	/**
	 * @return the ofFirstExecTimeZone
	 */
	public String getOfFirstExecTimeZone() {
		return ofFirstExecTimeZone;
	}

	/**
	 * @return the ptPurpTypeCode
	 */
	public String getPtPurpTypeCode() {
		return ptPurpTypeCode;
	}

	/**
	 * @return the ptPurpClassCode
	 */
	public String getPtPurpClassCode() {
		return ptPurpClassCode;
	}

	/**
	 * @return the ptPurbSubClassCode
	 */
	public String getPtPurbSubClassCode() {
		return ptPurbSubClassCode;
	}

	/**
	 * @return the putSchedule
	 */
	public ArrayList<PutSchedEntry> getPutSchedule() {
		return putSchedule;
	}

	/**
	 * @return the putSummaries
	 */
	public ArrayList<PutSummary> getPutSummaries() {
		return putSummaries;
	}

	/**
	 * @return the qsIssueAlpha
	 */
	public String getQsIssueAlpha() {
		return qsIssueAlpha;
	}

	/**
	 * @return the qsChkDigit
	 */
	public int getQsChkDigit() {
		return qsChkDigit;
	}

	/**
	 * @return the qsTranCode
	 */
	public String getQsTranCode() {
		return qsTranCode;
	}

	/**
	 * @return the qsTranAsOfDate
	 */
	public int getQsTranAsOfDate() {
		return qsTranAsOfDate;
	}

	/**
	 * @return the qsInvalidFlag
	 */
	public String getQsInvalidFlag() {
		return qsInvalidFlag;
	}

	/**
	 * @return the qsNotFoundInd
	 */
	public String getQsNotFoundInd() {
		return qsNotFoundInd;
	}

	/**
	 * @return the qsCountryIdC
	 */
	public String getQsCountryIdC() {
		return qsCountryIdC;
	}

	/**
	 * @return the qsIssuerStateCode
	 */
	public String getQsIssuerStateCode() {
		return qsIssuerStateCode;
	}

	/**
	 * @return the qsIssuerDesc
	 */
	public String getQsIssuerDesc() {
		return qsIssuerDesc;
	}

	/**
	 * @return the qsDatedDate
	 */
	public int getQsDatedDate() {
		return qsDatedDate;
	}

	/**
	 * @return the qsCouponRate
	 */
	public double getQsCouponRate() {
		return qsCouponRate;
	}

	/**
	 * @return the qsMaturityDate
	 */
	public int getQsMaturityDate() {
		return qsMaturityDate;
	}

	/**
	 * @return the qsTermSerialInd
	 */
	public String getQsTermSerialInd() {
		return qsTermSerialInd;
	}

	/**
	 * @return the qsIssuerId
	 */
	public String getQsIssuerId() {
		return qsIssuerId;
	}

	/**
	 * @return the qsIssuingDesc
	 */
	public String getQsIssuingDesc() {
		return qsIssuingDesc;
	}

	/**
	 * @return the qsCalcCouponInd
	 */
	public String getQsCalcCouponInd() {
		return qsCalcCouponInd;
	}

	/**
	 * @return the qsCompoundYield
	 */
	public double getQsCompoundYield() {
		return qsCompoundYield;
	}

	/**
	 * @return the ratings
	 */
	public ArrayList<Rating> getRatings() {
		return ratings;
	}

	/**
	 * @return the sinkingFundSummary
	 */
	public ArrayList<SinkingFundSummary> getSinkingFundSummary() {
		return sinkingFundSummaries;
	}

	/**
	 * @return the specialRedemptions
	 */
	public ArrayList<SpecialRedemption> getSpecialRedemptions() {
		return specialRedemptions;
	}

	/**
	 * @return the sinkingFundSchedule
	 */
	public ArrayList<SinkingFundSchedEntry> getSinkingFundSchedule() {
		return sinkingFundSchedule;
	}

	/**
	 * @return the specialRedemptionSchedule
	 */
	public ArrayList<SpecialRedemptionSchedEntry> getSpecialRedemptionSchedule() {
		return specialRedemptionSchedule;
	}

	/**
	 * @return the taAmtStatus
	 */
	public String getTaAmtStatus() {
		return taAmtStatus;
	}

	/**
	 * @return the taBankQualified
	 */
	public String getTaBankQualified() {
		return taBankQualified;
	}

	/**
	 * @return the taTaxableStatus
	 */
	public String getTaTaxableStatus() {
		return taTaxableStatus;
	}

	/**
	 * @return the taDtcEligibility
	 */
	public String getTaDtcEligibility() {
		return taDtcEligibility;
	}

	/**
	 * @return the taPhilaEligibility
	 */
	public String getTaPhilaEligibility() {
		return taPhilaEligibility;
	}

	/**
	 * @return the taSuperSinker
	 */
	public String getTaSuperSinker() {
		return taSuperSinker;
	}

	/**
	 * @return the taStateInd
	 */
	public String getTaStateInd() {
		return taStateInd;
	}

	/**
	 * @return the taLimitedStatus
	 */
	public String getTaLimitedStatus() {
		return taLimitedStatus;
	}

	/**
	 * @return the taSecuredStatus
	 */
	public String getTaSecuredStatus() {
		return taSecuredStatus;
	}

	/**
	 * @return the taAssetClaimCode
	 */
	public String getTaAssetClaimCode() {
		return taAssetClaimCode;
	}

	/**
	 * @return the taEuroclearEligibility
	 */
	public String getTaEuroclearEligibility() {
		return taEuroclearEligibility;
	}

	/**
	 * @return the taCreditRecipient
	 */
	public String getTaCreditRecipient() {
		return taCreditRecipient;
	}

	/**
	 * @return the taTaxProgram
	 */
	public String getTaTaxProgram() {
		return taTaxProgram;
	}

	/**
	 * @return the taCreditFrequency
	 */
	public String getTaCreditFrequency() {
		return taCreditFrequency;
	}

	/**
	 * @return the taStateAddl1
	 */
	public String getTaStateAddl1() {
		return taStateAddl1;
	}

	/**
	 * @return the taStateAddl2
	 */
	public String getTaStateAddl2() {
		return taStateAddl2;
	}

	/**
	 * @return the textComment
	 */
	public String getTextComment() {
		return textComment;
	}

	/**
	 * @return the textIndicator
	 */
	public String getTextIndicator() {
		return textIndicator;
	}

	/**
	 * @return the unAgentType
	 */
	public String getUnAgentType() {
		return unAgentType;
	}

	/**
	 * @return the unAgentName
	 */
	public String getUnAgentName() {
		return unAgentName;
	}

	/**
	 * @return the vrType
	 */
	public String getVrType() {
		return vrType;
	}

	/**
	 * @return the vrInterestBeginDate
	 */
	public int getVrInterestBeginDate() {
		return vrInterestBeginDate;
	}

	/**
	 * @return the vrFrequency
	 */
	public String getVrFrequency() {
		return vrFrequency;
	}

	/**
	 * @return the vrNextVarDate
	 */
	public int getVrNextVarDate() {
		return vrNextVarDate;
	}

	/**
	 * @return the vrMandatoryPutFlag
	 */
	public String getVrMandatoryPutFlag() {
		return vrMandatoryPutFlag;
	}

	/**
	 * @return the vrConversionFactor
	 */
	public String getVrConversionFactor() {
		return vrConversionFactor;
	}

	/**
	 * @return the vrFreqIrregularPerOcc
	 */
	public String getVrFreqIrregularPerOcc() {
		return vrFreqIrregularPerOcc;
	}

	/**
	 * @return the vrFreqQualifierDayPer
	 */
	public String getVrFreqQualifierDayPer() {
		return vrFreqQualifierDayPer;
	}

	/**
	 * @return the vrFreqDayCode
	 */
	public String getVrFreqDayCode() {
		return vrFreqDayCode;
	}

	/**
	 * @return the vrMultIndexInd
	 */
	public String getVrMultIndexInd() {
		return vrMultIndexInd;
	}

	/**
	 * @return the vrEffSpreadInd
	 */
	public String getVrEffSpreadInd() {
		return vrEffSpreadInd;
	}

	/**
	 * @return the vrEffBeginDate
	 */
	public int getVrEffBeginDate() {
		return vrEffBeginDate;
	}

	/**
	 * @return the vrEffEndDate
	 */
	public int getVrEffEndDate() {
		return vrEffEndDate;
	}

	/**
	 * @return the vrCutoffCd
	 */
	public String getVrCutoffCd() {
		return vrCutoffCd;
	}

	/**
	 * @return the vrCutoffFreqCd
	 */
	public String getVrCutoffFreqCd() {
		return vrCutoffFreqCd;
	}

	/**
	 * @return the vrIndexType
	 */
	public String getVrIndexType() {
		return vrIndexType;
	}

	/**
	 * @return the vrIndexSubType
	 */
	public String getVrIndexSubType() {
		return vrIndexSubType;
	}

	/**
	 * @return the vrFormulaType
	 */
	public String getVrFormulaType() {
		return vrFormulaType;
	}

	/**
	 * @return the vrPercentOfIndex
	 */
	public double getVrPercentOfIndex() {
		return vrPercentOfIndex;
	}

	/**
	 * @return the vrSpreadAdjCd
	 */
	public String getVrSpreadAdjCd() {
		return vrSpreadAdjCd;
	}

	/**
	 * @return the vrIndexPercentageBasisInd
	 */
	public String getVrIndexPercentageBasisInd() {
		return vrIndexPercentageBasisInd;
	}

	/**
	 * @return the vrRateBasisPts
	 */
	public double getVrRateBasisPts() {
		return vrRateBasisPts;
	}

	/**
	 * @return the vrIndexMaxRate
	 */
	public double getVrIndexMaxRate() {
		return vrIndexMaxRate;
	}

	/**
	 * @return the vrIntRateCap
	 */
	public String getVrIntRateCap() {
		return vrIntRateCap;
	}

	/**
	 * @return the vrFreqAdjDay
	 */
	public String getVrFreqAdjDay() {
		return vrFreqAdjDay;
	}

	/**
	 * @return the vrIntRateMethod
	 */
	public String getVrIntRateMethod() {
		return vrIntRateMethod;
	}

	/**
	 * @return the vrBaseRate
	 */
	public double getVrBaseRate() {
		return vrBaseRate;
	}

	/**
	 * @return the variableRateSchedule
	 */
	public ArrayList<VariableRateSchedEntry> getVariableRateSchedule() {
		return variableRateSchedule;
	}

	/**
	 * @return the filing information
	 */
	public ArrayList<Filing> getFilings() {
		return filings;
	}

	/**
	 * Return list of notifications as text, one for each notification.
	 *
	 * @return ArrayList<String> of notifications.
	 */
	public ArrayList<String> getNotificationsAsText() {
		ArrayList<String> list = new ArrayList<String>();

		// Without a loaded NO subset notifications is null. An empty list is returned rather than
		// null.
		if (notifications == null) {
			return list;
		}

		// One string per notification, in eventDate order from the sort in loadNotifications.
		// eventType must not be null. For a type other than the five codes below, the text starts
		// with the amount part or is empty.
		for (Notification notification : notifications) {
			StringBuilder sb = new StringBuilder();

			if (notification.eventType.equalsIgnoreCase("PCAL")) {
				sb.append("Partial redemption (call)");
			} else if (notification.eventType.equalsIgnoreCase("CCAL")) {
				sb.append("Complete redemption (call)");
			} else if (notification.eventType.equalsIgnoreCase("DFLT")) {
				sb.append("Default");
			} else if (notification.eventType.equalsIgnoreCase("DIST")) {
				sb.append("Distribution (defaulted)");
			} else if (notification.eventType.equalsIgnoreCase("TEND")) {
				sb.append("Tender");
			}

			// The amount appears only when it is positive. It is formatted with grouping and two
			// decimals in the default locale. Example: 1234567.5 gives "1,234,567.50".
			if (notification.offerAmount > 0) {
				sb.append(" amt: ");
				sb.append(String.format("%,.2f", notification.offerAmount));
			}

			list.add(sb.toString());
		}
		return list;
	}
}
