/*
 * Decodes one block header and its attribute list from a binary buffer, and renders the block as a
 * one-line summary. The static parse reads the fixed header fields in order, then hands the same
 * buffer to Attribute.parse once per declared attribute, so the buffer's position ends just past
 * the last attribute. The private constructor only stores the values. The getters expose them, and
 * toString combines the category name, zero-padded numbers, the label and each attribute's text.
 */
package com.ixredor.core.api.ingest.protocol.message.data;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Block extends Item2 {
	MessageCategory version;
	int subVersion;
	short buildNumber;
	short revision;
	
	String label;
	
	int entryCount;
	
	List<Attribute> attributes;

	public static Block parse(ByteBuffer buffer) {
		// This sets the byte order on the caller's buffer in place, so the buffer keeps BYTE_ORDER
		// after parsing.
		buffer.order(BYTE_ORDER);
        final short majorVersion = buffer.getShort();
        final short minor = buffer.getShort();
        // The two build bytes are read as unsigned values into shorts, so a byte 0xFF becomes 255
        // rather than -1.
        final short buildNumber = Integer.valueOf(buffer.get() & 0xFF).shortValue();
        final short patchNumber = (short) (buffer.get() & 0xFF);
        final int attributesCount = buffer.getInt();
        // The label takes a fixed 20-byte field whatever the length of its text.
        final byte labelBytes[] = new byte[20];
        buffer.get(labelBytes);
        final String label = bytesToString(labelBytes);

        // The count is checked only after the whole header has been read. A negative count
        // therefore still advances the buffer by the 30 header bytes (2+2+1+1+4+20) before
        // throwing.
        if (attributesCount < 0) {
            throw new IllegalArgumentException("Invalid attribute count: " + attributesCount);
        }
        // Capping the initial capacity at the remaining bytes stops a huge declared count from
        // preallocating a huge list. The loop still tries to parse every declared attribute.
        final List<Attribute> attributes = new ArrayList<Attribute>(Math.min(attributesCount, buffer.remaining()));
        for (int attributeIndex = 0; attributeIndex < attributesCount; attributeIndex++) {
            attributes.add(Attribute.parse(buffer));
        }
        // The header count is stored as entryCount, and after the loop it equals the size of the
        // attribute list.
        Block block = new Block(MessageCategory.fromCode(majorVersion), minor, buildNumber, patchNumber, attributesCount, label, attributes);
        return block;
    }
	
	private Block(MessageCategory versionMajor, int versionMinor, short buildNumber, short buildPatch, int entityCount, String label, List<Attribute> attributes) {
		super();
		this.version = versionMajor;
		this.subVersion = versionMinor;
		this.buildNumber = buildNumber;
		this.revision = buildPatch;
		this.entryCount = entityCount;
		this.label = label;
		this.attributes = attributes;
	}

	public final short getBuildNumber() {
		return buildNumber;
	}

	public final short getRevision() {
		return revision;
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final int getEntryCount() {
		return entryCount;
	}

	public final MessageCategory getVersion() {
		return version;
	}

	public final int getSubVersion() {
		return subVersion;
	}
	
	private void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}

	private void setVersion(MessageCategory version) {
		this.version = version;
	}
	
	@Override
	public final String toString() {
		String versionString = version.toString();
		NumberFormat versionFormat = new DecimalFormat("00");
		NumberFormat miniFormat = new DecimalFormat("000");
		StringBuilder sb = new StringBuilder();
		// Example: a category whose toString is ALPHA, with code 1, subVersion 2, build 3,
		// revision 4 and 5 entries, renders as "Alpha {01.02.003.004.005} " followed by the label
		// and then each attribute's text with no separator.
		sb.append(new StringBuilder(String.valueOf(versionString.substring(0, 1).toUpperCase())).append(versionString.substring(1).toLowerCase()).toString());
		sb.append(" {").append(versionFormat.format(version.getCode())).append(".").append(versionFormat.format(subVersion)).append(".")
			.append(miniFormat.format(buildNumber)).append(".").append(miniFormat.format(revision)).append(".")
			.append(miniFormat.format(entryCount))
			.append("} ").append(label);
		for (Iterator iterator = attributes.iterator(); iterator.hasNext(); sb.append(((Attribute)iterator.next()).toString()));
		return sb.toString();
	}

	public final List<Attribute> getAttributes() {
		return attributes;
	}
}
