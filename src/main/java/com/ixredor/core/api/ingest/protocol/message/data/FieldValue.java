/*
 * Interprets a 4-byte field value according to its FieldType. Small types are decoded from the 4
 * bytes themselves; each reader wraps the array afresh, so every read starts at offset 0. DOUBLE
 * and LPSTR instead treat the 4 bytes as an unsigned offset into the shared message buffer and
 * read there with absolute gets, which leave the buffer's position unchanged. FRAC packs a sign, a
 * scale index and a 26-bit magnitude into the same bytes. toString picks the reader from the
 * declared type, while the typed getters call the readers directly whatever the type.
 */
package com.ixredor.core.api.ingest.protocol.message.data;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

public final class FieldValue extends Item2 {
	private final byte data[];
	private final ByteBuffer buffer;
	private final FieldType valueType;
	/**
	 * These are the divisors for FRAC values, indexed by bits 2-6 of data[3]. Indexes 0-7 and
	 * 16-17 hold powers of ten, indexes 8-15 hold powers of two, and indexes of 18 or more have no
	 * entry.
	 */
	private static long[] scales = {1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 2L, 4L, 8L, 16L, 32L, 64L,
			128L, 256L, 100000000L, 1000000000L};
	
	private FieldValue(byte data[], ByteBuffer buffer, byte bValueType) {
		this(data, buffer, FieldType.fromCode(bValueType));
	}
	
	public FieldValue(byte[] data, ByteBuffer buffer, FieldType declaredType) {
		// Exactly four bytes are required; a wrongly sized array gets the same message as a null
		// one.
		if (data == null || data.length != 4) {
			throw new IllegalArgumentException("argument [data] is not allow NULL");
		}
		if (buffer == null) {
			throw new IllegalArgumentException("argument [buffer] is not allow NULL");
		}
		
		if (declaredType == null) {
			throw new IllegalArgumentException("argument [bValueType] is not allow NULL");
		}
		
		this.data = data;
		this.buffer = buffer;
		this.valueType = declaredType;
	}

