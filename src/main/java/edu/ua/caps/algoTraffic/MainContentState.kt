/*
 * Either waiting on the datastore, or ready with intro flag and callback.
 */
package edu.ua.caps.algoTraffic

sealed class MainContentState {
  object WaitingOnDatastore : MainContentState()
  class Success(
    val showIntro: Boolean,
    val onIntroCompletion: () -> Unit,
  ) : MainContentState()
}
