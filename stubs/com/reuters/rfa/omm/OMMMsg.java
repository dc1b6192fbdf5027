/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

import com.reuters.rfa.common.Handle;

/**
 * A request or response message. Message types as the calling code uses them: 4 request,
 * 6 refresh, 7 status, 8 update; model types: 1 login, 6 market price.
 */
public class OMMMsg
{
	/** has(): the message carries attrib info. */
	public static final int HAS_ATTRIB_INFO = 4;

	/** has(): the message carries a state. */
	public static final int HAS_STATE = 64;

	public static final short MODEL_LOGIN = 1;

	public static final short MODEL_MARKET_PRICE = 6;

	private byte msgType;

	private short msgModelType;

	private int indicationFlags;

	private byte priorityClass;

	private int priorityCount;

	private Handle associatedMetaInfo;

	private OMMAttribInfo attribInfo;

	private long seqNum;

	private OMMState state;

	private boolean finalMsg;

	private OMMData payload;

	/**
	 * Message type names.
	 */
	public static final class MsgType
	{
		public static final byte REQUEST = 4;

		public static final byte REFRESH_RESP = 6;

		public static final byte STATUS_RESP = 7;

		public static final byte UPDATE_RESP = 8;

		private MsgType()
		{
		}

		public static String toString(byte msgType)
		{
			switch (msgType)
			{
			case REQUEST:
				return "REQUEST";
			case REFRESH_RESP:
				return "REFRESH_RESP";
			case STATUS_RESP:
				return "STATUS_RESP";
			case UPDATE_RESP:
				return "UPDATE_RESP";
			default:
				return "UNKNOWN(" + msgType + ")";
			}
		}
	}

	public boolean has(int flag)
	{
		switch (flag)
		{
		case HAS_ATTRIB_INFO:
			return attribInfo != null;
		case HAS_STATE:
			return state != null;
		default:
			return false;
		}
	}

	public OMMAttribInfo getAttribInfo()
	{
		return attribInfo;
	}

	public long getSeqNum()
	{
		return seqNum;
	}

	public byte getMsgType()
	{
		return msgType;
	}

	public short getMsgModelType()
	{
		return msgModelType;
	}

	public OMMState getState()
	{
		return state;
	}

	/**
	 * True for the last message of a stream.
	 */
	public boolean isFinal()
	{
		return finalMsg;
	}

	/**
	 * The payload's type, or OMMTypes.NO_DATA (128).
	 */
	public short getDataType()
	{
		return payload == null ? OMMTypes.NO_DATA : payload.getType();
	}

	public OMMData getPayload()
	{
		return payload;
	}

	public int getIndicationFlags()
	{
		return indicationFlags;
	}

	public Handle getAssociatedMetaInfo()
	{
		return associatedMetaInfo;
	}

	public void setMsgType(byte msgType)
	{
		this.msgType = msgType;
	}

	public void setMsgModelType(short msgModelType)
	{
		this.msgModelType = msgModelType;
	}

	public void setIndicationFlags(int indicationFlags)
	{
		this.indicationFlags = indicationFlags;
	}

	public void setPriority(byte priorityClass, int priorityCount)
	{
		this.priorityClass = priorityClass;
		this.priorityCount = priorityCount;
	}

	public void setAssociatedMetaInfo(Handle handle)
	{
		this.associatedMetaInfo = handle;
	}

	public void setAttribInfo(String serviceName, String name, short nameType)
	{
		this.attribInfo = new OMMAttribInfo(serviceName, name, nameType);
	}

	public void setSeqNum(long seqNum)
	{
		this.seqNum = seqNum;
	}

	/**
	 * Sets the state; a closed stream makes the message final.
	 */
	public void setState(OMMState state)
	{
		this.state = state;
		this.finalMsg = state != null && state.getStreamState() == OMMState.STREAM_CLOSED;
	}

	public void setPayload(OMMData payload)
	{
		this.payload = payload;
	}

	/**
	 * A copy that later changes to this message (e.g. by its pool) do not reach.
	 */
	public OMMMsg copy()
	{
		OMMMsg copy = new OMMMsg();
		copy.msgType = msgType;
		copy.msgModelType = msgModelType;
		copy.indicationFlags = indicationFlags;
		copy.priorityClass = priorityClass;
		copy.priorityCount = priorityCount;
		copy.associatedMetaInfo = associatedMetaInfo;
		copy.attribInfo = attribInfo == null ? null : attribInfo.copy();
		copy.seqNum = seqNum;
		copy.state = state;
		copy.finalMsg = finalMsg;
		copy.payload = payload;
		return copy;
	}

	void clear()
	{
		msgType = 0;
		msgModelType = 0;
		indicationFlags = 0;
		priorityClass = 0;
		priorityCount = 0;
		associatedMetaInfo = null;
		attribInfo = null;
		seqNum = 0;
		state = null;
		finalMsg = false;
		payload = null;
	}

	@Override
	public String toString()
	{
		return MsgType.toString(msgType) + " model=" + msgModelType + " seq=" + seqNum + " final=" + finalMsg + " "
				+ attribInfo + " " + state + " " + payload;
	}
}
