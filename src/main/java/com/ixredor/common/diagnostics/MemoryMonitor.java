package com.ixredor.common.diagnostics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the memory use of the JVM.
 */
public final class MemoryMonitor {

	private static final Logger LOGGER = LoggerFactory.getLogger(MemoryMonitor.class);

	private static final long MB = 1024L * 1024L;

	private static final MemoryMonitor INSTANCE = new MemoryMonitor();

	private MemoryMonitor() {
	}

	public static MemoryMonitor getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs the used, free, total and maximum memory at debug level.
	 * 
	 * @param collectFirst true to ask for a garbage collection before measuring
	 */
	public void log(boolean collectFirst) {
		if (collectFirst) {
			System.gc();
		}
		Runtime runtime = Runtime.getRuntime();
		LOGGER.debug("Memory (MB): used {}, free {}, total {}, max {}",
			(runtime.totalMemory() - runtime.freeMemory()) / MB, runtime.freeMemory() / MB,
			runtime.totalMemory() / MB, runtime.maxMemory() / MB);
	}
}
