/*
 * Wraps cameras into video items that can be parcelled and serialized, each with a random id and a
 * placement, built from either one camera or a list.
 */
package edu.ua.caps.algoTraffic.models.video

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlin.random.Random

@Serializable
@Parcelize
data class ATVideoItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("placement")
    val placement: Int,
    @SerializedName("camera")
    val camera: ATCamera?) : Parcelable {

    companion object {
        fun createVideoItemFromSingularCamera(camera: ATCamera): ATVideoItem {
            // A single camera always gets placement 0.
            return ATVideoItem(Random.nextInt(), 0, camera)
        }

        fun createListOfVideoItemsFromListOfCameras(listOfCameras: List<ATCamera>): List<ATVideoItem> {
            val list: MutableList<ATVideoItem> = ArrayList()
            // Placement follows list order, so cameras [a, b] give items at placements 0 and 1,
            // and an empty list gives an empty result.
            listOfCameras.forEachIndexed { index, atCamera ->
                list.add(ATVideoItem(Random.nextInt(), index, atCamera))
            }
            return list
        }
    }
}
