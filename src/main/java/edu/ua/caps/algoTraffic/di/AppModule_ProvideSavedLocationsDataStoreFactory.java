/*
 * Builds the DataStore of SavedLocations by taking a Context from the injected provider and
 * passing it to the AppModule singleton's provideSavedLocationsDataStore. Nothing is cached: each
 * get fetches the Context again and calls the module method again, so whether callers share one
 * store depends on AppModule or on whatever wraps this factory.
 */
package edu.ua.caps.algoTraffic.di;

import android.content.Context;

import androidx.datastore.core.DataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import edu.ua.caps.algoTraffic.datastoremodels.SavedLocations;

import javax.inject.Provider;

public final class AppModule_ProvideSavedLocationsDataStoreFactory implements Factory<DataStore<SavedLocations>> {
  private final Provider<Context> appContextProvider;

  public AppModule_ProvideSavedLocationsDataStoreFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DataStore<SavedLocations> get() {
    return provideSavedLocationsDataStore(appContextProvider.get());
  }

  public static AppModule_ProvideSavedLocationsDataStoreFactory create(
      Provider<Context> appContextProvider) {
    return new AppModule_ProvideSavedLocationsDataStoreFactory(appContextProvider);
  }

  public static DataStore<SavedLocations> provideSavedLocationsDataStore(Context appContext) {
    // checkNotNullFromProvides throws if the module returns null, so a null store never reaches a
    // consumer.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSavedLocationsDataStore(appContext));
  }
}
