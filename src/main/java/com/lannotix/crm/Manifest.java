/*
 * Holds the app's custom permission name as a string constant.
 */
package com.lannotix.crm;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lannotix.crm.permission.JPUSH_MESSAGE";
  }
}
