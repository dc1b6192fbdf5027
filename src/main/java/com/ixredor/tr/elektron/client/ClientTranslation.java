/*
 * Supplies job settings whose three constructor flags are fixed at false, false, true.
 */
package com.ixredor.tr.elektron.client;

import com.ixredor.jobs.JobSettings;

public class ClientTranslation extends JobSettings {

	public ClientTranslation() {
		super(false, false, true);
	}
}
