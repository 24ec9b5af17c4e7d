/*
 * Click handler that simply calls the supplied default-map callback, with no arguments or state.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

internal class MapSettingsSectionalDefaultMapClick(private val onDefaultMapClick: () -> Unit) :
    () -> Unit {
    override fun invoke() {
        onDefaultMapClick.invoke()
    }
}
