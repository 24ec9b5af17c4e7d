package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.weather.CWAlert

internal suspend fun MapViewModel.applyNwsActiveAlerts(layerData: AlgoApiResponse<List<CWAlert>?>) {

    // Cache the alert data
    cachedNwsAlerts = layerData

    // Create a nice string out of the list of active alerts
    layerData.body?.let { activeAlertList ->

        val activeAlertString = createSingleStringFromNWSAlerts(activeAlertList)

        val totalLength = activeAlertString.length

        // An empty combined string gives NoContent rather than empty Content. A null body removes
        // the text instead.
        nwsAlertTextState.value = if (totalLength > 0) AlertTextState.Content(content = activeAlertString) else AlertTextState.NoContent

    } ?: let {

        // Clear out the text
        removeNWSAlertTextFromScreen()

    }

}
