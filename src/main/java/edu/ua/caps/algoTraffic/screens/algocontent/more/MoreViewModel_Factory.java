/*
 * Builds MoreViewModel instances for Dagger. The three Provider fields are set once at
 * construction. Each get() call pulls one value from each provider, in field order, and passes
 * them to the static newInstance, which runs the view model constructor. create() is the static
 * way to wrap the providers in a factory. newInstance can also be called directly when the
 * dependencies are already at hand.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more;

import androidx.datastore.core.DataStore;
import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider;
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences;

import javax.inject.Provider;

public final class MoreViewModel_Factory implements Factory<MoreViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<DataStore<UserPreferences>> dataStoreProvider;

  public MoreViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<DataStore<UserPreferences>> dataStoreProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  /**
   * Each call asks every provider again and builds a new view model. Whether the handle,
   * dispatcher or data store is shared between view models therefore depends on how those
   * providers are scoped, not on this factory.
   */
  @Override
  public MoreViewModel get() {
    return newInstance(savedStateHandleProvider.get(), dispatcherProvider.get(), dataStoreProvider.get());
  }

  public static MoreViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<DataStore<UserPreferences>> dataStoreProvider) {
    return new MoreViewModel_Factory(savedStateHandleProvider, dispatcherProvider, dataStoreProvider);
  }

  public static MoreViewModel newInstance(SavedStateHandle savedStateHandle,
      DispatcherProvider dispatcherProvider, DataStore<UserPreferences> dataStore) {
    return new MoreViewModel(savedStateHandle, dispatcherProvider, dataStore);
  }
}
