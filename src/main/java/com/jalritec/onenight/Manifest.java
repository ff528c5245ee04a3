/*
 * Exposes one permission name as a string constant inside a nested class.
 */
package com.jalritec.onenight;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.jalritec.onenight.permission.C2D_MESSAGE";
  }
}
