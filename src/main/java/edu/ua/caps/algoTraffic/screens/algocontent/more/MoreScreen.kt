/*
 * Builds the More tab as one scrolling list of titled cards, with a modal bottom sheet layered
 * over it for picking map settings. MoreScreen holds the sheet state, a coroutine scope and the
 * list scroll state. Tapping a map-setting row sends an event to MoreViewModel and then opens the
 * sheet. The sheet's body is chosen from the view model's modalContentState. Picking a value in
 * the sheet hides it and then sends the selection event, while closing it hides it and resets the
 * state to Empty. The account card follows AlgoProfileViewModel's profile state, and other rows
 * forward through authAction or moreNavAction.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import edu.ua.caps.algoTraffic.AuthAction
import kotlinx.coroutines.launch
import edu.ua.caps.algoTraffic.AlgoProfileState
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.components.listsectional.AlgoListSectional
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalDefaultMenuItem
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalLoginLoadingItem
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalLogoutItem
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalSettingItem
import edu.ua.caps.algoTraffic.components.topappbar.DefaultTopAppBar
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.navigation.navgraphs.MoreContentNavAction
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersTopShape

/**
 * Read once when the file loads. When the destination has no title, the top bar gets an empty
 * string.
 */
private val screenTitle = Destinations.AlgoContent.More.title

/**
 * The caller must supply algoProfileViewModel. model defaults to a Hilt-provided MoreViewModel
 * from the nearest ViewModelStoreOwner. authAction and moreNavAction are only passed down to the
 * cards.
 */
