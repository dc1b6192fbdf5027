/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

/**
 * Builds an encoded message: a copy of a template message whose attrib info carries an element
 * list (name/value entries), as a login request needs.
 */
public class OMMEncoder
{
	private OMMMsg encoded;

	private String pendingElement;

	/**
	 * Starts a new encoding.
	 * @param type
	 *            the type to encode (a message)
	 * @param size
	 *            the size hint in bytes
	 */
	public void initialize(short type, int size)
	{
		encoded = null;
		pendingElement = null;
	}

	/**
	 * Copies the template's header; the element list that follows goes into its attrib info.
	 */
	public void encodeMsgInit(OMMMsg msg, short attribDataType, short payloadDataType)
	{
		encoded = msg.copy();
		if (encoded.getAttribInfo() == null)
		{
			encoded.setAttribInfo(null, null, (short) 0);
		}
	}

	public void encodeElementListInit(int flags, short listNumber, short dataDefId)
	{
		requireMessage();
	}

	public void encodeElementEntryInit(String name, short dataType)
	{
		requireMessage();
		pendingElement = name;
	}

	public void encodeString(String value, short dataType)
	{
		putElement(value);
	}

	public void encodeUInt(long value)
	{
		putElement(value);
	}

	public void encodeAggregateComplete()
	{
		requireMessage();
		pendingElement = null;
	}

	/**
	 * The encoded message (an OMMMsg).
	 */
	public Object getEncodedObject()
	{
		requireMessage();
		return encoded;
	}

	private void putElement(Object value)
	{
		requireMessage();
		if (pendingElement == null)
		{
			throw new IllegalStateException("No element entry started.");
		}
		encoded.getAttribInfo().putElement(pendingElement, value);
		pendingElement = null;
	}

	private void requireMessage()
	{
		if (encoded == null)
		{
			throw new IllegalStateException("encodeMsgInit has not been called.");
		}
	}
}
