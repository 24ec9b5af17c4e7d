/*
 * Loading state, or a finished state carrying the loaded AlgoProfile.
 */
package edu.ua.caps.algoTraffic

import edu.ua.caps.algoTraffic.models.user.AlgoProfile

sealed class AlgoProfileState {
  object Loading : AlgoProfileState()
  class Finished(val algoUserProfile: AlgoProfile) : AlgoProfileState()
}
