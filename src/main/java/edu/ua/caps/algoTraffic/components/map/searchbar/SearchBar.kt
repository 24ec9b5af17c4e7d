/*
 * Draws a single-line search text field inside a Card whose shape, border and elevation the caller
 * sets. The text is hoisted: the caller passes fieldText and receives each edit through
 * onTextValueChanged, so the field shows only what the caller feeds back. A remembered
 * FocusRequester is attached to the field and used by a keyed effect to give it focus on request.
 * Taps on the field go to an optional callback, and the keyboard shows a Search action.
 */
package edu.ua.caps.algoTraffic.components.map.searchbar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller's modifier sizes and places the Card; the inner TextField builds its own modifier for
 * click handling and focus.
 */
@Composable
fun SearchBar(
    modifier: Modifier,
    shouldRequestFocus: Boolean = false,
    enabled: Boolean = true,
    fieldText: String,
    elevation: Dp = 4.dp,
    border: BorderStroke? = null,
    shape: Shape = RoundedCornerShape(12.dp),
    onTextValueChanged: (String) -> Unit,
    onSearchBarClick: (() -> Unit)? = null,
    label: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
) {

    // remember keeps one FocusRequester across recompositions, so the modifier and the effect
    // below use the same instance.
    val focusRequester = remember {
        FocusRequester()
    }

    Card(
        modifier = modifier,
        shape = shape,
        border = border,
        elevation = elevation,
    ) {
        // The field's background and indicator colors are transparent and its shape is
        // rectangular, so only the Card's shape, border and elevation are seen.
        TextField(
            value = fieldText,
            onValueChange = onTextValueChanged,
            label = label,
            leadingIcon = {
                leadingIcon?.invoke()
            },
            trailingIcon = {
                trailingIcon?.invoke()
            },
            modifier = Modifier
                .clickable(
                    onClick = {
                        onSearchBarClick?.invoke()
                    }
                )
                .focusRequester(focusRequester),
            enabled = enabled,
            singleLine = true,
            textStyle = TextStyle(
                fontSize = 14.sp,
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Search,
            ),
            shape = RectangleShape,

            colors = TextFieldDefaults.textFieldColors(
                textColor = MaterialTheme.colors.onBackground,
                backgroundColor = Color.Transparent,
                cursorColor = MaterialTheme.colors.onBackground,
                focusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            )
        )
    }
    // Keyed on the flag, so it reruns only when the value changes: false to true requests focus
    // once, and staying true does not request it again.
    LaunchedEffect(key1 = shouldRequestFocus) {
        if (shouldRequestFocus) {
            focusRequester.requestFocus()
        }
    }
}
