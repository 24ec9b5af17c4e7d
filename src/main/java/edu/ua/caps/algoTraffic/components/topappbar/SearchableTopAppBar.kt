/*
 * Renders an app bar that switches between a title row and an inline search field, depending on a
 * shared UI state. SearchableTopAppBar reads appBarUIState on each recomposition: SEARCH shows
 * SearchView, and any other value shows a ConstraintLayout with an optional back button, the title
 * and a search icon. The search field never writes searchableTextState itself; edits go out
 * through onTextValueChangeListener, so the caller must update that state for typed text to
 * appear. A remembered initialView flag carries a one-shot focus request from the search icon
 * click into SearchView, which clears it once focus is requested.
 */
package edu.ua.caps.algoTraffic.components.topappbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.BottomNavigationDefaults
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.ui.theme.defaultAppBarHeight
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 *
 * Top app bar with a title, an optional back button and a search mode
 *
 * @param title text shown in the app bar
 * @param appBarUIState search icon clicked state which is single source of truth for entire
 * [SearchableTopAppBar] composable
 * @param searchableTextState search text state which is single source of truth for entire search text
 * @param onTextValueChangeListener call back which relays search text change info.
 * @param onBackClicked back button callback; no back button is shown when null
 * */

@Composable
fun SearchableTopAppBar(
    title: String,
    appBarUIState: MutableState<SearchableTopAppBarUIState>,
    searchableTextState: MutableState<TextFieldValue>,
    onTextValueChangeListener: ((TextFieldValue) -> Unit)?,
    onBackClicked : (() -> Unit)? = null
) {
    // True only between a search icon click and SearchView's focus request; it is the
    // LaunchedEffect key, so focus is requested once per entry into search mode.
    val initialView = remember {
        mutableStateOf(false)
    }

    // The fixed defaultAppBarHeight keeps both modes the same height, so switching to search does
    // not shift content below the bar.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(defaultAppBarHeight),
        shape = RectangleShape,
        backgroundColor = MaterialTheme.colors.primarySurface,
        elevation = BottomNavigationDefaults.Elevation
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Anything holding appBarUIState, the caller or the search icon below, can switch
            // modes by assigning it, since the branch is picked again on each recomposition.
            if (appBarUIState.value == SearchableTopAppBarUIState.SEARCH) {
                SearchView(
                    searchableTextState,
                    onTextValueChangeListener,
                    {
                        // inform user of completed search(clear old search text)
                        onTextValueChangeListener?.invoke(TextFieldValue(""))
                        // The empty text goes to the listener before the mode flips, so the
                        // caller's search results are reset by the time the title row returns.
                        appBarUIState.value = SearchableTopAppBarUIState.DEFAULT
                    },
                    initialView.value
                ) {
                    // Resetting to false changes the effect key in SearchView; the effect restarts
                    // with false and does nothing, and the next search icon click sets true again
                    // to request focus anew.
                    initialView.value = false
                }
            } else {
                ConstraintLayout(modifier = Modifier.fillMaxSize()) {
                    // All three references are created even when there is no back button; in that
                    // case backBtn is never constrained and the title anchors to the parent
                    // instead.
                    val (backBtn, titleRef, searchBtn) = createRefs()

                    // The back button exists only when onBackClicked is non-null, which is also
                    // what the title's start anchor checks.
                    onBackClicked?.let {
                        IconButton(
                            onClick = {
                                onBackClicked()
                            },
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .constrainAs(backBtn) {
                                    top.linkTo(parent.top)
                                    bottom.linkTo(parent.bottom)
                                    start.linkTo(parent.start)
                                }
                        ) {
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = stringResource(id = R.string.back_navigation_content_description),
                                tint = MaterialTheme.colors.onPrimary
                            )
                        }
                    }

                    Text(
                        text = title,
                        modifier = Modifier
                            .padding(horizontal = defaultViewPadding)
                            .constrainAs(titleRef) {
                                // fillToConstraints sizes the title to the space between its start
                                // anchor and the search button, so it never extends under the
                                // search icon.
                                width = Dimension.fillToConstraints
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                                end.linkTo(searchBtn.start)
                                // Example: with onBackClicked null the title starts at the parent
                                // edge; with a callback it starts at the back button's end.
                                start.linkTo(
                                    if (onBackClicked == null) {
                                        parent.start
                                    } else {
                                        backBtn.end
                                    }
                                )
                            },
                        color = MaterialTheme.colors.onPrimary,
                        style = MaterialTheme.typography.h6
                    )

                    // The search button is pinned to the parent end and switches the bar into
                    // search mode, arming initialView first so SearchView requests focus as it
                    // appears.
                    IconButton(
                        onClick = {
                            // this is a trick to request focus on text view after its been taken
                            // from IF nested composable branch to this ELSE branch, this is
                            // because when text view is taken from IF to ELSE branch requesting
                            // focus at onFocusChange block doesn't work, so we use LaunchedEffect,
                            // passing initialView as key, so until we receive the request for focus
                            // from the user, LaunchedEffect block is not executed
                            initialView.value = true
                            appBarUIState.value = SearchableTopAppBarUIState.SEARCH
                        },
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .constrainAs(searchBtn) {
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                                end.linkTo(parent.end)
                            }
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Search,
                            contentDescription = stringResource(id = R.string.search_content_description),
                            tint = MaterialTheme.colors.onPrimary
                        )
                    }
                }

            }
        }
    }
}

