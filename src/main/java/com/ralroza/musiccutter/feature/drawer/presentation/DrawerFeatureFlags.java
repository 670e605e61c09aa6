/*
 * Reports the drawer feature as enabled; isEnabled always returns true.
 */
package com.ralroza.musiccutter.feature.drawer.presentation;

public final class DrawerFeatureFlags {

  public static boolean isEnabled() {
    return true;
  }
}
