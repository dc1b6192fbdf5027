package com.ixredor.common.solr.search;

/**
 * Exception signalling a failed authentication. Unchecked, like SearchException, which it
 * replaces when a search is refused.
 */
public final class AuthenticationException extends RuntimeException {
}
