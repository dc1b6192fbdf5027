package com.ixredor.common.web.options;

import java.util.Properties;

/**
 * Connection options of a job (name and value pairs from the job definition), handed to the
 * connection a job opens.
 */
public class Options extends Properties
{
	private static final long serialVersionUID = 1L;
}
