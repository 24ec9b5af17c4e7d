/*
 * Supplies the AlgoService by calling the AppModule singleton's providerAlgoService on every get,
 * with no caching here.
 */
package edu.ua.caps.algoTraffic.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import edu.ua.caps.algoTraffic.network.algoservice.AlgoService;

public final class AppModule_ProviderAlgoServiceFactory implements Factory<AlgoService> {
  @Override
  public AlgoService get() {
    return providerAlgoService();
  }

  public static AppModule_ProviderAlgoServiceFactory create() {
    // The factory is stateless, so one shared instance serves all callers; the holder class
    // creates it on first access.
    return InstanceHolder.INSTANCE;
  }

  public static AlgoService providerAlgoService() {
    // checkNotNullFromProvides throws if the module returns null instead of passing null on.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providerAlgoService());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProviderAlgoServiceFactory INSTANCE = new AppModule_ProviderAlgoServiceFactory();
  }
}
