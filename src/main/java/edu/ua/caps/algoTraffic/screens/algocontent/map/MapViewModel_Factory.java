/*
 * Builds MapViewModel from an Application, an AlgoService, a DispatcherProvider and a DataStore of
 * UserPreferences, each taken from a provider stored at construction. get resolves the four
 * providers in that order on each call and hands them to newInstance, which calls the constructor
 * directly, so every call yields a fresh view model.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map;

import android.app.Application;

import androidx.datastore.core.DataStore;

import dagger.internal.Factory;

import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider;
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences;
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService;

import javax.inject.Provider;

public final class MapViewModel_Factory implements Factory<MapViewModel> {
  private final Provider<Application> appProvider;

  private final Provider<AlgoService> repositoryProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  /**
   * Resolved again on every get, so whether view models share one store depends on the binding
   * behind this provider.
   */
  private final Provider<DataStore<UserPreferences>> dataStoreProvider;

  public MapViewModel_Factory(Provider<Application> appProvider,
      Provider<AlgoService> repositoryProvider, Provider<DispatcherProvider> dispatcherProvider,
      Provider<DataStore<UserPreferences>> dataStoreProvider) {
    this.appProvider = appProvider;
    this.repositoryProvider = repositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public MapViewModel get() {
    return newInstance(appProvider.get(), repositoryProvider.get(), dispatcherProvider.get(), dataStoreProvider.get());
  }

  public static MapViewModel_Factory create(Provider<Application> appProvider,
      Provider<AlgoService> repositoryProvider, Provider<DispatcherProvider> dispatcherProvider,
      Provider<DataStore<UserPreferences>> dataStoreProvider) {
    return new MapViewModel_Factory(appProvider, repositoryProvider, dispatcherProvider, dataStoreProvider);
  }

  public static MapViewModel newInstance(Application app, AlgoService repository,
      DispatcherProvider dispatcher, DataStore<UserPreferences> dataStore) {
    // newInstance ignores the providers, so code already holding all four objects can build a view
    // model without a factory instance.
    return new MapViewModel(app, repository, dispatcher, dataStore);
  }
}
