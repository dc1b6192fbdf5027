package com.ixredor.tr.elektron;

/**
 * One decoded field from a response. Any part may be null, and toString skips the absent parts.
 */
public class ResponseField
{
	/***
	 * The id.
	 */
	private Short fieldId;

	/***
	 * The name.
	 */
	private String fieldName;

	/***
	 * The value.
	 */
	private String fieldValue;

	/***
	 * Creates a new ResponseField.
	 */
	public ResponseField()
	{
		fieldId = null;
		fieldName = null;
		fieldValue = null;
	}

	/***
	 * Gets the id.
	 * @return The id.
	 */
	public short getId()
	{
		// Call only after setId. The id is boxed and stays null until set, and unboxing null
		// throws NullPointerException.
		return fieldId;
	}

	/***
	 * Sets the id.
	 * @param fieldId
	 *            The id.
	 */
	public void setId(short fieldId)
	{
		this.fieldId = fieldId;
	}

	/***
	 * Gets the name.
	 * @return The name.
	 */
	public String getName()
	{
		return fieldName;
	}

	/***
	 * Sets the name.
	 * @param fieldName
	 *            The name.
	 */
	public void setName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	/***
	 * Gets the value.
	 * @return The value.
	 */
	public String getValue()
	{
		return fieldValue;
	}

	/***
	 * Sets the value.
	 * @param fieldValue
	 *            The value.
	 */
	public void setValue(String fieldValue)
	{
		// The value is stored trimmed, and a null value throws NullPointerException. A blank value
		// passed as " " becomes "".
		this.fieldValue = fieldValue.trim();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		if (fieldId != null)
		{
			builder.append(fieldId);
		}

		// Example: id 22, name BID and value 1.5 give "22/BID: 1.5". With nothing set, the result
		// is ": ".
		if (fieldId != null && fieldName != null)
		{
			builder.append("/");
		}

		if (fieldName != null)
		{
			builder.append(fieldName);
		}

		builder.append(": ");

		if (fieldValue != null)
		{
			builder.append(fieldValue);
		}

		return builder.toString();
	}
}
