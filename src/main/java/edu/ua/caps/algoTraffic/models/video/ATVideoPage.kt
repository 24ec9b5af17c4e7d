/*
 * Holds one page of camera video items laid out in a row-by-column grid, carrying annotations for
 * Gson and kotlinx serialization and implementing Android's Parcelable. The companion builds pages
 * from cameras: a 1×1 page for a single camera, or 2×2 pages of up to four cameras, ordered by
 * placement. writeToParcel and Creator must stay in step, because the reader takes fields in the
 * order the writer emits them.
 */
package edu.ua.caps.algoTraffic.models.video

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable

import kotlin.random.Random

@Serializable
data class ATVideoPage(
    @SerializedName("id") var id: Int,
    @SerializedName("rowCount") var rowCount: Int,
    @SerializedName("columnCount") var columnCount: Int,
    @SerializedName("placement") var placement: Int,
    @SerializedName("items") var items: List<ATVideoItem?>?,
) : Parcelable {

    /**
     * Layout is four ints, then a 1 or 0 list presence flag; when present, the size, then for each
     * item 0 for null or 1 followed by the item's own fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(rowCount)
        parcel.writeInt(columnCount)
        parcel.writeInt(placement)
        if (items != null) {
            parcel.writeInt(1)
            parcel.writeInt(items!!.size)
            items!!.forEach {
                if (it == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ATVideoPage> {
        /**
         * The four ints are read in write order; a nonzero presence flag passes the list's layout
         * to createTypedArrayList, matching the loop in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): ATVideoPage = ATVideoPage(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            // presence flag, then the size and a null flag per item
            if (parcel.readInt() != 0) {
                parcel.createTypedArrayList(parcelableCreator<ATVideoItem>())
            } else null,
        )

        override fun newArray(size: Int): Array<ATVideoPage?> = arrayOfNulls(size)
    }

    companion object {
        fun createVideoPageFromSingularCamera(camera: ATCamera): ATVideoPage {
            val listOfItems = listOf(
                ATVideoItem.createVideoItemFromSingularCamera(camera),
            )
            // The id is a random non-negative int below Int.MAX_VALUE.
            return ATVideoPage(Random.nextInt(Int.MAX_VALUE), 1, 1, 0, listOfItems)
        }

        fun createListOfVideoPagesFromListOfCameras(listOfCameras: List<ATCamera>): List<ATVideoPage> {
            // For example, 10 cameras give chunks of 4, 4 and 2, so three pages with placement 0,
            // 1 and 2, the last holding two items. An empty list yields no pages.
            val listOfCamerasChunked = listOfCameras.chunked(4)
            val listOfVideoPages = mutableListOf<ATVideoPage>()
            listOfCamerasChunked.forEachIndexed { index, listOfCameras ->
                val listOfVideoItems = ATVideoItem.createListOfVideoItemsFromListOfCameras(listOfCameras)
                listOfVideoPages.add(
                    ATVideoPage(
                        id = Random.nextInt(Int.MAX_VALUE),
                        rowCount = 2,
                        columnCount = 2,
                        placement = index,
                        items = listOfVideoItems,
                    ),
                )
            }
            return listOfVideoPages
        }

        /**
         * JvmField exposes CREATOR as a static field, the name Android looks up when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ATVideoPage> = Creator()
    }
}
