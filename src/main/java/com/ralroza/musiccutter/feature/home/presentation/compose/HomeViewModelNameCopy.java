package com.ralroza.musiccutter.feature.home.presentation.compose;

/**
 * Fully qualified name of {@code HomeViewModel}.
 */
public final class HomeViewModelNameCopy {
  /**
   * Same value as HomeViewModelNames.className; keep the two literals identical.
   */
  public static String className =
      "com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel";
}
