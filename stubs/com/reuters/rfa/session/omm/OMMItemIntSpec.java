/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.session.omm;

import com.reuters.rfa.omm.OMMMsg;

/**
 * The interest specification of a registration: the request message.
 */
public class OMMItemIntSpec
{
	private OMMMsg msg;

	public void setMsg(OMMMsg msg)
	{
		this.msg = msg;
	}

	public OMMMsg getMsg()
	{
		return msg;
	}
}
