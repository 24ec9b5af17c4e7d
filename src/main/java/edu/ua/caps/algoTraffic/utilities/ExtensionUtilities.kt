/*
 * Helper extensions for the app: string, colour and date/time formatting, Gson JSON conversion,
 * time-unit-to-millisecond conversion, and turning GeoJSON positions into HERE SDK coordinates.
 * The coordinate converters build on one another from the single position outward, up to three
 * levels of nested lists. Each converter catches exceptions and returns null rather than throwing.
 * The file also has a Compose modifier that draws a vertical line over content, and a walk up the
 * context chain to find the hosting Activity.
 */
package edu.ua.caps.algoTraffic.utilities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.core.graphics.toColorInt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapImage
import edu.ua.caps.algoTraffic.models.local.HereImageAndImageResourceBundle
import edu.ua.caps.algoTraffic.ui.theme.getDividerColor
import io.github.dellisd.spatialk.geojson.Position
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.number
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Rounds to whole pixels; e.g. 10 dp at density 2.75 gives 27.5, so 28.
 */
fun Int.dpToPx(context: Context) =
    (this * context.resources.displayMetrics.density).roundToInt()

/**
 * Only the first character can change, and only if it is lowercase, so "road" becomes "Road" and
 * "1st" is unchanged.
 */
fun String.capitalized(): String {
    return replaceFirstChar {
        if (it.isLowerCase()) {
            it.titlecase(
                Locale.getDefault()
            )
        } else {
            it.toString()
        }
    }
}

fun getAnnotatedString(
    text: String,
    highlightStyle: SpanStyle,
    highlightText: String?
): AnnotatedString {
    return try {
        if (highlightText == null) {
            val stringToAdd = AnnotatedString.Builder()
            stringToAdd.append(text)
            stringToAdd.toAnnotatedString()
        } else {
            // Only the first case-insensitive match is styled; for text "Main Street" and
            // highlight "street", the index is 5, so the style covers 5 until 11. With no match,
            // indexOf gives -1 and the text comes back unstyled.
            val indexOfFirstSearchQuery = text.indexOf(highlightText, ignoreCase = true)
            val stringBuilder = AnnotatedString.Builder(text)
            if (indexOfFirstSearchQuery >= 0) {
                stringBuilder.addStyle(
                    style = highlightStyle,
                    start = indexOfFirstSearchQuery,
                    end = indexOfFirstSearchQuery + highlightText.length
                )
            }
            stringBuilder.toAnnotatedString()
        }
    } catch (exception: Exception) {
        // Any failure while styling falls back to the same plain text as the null-highlight
        // branch.
        val stringToAdd = AnnotatedString.Builder()
        stringToAdd.append(text)
        stringToAdd.toAnnotatedString()
    }
}

/**
 * toColorInt parses forms such as "#RRGGBB" or "#AARRGGBB" and throws on anything it cannot parse;
 * nothing here catches that.
 */
fun String.getColor() = Color(this.toColorInt())

fun LocalDateTime.getFormattedDate(): String {
    val month = this.month.number
    val day = this.dayOfMonth
    val year = this.year
    // Fields are not zero-padded, so month 3 and day 5 give "3/5/" followed by the year.
    return "$month/$day/$year"
}

fun LocalDateTime.getFormattedTime(): String {
    val hour = this.hour % 12
    // Converts to a 12-hour clock: hour 0 shows as 12 AM, 12 as 12 PM and 13 as 1 PM, so 13:07
    // gives "1:07 PM".
    val actualHour = if (hour == 0) 12 else hour
    val minute = this.minute.let {
        if (it < 10) "0$it" else it
    }
    val amOrPm = if (this.hour >= 12) "PM" else "AM"
    return "$actualHour:$minute $amOrPm"
}


fun Int?.matchCorrectImageForMapLayerObject(
    listOfImages: List<HereImageAndImageResourceBundle>
): MapImage? {
    if (listOfImages.isEmpty()) return null
    if (this == null) return null
    return try {
        listOfImages.forEach { resourceBundle ->
            if (this == resourceBundle.drawableResource) {
                // This return exits the whole function, not just the forEach lambda, so the first
                // bundle whose resource equals the receiver wins.
                return resourceBundle.image
            }
        }
        null
    } catch (e: Exception) {
        null
    }
}

