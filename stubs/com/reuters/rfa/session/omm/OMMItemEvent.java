/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.session.omm;

import com.reuters.rfa.common.Event;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.omm.OMMMsg;

/**
 * An item event (type 121) carrying one response message.
 */
public class OMMItemEvent implements Event
{
	private final Handle handle;

	private final Object closure;

	private final OMMMsg msg;

	public OMMItemEvent(Handle handle, Object closure, OMMMsg msg)
	{
		this.handle = handle;
		this.closure = closure;
		this.msg = msg;
	}

	@Override
	public int getType()
	{
		return OMM_ITEM_EVENT;
	}

	@Override
	public Object getClosure()
	{
		return closure;
	}

	@Override
	public Handle getHandle()
	{
		return handle;
	}

	public OMMMsg getMsg()
	{
		return msg;
	}
}
