package com.ralroza.musiccutter.feature.trim.presentation;

/**
 * Hilt injector for {@link AudioCutter}.
 */
public interface AudioCutterInjector {
  /**
   * Invoked once per instance, guarded by injectIfNotInjected.
   */
  void injectAudioCutter(AudioCutter audioCutter);
}
