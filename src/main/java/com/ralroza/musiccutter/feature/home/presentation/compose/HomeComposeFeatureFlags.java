/*
 * Reports the Compose home feature as enabled; isEnabled always returns true.
 */
package com.ralroza.musiccutter.feature.home.presentation.compose;

public final class HomeComposeFeatureFlags {

  public static boolean isEnabled() {
    return true;
  }
}
