/*
 * Registers MoreViewModel through two Dagger modules. BindsModule puts the view model into a map
 * of ViewModel bindings, and KeyModule adds the same class-name string to a set of keys.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MoreViewModel_HiltModules {
  private MoreViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key is the same fully qualified class name that KeyModule.provide adds to the string
     * set.
     */
    @Binds
    @IntoMap
    @StringKey("edu.ua.caps.algoTraffic.screens.algocontent.more.MoreViewModel")
    public abstract ViewModel binds(MoreViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "edu.ua.caps.algoTraffic.screens.algocontent.more.MoreViewModel";
    }
  }
}
