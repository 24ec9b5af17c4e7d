/*
 * Supplies the MoreViewModel key string to Dagger as a Factory. get() and the static provide()
 * both return KeyModule.provide() after a null check, and create() hands back one shared instance.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MoreViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The JVM initializes this nested class only once, on first access, so INSTANCE is built lazily
   * the first time create() runs.
   */
  private static final class InstanceHolder {
    private static final MoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
