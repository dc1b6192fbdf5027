package com.ixredor.common.report.version;

/**
 * A dotted version number such as "2.0", compared part by part as numbers ("2.10" is newer than
 * "2.9"); missing parts count as 0.
 */
public final class VersionOrder {

	public enum Comparison {
		OLDER, SAME, NEWER
	}

	private final String version;

	public VersionOrder(String version) {
		this.version = version.trim();
	}

	/**
	 * @return how this version stands against the other one
	 */
	public Comparison compareWith(VersionOrder other) {
		String[] mine = this.version.split("\\.");
		String[] theirs = other.version.split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
			int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
			if (a != b) {
				return a < b ? Comparison.OLDER : Comparison.NEWER;
			}
		}
		return Comparison.SAME;
	}

	@Override
	public String toString() {
		return this.version;
	}
}
