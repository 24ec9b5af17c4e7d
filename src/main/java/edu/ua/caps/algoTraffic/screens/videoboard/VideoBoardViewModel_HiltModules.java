/*
 * Places VideoBoardViewModel into two Dagger multibindings. BindsModule maps its fully qualified
 * class name to the bound ViewModel, and KeyModule adds the same name to a string set.
 */
package edu.ua.caps.algoTraffic.screens.videoboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class VideoBoardViewModel_HiltModules {
  private VideoBoardViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("edu.ua.caps.algoTraffic.screens.videoboard.VideoBoardViewModel")
    public abstract ViewModel binds(VideoBoardViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "edu.ua.caps.algoTraffic.screens.videoboard.VideoBoardViewModel";
    }
  }
}
