/*
 * Registers CamerasViewModel with Dagger multibindings under its fully qualified class name.
 * BindsModule places the view model into a map of ViewModel bindings keyed by that string, and
 * KeyModule adds the identical string to a set, so the set entry names the map key.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.cameras;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CamerasViewModel_HiltModules {
  private CamerasViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("edu.ua.caps.algoTraffic.screens.algocontent.cameras.CamerasViewModel")
    public abstract ViewModel binds(CamerasViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "edu.ua.caps.algoTraffic.screens.algocontent.cameras.CamerasViewModel";
    }
  }
}
