package com.ralroza.musiccutter.feature.home.presentation;

/**
 * Hilt injector for {@link HomeActivity}.
 */
public interface HomeActivityInjector {
  /**
   * Called only from injectIfNotInjected, while its injected flag is still false.
   */
  void injectHomeActivity(HomeActivity homeActivity);
}
