/*
 * Filters TradeWeb items down to the EUCR and SUPR subtypes and maps each accepted item into a
 * snapshot BondMarketEvent. newEvent does no filtering of its own, so the source and subtype check
 * lives only in accept.
 */
package com.ixredor.common.mapping.adapters.tradeweb;

import com.ixredor.common.mapping.IBondMarketEventAdapter;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;

public class TwMarksAdapter implements IBondMarketEventAdapter
{
	private static final String SOURCE_NAME = "TradeWeb";

	/* tradeweb data we care about: */
	
	private static final String[] SUBTYPES = new String[] {
		"EUCR",
		"SUPR",
	};
		
	@Override
	public boolean accept(Item item)
	{
		// Both the source and subtype comparisons ignore case, so "tradeweb" and "eucr" also
		// match.
		if (item.getString("mcr_source").equalsIgnoreCase(SOURCE_NAME))
		{
			for(String s : SUBTYPES)
			{
				if (item.getString("mcr_subtype").equalsIgnoreCase(s))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public BondMarketEvent newEvent(Item item)
	{
		BondMarketEvent e = new BondMarketEvent(item.getMetaDataTimestamp());

		/* 
		 * Header.
		 */
		
		e.source 		= SOURCE_NAME;
		// The exchange slot carries the TradeWeb subtype, such as EUCR, rather than a venue.
		e.exchange		= item.getString("mcr_subtype"); 		
		e.type 			= BondMarketEvent.EventTypes.SNAPSHOT.name();
		
		e.sector		= item.getString("securitytype");
		e.subsector		= "";
		e.seniority		= "";
		e.currency		= item.getString("currency");
		// The ticker is the first whitespace-delimited token of the description; for "ACME 5.25
		// 30" it is "ACME".
		e.ticker		= item.getString("description").split("\\s+")[0];
		e.obligor		= item.getString("description");
		e.instrument_id	= item.getString("isin");

		/*
		 * Trade.
		 */
		
		e.price = item.getDouble("bidprice");
		e.yield	= item.getDouble("bidyield");
		e.spread = item.getDouble("bidspread");
		e.settlement = item.getInt("tw_asof");
		
		// Tenor is in years on a 30/360 day count, so 720 counted days give 2.0. It reads
		// e.settlement, which must already be set on the line above.
		e.tenor = Model.days360(e.settlement, item.getInt("maturitydate"))/360.0;
		e.bsd = "";
		e.benchmark_id	= item.getString("spreadisin");
		
		/*
		 * Event extended attributes.
		 */
		
		e.eventtime = item.getDate("tw_timestamp");
		e.lastbuytime = item.getDate("lastbuytimestamp");
		e.lastselltime = item.getDate("lastselltimestamp");
		e.dealerCount = item.getInt("biddealercount");
		e.rating = ""; // n/a
		
		return e;
	}

}
