package com.ixredor.common.models;

/**
 * Represents the output of a unit test run in the standard JUnit XML format.
 */
public class JUnitOutput
{
	
	/**
	 * Null means no test is open. writeElement then writes nothing, so failTest or endTest without
	 * a prior startTest leaves the output unchanged.
	 */
	private String testName = null;
	private long testStartTime;
	
	/**
	 * EMPTY writes a self-closing testcase. NON_EMPTY leaves the tag open for a failure child, and
	 * CLOSE_TAG ends it.
	 */
	enum WriteElementMode
	{
		EMPTY,
		NON_EMPTY,
		CLOSE_TAG
	}
	
	private StringBuilder output;

	/** 
	 * Creates a new JUnit output object.
	 * @param numTests the number of tests represented in the log file.
	 */
	public JUnitOutput(int numTests)
	{
		output = new StringBuilder();
		
		output.append("<?xml version='1.0' encoding='UTF-8'?>");
		newLine();
		
		output.append("<testsuite tests=\"" + numTests + "\">");
		newLine();
	}
	
	/** 
	 * Signals that a test has started to run.
	 */
	public void startTest(String testName)
	{
		this.testName = testName;
		this.testStartTime = System.currentTimeMillis();
	}
	
	/** 
	 * Signals that a test has failed with the given failure type and error.
	 * @param failType The type of failure
	 * @param error The error message
	 */
	public void failTest(String failType, String error)
	{
		// Example:
		// <testcase name="myTest2" classname="myTest2" time="1">
		//       <failure type="TestNotEqualError">expected:&lt;foo&gt; but was:&lt;bar&gt;</failure>
		//     </testcase>
		
		if (testName == null)
		{
			return;
		}
		
		writeElement(WriteElementMode.NON_EMPTY);
		
		output.append("<failure type=\"" + escapeXml(failType) + "\">" + escapeXml(error) + "</failure>");
		newLine();
		
		writeElement(WriteElementMode.CLOSE_TAG);
	}

	/** 
	 * Signals that the test has completed, whether it failed or not.
	 */
	public void endTest()
	{
		// Example:
		// <testcase name="myTest1" classname="myTest1" time="1"/>
		
		writeElement(WriteElementMode.EMPTY);
	}
	
	/** 
	 * Signals that all tests have been run.
	 */
	public void done()
	{
		// Until this runs the testsuite element stays open and toString() is not well-formed XML.
		output.append("</testsuite>");
		newLine();
	}
	
	@Override
	public String toString()
	{
		return output.toString();
	}
	
	private void writeElement(WriteElementMode mode)
	{
		if (testName == null)
		{
			return;
		}
	
		if (mode == WriteElementMode.EMPTY || mode == WriteElementMode.NON_EMPTY)
		{
			// Seconds elapsed since the test started
			long now = System.currentTimeMillis();
			// Integer division truncates, so 1999 ms is written as time="0" and 2500 ms as
			// time="2".
			long elapsed = (now - testStartTime) / 1000;
			
			String escapedName = escapeXml(testName);
			output.append("<testcase name=\"" + escapedName + "\" classname=\"" + escapedName + "\" time=\"" + elapsed + "\"");
		
			if (mode == WriteElementMode.EMPTY)
			{
				output.append("/>");
			}
			else
			{
				output.append(">");
			}
		}
		else if (mode == WriteElementMode.CLOSE_TAG)
		{
			output.append("</testcase>");
		}
		
		newLine();
		
		// Closing the test here means an endTest() after failTest() writes nothing, so each test
		// yields exactly one testcase element.
		if (mode == WriteElementMode.EMPTY || mode == WriteElementMode.CLOSE_TAG)
		{
			testName = null;
			testStartTime = 0L;
		}
	}
	
	
	private void newLine()
	{
		output.append(System.getProperty("line.separator"));
	}
	
	
	private static String escapeXml(String text)
	{
		if (text == null)
		{
			return null;
		}
		// The ampersand must be replaced first; otherwise the ampersands inserted by the later
		// replacements would be escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
