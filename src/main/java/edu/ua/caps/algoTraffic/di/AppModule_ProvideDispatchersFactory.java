/*
 * Supplies the DispatcherProvider by calling the AppModule singleton's provideDispatchers on every
 * get, with no caching here.
 */
package edu.ua.caps.algoTraffic.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider;

public final class AppModule_ProvideDispatchersFactory implements Factory<DispatcherProvider> {
  @Override
  public DispatcherProvider get() {
    return provideDispatchers();
  }

  public static AppModule_ProvideDispatchersFactory create() {
    // The factory holds no state, so one shared instance serves every caller; the nested holder
    // class builds it on first access.
    return InstanceHolder.INSTANCE;
  }

  public static DispatcherProvider provideDispatchers() {
    // checkNotNullFromProvides throws if the module returns null, so consumers never receive a
    // null provider.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDispatchers());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideDispatchersFactory INSTANCE = new AppModule_ProvideDispatchersFactory();
  }
}
