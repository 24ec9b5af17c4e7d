/*
 * Lays out the detail rows shown for an open facility inside a lazy list item: daytime phone call
 * rows, then nighttime phone call rows, amenity texts, parking spot texts and finally a rest area
 * survey link. The four lists come from MutableState holders owned by the caller. Reading their
 * values during composition makes this content recompose when the caller replaces a list. A null
 * list drops its whole section. Each row is followed by an ItemSpacer.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import edu.ua.caps.algoTraffic.models.facility.ATFacilityAmenity
import edu.ua.caps.algoTraffic.models.facility.ATFacilityParking
import edu.ua.caps.algoTraffic.models.facility.ATFacilityPhone
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * Each state may hold null, meaning that section is not shown; clickableTextColor is shared by
 * every phone row and the survey link.
 */
class OpenFacilityLayoutItem(
    private val dayTimePhone: MutableState<List<ATFacilityPhone>?>,
    private val nightTimePhone: MutableState<List<ATFacilityPhone>?>,
    private val amenities: MutableState<List<ATFacilityAmenity>?>,
    private val parkingSpots: MutableState<List<ATFacilityParking>?>,
    private val clickableTextColor: Color
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        ItemSpacer(1f)
        dayTimePhone.value?.let {
            it.forEachIndexed { index, phone ->
                if (phone.number != null) {
                    val title = "Call Daytime Phone"
                    // The suffix depends on the full list size, including phones without a number.
                    // For two entries this gives "Call Daytime Phone #1" and "#2", while a single
                    // entry gets no suffix.
                    val count = if (it.size > 1) {
                        " #${index + 1}"
                    } else {
                        ""
                    }
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // phone.number is passed here only after the null check above, so entries
                        // without a number produce no row and no spacer.
                        CallFacilityPhone(
                            clickableTextColor,
                            "${title}${count}",
                            phone.number,
                            modifier = Modifier
                                .padding(horizontal = defaultViewPadding)
                                .align(Alignment.Center)
                        )
                    }
                    ItemSpacer()
                }
            }
        }

        // Follows the same labelling and skipping rules as the daytime list, with its own
        // numbering that starts again at #1.
        nightTimePhone.value?.let {
            it.forEachIndexed { index, phone ->
                if (phone.number != null) {
                    val title = "Call Nighttime Phone"
                    val count = if (it.size > 1) {
                        " #${index + 1}"
                    } else {
                        ""
                    }
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        CallFacilityPhone(
                            clickableTextColor,
                            "${title}${count}",
                            phone.number,
                            modifier = Modifier
                                .padding(horizontal = defaultViewPadding)
                                .align(Alignment.Center)
                        )
                    }
                    ItemSpacer()
                }
            }
        }

        amenities.value?.let {
            // Every amenity is rendered in the order the list holds, with no filtering.
            it.forEach { amenity ->
                AmenityText(amenity, modifier = Modifier.padding(horizontal = defaultViewPadding))
                ItemSpacer()
            }
        }

        parkingSpots.value?.let {
            // Every parking entry is shown in list order as given; no sorting happens here.
            it.forEach { parking ->
                ParkingSpotText(parking, modifier = Modifier.padding(horizontal = defaultViewPadding))
                ItemSpacer()
            }
        }
        // The survey link is always rendered, even when all four lists are null.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultViewPadding),
            contentAlignment = Alignment.TopStart
        ) {
            RestAreaSurvey(
                clickableTextColor,
                modifier = Modifier.align(Alignment.Center))
        }
        ItemSpacer()

    }
}
