/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

/**
 * Stream and data state of a response. Codes as the calling code reads them: stream 1 open,
 * 4 closed; data 1 ok, 2 suspect; code 3 not entitled.
 */
public class OMMState
{
	public static final byte STREAM_OPEN = 1;

	public static final byte STREAM_CLOSED = 4;

	public static final byte DATA_OK = 1;

	public static final byte DATA_SUSPECT = 2;

	public static final short CODE_NONE = 0;

	public static final short CODE_NOT_FOUND = 2;

	public static final short CODE_NOT_ENTITLED = 3;

	private final byte streamState;

	private final byte dataState;

	private final short code;

	private final String text;

	public OMMState(byte streamState, byte dataState, short code, String text)
	{
		this.streamState = streamState;
		this.dataState = dataState;
		this.code = code;
		this.text = text;
	}

	public byte getStreamState()
	{
		return streamState;
	}

	public byte getDataState()
	{
		return dataState;
	}

	public short getCode()
	{
		return code;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public String toString()
	{
		return "State[stream=" + streamState + ", data=" + dataState + ", code=" + code + ", text=" + text + "]";
	}
}
