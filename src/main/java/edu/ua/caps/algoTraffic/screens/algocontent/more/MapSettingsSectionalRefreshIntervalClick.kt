/*
 * Click handler that simply calls the supplied refresh-interval callback each time it is invoked.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

internal class MapSettingsSectionalRefreshIntervalClick(
    private val onRefreshIntervalClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onRefreshIntervalClick.invoke()
    }
}
