package com.ixredor.common.config2;

/**
 * A ConfigException is thrown when something goes wrong with the parsing or writing of the config file.
 *
 */
public final class ConfigException extends Exception {

	/**
	 * Checked failure for reading or writing the config file. The cause-only constructor is
	 * private.
	 */
	public ConfigException() {
	}

	public ConfigException(String message) {
		super(message);
	}

	private ConfigException(Throwable cause) {
		super(cause);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}

}
