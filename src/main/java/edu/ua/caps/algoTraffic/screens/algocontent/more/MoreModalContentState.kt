/*
 * Closed set of modal contents for the More screen, where Empty is the case with no modal content.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

sealed class MoreModalContentState {
    object Empty: MoreModalContentState()
    object DefaultMapModalState: MoreModalContentState()
    object RefreshIntervalModalState: MoreModalContentState()
}
