/*
 * Creates AlgoServiceImpl objects around an HttpClient obtained from the injected provider. Each
 * get asks the provider for a client and constructs a new service, while newInstance lets code
 * that already holds a client skip the provider entirely.
 */
package edu.ua.caps.algoTraffic.network.algoservice;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

public final class AlgoServiceImpl_Factory implements Factory<AlgoServiceImpl> {
  private final Provider<HttpClient> clientProvider;

  public AlgoServiceImpl_Factory(Provider<HttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AlgoServiceImpl get() {
    return newInstance(clientProvider.get());
  }

  public static AlgoServiceImpl_Factory create(Provider<HttpClient> clientProvider) {
    return new AlgoServiceImpl_Factory(clientProvider);
  }

  public static AlgoServiceImpl newInstance(HttpClient client) {
    return new AlgoServiceImpl(client);
  }
}
