/*
 * Checked exception raised while turning query text into query syntax; QueryParser, Term and
 * TimestampTerm throw it for malformed parts.
 */
package com.ixredor.common.r.b.d.b;

public final class QueryException extends Exception {

  public QueryException() {
  }

  public QueryException(String message) {
      super(message);
  }

  @SuppressWarnings("unused")
  private QueryException(Throwable cause) {
      super(cause);
  }

  public QueryException(String message, Throwable cause) {
      super(message, cause);
  }
}
