/*
 * Adds TripPlannerViewModel to Dagger multibindings. BindsModule maps the view model's class name
 * to the ViewModel it binds, and KeyModule contributes that same name to a set of strings. Private
 * constructors stop the outer class and the modules from being instantiated elsewhere.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TripPlannerViewModel_HiltModules {
  private TripPlannerViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.TripPlannerViewModel")
    public abstract ViewModel binds(TripPlannerViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.TripPlannerViewModel";
    }
  }
}
