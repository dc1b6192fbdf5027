package com.ixredor.core.api.ingest.protocol.message.data;

/**
 * How the server sends numbers; a flag request carries one. NoFracToDouble keeps fractions as FRAC
 * values instead of turning them into doubles.
 */
public enum NumericOption {
	NoFracToDouble
}
