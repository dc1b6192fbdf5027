/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

/**
 * Hands out messages and encoders. A released message is cleared; whoever still holds it must
 * not use it.
 */
public class OMMPool
{
	private OMMPool()
	{
	}

	public static OMMPool create()
	{
		return new OMMPool();
	}

	public OMMMsg acquireMsg()
	{
		return new OMMMsg();
	}

	public void releaseMsg(OMMMsg msg)
	{
		msg.clear();
	}

	public OMMEncoder acquireEncoder()
	{
		return new OMMEncoder();
	}
}
