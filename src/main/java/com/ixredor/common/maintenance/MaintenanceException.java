package com.ixredor.common.maintenance;

//
//                         Common Exception for Maintenance Package
//                                            
//   -----------------------------------------------------------------------------------------------------------------------
//   The classes in this package throw this exception.
//   The surrounding context is described in the message given with this exception.
//   -----------------------------------------------------------------------------------------------------------------------
//

public final class MaintenanceException extends Exception {

	/**
	 * Neither a message nor a cause is set.
	 */
	public MaintenanceException() {
	}

	/**
	 * This constructor is private, so suppression and stack-trace settings cannot be chosen
	 * outside this class.
	 */
	private MaintenanceException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public MaintenanceException(String message, Throwable cause) {
		super(message, cause);
	}

	public MaintenanceException(String message) {
		super(message);
	}

	/**
	 * This constructor is private, so outside code must give a message along with the cause.
	 */
	private MaintenanceException(Throwable cause) {
		super(cause);
	}

}