/**
 * Each call creates a new Gson instance.
 */
fun <A> A.toJson(): String = Gson().toJson(this)

fun <A> String.fromJson(type: Class<A>): A = Gson().fromJson(this, type)

/**
 * The anonymous TypeToken subclass keeps the reified generic type, such as List<Foo>, which a
 * plain Class argument would lose.
 */
inline fun <reified T> Gson.fromJsonWithType(json: String): T =
    fromJson(json, object : TypeToken<T>() {}.type)

/**
 * Converts a count of units to milliseconds; for example, 5L.minutes() gives 300000.
 */
fun Long.seconds() = TimeUnit.SECONDS.toMillis(this)

fun Long.minutes() = TimeUnit.MINUTES.toMillis(this)

fun Long.hours() = TimeUnit.HOURS.toMillis(this)

fun Long.days() = TimeUnit.DAYS.toMillis(this)

/**
 * True for a null map, an empty map, or a map whose values are all null or empty; so {a: [], b:
 * null} is true and {a: [1]} is false.
 */
fun <K, V> Map<K, List<V>?>?.isEmptyOrHasOnlyEmptyListValues(): Boolean {
    if (this == null || this.isEmpty()) return true
    return this.values.none {
        !it.isNullOrEmpty()
    }
}

fun Position.toGeoCoordinate(): GeoCoordinates? {
    return try {
        GeoCoordinates(
            this.latitude,
            this.longitude
        )
    } catch (e: Exception) {
        null
    }
}

fun List<Position>.toListOfGeoCoordinates(): List<GeoCoordinates>? {
    return try {
        mutableListOf<GeoCoordinates>().also {
            this.forEach { position ->
                val geoCoordinates = position.toGeoCoordinate()
                if (geoCoordinates != null){
                    // Positions that fail to convert are dropped, so the result can be shorter
                    // than the input.
                    it.add(geoCoordinates)
                }
            }
        }
    } catch (e: Exception) {
        null
    }
}

fun List<List<Position>>.toListOfListOfGeoCoordinates(): List<List<GeoCoordinates>>? {
    return try {
        // Inner lists that come back null are skipped, not added as empty lists.
        mutableListOf<List<GeoCoordinates>>().also {
            this.forEach { listWithPositions ->
                listWithPositions.toListOfGeoCoordinates()?.let { listWithGeoCoordinates ->
                    it.add(listWithGeoCoordinates)
                }
            }
        }
    } catch (e: Exception) {
        null
    }
}

fun List<List<List<Position>>>.toListOfListOfListOfGeoCoordinates(): List<List<List<GeoCoordinates>>>? {
    return try {
        mutableListOf<List<List<GeoCoordinates>>>().also {
            this.forEach { list ->
                list.toListOfListOfGeoCoordinates()?.let { listWithGeoCoordinates ->
                    it.add(listWithGeoCoordinates)
                }
            }
        }
    } catch (e: Exception) {
        null
    }
}

fun GeoCoordinates.hasSameLatLng(geoCoordinates: GeoCoordinates): Boolean {
    // Compares with exact double equality and no tolerance, and looks only at latitude and
    // longitude.
    return this.latitude == geoCoordinates.latitude && this.longitude == geoCoordinates.longitude
}

/**
 * This is composable because the default brush reads the divider colour from MaterialTheme.
 */
@Composable
fun Modifier.endRectBorder(
    borderWidth: Float,
    width: Float,
    height: Float,
    brush: Brush = SolidColor(MaterialTheme.colors.getDividerColor())
): Modifier {
    return composed(
        factory = {
            this.then(
                Modifier.drawWithCache {
                    onDrawWithContent {
                        drawContent()
                        // Drawn after drawContent, so the line sits on top of the content. It runs
                        // vertically at x = width from y = height up to y = 0, using the passed
                        // sizes rather than the draw area's size.
                        drawLine(
                            brush = brush,
                            start = Offset(
                                x = width,
                                y = height
                            ),
                            end = Offset(
                                x = width,
                                y = 0f
                            ),
                            strokeWidth = borderWidth
                        )
                    }
                }
            )
        }
    )
}

/**
 * Follows the baseContext chain of ContextWrapper layers until it finds an Activity, and gives
 * null if the chain ends at any other context.
 */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
