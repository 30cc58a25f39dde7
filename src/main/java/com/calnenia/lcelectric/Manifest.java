/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.calnenia.lcelectric;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.calnenia.lcelectric.permission.JPUSH_MESSAGE";
  }
}
