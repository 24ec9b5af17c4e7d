/*
 * Click handler that toggles auto refresh by passing the opposite of the autoRefresh value it
 * captured.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

internal class MapSettingsSectionalAutoRefreshClick(
    private val onAutoRefreshClick: (Boolean) -> Unit,
    private val autoRefresh: Boolean
) : () -> Unit {
    override fun invoke() {
        // The captured flag never changes, so an instance built with true sends false on every
        // click.
        onAutoRefreshClick.invoke(!autoRefresh)
    }
}
