/*
 * Builds VideoBoardViewModel instances from a SavedStateHandle provider and a DispatcherProvider
 * provider. get() pulls one value from each provider per call and passes them to newInstance,
 * which calls the constructor. create() just stores the two providers in a new factory.
 */
package edu.ua.caps.algoTraffic.screens.videoboard;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider;

import javax.inject.Provider;

public final class VideoBoardViewModel_Factory implements Factory<VideoBoardViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  public VideoBoardViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DispatcherProvider> dispatcherProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public VideoBoardViewModel get() {
    return newInstance(savedStateHandleProvider.get(), dispatcherProvider.get());
  }

  public static VideoBoardViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DispatcherProvider> dispatcherProvider) {
    return new VideoBoardViewModel_Factory(savedStateHandleProvider, dispatcherProvider);
  }

  /**
   * This is static so callers already holding both dependencies can build the view model without a
   * factory instance. get() also goes through it.
   */
  public static VideoBoardViewModel newInstance(SavedStateHandle savedStateHandle,
      DispatcherProvider dispatcherProvider) {
    return new VideoBoardViewModel(savedStateHandle, dispatcherProvider);
  }
}