@Composable
fun MoreScreen(
    authAction: (AuthAction) -> Unit,
    algoProfileViewModel: AlgoProfileViewModel,
    moreNavAction: (MoreContentNavAction) -> Unit,
    model: MoreViewModel = hiltViewModel(),
) {
    // skipHalfExpanded lets the sheet move straight between Hidden and Expanded. It starts hidden,
    // so nothing shows until a map-setting row calls show().
    val modalBottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )
    // Runs the suspending show(), hide() and animateScrollToItem calls. Work still running is
    // cancelled when this screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // The as? cast gives null instead of throwing when the context is not an Activity. In that
    // case a back press at the top is consumed and does nothing.
    val activity = LocalContext.current as? Activity
    // The first back press from deep in the list scrolls to the top, and the next one calls
    // finishAffinity to close the task's activities. The check only looks at the index, so a list
    // scrolled partway into the first card already counts as at the top.
    BackHandler {
        if (listState.firstVisibleItemIndex == 0) {
            activity?.finishAffinity()
        } else {
            coroutineScope.launch { listState.animateScrollToItem(0) }
        }
    }

    // Fills the screen and paints the theme background behind the top bar and the list.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
        ) {
            // Sits outside ModalBottomSheetLayout, so it stays above the sheet.
            DefaultTopAppBar(
                title = screenTitle ?: ""
            )

            // The scrim is black at 32% alpha and covers only this layout's bounds, so the top bar
            // above stays unshaded while the sheet is open.
            ModalBottomSheetLayout(
                sheetState = modalBottomSheetState,
                sheetShape = roundedCornersTopShape,
                scrimColor = Color.Black.copy(alpha = 0.32f),
                sheetContent = {
                    when (model.modalContentState.value) {
                        // If preferences are not loaded or hold no interval, an error box replaces
                        // the picker. Because of that check, the FIVE_MINUTE fallback below only
                        // satisfies the nullable type.
                        MoreModalContentState.RefreshIntervalModalState -> {
                            if (model.userPreferences.value?.refreshInterval == null) {
                                MoreModalErrorBoxContent()
                            } else {
                                IntervalContent(
                                    title = "Select refresh interval",
                                    subTitle = "This will set how long it takes until the map and cameras pages will automatically be refreshed.",
                                    currentSelected = model.userPreferences.value?.refreshInterval ?: RefreshInterval.FIVE_MINUTE,
                                    onIntervalClick = { refreshInterval: RefreshInterval ->
                                        coroutineScope.launch {
                                            // hide() suspends until the sheet finishes animating,
                                            // so the selection is sent afterwards. If the scope is
                                            // cancelled mid-animation, the selection is never
                                            // sent.
                                            modalBottomSheetState.hide()
                                            model.onEvent(MoreEvent.OnSelectRefreshInterval(refreshInterval))
                                        }
                                    },
                                    onCloseClick = {
                                        coroutineScope.launch {
                                            modalBottomSheetState.hide()
                                            // Resetting to Empty after the hide swaps the body to
                                            // the 1dp placeholder. The selection path above does
                                            // not reset the state here.
                                            model.modalContentState.value = MoreModalContentState.Empty
                                        }
                                    }
                                )
                            }
                        }
                        // Same pattern as the interval branch. A null defaultMapRegion shows the
                        // error box, so the ALABAMA fallback only satisfies the type.
                        MoreModalContentState.DefaultMapModalState -> {
                            if (model.userPreferences.value?.defaultMapRegion == null) {
                                MoreModalErrorBoxContent()
                            } else {
                                DefaultMapContent(
                                    title = "Select default map",
                                    subTitle = "This determines the region that the map will be focused to when the app launches.",
                                    currentSelected = model.userPreferences.value?.defaultMapRegion
                                        ?: MapRegion.ALABAMA,
                                    onLocationClick = { mapRegion: MapRegion ->
                                        coroutineScope.launch {
                                            // Hides the sheet first and then reports the chosen
                                            // region, in the same order as the interval picker.
                                            modalBottomSheetState.hide()
                                            model.onEvent(MoreEvent.OnSelectDefaultMap(mapRegion))
                                        }
                                    },
                                    onCloseClick = {
                                        coroutineScope.launch {
                                            // Closing without a choice leaves preferences
                                            // unchanged and clears the sheet content.
                                            modalBottomSheetState.hide()
                                            model.modalContentState.value = MoreModalContentState.Empty
                                        }
                                    }
                                )
                            }
                        }
                        else -> {
                            //placeholder so the sheet always has some content
                            Box(modifier = Modifier.size(1.dp))
                        }
                    }
                },
            ) {
                // The cards are separate items in a fixed order. The back handler's index check
                // treats item 0, the account card, as the top.
                LazyColumn(state = listState) {
                    item {
                        AlgoLoginSectional(authAction, algoProfileViewModel)
                    }
                    item {
                        // autoRefresh falls back to false while preferences are null. The interval
                        // and map stay nullable, so their help text can be absent. The
                        // auto-refresh handler negates the value it is given. For example, if the
                        // row reports true (on), OnSelectAutoRefresh(false) is sent.
                        MapSettingsSectional(
                            autoRefresh = model.userPreferences.value?.autoRefresh ?: false,
                            selectedRefreshInterval = model.userPreferences.value?.refreshInterval,
                            selectedDefaultMap = model.userPreferences.value?.defaultMapRegion,
                            onAutoRefreshClick = { autoRefresh -> model.onEvent(MoreEvent.OnSelectAutoRefresh(!autoRefresh)) },
                            onRefreshIntervalClick = {
                                coroutineScope.launch {
                                    // The click event goes out before show(), so the view model
                                    // can switch modalContentState to the interval picker before
                                    // the sheet opens.
                                    model.onEvent(MoreEvent.OnClickRefreshInterval)
                                    modalBottomSheetState.show()
                                }
                            },
                            onDefaultMapClick = {
                                coroutineScope.launch {
                                    model.onEvent(MoreEvent.OnClickDefaultMap)
                                    // Same order for the default map: the event is sent first,
                                    // then the sheet opens.
                                    modalBottomSheetState.show()
                                }
                            }
                        )
                    }
                    item {
                        // Takes no arguments because its rows come from MoreScreenLambda1.
                        AppPermissionsSectional()
                    }
                    item {
                        AboutAlgoSectional(moreNavAction)
                    }
                    item {
                        ResourcesSectional(moreNavAction)
                    }
                    item {
                        SponsorsSectional(moreNavAction)
                    }
                    item {
                        // Its rows come from MoreScreenLambda2, with nothing passed from this
                        // screen.
                        SurveysSectional()
                    }
                    item {
                        HelpSectional(moreNavAction)
                    }
                }
            }
        }
    }
}

