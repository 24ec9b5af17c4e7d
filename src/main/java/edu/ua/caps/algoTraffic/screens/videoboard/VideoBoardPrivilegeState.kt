package edu.ua.caps.algoTraffic.screens.videoboard

/**
 * Represents the different privilege states of a video board.
 */
enum class VideoBoardPrivilegeState {
    /**
     * Represents a state where the video board has base privileges.
     */
    BasePrivileges,
    /**
     * Represents a state where the video board has elevated privileges.
     */
    ElevatedPrivileges,
    /**
     * Represents a state where the video board has elevated privileges for a single page.
     */
    ElevatedPrivilegesSinglePage
}
