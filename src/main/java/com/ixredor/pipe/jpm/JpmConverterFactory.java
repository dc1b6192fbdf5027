/*
 * Keeps PipeConverter's pipe-to-tab file rewrite but parses the result with a new JpmParser.
 */
package com.ixredor.pipe.jpm;

import com.ixredor.export.StreamHandler;
import com.ixredor.pipe.PipeConverter;

public final class JpmConverterFactory extends PipeConverter {

	@Override
	public final StreamHandler saveProcessedFiles() {
		return new JpmParser();
	}
}
