package com.ralroza.musiccutter.feature.home.presentation.compose;

/**
 * Fully qualified name of {@code HomeViewModel}.
 */
public final class HomeViewModelNames {

  /**
   * A literal, not derived from the class, so it goes stale if HomeViewModel moves.
   */
  public static String className =
      "com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel";
}
