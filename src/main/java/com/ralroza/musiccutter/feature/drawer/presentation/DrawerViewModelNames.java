package com.ralroza.musiccutter.feature.drawer.presentation;

/**
 * Fully qualified name of {@code DrawerViewModel}.
 */
public final class DrawerViewModelNames {

  /**
   * A string literal, so moving or renaming the class does not update it.
   */
  public static String className =
      "com.ralroza.musiccutter.feature.drawer.presentation.DrawerViewModel";
}
