package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.alea.ATAleaAlert
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse

/**
 * Add alea alerts to the map data, without any aldot alerts.
 *
 * @param aleaAlertData the alea alerts passed on to [MapViewModel.updateAlertData].
 */
internal fun MapViewModel.updateAleaAlerts(
    aleaAlertData: AlgoApiResponse<List<ATAleaAlert>?>
) {
    // Null is passed for the aldot alerts, so only the alea response reaches updateAlertData.
    updateAlertData(aleaAlertData, null)
}
