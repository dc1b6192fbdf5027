package com.ixredor.common.solr.search;

/**
 * Exception signalling a failed authentication.
 */
public final class AuthenticationException extends Exception {
}
