/*
 * Builds TripPlannerViewModel instances from four providers: the Application, the AlgoService, the
 * DispatcherProvider and a DataStore of SavedLocations. get() reads each provider once per call,
 * in that order, and forwards the values to newInstance, which calls the view model constructor.
 * create() only wraps the providers in a new factory.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner;

import android.app.Application;

import androidx.datastore.core.DataStore;

import dagger.internal.Factory;

import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider;
import edu.ua.caps.algoTraffic.datastoremodels.SavedLocations;
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService;

import javax.inject.Provider;

public final class TripPlannerViewModel_Factory implements Factory<TripPlannerViewModel> {
  private final Provider<Application> appProvider;

  /**
   * Despite its name, this provider supplies the AlgoService that is passed as the constructor's
   * repository argument.
   */
  private final Provider<AlgoService> repositoryProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<DataStore<SavedLocations>> dataStoreProvider;

  public TripPlannerViewModel_Factory(Provider<Application> appProvider,
      Provider<AlgoService> repositoryProvider, Provider<DispatcherProvider> dispatcherProvider,
      Provider<DataStore<SavedLocations>> dataStoreProvider) {
    this.appProvider = appProvider;
    this.repositoryProvider = repositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  /**
   * Each call yields a new TripPlannerViewModel. Any sharing of the four dependencies comes from
   * how their providers are scoped.
   */
  @Override
  public TripPlannerViewModel get() {
    return newInstance(appProvider.get(), repositoryProvider.get(), dispatcherProvider.get(), dataStoreProvider.get());
  }

  public static TripPlannerViewModel_Factory create(Provider<Application> appProvider,
      Provider<AlgoService> repositoryProvider, Provider<DispatcherProvider> dispatcherProvider,
      Provider<DataStore<SavedLocations>> dataStoreProvider) {
    return new TripPlannerViewModel_Factory(appProvider, repositoryProvider, dispatcherProvider, dataStoreProvider);
  }

  /**
   * The parameter order here must match the constructor call below, since get() passes values
   * positionally in the same order.
   */
  public static TripPlannerViewModel newInstance(Application app, AlgoService repository,
      DispatcherProvider dispatcherProvider, DataStore<SavedLocations> dataStore) {
    return new TripPlannerViewModel(app, repository, dispatcherProvider, dataStore);
  }
}
