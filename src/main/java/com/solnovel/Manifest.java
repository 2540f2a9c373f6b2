/*
 * Exposes the app's custom permission names as string constants, grouped under the nested
 * permission class.
 */
package com.solnovel;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.solnovel.permission.C2D_MESSAGE";

    public static final String MAPS_RECEIVE = "com.solnovel.permission.MAPS_RECEIVE";
  }
}
