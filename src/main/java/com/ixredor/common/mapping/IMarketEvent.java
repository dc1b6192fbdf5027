/*
 * Read-side view shared by market events: creation and trade times, identity, request lineage,
 * contributor and official codes, the name, chain-link flags and Item or XML output.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.ValidationException;

import java.util.Date;
import java.util.UUID;

public interface IMarketEvent {
	
	Date getCreatedTime();
	java.util.Date getTradeTime();
	
	java.util.UUID getUuid();
	
	String getInstrumentId();
	

	
	//	Since we are including RequestId it may be the original request id 
	//	who's data we are adopting
	String getRequestId();
	/**
	 * Separate from getRequestId because the event can carry data adopted from another request.
	 */
	String getOriginalRequestId();
	long getSignature();
	
	Item toItem();
	
	String getSequenceIdentifier();
	int getRecordType();
	
	String getContributor();
	/**
	 * The parse variants, unlike the plain getters, can fail with ValidationException.
	 */
	String parseContributor() throws ValidationException;
	String getOfficialCode();
	String parseOfficialCode() throws ValidationException;
	
	int getTradeDate();
	
	String getName();
	/**
	 * Left and right parts of the name; either can raise ValidationException.
	 */
	String getNameLeftValue() throws ValidationException;
	String getNameRightValue() throws ValidationException;
	
	String getDebugText();
	
	/**
	 * Flags for events that form one link of a chain.
	 */
	boolean isFirstLinkInChain();
	boolean hasNextLinkInChain();
	

	String toXml();
	
	String toXml(String[] targetFieldNames, String[] uqXmlVarNames);
}