	private char readChar() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(BYTE_ORDER);
		// Decodes all four bytes as US-ASCII and keeps only the first character.
		return Charset.forName("US-ASCII").decode(byteBuffer).get();
	}
	
	private byte readByte() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(BYTE_ORDER);
		return byteBuffer.get();
	}
	
	private short readUnsignedByte() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(BYTE_ORDER);
		return Integer.valueOf(byteBuffer.get() & 0xFF).shortValue();
	}
	
	private short readShort() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(BYTE_ORDER);
		return byteBuffer.getShort();
	}
	
	private int readUnsignedShort() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(BYTE_ORDER);
		return Integer.valueOf(byteBuffer.getShort() & 0xFFFF);
	}
	
	private int readInt() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(BYTE_ORDER);
		return byteBuffer.getInt();
	}
	
	private long readUnsignedInt() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(BYTE_ORDER);
		// Masking into a long keeps the top bit as magnitude, so bytes that read as -1 when signed
		// become 4294967295.
		return byteBuffer.getInt() & 0xFFFFFFFFL;
	}
	
	private float readFloat() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(BYTE_ORDER);
		return byteBuffer.getFloat();
	}
	
	private double readDouble() {
		// The offset is narrowed to int for the absolute getDouble. The eight bytes at that offset
		// are read in BYTE_ORDER, which this method also sets on the shared buffer.
		final int pos = Long.valueOf(readUnsignedInt()).intValue();
		buffer.order(BYTE_ORDER);
		final double valueFromBuffer = buffer.getDouble(pos);
		return valueFromBuffer;
	}
	
	private String readString() {
		final int pos = Long.valueOf(readUnsignedInt()).intValue();
		// The scratch buffer is sized to the whole message, the longest string that could fit.
		// Bytes are copied up to a zero byte, which is not included, so an offset that points at a
		// zero byte yields an empty string.
		final ByteBuffer lbuffer = ByteBuffer.allocate(buffer.limit());
		byte c = buffer.get(pos);

		int idx = 0;
		// If no zero byte occurs before the limit, buffer.get throws IndexOutOfBoundsException.
		while (c != 0) {
			lbuffer.put(c);
			idx++;
			c = buffer.get(pos + idx);
		}
		lbuffer.flip();
		return Charset.forName("US-ASCII").decode(lbuffer).toString();
	}
	
	/**
	 * Assembles the magnitude from the bytes least significant first, regardless of BYTE_ORDER,
	 * giving a value from 0 to 67108863.
	 */
	private long readFractionBits() {
		// Keep only the two lowest bits of the highest byte as bits 24-25:
		long highByte = this.data[3] & 0xFF;
		long lowTwoBits = highByte & 0x03;
		long shifted = lowTwoBits << 24;
		long highBits = shifted & 0xFF000000;
		
		// Bits 16-23:
		long middleByte = this.data[2] & 0xFF;
		shifted = middleByte << 16;
		long middleBits = shifted & 0x00FF0000;

		// Bits 8-15:
		long lowByte = this.data[1] & 0xFF;
		shifted = lowByte << 8;
		long lowBits = shifted & 0x0000FF00;
		
		// Bits 0-7:
		long lowestBits = this.data[0] & 0xFF;
		
		return highBits | middleBits | lowBits | lowestBits;
	}
	
	private long findScale() {
		int idx = this.data[3] & 0x7C;
		idx = idx >>> 2;
		idx = idx & 0x1F;
		if (idx < 0 || idx >= scales.length) {
			return 0;
		}
		return scales[idx];
	}

	
	/**
	 * Example: bytes {0x39, 0x30, 0x00, 0x0C} give scale index (0x0C & 0x7C) >>> 2 = 3, divisor
	 * 1000 and magnitude 0x3039 = 12345. With the sign bit clear the result is 12.345, and setting
	 * bit 7 of data[3] gives -12.345. An index past the table returns 0.
	 */
	public final double readFraction() {
		// Next we need the pointer to the scale:
		int scaleVal = this.data[3] & 0x7C;
		scaleVal = scaleVal >>> 2;
		scaleVal = scaleVal & 0x1F;
		double sign = (this.data[3] & 0x80) == 0x80 ? -1 : 1;
		if (scaleVal < 0 || scaleVal >= scales.length || scales[scaleVal] <= 0) {
			return 0;
		} else {
			long lval = this.readFractionBits();
			double val = lval;
			val = val / scales[scaleVal];
			val = val * sign;
			return val;
		}
	}
	
	@Override
	public final String toString() {
		Object rawValue = null;
		// INT and LONG share the signed 4-byte reader, while UINT, ULONG and JULIAN share the
		// unsigned one. BINARY shows as empty, and a type with no case leaves rawValue null, which
		// also produces an empty string.
		switch (valueType) {
		case BYTE: 
			rawValue = readByte(); 
			break;
		case CHAR: 
			rawValue = readChar(); 
			break;
		case SHORT: 
			rawValue = readShort(); 
			break;
		case WORD: 
			rawValue = readUnsignedShort(); 
			break;
		case INT: 
		case LONG: 
			rawValue = readInt(); 
			break;
		case UINT: 
		case ULONG: 
		case JULIAN: 
			rawValue = readUnsignedInt(); 
			break;
		case FLOAT: 
			rawValue = readFloat(); 
			break;
		case FRAC: 
			rawValue = readFraction(); 
			break;
		case DOUBLE: 
			rawValue = readDouble(); 
			break;
		case LPSTR: 
			rawValue = readString(); 

			break;
		case BINARY: 
			rawValue = ""; 
			break;
		}

		String objStr = null;
		if (rawValue != null) {
			if (valueType.equals(FieldType.FRAC)) {
				// The pattern forces six decimals and no integer digit for values below one, so
				// 0.5 prints as .500000 and 12.345 as 12.345000.
				DecimalFormat formatter = new DecimalFormat(".000000");
				objStr = formatter.format((Double) rawValue);
			} else {
				objStr = rawValue.toString();
			}
		}
		return objStr != null ? objStr : "";
	}
	
	/**
	 * Read the value of this field value as an object.
	 */
	private Object readValue() {
		switch (valueType) {
		case BYTE: 
			return readByte(); 
		case CHAR: 
			return readChar(); 
		case SHORT:  
			return readShort(); 
		case WORD: 
			return readUnsignedShort(); 
		case INT:  
		case LONG: 
			return readInt(); 
		case UINT:  
		case ULONG: 
		case JULIAN: 
			return readUnsignedInt(); 
		case FLOAT: 
			return readFloat(); 
		case FRAC: 
			return readFraction(); 
		case DOUBLE: 
			return readDouble(); 
		case LPSTR: 
			return readString(); 
		case BINARY: 
			return ""; 
		}
		return null;
	}

	public final char getChar() {
		return this.readChar();
	}

	/**
	 * Reads data[0] as a value from 0 to 255.
	 */
	public final short getUnsignedByte() {
		return this.readUnsignedByte();
	}

	public final short getShort() {
		return this.readShort();
	}

	public final int getUnsignedShort() {
		return this.readUnsignedShort();
	}

	/**
	 * Returns the signed 32-bit value widened to long, unlike getUnsignedInt.
	 */
	public final long getInt() {
		return this.readInt();
	}

	public final long getUnsignedInt() {
		return this.readUnsignedInt();
	}

	public final float getFloat() {
		return this.readFloat();
	}

	public final double getDouble() {
		return this.readDouble();
	}

	public final String getString() {
		return this.readString();
	}

}
