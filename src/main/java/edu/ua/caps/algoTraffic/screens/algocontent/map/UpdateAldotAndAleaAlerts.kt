package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.aldot.ATAldotMessage
import edu.ua.caps.algoTraffic.models.alea.ATAleaAlert
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse

/**
 * Add alea and aldot alerts to the map data.
 *
 * @param aleaAlertData the alea alerts passed on to [MapViewModel.updateAlertData].
 * @param aldotAlertData the aldot alerts passed on to [MapViewModel.updateAlertData].
 */
internal fun MapViewModel.updateAldotAndAleaAlerts(
    aleaAlertData: AlgoApiResponse<List<ATAleaAlert>?>,
    aldotAlertData: AlgoApiResponse<List<ATAldotMessage>?>
) {
    // Both responses are forwarded unchanged. This wrapper adds no filtering or merging of its
    // own.
    updateAlertData(aleaAlertData, aldotAlertData)
}
