/*
 * Supplies the CamerasViewModel key string from KeyModule.provide behind a null check that throws
 * if the module returns null. The factory is stateless, so create returns one shared instance
 * built when the holder class is first touched.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.cameras;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CamerasViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CamerasViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(CamerasViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final CamerasViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CamerasViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