/**
 * Has no state of its own; it shows the values it is given and reports clicks. The auto-refresh
 * handler is remembered with autoRefresh as a key, so it is rebuilt whenever the value flips and
 * always passes the value currently shown. For example, with "Off" showing, a tap calls
 * onAutoRefreshClick(false).
 */
@Composable
internal fun MapSettingsSectional(
    autoRefresh: Boolean,
    selectedRefreshInterval: RefreshInterval?,
    selectedDefaultMap: MapRegion?,
    onAutoRefreshClick: (Boolean) -> Unit,
    onRefreshIntervalClick: () -> Unit,
    onDefaultMapClick: () -> Unit,
) {
    // Elevation is 4dp in dark theme and 0dp in light. Every card except the account card uses a
    // 0dp bottom padding, so the gap between cards comes from the next card's top padding.
    AlgoListSectional(
        title = "Map Settings",
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = 0.dp,
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        content = {
            ListSectionalSettingItem(
                itemText = "Auto Refresh",
                itemHelpText = if (autoRefresh) "On" else "Off",
                onClick = remember(onAutoRefreshClick, autoRefresh) {
                    { onAutoRefreshClick(autoRefresh) }
                }
            )
            if (autoRefresh) {
                // The divider and the Interval row appear or disappear together with autoRefresh.
                // This avoids a doubled divider when the row is hidden. The help text is null when
                // no interval is set.
                DefaultDivider()
                ListSectionalSettingItem(
                    itemText = "Interval",
                    itemHelpText = selectedRefreshInterval?.shortName,
                    onClick = remember(onRefreshIntervalClick) {
                        { onRefreshIntervalClick() }
                    }
                )
            }
            DefaultDivider()
            ListSectionalSettingItem(
                itemText = "Default Map",
                itemHelpText = selectedDefaultMap?.title,
                onClick = remember(onDefaultMapClick) {
                    { onDefaultMapClick() }
                }
            )
        }
    )
}

/**
 * Uses the same card padding and elevation as the other cards.
 */
@Composable
internal fun AppPermissionsSectional() {
    AlgoListSectional(
        title = "App Permissions",
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = 0.dp,
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        content = {
            MoreScreenLambda1()
        })
}

/**
 * Each row's handler is built from moreNavAction and remembered with it as the key. The row
 * therefore keeps the same handler instance until moreNavAction changes.
 */
@Composable
internal fun AboutAlgoSectional(
    moreNavAction: (MoreContentNavAction) -> Unit
) {
    AlgoListSectional(
        title = "About",
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = 0.dp,
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        content = {
            ListSectionalDefaultMenuItem(
                itemText = "About ALGO",
                onClick = remember(moreNavAction) {
                    AboutAlgoSectionalAboutAlgoClick(moreNavAction)
                }
            )
            DefaultDivider()
            ListSectionalDefaultMenuItem(
                itemText = "Terms of Use",
                onClick = remember(moreNavAction) {
                    AboutAlgoSectionalTermsOfUseClick(moreNavAction)
                }
            )
            DefaultDivider()
            ListSectionalDefaultMenuItem(
                itemText = "Privacy Policy",
                onClick = remember(moreNavAction) {
                    AboutAlgoSectionalPrivacyPolicyClick(moreNavAction)
                }
            )
        }
    )
}

/**
 * Row labels come from the destination titles, with an empty string when a title is null. Handlers
 * are remembered per moreNavAction, like in the About card.
 */
