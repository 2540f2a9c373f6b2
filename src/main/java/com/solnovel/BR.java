/*
 * Holds the data-binding id table, whose only id, _all, is zero.
 */
package com.solnovel;

public class BR {
  public static final int _all = 0;
}
