package com.ixredor.common.multiwrite;

/**
 * One piece of a text difference: text that was inserted, deleted or kept.
 */
public final class TextDiff {

	public enum Operation {
		INSERT, DELETE, EQUAL
	}

	public static final class DiffSegment {
		public final Operation op;
		public final String text;

		public DiffSegment(Operation op, String text) {
			this.op = op;
			this.text = text;
		}
	}
}
