/*
 * Application class that starts Hilt dependency injection for the app.
 */
package edu.ua.caps.algoTraffic

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class AlgoTrafficApplication : Hilt_AlgoTrafficApplication()
