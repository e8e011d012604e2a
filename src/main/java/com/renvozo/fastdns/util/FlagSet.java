/*
 * Collects bit flags in an int; addFlag(0).addFlag(2) sets bits 0 and 2, giving 5.
 */
package com.renvozo.fastdns.util;

/**
 * Simple flags struct <br/>
 */
public final class FlagSet {

  private int flags = 0;

  public FlagSet() {

  }

  public int getFlags() {
    return flags;
  }

  public FlagSet addFlag(int flag) {
    flags |= 1 << flag;

    return this;
  }
}
