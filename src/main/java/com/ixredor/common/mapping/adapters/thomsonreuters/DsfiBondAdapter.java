/*
 * Fills a Bond from DSFI records with source TR, each fetched with getLatestItem on a query
 * string. The given identifier is first resolved to an asset id and a CUSIP through identifier
 * records. The asset id then keys the BID, BCD, CSD and CID lookups, while the PID lookup is keyed
 * by the issuer id from the BCD record. A missing record leaves its fields untouched, and the
 * description is rebuilt from ticker, coupon and maturity once all three are known. An identifier
 * that cannot be resolved, or an unknown coupon class or payment frequency code, raises
 * ValidationException.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import com.ixredor.common.calculator.Bond;
import com.ixredor.common.calculator.CouponType;
import com.ixredor.common.mapping.AssetIdentifier;
import com.ixredor.common.mapping.IBondAdapter;
import com.ixredor.common.mapping.SearchAdapter;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.ValidationException;

/**
 * DSFI - Bond model constructor
 */
public class DsfiBondAdapter extends SearchAdapter implements IBondAdapter {

    /**
     * Writes into the passed bond rather than returning one; fields are assigned record by record,
     * so a ValidationException from the CID step leaves earlier fields already set.
     */
    @Override
    public void populate(Bond bond, String id, AssetIdentifier idtype) throws ValidationException {

        String assetId;
        // Starts empty so the ISIN path can finish without a CUSIP when no CUSIP record exists.
        String cusip = "";
        switch (idtype) {
        case TR_ASSET_ID:
            assetId = id;
            // The asset id is used as given; the CUSIP is the id_number of the latest CWC record
            // with id_cd CSP for that asset.
            Item assetItem = getLatestItem(
                "mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:CWC AND id_cd:CSP AND asset_id:" + id);
            if (assetItem == null) {
                throw new ValidationException("No record found for asset id type:" + idtype.name() + " (" + id + ")");
            }
            cusip = assetItem.getString("id_number");
            break;
        case CUSIP:
            cusip = id;
            // This is the reverse of the asset-id case: the same CWC/CSP record is found by its
            // id_number, and its asset_id keys every later lookup.
            Item cspItem = getLatestItem(
                "mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:CWC AND id_cd:CSP AND id_number:" + id);
            if (cspItem == null) {
                throw new ValidationException("No record found for asset id type:" + idtype.name() + " (" + id + ")");
            }
            assetId = cspItem.getString("asset_id");
            break;
        case ISIN:
            // ISIN records sit under dsfi_key CWD with id_cd ISN; only the asset id must be found,
            // and the CUSIP lookup that follows may come back empty.
            Item isnItem = getLatestItem(
                "mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:CWD AND id_cd:ISN AND id_number:" + id);
            if (isnItem == null) {
                throw new ValidationException("No record found for asset id type:" + idtype.name() + " (" + id + ")");
            }
            assetId = isnItem.getString("asset_id");
            // Attempt to fill cusip
            Item cspItem2 = getLatestItem("mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:CWC AND id_cd:CSP AND asset_id:"
                    + assetId);
            if (cspItem2 != null && cspItem2.hasString("id_number")) {
                cusip = cspItem2.getString("id_number");
            }
            break;

        default:
            throw new ValidationException("Mapping not available for asset id type:" + idtype.name() + " (" + id + ")");
        }

        // BID - Bond Identifier File
        Item bidItem = getLatestItem(
            "mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:BID AND asset_id:" + assetId);
        // The resolved identifiers are stored only in this branch, so without a BID record the
        // bond gets no id, idtype, data_provider_id or cusip, though later records still apply.
        if (bidItem != null) {
            bond.id = id;
            bond.idtype = idtype;
            bond.data_provider_id = assetId;
            bond.cusip = cusip;
            bond.bridge_symbol = bidItem.getString("full_bridge_symbol");
            bond.orig_amt_issued = bidItem.getDouble("orig_amt_iss");
            bond.total_amt_issued = bidItem.getDouble("amt_iss_tot");
            bond.current_amt_outstanding = bidItem.getDouble("cur_amt_outsd");
            bond.current_amt_outstanding_dt = bidItem.getInt("cur_amt_out_dt");
            bond.first_coupon_dt = bidItem.getInt("first_cpn_dt");
            bond.benchmark_at_issue_id = bidItem.getString("bmk_at_issue_id");
            bond.seniority_type = bidItem.getString("seniority_type_cd");
            bond.geotype = bidItem.getString("asset_subtype_cd");
        }

        // BCD - Bond Characteristics File
        Item bcdItem = getLatestItem(
            "mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:BCD AND asset_id:" + assetId);
        if (bcdItem != null) {
            bond.series = bcdItem.getString("series");
            bond.maturity = bcdItem.getInt("maturity_dt");
            bond.currency = bcdItem.getString("currency_cd");
            bond.description = bcdItem.getString("security_name");
        }

        // PID - Party Identifiers File
        Item pidItem = bcdItem == null ? null : getLatestItem(
            "mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:PID AND party_id:" + bcdItem.getString("issuer_id"));
        if (pidItem != null) {
            bond.obligor = pidItem.getString("party_long_name");
            bond.sector = pidItem.getString("indu_sector_cd");
            bond.subsector = pidItem.getString("indu_subsector_cd");
            bond.related_ticker = pidItem.getString("party_ticker");
        }

        // CSD - Coupon Set Definition File
        Item csdItem = getLatestItem(
            "mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:CSD AND asset_id:" + assetId);
        if (csdItem != null) {
            bond.coupon_current = csdItem.getDouble("cpn_rate");
            bond.rate_effective_dt = csdItem.getInt("rate_eff_dt");
        }

        // Update Description from the Coupon and Ticker and Maturity
        if (bond.isSet(bond.coupon_current) && bond.isSet(bond.maturity) && bond.isSet(bond.related_ticker)) {
            StringBuilder sb = new StringBuilder();
            sb.append(bond.related_ticker).append(" ");
            sb.append(String.format("%.3f", bond.coupon_current)).append("% ");
            sb.append(Model.getDateFormatted(bond.maturity));
            bond.description = sb.toString();
        }

        // CID - Coupon Identifier File
        Item cidItem = getLatestItem(
            "mcr_subtype:DSFI AND mcr_source:TR AND dsfi_key:CID AND asset_id:" + assetId);
        // With no CID record, the coupon type and payment frequency are left untouched and no
        // exception is raised.
        if (cidItem != null) {
            String kind = cidItem.getString("cpn_class_cd");
            if (kind.equals("DSC")) {
                bond.coupon_type = CouponType.ZERO;
            }
            else if (kind.equals("FIX")) {
                bond.coupon_type = CouponType.FIXED;
            }
            else if (kind.equals("FLT")) {
                bond.coupon_type = CouponType.FLOATING;
            }
            else if (kind.equals("STR")) {
                bond.coupon_type = CouponType.STRIP;
            }
            else if (kind.equals("VAR")) {
                bond.coupon_type = CouponType.VAR;
            }
            else {
                throw new ValidationException("Coupon type is not yet implemented:  (" + id + ")");
            }

            // For codes 1, 2, 4, 6 and 12, the code times the stored value is 12; for example,
            // code 4 stores 3. Codes 7 to 11 store the values listed.
            int numerator = cidItem.getInt("pay_freq_cd");
            switch (numerator) {
            case 1:
                bond.interest_pmt_frequency = 12;
                break;
            case 2:
                bond.interest_pmt_frequency = 6;
                break;
            case 4:
                bond.interest_pmt_frequency = 3;
                break;
            case 6:
                bond.interest_pmt_frequency = 2;
                break;
            case 7:
                bond.interest_pmt_frequency = 5;
                break;
            case 8:
                bond.interest_pmt_frequency = 8;
                break;
            case 9:
                bond.interest_pmt_frequency = 9;
                break;
            case 10:
                bond.interest_pmt_frequency = 120;
                break;
            case 11:
                bond.interest_pmt_frequency = 11;
                break;
            case 12:
                bond.interest_pmt_frequency = 1;
                break;
            // Codes 3 and 5, and anything outside 1 to 12, throw after the coupon type has already
            // been set.
            default:
                throw new ValidationException("Interest payment frequency code is not yet implemented: " + numerator
                        + " (" + id + ")");
            }
        }
    }
}
