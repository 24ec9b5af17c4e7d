/*
 * Hilt module in the singleton component that creates the app-wide dispatcher provider, the two
 * JSON-file DataStores and the network service, each built once and shared.
 */
package edu.ua.caps.algoTraffic.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.coroutineproviders.StandardDispatchers
import edu.ua.caps.algoTraffic.datastoremodels.SavedLocations
import edu.ua.caps.algoTraffic.datastoremodels.SavedLocationsSerializer
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferencesSerializer
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import javax.inject.Singleton

/**
 * App-wide singletons. Each DataStore must be the only one open on its file.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideDispatchers(): DispatcherProvider = StandardDispatchers()

    @Provides
    @Singleton
    fun provideSavedLocationsDataStore(@ApplicationContext appContext: Context): DataStore<SavedLocations> =
        DataStoreFactory.create(SavedLocationsSerializer) { appContext.dataStoreFile("saved_locations.json") }

    /**
     * The file lives in the app's datastore directory through dataStoreFile. Its contents go
     * through UserPreferencesSerializer, which turns unreadable data into defaults.
     */
    @Provides
    @Singleton
    fun provideUserPreferenceDataStore(@ApplicationContext appContext: Context): DataStore<UserPreferences> =
        DataStoreFactory.create(UserPreferencesSerializer) { appContext.dataStoreFile("user_preferences.json") }

    @Provides
    @Singleton
    fun providerAlgoService(): AlgoService = AlgoService.create()
}
