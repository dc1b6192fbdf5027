package com.ixredor.tr.elektron;

import com.reuters.rfa.dictionary.FidDef;
import com.reuters.rfa.dictionary.FieldDictionary;
import com.reuters.rfa.omm.OMMData;
import com.reuters.rfa.omm.OMMEntry;
import com.reuters.rfa.omm.OMMEnum;
import com.reuters.rfa.omm.OMMFieldEntry;
import com.reuters.rfa.omm.OMMFieldList;
import com.reuters.rfa.omm.OMMIterable;
import com.reuters.rfa.omm.OMMMsg;
import com.reuters.rfa.omm.OMMTypes;

import java.util.ArrayList;
import java.util.Iterator;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields decoded from one response message. The list is empty when the message has no data, no
 * payload, or a payload that is not a field list.
 */
@SuppressWarnings("serial")
public class ResponseFields extends ArrayList<ResponseField>
{
	/***
	 * The logger for this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ResponseFields.class);

	/***
	 * Creates a new ResponseFields list from the provided response.
	 * @param response
	 *            The response to generate the list from.
	 * @throws ResponseMsgException
	 *             Thrown when there is an issue populating / accessing all
	 *             required information in the response.
	 */
	@SuppressWarnings("deprecation")
	public ResponseFields(ElektronResponseMsg response)
	{
		// A ResponseMsgException from populate leaves this constructor undeclared through
		// @SneakyThrows.
		populate(response);
	}

	@SneakyThrows
	@SuppressWarnings("deprecation")
	private void populate(ElektronResponseMsg msg)
	{
		OMMMsg ommMsg = msg.getOmmMsg();
		// 128: the message carries no data
		if (ommMsg.getDataType() == 128)
		{
			return;
		}

		OMMData payload = ommMsg.getPayload();
		if (payload == null)
		{
			return;
		}

		short payloadType = payload.getType();
		// Only field list payloads (132) are read.
		if (OMMTypes.isAggregate(payloadType) && payloadType == 132)
		{
			OMMFieldList p = (OMMFieldList) payload;

			// Fields are resolved against the dictionary named by the field list's own dictionary
			// id.
			FieldDictionary dictionary = DictionaryManager.getInstance().getDictionary(p.getDictId());

			for (Iterator<?> it = ((OMMIterable) payload).iterator(); it.hasNext();)
			{
				OMMEntry entry = (OMMEntry) it.next();

				// Entries are added in message order, including those not found in the dictionary.
				add(createField(entry, dictionary));
			}
		}
	}

	@SneakyThrows
	private ResponseField createField(OMMEntry entry, FieldDictionary dictionary)
	{
		ResponseField field = new ResponseField();

		// 257: field entry
		if (entry.getType() == 257)
		{
			OMMFieldEntry fe = (OMMFieldEntry) entry;
			field.setId(fe.getFieldId());

			FidDef fdef = dictionary.getFidDef(fe.getFieldId());
			// An unknown field id is kept with only its id set; its name and value stay null.
			if (fdef != null)
			{
				field.setName(fdef.getName());

				// Data without its own type is read with the type from the dictionary.
				OMMData data = null;
				if (fe.getDataType() == 0)
				{
					data = fe.getData(fdef.getOMMType());
				}
				else
				{
					data = fe.getData();
				}

				StringBuilder dataBuilder = new StringBuilder();
				// 14: enum value, expanded through the dictionary
				if (data.getType() == 14)
				{
					// Example: a raw value 3 whose dictionary text is X is stored as "X (3)".
					String enumText = dictionary.expandedValueFor(fdef.getFieldId(), ((OMMEnum) data).getValue());
					dataBuilder.append(enumText);
					dataBuilder.append(" (");
					dataBuilder.append(data);
					dataBuilder.append(")");
				}
				else
				{
					dataBuilder.append(formatValue(data));
				}

				field.setValue(dataBuilder.toString());
			}
			else
			{
				logger.warn("Received field id not defined in dictionary: " + fe.getFieldId());
			}
		}
		else
		{
			// Any non-field entry aborts the whole list, and the exception leaves undeclared
			// through @SneakyThrows.
			throw new ResponseMsgException("Unexpected omm entry type: " + entry.getType());
		}

		return field;
	}

	private static String formatValue(OMMData data)
	{
		if (data.isBlank())
		{
			// Blank data becomes a single space, which setValue then trims to "".
			return " ";
		}

		return data.toString();
	}
}
