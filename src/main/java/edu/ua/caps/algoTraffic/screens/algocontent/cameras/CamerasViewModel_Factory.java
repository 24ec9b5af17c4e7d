/*
 * Constructs CamerasViewModel from a SavedStateHandle, an AlgoService and a DispatcherProvider,
 * each pulled from its own provider. The providers are stored at construction and resolved only
 * when get runs, in the order state handle, service, dispatcher, which matches the parameter order
 * of newInstance and of the constructor it calls.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.cameras;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider;
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService;

import javax.inject.Provider;

public final class CamerasViewModel_Factory implements Factory<CamerasViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AlgoService> repositoryProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  public CamerasViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AlgoService> repositoryProvider, Provider<DispatcherProvider> dispatcherProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CamerasViewModel get() {
    // Each call resolves all three providers afresh and builds a new view model, so nothing is
    // shared between calls by this factory itself.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), dispatcherProvider.get());
  }

  public static CamerasViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AlgoService> repositoryProvider, Provider<DispatcherProvider> dispatcherProvider) {
    return new CamerasViewModel_Factory(savedStateHandleProvider, repositoryProvider, dispatcherProvider);
  }

  /**
   * Code that already holds the three objects can call this directly; the service arrives under
   * the name repository.
   */
  public static CamerasViewModel newInstance(SavedStateHandle savedStateHandle,
      AlgoService repository, DispatcherProvider dispatcher) {
    return new CamerasViewModel(savedStateHandle, repository, dispatcher);
  }
}
