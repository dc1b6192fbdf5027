package com.ixredor.common.models;

import com.ixredor.common.solr.ManagedSolrServer;

import java.util.ArrayList;

/**
 * Abstracts how a model talks to its user. Empty input is handled differently by each request.
 * requestIntSetting(prompt) and requestDoubleSetting(prompt) fall back to 0,
 * requestSetting(prompt) gives blank, and requestSetting(prompt, defaultValue) gives null. Callers
 * of the string requests must therefore handle both blank and null. requestConfirmation holds the
 * model until the user answers, while alert lets it carry on at once. For the numeric requests, a
 * limit of zero or less means no upper bound. connectToServer(server, false) connects with no user
 * interaction.
 */
public interface IDialogSupportProvider
{

	/**
	 * Gets an integer setting from the user via some mechanism that the Modelrunner abstracts. If left blank, the default is 0.
	 * @param prompt The prompt to display to the user
	 * @return The value provided by the user
	 */
	public int requestIntSetting(String prompt);
	
	/**
	 * Gets an integer setting from the user via some mechanism that the Model Runner abstracts
	 * @param prompt The prompt to display to the user
	 * @param limit The maximum value the user can enter. Zero or fewer means no upper limit.
	 * @param defaultValue The default value to use if the user makes no entry
	 * @return The value provided by the user
	 */
	public int requestIntSetting(String prompt, int limit, int defaultValue);
	
	/**
	 * Select a date from the calendar
	 */
	public int requestDateSetting(String prompt, int year, int month);
	
	/**
	 * Get a date from the user
	 */
	public int requestDateSetting(String prompt);
	
	/**
	 * Get a setting from the user via some mechanism that the Model Runner abstracts.
	 * @param prompt The prompt to display to the user
	 * @return The setting provided by the user, or blank if the user enters nothing
	 */
	public String requestSetting(String prompt);
	
	/**
	 * Get a setting from the user via some mechanism that the Model Runner abstracts.
	 * @param prompt The prompt to display to the user
	 * @param defaultValue The default value to use if the user provides nothing. Pass null or an empty string for no default.
	 * @return The setting provided by the user, or null if the user enters nothing
	 */
	public String requestSetting(String prompt, String defaultValue);
	
	/**
	 * Gets an double setting from the user via some mechanism that the Model Runner abstracts. If left blank, the default is 0.
	 * @param prompt The prompt to display to the user
	 * @return The number provided by the user
	 */
	public double requestDoubleSetting(String prompt);
	
	/**
	 * Gets a double setting from the user via some mechanism that the Model Runner abstracts
	 * @param prompt The prompt to display to the user
	 * @param limit The maximum value the user can enter. Zero or fewer means no upper limit.
	 * @param defaultValue The default value to use if the user makes no entry
	 * @return The number provided by the user
	 */
	public double requestDoubleSetting(String prompt, double limit, double defaultValue);
	
	/**
	 * Ask the user to toggle a checkbox
	 * @param prompt The text for the user to toggle the checkbox 
	 */
	public boolean requestBooleanSetting(String prompt);
	
	/** Request some action or confirm anything with an "OK" button
	 * The Model is blocked until the user responds (does not continue execution).
	 * @param prompt The description to display to the user to provide context
	 */
	public void requestConfirmation(String prompt);
	
	/** Request a Yes-or-No response from the user and get a boolean in return.
	 * @param prompt The description to display to the user to provide context
	 * @return true = yes, false = no
	 */
	public boolean requestYesOrNo(String prompt);
	
	/** Alert the user of anything with an "OK" button
	 * The Model continues execution; no response is required to continue.
	 * @param prompt The description to display to the user to provide context
	 */
	public void alert(String prompt);
	
	/**
	 * Prompts the user for a file name (save)
	 */
	public String requestFileName(String prompt, String directory, int filterIndex, String[] filterExt, String filename, String[] filterNames);
	
	/**
	 * Prompt the user for a file name (save)
	 */
	public String requestFileName(String[] args);
	
	/**
	 * Prompts the user for connection settings to the specified Solr server, then attempts to connect
	 */
	public void connectToServer();
	
	
	/**
	 * Connect to the specified server. If confirm is true, the user will be prompted to confirm that they want to connect.
	 * If confirm is false, no user interaction is required.
	 * @param confirm true if the user should be prompted to confirm, false if there should be no prompt
	 */
	public void connectToServer(ManagedSolrServer server, boolean confirm);
	
	/**
	 * Disconnects user from the specified servers
	 */
	public void disconnectFromServers(ArrayList<ManagedSolrServer> servers, boolean confirm);

}
