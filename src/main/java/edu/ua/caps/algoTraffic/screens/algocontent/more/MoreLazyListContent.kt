/*
 * Fills a lazy list with the More screen's sections and wires their taps to the view model,
 * navigation and auth callbacks. The map settings section reads the current user preferences.
 * Until they load, auto-refresh shows as off and the interval and default map are null. Taps on
 * the interval and default-map rows each send an event to the view model, then open the shared
 * bottom sheet, both within the given scope.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ModalBottomSheetState
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.AuthAction
import edu.ua.caps.algoTraffic.navigation.navgraphs.MoreContentNavAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MoreLazyListContent(
    val viewModel: MoreViewModel,
    val moreNavAction: (MoreContentNavAction) -> Unit,
    val authAction: (AuthAction) -> Unit,
    val algoProfileViewModel: AlgoProfileViewModel,
    val scope: CoroutineScope,
    val modalBottomSheetState: ModalBottomSheetState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // All sections share one lazy item, so they are composed together rather than lazily one
        // by one.
        lazyColumn.item {
            MapSettingsSectional(
                autoRefresh = viewModel.userPreferences.value?.autoRefresh ?: false,
                selectedRefreshInterval = viewModel.userPreferences.value?.refreshInterval,
                selectedDefaultMap = viewModel.userPreferences.value?.defaultMapRegion,
                onAutoRefreshClick = {
                    scope.launch {
                        // The row passes the shown value, so its opposite is sent, also before
                        // preferences have loaded.
                        val autoRefresh = !it
                        viewModel.onEvent(MoreEvent.OnSelectAutoRefresh(autoRefresh))
                    }
                },
                onRefreshIntervalClick = { scope.launch {
                    viewModel.onEvent(MoreEvent.OnClickRefreshInterval)
                    // The sheet opens in the same coroutine, after onEvent has returned.
                    modalBottomSheetState.show()
                } },
                onDefaultMapClick = { scope.launch {
                    viewModel.onEvent(MoreEvent.OnClickDefaultMap)
                    modalBottomSheetState.show()
                }
            })

            // The remaining sections get only navigation or auth callbacks and no preference
            // state.
            AppPermissionsSectional()
            AboutAlgoSectional(moreNavAction)
            ResourcesSectional(moreNavAction)
            SponsorsSectional(moreNavAction)
            SurveysSectional()
            HelpSectional(moreNavAction = moreNavAction)
            AlgoLoginSectional(authAction = authAction, model = algoProfileViewModel)

        }
    }
}
