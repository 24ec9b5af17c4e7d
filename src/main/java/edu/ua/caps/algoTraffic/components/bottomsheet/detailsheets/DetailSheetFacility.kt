/*
 * Renders the bottom-sheet details for a map facility: a header built from the map layer and the
 * facility, then either an open-state list or a closed notice, chosen by facility.open. For an
 * open facility, a LaunchedEffect keyed by the facility filters phones, amenities and parking into
 * remembered state, which OpenFacilityLayoutItem renders inside a LazyColumn. Amenity and parking
 * rows become a bold label followed by a description, and draw nothing until both values are set.
 * Phone and survey texts are clickable and call dialPhone or restAreaSurveyLaunch from a coroutine
 * scoped to the composition.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import android.content.Context
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.facility.ATFacility
import edu.ua.caps.algoTraffic.models.facility.ATFacilityAmenity
import edu.ua.caps.algoTraffic.models.facility.ATFacilityParking
import edu.ua.caps.algoTraffic.models.facility.ATFacilityPhone
import edu.ua.caps.algoTraffic.models.facility.enums.ATAmenityType
import edu.ua.caps.algoTraffic.models.facility.enums.ATFacilityType
import edu.ua.caps.algoTraffic.models.facility.enums.ATParkingType
import edu.ua.caps.algoTraffic.models.facility.enums.ATPhoneType
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DetailSheetFacility(mapLayer: MapLayer, facility: ATFacility, onClosedListener: () -> Unit) {
    // key(facility) drops all remembered state below it when a different facility arrives, so the
    // lists in OpenFacilityLayout restart from null instead of briefly showing the previous
    // facility's data.
    key(facility) {
        // The header title falls back to the layer name when the facility has no title; only
        // facility.open decides which body is drawn below it.
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // header layout
            DetailSheetBaseHeader(
                icon = mapLayer.markerImage(facility),
                title = facility.title ?: mapLayer.layerName,
                subtitle = facility.subtitle,
                onCloseListener = { onClosedListener() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(defaultViewPadding),
            )

            // open facility layout
            if (facility.open)
                // The layer colour is reused as the colour of the clickable phone and survey
                // texts.
                OpenFacilityLayout(facility, mapLayer.color)

            // closed facility layout
            else
                ClosedFacilityLayout(facility)
        }
    }
}

@Composable
private fun OpenFacilityLayout(
    facility: ATFacility,
    clickableTextColor: androidx.compose.ui.graphics.Color)
{
    // All four lists start as null and are filled only by the effect below, so the first frame is
    // composed with null lists.
    val dayTimePhone = remember { mutableStateOf<List<ATFacilityPhone>?>(null) }
    val nightTimePhone = remember { mutableStateOf<List<ATFacilityPhone>?>(null) }
    val amenities = remember { mutableStateOf<List<ATFacilityAmenity>?>(null)  }
    val parkingSpots = remember { mutableStateOf<List<ATFacilityParking>?>(null) }

    // Reruns whenever the facility key changes, replacing all four lists together.
    LaunchedEffect(facility) {
        // An entry is kept only if it has both a type and a number; every kept phone is shown.
        dayTimePhone.value = facility.phones?.filterNotNull()?.filter { it.number != null && it.type == ATPhoneType.Day }
        // Night phones use the same filter with Night, so phones of any other type, or with a null
        // number, appear in neither list; a null phones collection leaves both lists null rather
        // than empty.
        nightTimePhone.value = facility.phones?.filterNotNull()?.filter { it.number != null && it.type == ATPhoneType.Night }
        amenities.value = facility.amenities?.filterNotNull()
        // Parking entries with a null type are dropped, and the rest are ordered by the enum's
        // declaration order, because enums compare by ordinal.
        parkingSpots.value = facility.parkingSpaces
            ?.filterNotNull()
            ?.filter { it.type != null }
            ?.sortedBy { it.type }

    }

    // The rows (all phones, amenities, parking and the survey link) are drawn by OpenFacilityLayoutItem.
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        item {
            // The whole content is one lazy item, so the rows inside it are not composed lazily
            // one by one; the returned function is invoked with this item scope.
            OpenFacilityLayoutItem(dayTimePhone, nightTimePhone, amenities, parkingSpots, clickableTextColor).invoke(this)
        }
    }
}

@Composable
fun ParkingSpotText(parking: ATFacilityParking, modifier: Modifier = Modifier) {
    var type: String? by remember { mutableStateOf<String?>(null) }
    var description: String? by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(parking) {
        // Any other parking type, including null, leaves type null, so DescriptionTextBuilder
        // draws nothing for that entry.
        type = when(parking.type) {
            ATParkingType.Car -> "Car Parking Spots"
            ATParkingType.Truck -> "Truck Parking Spots"
            ATParkingType.Other -> "Other Parking Spots"
            else -> null
        }
        // With Car and a total of 12, the row reads "Car Parking Spots: 12".
        description = parking.total.toString()
    }

    DescriptionTextBuilder(type, description, modifier)
}

@Composable
fun AmenityText(amenity: ATFacilityAmenity, modifier: Modifier = Modifier) {
    var type: String? by remember { mutableStateOf<String?>(null) }
    var description: String? by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(amenity) {
        val amenityType: ATAmenityType? = amenity.type
        // A null amenity type or a null description hides the whole row.
        type = amenityType?.title
        description = amenity.description
    }

    DescriptionTextBuilder(type, description, modifier)
}

@Composable
private fun DescriptionTextBuilder(type: String?, description: String?, modifier: Modifier) {
    // Returning before Text means a hidden row takes no space; this also holds on the first frame,
    // before the effect has set the values.
    if (type == null || description == null)
        return

    // The label and its colon are bold in the onBackground colour, and the description keeps the
    // default style.
    Text(text = buildAnnotatedString {
        withStyle(SpanStyle(color = MaterialTheme.colors.onBackground, fontWeight = FontWeight.Bold)) {
            append("$type: ")
        }
        withStyle(SpanStyle()) {
            append(description)
        }
    }, modifier = modifier)
}

@Composable
private fun ClosedFacilityLayout(facility: ATFacility) {
    // Only the first event is checked: if its description is null, the generic sentence is used,
    // for example "The rest area is closed at this time" for RestArea, even when later events have
    // descriptions.
    val reason = facility.events?.firstOrNull()?.description ?: "The ${
        when (facility.type) {
            ATFacilityType.WelcomeCenter -> "welcome center"
            ATFacilityType.RestArea -> "rest area"
            else -> "facility"
        }
    } is closed at this time"

    Text(text = buildAnnotatedString {
        withStyle(SpanStyle(color = MaterialTheme.colors.onBackground, fontWeight = FontWeight.Bold)) {
            append("CLOSED: ")
        }
        withStyle(SpanStyle()) {
            append(reason)
        }
    }, modifier = Modifier.padding(horizontal = defaultViewPadding))

    Spacer(modifier = Modifier.size(defaultViewPadding))
}

@Composable
internal fun CallFacilityPhone(clickableTextColor: androidx.compose.ui.graphics.Color, text: String, phoneNumber: String, modifier: Modifier = Modifier) {
    // The scope is tied to this composable, so a launched dial call is cancelled if the composable
    // leaves the composition first.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    val context: Context = LocalContext.current

    // The Box fills the width, while the caller's modifier applies only to the text inside it.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        ClickableText(
            text = AnnotatedString(text, spanStyle = SpanStyle(color = clickableTextColor, fontWeight = FontWeight.Bold)),
            modifier = modifier,
            onClick = {
                coroutineScope.launch {
                    dialPhone(context, phoneNumber)
                }
            }
        )
    }
}

@Composable
internal fun RestAreaSurvey(clickableTextColor: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier) {
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    val context: Context = LocalContext.current
    // The survey link is read from string resources during composition and captured by the click
    // handler.
    val restAreaLink = stringResource(id = R.string.rest_area_survey_link)

    ClickableText(
        text = AnnotatedString("How did we do?", spanStyle = SpanStyle(color = clickableTextColor, fontWeight = FontWeight.Bold)),
        modifier = modifier,
        onClick = {
            coroutineScope.launch {
                restAreaSurveyLaunch(context, restAreaLink)
            }
        }
    )
}

/**
 * Scales defaultViewPadding by the given factor for both width and height; the default of 2f gives
 * a square spacer twice the default padding.
 */
@Composable
fun ItemSpacer(percentageOfDefaultSpacing: Float = 2f) {
    Spacer(modifier = Modifier.size(defaultViewPadding * percentageOfDefaultSpacing))
}
