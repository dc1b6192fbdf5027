package com.ixredor.tr.elektron.debug;

import com.reuters.rfa.dictionary.DictionaryException;
import com.reuters.rfa.dictionary.FidDef;
import com.reuters.rfa.dictionary.FieldDictionary;
import com.reuters.rfa.omm.OMMData;
import com.reuters.rfa.omm.OMMEntry;
import com.reuters.rfa.omm.OMMFieldEntry;
import com.reuters.rfa.omm.OMMFieldList;
import com.reuters.rfa.omm.OMMMsg;

import java.util.Iterator;

/**
 * Turns an OMM message into readable text for debug output: type, model, name, state and each
 * field with the name and value its dictionary gives.
 */
public final class GenericOMMParser
{
	/***
	 * The dictionary used to name and decode fields; null until initializeDictionary.
	 */
	private static FieldDictionary dictionary = null;

	private GenericOMMParser()
	{
	}

	/***
	 * Loads the dictionary used for field names and values.
	 * @param fieldDictionaryFilename
	 *            The field dictionary file.
	 * @param enumDictionaryFilename
	 *            The enum type definition file.
	 * @throws DictionaryException
	 *             When either file cannot be read.
	 */
	public static synchronized void initializeDictionary(String fieldDictionaryFilename, String enumDictionaryFilename)
	{
		FieldDictionary dict = FieldDictionary.create();
		FieldDictionary.readRDMFieldDictionary(dict, fieldDictionaryFilename);
		FieldDictionary.readEnumTypeDef(dict, enumDictionaryFilename);
		dictionary = dict;
	}

	/***
	 * Describes a message.
	 * @param msg
	 *            The message to describe.
	 * @return The message as text.
	 */
	public static String parse(OMMMsg msg)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(OMMMsg.MsgType.toString(msg.getMsgType()));
		sb.append(" model=").append(msg.getMsgModelType());
		sb.append(" seq=").append(msg.getSeqNum());
		if (msg.has(4) && msg.getAttribInfo().has(2))
		{
			sb.append(" name=").append(msg.getAttribInfo().getName());
		}
		if (msg.has(64))
		{
			sb.append(" state=").append(msg.getState().getStreamState()).append('/').append(msg.getState().getDataState());
			sb.append(" code=").append(msg.getState().getCode()).append(" \"").append(msg.getState().getText()).append('"');
		}
		if (msg.isFinal())
		{
			sb.append(" final");
		}

		// 132: field list payload
		if (msg.getDataType() == 132)
		{
			for (Iterator<?> it = ((OMMFieldList) msg.getPayload()).iterator(); it.hasNext();)
			{
				sb.append("\n    ").append(describe((OMMEntry) it.next()));
			}
		}

		return sb.toString();
	}

	private static synchronized String describe(OMMEntry entry)
	{
		// 257: field entry
		if (entry.getType() != 257)
		{
			return "entry of type " + entry.getType();
		}

		OMMFieldEntry fe = (OMMFieldEntry) entry;
		FidDef def = dictionary == null ? null : dictionary.getFidDef(fe.getFieldId());
		if (def == null)
		{
			return fe.getFieldId() + " (not in dictionary)";
		}

		String value;
		try
		{
			OMMData data = fe.getDataType() == 0 ? fe.getData(def.getOMMType()) : fe.getData();
			value = data.toString();
		}
		catch (RuntimeException e)
		{
			value = "<cannot decode: " + e.getMessage() + ">";
		}
		return fe.getFieldId() + "/" + def.getName() + ": " + value;
	}
}
