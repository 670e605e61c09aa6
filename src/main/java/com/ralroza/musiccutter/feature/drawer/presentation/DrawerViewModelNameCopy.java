package com.ralroza.musiccutter.feature.drawer.presentation;

/**
 * Fully qualified name of {@code DrawerViewModel}.
 */
public final class DrawerViewModelNameCopy {

  /**
   * Same literal as DrawerViewModelNames.className; change both together.
   */
  public static String className =
      "com.ralroza.musiccutter.feature.drawer.presentation.DrawerViewModel";
}
