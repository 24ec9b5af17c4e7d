/*
 * Models a video board as an ordered list of pages, each holding video items that may reference a
 * camera, with a per-page display time in seconds. Search title and subtitle are derived from the
 * cameras collected across all pages. Parceling writes each nullable value behind an int flag, and
 * createFromParcel must read the fields back in the exact order writeToParcel emits them. The
 * companion factories build boards from cameras with a random id and a 60-second page time.
 */
package edu.ua.caps.algoTraffic.models.video

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.MapLayer

import kotlin.random.Random

import kotlinx.serialization.Serializable

@Serializable
data class ATVideoboard(
    @SerializedName("id") var id: Int,
    @SerializedName("name") var name: String?,
    @SerializedName("pages") var pages: List<ATVideoPage?>?,
    @SerializedName("pageOnSeconds") var pageOnSeconds: Int,
) : Parcelable, DecodableAlgoObject {
    /**
     * Sort the nested video pages and video items by placement.
     */
    fun sortVideoPages() {
        // Kotlin's sortedBy treats a null key as smaller, so null pages and pages with null
        // placement come first.
        pages = pages?.sortedBy { it?.placement }
        // A null page list leaves the function here, after the sort above has already been
        // assigned.
        for (page in pages ?: return) {
            page?.items = page?.items?.sortedBy { it?.placement }
        }
    }

    val searchTitle: String?
        get() {
            // The main camera is the first item's camera on the first page, so the result depends
            // on whether sortVideoPages ran first.
            val mainCamera = pages?.firstOrNull()?.items?.firstOrNull()?.camera
            if (mainCamera != null)
                // A title "Main St" with subtitle "5th" gives "Main St @ 5th". With a null
                // subtitle it gives "Main St".
                return "${mainCamera.title}${if(mainCamera.subtitle == null) "" else " @ ${mainCamera.subtitle}"}"
            else
                return MapLayer.Camera.getSingularLayerName()
        }

    val searchSubtitle: String?
        get() {
            val listOfCameras = generateListOfCamerasFromVideoboard()
            // With 3 collected cameras this gives "Plus 2 more nearby cameras". With 0 or 1 it
            // gives null.
            return if(listOfCameras.size > 1) "Plus ${listOfCameras.size - 1} more nearby cameras" else null
        }

    /**
     * Get a list of cameras from all pages and video items on the video board
     */
    fun generateListOfCamerasFromVideoboard(): List<ATCamera> {
        val tempListOfCameras = mutableListOf<ATCamera>()
        // Null pages, items and cameras are skipped. Duplicate cameras are kept, so they count
        // toward the subtitle.
        return tempListOfCameras.apply {
            pages?.forEach {
                it?.items?.forEach {
                    it?.camera?.let { camera ->
                        tempListOfCameras.add(camera)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the full camera list on every access.
     */
    val containsCameras: Boolean
        get() = generateListOfCamerasFromVideoboard().isNotEmpty()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(name)
        // Layout: a 0/1 presence flag, then the size, then a 0/1 flag before each page.
        if (pages == null) {
            writeInt(0)
        } else {
            with(pages) {
                writeInt(1)
                writeInt(this?.size ?: 0)
                this?.forEach {
                    if (it == null) {
                        writeInt(0)
                    } else {
                        writeInt(1)
                        it.writeToParcel(parcel, flags)
                    }
                }
            }
        }
        // Written last, so createFromParcel reads it after all pages.
        writeInt(pageOnSeconds)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ATVideoboard> = object : Parcelable.Creator<ATVideoboard> {
            override fun createFromParcel(parcel: Parcel): ATVideoboard = with(parcel) {
                val id = readInt()
                val name = readString()

                // Mirrors the writer: the presence flag, the size, then a per-page null flag.
                val pages = if(readInt() != 0) {
                    val nonNullableSizePages: Int = readInt()
                    val nonNullablePages = ArrayList<ATVideoPage?>(nonNullableSizePages)
                    var pageIndex = 0
                    while(pageIndex < nonNullableSizePages) {
                        nonNullablePages.add(if(readInt() == 0) null else ATVideoPage.CREATOR.createFromParcel(parcel))
                        pageIndex++
                    }
                    nonNullablePages
                } else null

                val pageOnSeconds = readInt()
                ATVideoboard(id, name, pages, pageOnSeconds)
            }

            override fun newArray(size: Int): Array<ATVideoboard?> = arrayOfNulls(size)
        }

        /**
         * The id is drawn at random from 0 until Int.MAX_VALUE.
         */
        fun createVideoboardFromListOfCameras(name: String? = null, listOfCameras: List<ATCamera>) =
            ATVideoboard(
                Random.nextInt(Int.MAX_VALUE),
                name,
                ATVideoPage.createListOfVideoPagesFromListOfCameras(listOfCameras),
                60
            )

        fun createVideoBoardFromSingularCamera(camera: ATCamera) = ATVideoboard(
            Random.nextInt(Int.MAX_VALUE),
            null,
            listOf(ATVideoPage.createVideoPageFromSingularCamera(camera)),
            60
        )
    }
}
