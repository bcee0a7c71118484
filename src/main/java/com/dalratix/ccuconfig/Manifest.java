/*
 * Holds this package's own permission-name constant; inside this package it shadows
 * android.Manifest.
 */
package com.dalratix.ccuconfig;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.dalratix.ccuconfig.permission.MAPS_RECEIVE";
  }
}
