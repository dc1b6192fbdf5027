package com.ixredor.tr.elektron;

import com.reuters.rfa.omm.OMMAttribInfo;
import com.reuters.rfa.omm.OMMMsg;

import java.util.HashMap;
import java.util.Iterator;

/** 
 * Container class for an Elektron response,
 * including the message, state and other
 * meta-data about a particular message sent
 * by the Elektron API. It also includes logic
 * for evaluating state and field data and 
 * extracting subsets of fields in a particular
 * response.
 * 
 */
public class ElektronResponseMsg {
	public static final String MSGTYPE_REFRESH = "Refresh";
	public static final String MSGTYPE_UPDATE  = "Update";
	public static final String MSGTYPE_STATUS  = "Status";
	
	private OMMMsg msg;
	private String name = null;
	
	/**
	 * The name from the message's attribute info is preferred. requestName is used only when there
	 * is no attribute info or it carries no name.
	 */
	public ElektronResponseMsg(OMMMsg msg , String requestName) {
		this.msg           = msg;
		// 4: message carries attribute info, 2: attribute info carries a name
		if(this.msg.has(4)) {
			final OMMAttribInfo info = this.msg.getAttribInfo();
			if(info.has(2)) {
				this.name = info.getName();
			}
		}
		if(this.name == null) {
			this.name = requestName;
		}
	}
	
	public OMMMsg getOmmMsg() {
		return msg;
	}
	
	public String getName() { return name; }
	
	public long getSeqNum() { return msg.getSeqNum(); }

	public boolean typeIsRefresh() {
		return(msg.getMsgType() == 6);
	}

	public boolean typeIsUpdate() {
		return(msg.getMsgType() == 8);
	}

	public boolean typeIsStatus() {
		return(msg.getMsgType() == 7);
	}

	/**
	 * Returns null for any type other than these three.
	 */
	public String typeAsString() {
		String type = null;
		if(typeIsRefresh()) {
			type = MSGTYPE_REFRESH;
		} else if(typeIsUpdate()) {
			type = MSGTYPE_UPDATE;
		} else if(typeIsStatus()) {
			type = MSGTYPE_STATUS;
		}
		return type;
	}
	
	public boolean modelTypeIsMarketPrice() {
		return(msg.getMsgModelType() == 6);
	}

	public boolean stateStreamIsOpen() {
		return(msg.getState().getStreamState() == 1);
	}
	
	public boolean stateStreamIsClosed() {
		return(msg.getState().getStreamState() == 4);
	}	

	public boolean stateDataIsOk() {
		return(msg.getState().getDataState() == 1);
	}

	public boolean stateDataIsSuspect() {
		return(msg.getState().getDataState() == 2);
	}	
	
	public boolean notEntitled() {
		return(msg.getState().getCode() == 3);
	}	
	
	public String getStateText() {
		String state = msg.getState().getText();
		// A missing state text comes back as an empty string, so callers can concatenate it.
		return(state != null ? state : "");
	}
	private ResponseFields dataFields = null;
	/**
	 * Built on first call and reused afterwards.
	 */
	public ResponseFields getDataFields() {
		if(dataFields == null) {
			dataFields = new ResponseFields(this);
		}
		return dataFields;
	}
	
	private HashMap<Short, ResponseField> dataMap = null;
	/**
	 * Returns the non-blank data fields keyed by unique field Id
	 * 
	 * @return map of field Id to data field
	 */
	public HashMap<Short, ResponseField> getDataMap() {
		// Built once on first call. Fields blank after trimming are left out, and a later field
		// with the same id replaces an earlier one.
		if(dataMap == null) {
			dataMap = new HashMap<Short, ResponseField>();
			ResponseFields fields = getDataFields();
			for(Iterator<?> iterator = fields.iterator(); iterator.hasNext();) {
				ResponseField field = (ResponseField) iterator.next();
				if(field.getValue().trim().length() > 0) {
					dataMap.put(field.getId(), field);
				}
			}
		}
		return dataMap;
	}
}
