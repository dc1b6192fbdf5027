/*
 * Reports the host OS from the lowercased os.name property, read once at class load.
 */
package com.ixredor.common.report;

public final class PlatformUtil {

    private static final String osName = System.getProperty("os.name").toLowerCase();

    private static boolean isWindows() {
	return osName.contains("win");
    }

    public static boolean isMac() {
	return osName.contains("mac");
    }

}
