/*
 * IOException subtype that XmlWriter throws when writing or flushing fails. Only the no-argument
 * and message-plus-cause constructors are public.
 */
package com.ixredor.common.xml;

import java.io.IOException;

public final class XmlException extends IOException {
	public XmlException() { super(); }
	public XmlException(String message, Throwable cause) { super(message,cause); }
	private XmlException(String message) { super(message); }
	private XmlException(Throwable cause) { super(cause); }
}
