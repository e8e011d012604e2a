package com.renvozo.fastdns.util;

public class ThrowableUtils {

  /**
   * get root cause of a throwable
   */
  public static Throwable getRootCause(Throwable throwable) {
    Throwable cause = throwable;
    // Stops at the last non-null cause; a null input returns null.
    while (cause != null && cause.getCause() != null) {
      cause = cause.getCause();
    }

    return cause;
  }
}
