/*
 * Exposes the VideoBoardViewModel key as a Dagger Factory of String. get() and the static
 * provide() both return KeyModule.provide() passed through checkNotNullFromProvides, which fails
 * on a null result.
 */
package edu.ua.caps.algoTraffic.screens.videoboard;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VideoBoardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static VideoBoardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(VideoBoardViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Lazy holder: every create() call returns this one instance.
   */
  private static final class InstanceHolder {
    private static final VideoBoardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VideoBoardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
