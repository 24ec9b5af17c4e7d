/*
 * Two ferry service states, each with a user-facing title for display.
 */
package edu.ua.caps.algoTraffic.models.ferry.enums

enum class ATFerryStatus {
    Running,
    NotRunning;

    val title: String
        get() = when (this) {
            Running -> "In Service"
            NotRunning -> "Out Of Service"
        }
}
