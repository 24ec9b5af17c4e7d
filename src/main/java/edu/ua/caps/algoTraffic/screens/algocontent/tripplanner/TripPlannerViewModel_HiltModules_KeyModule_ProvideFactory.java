/*
 * Wraps KeyModule.provide for TripPlannerViewModel as a Dagger Factory of String. get() delegates
 * to the static provide(), which null-checks the returned key.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TripPlannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * Returns the one instance held by InstanceHolder, which is created when that class is first
   * loaded.
   */
  public static TripPlannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(TripPlannerViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TripPlannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripPlannerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
