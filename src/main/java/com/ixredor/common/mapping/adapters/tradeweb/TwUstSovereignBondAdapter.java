/*
 * Builds a search query for TradeWeb UST marks on one as-of date and one New York snapshot time,
 * then runs it through queryByKey. getNewInstance supplies a TwUstBond for the caller to fill from
 * the returned rows.
 */
package com.ixredor.common.mapping.adapters.tradeweb;

import com.ixredor.common.calculator.SovereignBond;
import com.ixredor.common.calculator.TwUstBond;
import com.ixredor.common.mapping.ISovereignBondAdapter;
import com.ixredor.common.mapping.SearchAdapter;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;

public class TwUstSovereignBondAdapter extends SearchAdapter
	implements ISovereignBondAdapter 
{
	@Override
	public MetricsSet getSet(int asOfDate, SovereignBond.BondMarketTimestamp timestamp) throws ValidationException
	{
		StringBuilder query = new StringBuilder();
		
		// The trailing space keeps the next appended clause from running into the preceding term.
		query.append("mcr_source:TradeWeb and mcr_subtype:UST ");
		query.append("and tw_asof:");
		query.append(asOfDate);
		query.append(" ");
		
		// unquoted, so that Solr reads the leading * as a wildcard
		switch(timestamp)
		{
			case NY3pm:
				query.append(" and tw_filename:*3pmNY");
				break;
			case NY4pm:
				query.append(" and tw_filename:*4pmNY");
				break;
			default:
				// Only NY3pm and NY4pm map to a file name suffix; any other timestamp fails before
				// a query is run.
				throw new ValidationException("Unsupported timestamp: " + timestamp.name());
		}

		return queryByKey(query.toString());
	}

	@Override
	public SovereignBond getNewInstance()
	{
		return new TwUstBond();
	}

}