/**
 * The opt-in is for the experimental LocalSoftwareKeyboardController API used below.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun SearchView(
    searchableTextState: MutableState<TextFieldValue>,
    onTextValueChangeListener: ((TextFieldValue) -> Unit)?,
    onSearchViewBackClicked: () -> Unit,
    initialView: Boolean,
    onInitialFocusRequested: () -> Unit
) {
    // Set by the leading back icon and cleared on the very next onValueChange whether or not that
    // change was forwarded, so at most one change after a back click is dropped.
    val wasBackPressed = remember {
        // suppresses the value change delivered right after the back button is pressed
        mutableStateOf(false)
    }
    // One remembered instance is shared by the focusRequester modifier, the LaunchedEffect and the
    // Search keyboard action, so all three act on the same field.
    val requester = remember {
        FocusRequester()
    }

    // May be null; the Search keyboard action only frees focus and hides the keyboard through it,
    // leaving the mode and the text as they are and not calling the listener.
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // Runs when SearchView enters composition and again whenever initialView changes; only a true
    // key requests focus and then tells the parent to clear the flag.
    LaunchedEffect(initialView) {
        if (initialView) {
            requester.requestFocus()
            onInitialFocusRequested()
        }
    }
    // The shown value comes only from searchableTextState; with a null listener, or one that does
    // not write the state back, typing leaves the field unchanged.
    TextField(
        value = searchableTextState.value,
        onValueChange = { newText ->
            if (!wasBackPressed.value)
                onTextValueChangeListener?.invoke(newText)
            wasBackPressed.value = false
        },
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(requester),
        textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
        placeholder = {
            Text(
                text = stringResource(id = R.string.search_text_field_placeholder),
                color = MaterialTheme.colors.onPrimary,
                style = MaterialTheme.typography.h6
            )
        },
        leadingIcon = {
            IconButton(
                onClick = {
                    wasBackPressed.value = true
                    onSearchViewBackClicked()
                }
            ) {
                // The click handler around this icon sets wasBackPressed before calling
                // onSearchViewBackClicked, so the flag is already set when the parent sends empty
                // text and leaves search mode.
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back_navigation_content_description),
                    tint = MaterialTheme.colors.onPrimary
                )
            }
        },
        trailingIcon = {
            // don't add cancel button if there is no text present
            if (searchableTextState.value != TextFieldValue(""))
                IconButton(
                    onClick = {
                        // user cancelled the search
                        onTextValueChangeListener?.invoke(TextFieldValue(""))
                    }
                ) {
                    // Cancel only sends empty text through the listener and keeps the bar in
                    // SEARCH, unlike the back arrow, which also returns the bar to DEFAULT.
                    Icon(
                        imageVector = Icons.Filled.Cancel,
                        contentDescription = stringResource(id = R.string.cancel_content_description),
                        tint = MaterialTheme.colors.onPrimary
                    )
                }
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Search
        ),
        keyboardActions = KeyboardActions(onSearch = {
            requester.freeFocus()
            softwareKeyboardController?.hide()

        }),
        shape = RectangleShape,
        colors = TextFieldDefaults.textFieldColors(
            textColor = MaterialTheme.colors.onPrimary,
            cursorColor = MaterialTheme.colors.onPrimary,
            backgroundColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
            leadingIconColor = MaterialTheme.colors.onPrimary,
            trailingIconColor = MaterialTheme.colors.onPrimary,
        )
    )

}
