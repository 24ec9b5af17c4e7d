/*
 * Two alert kinds, ALDOT and ALEA, with no attached data.
 */
package edu.ua.caps.algoTraffic.models.local

enum class AlertType {
    ALDOT, ALEA
}
