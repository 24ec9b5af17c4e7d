/*
 * Builds the DataStore of UserPreferences by taking a Context from the injected provider and
 * handing it to the AppModule singleton's provideUserPreferenceDataStore. Nothing is cached: each
 * get resolves the Context and calls the module method again, so sharing one store across callers
 * depends on AppModule or on whatever wraps this factory.
 */
package edu.ua.caps.algoTraffic.di;

import android.content.Context;

import androidx.datastore.core.DataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences;

import javax.inject.Provider;

public final class AppModule_ProvideUserPreferenceDataStoreFactory implements Factory<DataStore<UserPreferences>> {
  private final Provider<Context> appContextProvider;

  public AppModule_ProvideUserPreferenceDataStoreFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DataStore<UserPreferences> get() {
    return provideUserPreferenceDataStore(appContextProvider.get());
  }

  public static AppModule_ProvideUserPreferenceDataStoreFactory create(
      Provider<Context> appContextProvider) {
    return new AppModule_ProvideUserPreferenceDataStoreFactory(appContextProvider);
  }

  public static DataStore<UserPreferences> provideUserPreferenceDataStore(Context appContext) {
    // checkNotNullFromProvides throws if the module yields null, so a null store never reaches a
    // consumer.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserPreferenceDataStore(appContext));
  }
}
