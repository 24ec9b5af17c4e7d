/*
 * Lists severity levels, declared from Closed through MinorDelay, plus Unknown.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

enum class ATSeverity {
    Closed,
    MajorDelay,
    ModerateDelay,
    MinorDelay,
    Unknown;
}