@Composable
internal fun ResourcesSectional(
    moreNavAction: (MoreContentNavAction) -> Unit
) {
    AlgoListSectional(
        title = "Resources",
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = 0.dp,
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        content = {
            ListSectionalDefaultMenuItem(
                itemText = Destinations.AlgoContent.More.Documents.title ?: "",
                onClick = remember(moreNavAction) {
                    GoToDocumentsClick(moreNavAction)
                }
            )
            DefaultDivider()
            ListSectionalDefaultMenuItem(
                itemText = Destinations.AlgoContent.More.ExternalLinks.title
                    ?: "",
                onClick = remember(moreNavAction) {
                    GoToExternalLinksClick(moreNavAction)
                }
            )
            DefaultDivider()
            ListSectionalDefaultMenuItem(
                itemText = Destinations.AlgoContent.More.Twitter.title ?: "",
                onClick = remember(moreNavAction) {
                    GoToTwitterClick(moreNavAction)
                }
            )
        }
    )
}

/**
 * A single row whose label comes from the Sponsors destination title.
 */
@Composable
internal fun SponsorsSectional(
    moreNavAction: (MoreContentNavAction) -> Unit
) {
    AlgoListSectional(
        title = "Sponsors",
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = 0.dp,
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        content = {
            ListSectionalDefaultMenuItem(
                itemText = Destinations.AlgoContent.More.Sponsors.title ?: "",
                onClick = remember(moreNavAction) {
                    GoToSponsorsClick(moreNavAction)
                }
            )
        }
    )
}

/**
 * Card shell only; the rows are supplied by MoreScreenLambda2.
 */
@Composable
internal fun SurveysSectional() {
    AlgoListSectional(
        title = "Surveys",
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = 0.dp,
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        content = {
            MoreScreenLambda2()
        }
    )
}

/**
 * One row, whose handler is remembered against moreNavAction.
 */
@Composable
internal fun HelpSectional(
    moreNavAction: (MoreContentNavAction) -> Unit
) {
    AlgoListSectional(
        title = "Help",
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = 0.dp,
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        content = {
            ListSectionalDefaultMenuItem(
                itemText = "How to use ALGO Traffic",
                onClick = remember(moreNavAction) {
                    HelpSectionalIntroClick(moreNavAction)
                }
            )

        }
    )
}

/**
 * Builds the account card from the profile view model's state. This is the only card with a bottom
 * padding of twice defaultViewPadding, which widens the gap before Map Settings. The elevation is
 * written as an Int converted to dp but gives the same 4dp or 0dp as the other cards.
 */
@Composable
internal fun AlgoLoginSectional(
    authAction: (AuthAction) -> Unit,
    model: AlgoProfileViewModel
) {
    // Collecting the flow as Compose state makes this card recompose on each new profile state.
    val algoProfileState by model.algoProfileState.collectAsState()

    // Any state other than Loading or Finished falls to the empty else branch, which shows the
    // "Account" card with no rows.
    AlgoListSectional(
        title = "Account",
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = defaultViewPadding * 2,
        elevation = (if (isSystemInDarkTheme()) 4 else 0).dp,
        content = {
            when (val profileState = algoProfileState) {
                is AlgoProfileState.Loading -> {
                    // While loading, the row shows the login label with an empty click handler, so
                    // taps do nothing.
                    ListSectionalLoginLoadingItem("ALGO Authentication Login") {}

                }

                is AlgoProfileState.Finished -> {
                    // A Finished state can still mean signed out. profileExists() decides between
                    // the logout row and the login row.
                    if (profileState.algoUserProfile.profileExists()) {
                        // The logout row shows preferredUsername, or "Algo User" when the name is
                        // null.
                        ListSectionalLogoutItem(
                            text = profileState.algoUserProfile.preferredUsername
                                ?: "Algo User",
                            clickListener = remember(authAction) {
                                // Builds the logout handler from authAction, remembered until
                                // authAction changes.
                                AlgoLoginSectionalLogoutClick(authAction)
                            }
                        )
                    } else {
                        // Shown when loading finished without a profile, offering login instead.
                        ListSectionalDefaultMenuItem(
                            itemText = "ALGO Authentication Login",
                            onClick = remember(authAction) {
                                // Builds the login handler from authAction, remembered with
                                // authAction as the key like the logout handler.
                                AlgoLoginSectionalLoginClick(authAction)
                            }
                        )
                    }
                }

                else -> {}
            }

        }
    )
}
