package com.ixredor.common.broadcast;

//
//                                       Event broadcaster
//   -----------------------------------------------------------------------------------------------------------------------
//   Broadcasts alerts to BroadcastListeners, and names the alert types, display types, output types and markup
//   styles shared by the broadcasters, the models and their callers.
//   -----------------------------------------------------------------------------------------------------------------------
//

public interface EventBroadcaster {

	/**
	 * The alerts that are broadcast.
	 */
	public enum AlertType {
		EXCEPTION, NEW_RENDERING, NEW_RESULT, NEW_DESCRIPTION, OPERATION_INITIATED, OPERATION_SUCCESSFUL,
		OPERATION_CANCELED, SET_DISPLAY_TYPE, SET_DISPLAY_EDITABLE_STATE, SET_MARKUP_STYLE, SET_AUTOMATIC_REFRESH,
		RESET_DISPLAY, ENABLE_ACTION, DISABLE_ACTION, SERVER_ADDED, SERVER_REMOVED, MULTI_SERVER_WRITE_FAILURE,
		MULTI_SERVER_WRITE_WARNING, DISPLAY_IN_EXTERNAL_WEB_BROWSER, COPY_ALL, MEMORY_LOW
	}

	/**
	 * The kinds of output a display shows.
	 */
	public enum OutputType {
		HTML(true), TEXT(true), METRICS_SET(false);

		/** true when the output is display text rather than a set */
		public final boolean textual;

		private OutputType(boolean textual) {
			this.textual = textual;
		}
	}

	/**
	 * The ways a result is displayed.
	 */
	public enum DisplayType {
		TABLE(OutputType.METRICS_SET), TEXT(OutputType.TEXT), DASHBOARD(OutputType.HTML);

		/** the output this display shows */
		public final OutputType outputType;

		private DisplayType(OutputType outputType) {
			this.outputType = outputType;
		}
	}

	/**
	 * Markup styles of textual output.
	 */
	public enum MarkupStyle {
		NONE
	}

	/**
	 * Broadcasts an alert.
	 * 
	 * @param alert alert to broadcast
	 * @param payload optional payload
	 * @param async true to schedule the broadcast as a job, false to run it synchronously
	 */
	public void broadcast(AlertType alert, Object payload, boolean async);

	/**
	 * Broadcasts an alert asynchronously.
	 */
	public void broadcast(AlertType alert, Object payload);

	/**
	 * Broadcasts an alert with no payload asynchronously.
	 */
	public void broadcast(AlertType alert);

	public void addListener(BroadcastListener listener);

	public void removeListener(BroadcastListener listener);

}
