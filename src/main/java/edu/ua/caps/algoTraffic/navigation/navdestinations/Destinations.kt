/*
 * Defines a sealed set of navigation destinations that can be written to and rebuilt from an
 * Android Parcel. There are three open families: Intro pages, Videoboard, and AlgoContent, with
 * BottomNavDestination extending AlgoContent. Each family writes its own fields in writeToParcel,
 * and its companion CREATOR reads them back in the same order and with the same types. The nested
 * singleton objects instead write one marker int, and their own CREATOR reads it and returns the
 * existing instance, so the object's identity survives the round trip. When a field is added, the
 * writer and reader of that class must change together, or every later read on the parcel shifts.
 */
package edu.ua.caps.algoTraffic.navigation.navdestinations

import android.os.Parcel
import android.os.Parcelable
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewContent

/**
 * Turns off lint's API-level check for the whole hierarchy, including every nested destination.
 */
@Suppress("NewApi")
sealed class Destinations : Parcelable {

    /**
     * Holds one intro page: its index, title, button label and whether it was opened from the More
     * tab. Its parcel layout is int page, string title, string buttonText, int flag, and the
     * companion CREATOR reads them in that order.
     */
    open class Intro(
        val page: Int = 0,
        val title: String = "",
        val buttonText: String = "",
        val navigatedFromMoreTab: Boolean = false
    ) : Destinations() {

        /**
         * Returns 0 because no file descriptors are written. The nested intro objects inherit this
         * value.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(page)
            parcel.writeString(title)
            parcel.writeString(buttonText)
            // The Boolean is stored as 1 or 0, and the reader treats any nonzero int as true.
            parcel.writeInt(if (navigatedFromMoreTab) 1 else 0)
        }

        /**
         * The first intro page, index 0. Pages 0 to 5 run Welcome, TermsOfUse, PrivacyPolicy, Map,
         * TripPlanner, Cameras.
         */
        object Welcome : Intro(
            page = 0,
            title = "Welcome",
            buttonText = "Next",
            navigatedFromMoreTab = false
        ) {
            /**
             * Writes only a marker int instead of the inherited fields, because every field is
             * fixed by the object declaration and the matching CREATOR returns the singleton.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Welcome> =
                object : Parcelable.Creator<Welcome> {
                    override fun createFromParcel(parcel: Parcel): Welcome {
                        // Consumes the marker int so the parcel position ends exactly where
                        // writeToParcel left it. Its value is ignored.
                        parcel.readInt()
                        return Welcome
                    }

                    // Meets the Creator contract with a typed array of nulls of the requested
                    // size.
                    override fun newArray(size: Int): Array<Welcome?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        /**
         * Intro page index 1, labelled Agree. It is serialised the same way as Welcome: one marker
         * int, and the read returns the singleton.
         */
        object TermsOfUse : Intro(
            page = 1,
            title = "Terms of Use",
            buttonText = "Agree",
            navigatedFromMoreTab = false
        ) {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<TermsOfUse> =
                object : Parcelable.Creator<TermsOfUse> {
                    override fun createFromParcel(parcel: Parcel): TermsOfUse {
                        parcel.readInt()
                        return TermsOfUse
                    }

                    override fun newArray(size: Int): Array<TermsOfUse?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        /**
         * Intro page index 2, labelled Agree, serialised as a single marker int like the other
         * intro objects.
         */
        object PrivacyPolicy : Intro(
            page = 2,
            title = "Privacy Policy",
            buttonText = "Agree",
            navigatedFromMoreTab = false
        ) {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<PrivacyPolicy> =
                object : Parcelable.Creator<PrivacyPolicy> {
                    override fun createFromParcel(parcel: Parcel): PrivacyPolicy {
                        parcel.readInt()
                        return PrivacyPolicy
                    }

                    override fun newArray(size: Int): Array<PrivacyPolicy?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        /**
         * Intro page index 3. Its name matches AlgoContent.Map and BottomNavDestination.Map, but
         * it is a different class and has its own CREATOR.
         */
        object Map : Intro(
            page = 3,
            title = "Map",
            buttonText = "Next",
            navigatedFromMoreTab = false
        ) {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Map> =
                object : Parcelable.Creator<Map> {
                    override fun createFromParcel(parcel: Parcel): Map {
                        parcel.readInt()
                        return Map
                    }

                    override fun newArray(size: Int): Array<Map?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        /**
         * Intro page index 4, with a marker-only parcel form. It is a different class from
         * AlgoContent.TripPlanner.
         */
        object TripPlanner : Intro(
            page = 4,
            title = "Trip Planner",
            buttonText = "Next",
            navigatedFromMoreTab = false
        ) {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<TripPlanner> =
                object : Parcelable.Creator<TripPlanner> {
                    override fun createFromParcel(parcel: Parcel): TripPlanner {
                        parcel.readInt()
                        return TripPlanner
                    }

                    override fun newArray(size: Int): Array<TripPlanner?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        /**
         * The last intro page, index 5, serialised as one marker int.
         */
        object Cameras : Intro(
            page = 5,
            title = "Cameras",
            buttonText = "Next",
            navigatedFromMoreTab = false
        ) {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Cameras> =
                object : Parcelable.Creator<Cameras> {
                    override fun createFromParcel(parcel: Parcel): Cameras {
                        parcel.readInt()
                        return Cameras
                    }

                    override fun newArray(size: Int): Array<Cameras?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        /**
         * Rebuilds a plain Intro, one that is not a nested singleton, from the four values written
         * by Intro.writeToParcel. For example, Intro(2, "A", "B", true) writes 2, "A", "B", 1 and
         * reads back as page 2, title "A", button "B", flag true.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Intro> =
                object : Parcelable.Creator<Intro> {
                    // The !! makes the read throw if a title or button string comes back null. The
                    // writer only writes the non-null String properties.
                    override fun createFromParcel(parcel: Parcel): Intro =
                        Intro(
                            page = parcel.readInt(),
                            title = parcel.readString()!!,
                            buttonText = parcel.readString()!!,
                            navigatedFromMoreTab = parcel.readInt() != 0
                        )

                    override fun newArray(size: Int): Array<Intro?> =
                        arrayOfNulls(size)
                }
        }
    }

    /**
     * A destination that shows an optional ATVideoboard. Its parcel layout is the title string, a
     * presence int, and then ATVideoboard's own fields only when that int is 1.
     */
    open class Videoboard(
        val title: String = "Videoboard",
        val videoboard: ATVideoboard?
    ) : Destinations() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Videoboard> =
                object : Parcelable.Creator<Videoboard> {
                    // Reads the title, then the presence int. A 0 gives a null videoboard. Any
                    // other value hands the same parcel, at its current position, to
                    // ATVideoboard.CREATOR.
                    override fun createFromParcel(parcel: Parcel): Videoboard {
                        return Videoboard(
                            title = parcel.readString()!!,
                            videoboard = parcel.readInt().let {
                                if (it == 0) {
                                    null
                                } else {
                                    ATVideoboard.CREATOR.createFromParcel(parcel)
                                }
                            }
                        )
                    }

                    override fun newArray(size: Int): Array<Videoboard?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes in the order the companion CREATOR expects: title first, then the presence flag
         * and any nested data.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            // The flag comes before the nested object so the reader knows whether to call
            // ATVideoboard.CREATOR. A null videoboard writes only the title and a 0.
            videoboard.let {
                if (it == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    // Writes the nested fields inline with no class name. That is why the reader
                    // calls ATVideoboard.CREATOR directly rather than readParcelable.
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }

    /**
     * Base for the app's content screens, holding an optional title that BottomNavDestination
     * overrides. A plain AlgoContent's parcel form is a single string, which can be null.
     */
    open class AlgoContent(
        open val title: String? = null
    ) : Destinations() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AlgoContent> =
                object : Parcelable.Creator<AlgoContent> {
                    // writeString and readString carry null through, so a null title comes back as
                    // null.
                    override fun createFromParcel(parcel: Parcel): AlgoContent {
                        // Read the contents of the parcel and return new object.
                        return AlgoContent(parcel.readString())
                    }

                    override fun newArray(size: Int): Array<AlgoContent?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        override fun describeContents(): Int = 0

        /**
         * Subclasses that override this decide their own layout. The singletons write only a
         * marker, and MapLegend writes its view state.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // 1. Properties.
            parcel.writeString(title)
        }

        /**
         * A content singleton with the default null title, serialised as one marker int.
         */
        object Map : AlgoContent() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @Suppress("RedundantExplicitType")
            @JvmField
            val CREATOR: Parcelable.Creator<Map> =
                object : Parcelable.Creator<Map> {
                    override fun createFromParcel(parcel: Parcel): Map {
                        parcel.readInt()
                        return Map
                    }

                    override fun newArray(size: Int): Array<Map?> =
                        arrayOfNulls(size)
                }

            /**
             * A nested class whose title is fixed at "Map Legend" by its constructor. Only the
             * MapLegendViewContent fields are written, and the title is restored by constructing
             * the class again.
             */
            class MapLegend(val viewState: MapLegendViewContent) : AlgoContent("Map Legend") {
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    // Writes the view state's fields directly into this parcel with no wrapper or
                    // flag, so the reader must parse them starting at the same position.
                    viewState.writeToParcel(parcel, flags)
                }

                @Suppress("RedundantExplicitType")
                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<MapLegend> =
                        object : Parcelable.Creator<MapLegend> {
                            // Builds a new MapLegend by letting MapLegendViewContent.CREATOR read
                            // the fields that writeToParcel wrote.
                            override fun createFromParcel(parcel: Parcel): MapLegend {
                                return MapLegend(
                                    viewState = MapLegendViewContent.CREATOR.createFromParcel(parcel)
                                )
                            }

                            override fun newArray(size: Int): Array<MapLegend?> =
                                arrayOfNulls(size)
                        }
                }
            }
        }

        /**
         * A content singleton titled "Cameras", serialised as one marker int and read back as the
         * same instance.
         */
        object Cameras : AlgoContent("Cameras") {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @Suppress("RedundantExplicitType")
            @JvmField
            val CREATOR: Parcelable.Creator<Cameras> =
                object : Parcelable.Creator<Cameras> {
                    override fun createFromParcel(parcel: Parcel): Cameras {
                        parcel.readInt()
                        return Cameras
                    }

                    override fun newArray(size: Int): Array<Cameras?> =
                        arrayOfNulls(size)
                }
        }

        /**
         * A content singleton titled "Trip Planner", with the same marker-only parcel form.
         */
        object TripPlanner : AlgoContent(title = "Trip Planner") {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @Suppress("RedundantExplicitType")
            @JvmField
            val CREATOR: Parcelable.Creator<TripPlanner> =
                object : Parcelable.Creator<TripPlanner> {
                    override fun createFromParcel(parcel: Parcel): TripPlanner {
                        parcel.readInt()
                        return TripPlanner
                    }

                    override fun newArray(size: Int): Array<TripPlanner?> =
                        arrayOfNulls(size)
                }
        }

        /**
         * A content singleton titled "More". The objects nested inside it extend AlgoContent
         * directly, not More, so the nesting only groups their names.
         */
        object More : AlgoContent(title = "More") {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @Suppress("RedundantExplicitType")
            @JvmField
            val CREATOR: Parcelable.Creator<More> =
                object : Parcelable.Creator<More> {
                    // Reads the marker and returns the More singleton. The nested entries below
                    // have their own CREATOR fields.
                    override fun createFromParcel(parcel: Parcel): More {
                        parcel.readInt()
                        return More
                    }

                    override fun newArray(size: Int): Array<More?> =
                        arrayOfNulls(size)
                }

            /**
             * A content entry titled "Twitter", serialised as one marker int and read back as the
             * same object.
             */
            object Twitter : AlgoContent("Twitter") {
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeInt(1)
                }

                @Suppress("RedundantExplicitType")
                @JvmField
                val CREATOR: Parcelable.Creator<Twitter> =
                    object : Parcelable.Creator<Twitter> {
                        override fun createFromParcel(parcel: Parcel): Twitter {
                            parcel.readInt()
                            return Twitter
                        }

                        override fun newArray(size: Int): Array<Twitter?> =
                            arrayOfNulls(size)
                    }
            }

            /**
             * A content entry titled "External Links", with a marker-only parcel form.
             */
            object ExternalLinks : AlgoContent("External Links") {
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeInt(1)
                }

                @Suppress("RedundantExplicitType")
                @JvmField
                val CREATOR: Parcelable.Creator<ExternalLinks> =
                    object : Parcelable.Creator<ExternalLinks> {
                        override fun createFromParcel(parcel: Parcel): ExternalLinks {
                            parcel.readInt()
                            return ExternalLinks
                        }

                        override fun newArray(size: Int): Array<ExternalLinks?> =
                            arrayOfNulls(size)
                    }
            }

            /**
             * A content entry titled "Documents". Its CREATOR returns the singleton after skipping
             * the marker.
             */
            object Documents : AlgoContent("Documents") {
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeInt(1)
                }

                @Suppress("RedundantExplicitType")
                @JvmField
                val CREATOR: Parcelable.Creator<Documents> =
                    object : Parcelable.Creator<Documents> {
                        override fun createFromParcel(parcel: Parcel): Documents {
                            parcel.readInt()
                            return Documents
                        }

                        override fun newArray(size: Int): Array<Documents?> =
                            arrayOfNulls(size)
                    }
            }

            /**
             * A content entry titled "Sponsors", serialised as one marker int.
             */
            object Sponsors : AlgoContent("Sponsors") {
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeInt(1)
                }

                @Suppress("RedundantExplicitType")
                @JvmField
                val CREATOR: Parcelable.Creator<Sponsors> =
                    object : Parcelable.Creator<Sponsors> {
                        override fun createFromParcel(parcel: Parcel): Sponsors {
                            parcel.readInt()
                            return Sponsors
                        }

                        override fun newArray(size: Int): Array<Sponsors?> =
                            arrayOfNulls(size)
                    }
            }

            /**
             * A content entry titled "About ALGO", with the same marker-only parcel form.
             */
            object AboutAlgo : AlgoContent("About ALGO") {
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeInt(1)
                }

                @Suppress("RedundantExplicitType")
                @JvmField
                val CREATOR: Parcelable.Creator<AboutAlgo> =
                    object : Parcelable.Creator<AboutAlgo> {
                        override fun createFromParcel(parcel: Parcel): AboutAlgo {
                            parcel.readInt()
                            return AboutAlgo
                        }

                        override fun newArray(size: Int): Array<AboutAlgo?> =
                            arrayOfNulls(size)
                    }
            }

            /**
             * A content entry titled "Privacy Policy". It is a different class from
             * Intro.PrivacyPolicy, with its own CREATOR.
             */
            object PrivacyPolicy : AlgoContent("Privacy Policy") {
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeInt(1)
                }

                @Suppress("RedundantExplicitType")
                @JvmField
                val CREATOR: Parcelable.Creator<PrivacyPolicy> =
                    object : Parcelable.Creator<PrivacyPolicy> {
                        override fun createFromParcel(parcel: Parcel): PrivacyPolicy {
                            parcel.readInt()
                            return PrivacyPolicy
                        }

                        override fun newArray(size: Int): Array<PrivacyPolicy?> =
                            arrayOfNulls(size)
                    }
            }

            /**
             * A content entry titled "Terms of Use". It is a different class from
             * Intro.TermsOfUse.
             */
            object TermsOfUse : AlgoContent("Terms of Use") {
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeInt(1)
                }

                @Suppress("RedundantExplicitType")
                @JvmField
                val CREATOR: Parcelable.Creator<TermsOfUse> =
                    object : Parcelable.Creator<TermsOfUse> {
                        override fun createFromParcel(parcel: Parcel): TermsOfUse {
                            parcel.readInt()
                            return TermsOfUse
                        }

                        override fun newArray(size: Int): Array<TermsOfUse?> =
                            arrayOfNulls(size)
                    }
            }
        }
    }

    /**
     * A bottom-bar tab made of a title and an icon drawable resource id. It calls AlgoContent()
     * with a null title, but its overriding title property supplies the real value, which is what
     * writeToParcel writes. describeContents is inherited from AlgoContent and returns 0.
     */
    open class BottomNavDestination(
        override val title: String?,
        val icon: Int
    ) : AlgoContent() {

        @Suppress("RedundantExplicitType")
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BottomNavDestination> =
                object : Parcelable.Creator<BottomNavDestination> {
                    // Reads the title and then the icon id, in the order writeToParcel writes
                    // them. A null title is allowed because the property is nullable.
                    override fun createFromParcel(parcel: Parcel):
                        BottomNavDestination =
                        BottomNavDestination(
                            title = parcel.readString(),
                            icon = parcel.readInt()
                        )

                    override fun newArray(size: Int): Array<BottomNavDestination?> =
                        arrayOfNulls(size)
                }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // 1. Properties.
            parcel.writeString(title)
            // The icon is stored as its raw int resource id, written after the title.
            parcel.writeInt(icon)
        }

        /**
         * The Map tab, using the location icon. It writes only a marker int instead of the title
         * and icon pair the base class writes.
         */
        object Map : BottomNavDestination("Map", R.drawable.ic_location_light) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @Suppress("RedundantExplicitType")
            @JvmField
            val CREATOR: Parcelable.Creator<Map> =
                object : Parcelable.Creator<Map> {
                    // Skips the marker and returns the singleton, so the title "Map" and its icon
                    // come from the object declaration.
                    override fun createFromParcel(parcel: Parcel): Map {
                        parcel.readInt()
                        return Map
                    }

                    override fun newArray(size: Int): Array<Map?> =
                        arrayOfNulls(size)
                }
        }

        /**
         * The Cameras tab, using the video icon, serialised as one marker int.
         */
        object Cameras : BottomNavDestination("Cameras", R.drawable.ic_video_light) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @Suppress("RedundantExplicitType")
            @JvmField
            val CREATOR: Parcelable.Creator<Cameras> =
                object : Parcelable.Creator<Cameras> {
                    override fun createFromParcel(parcel: Parcel): Cameras {
                        parcel.readInt()
                        return Cameras
                    }

                    override fun newArray(size: Int): Array<Cameras?> =
                        arrayOfNulls(size)
                }
        }

        /**
         * The routing tab, shown with the title "Planner" and the route icon. Its parcel form is
         * marker-only.
         */
        object Routing : BottomNavDestination("Planner", R.drawable.ic_route_light) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @Suppress("RedundantExplicitType")
            @JvmField
            val CREATOR: Parcelable.Creator<Routing> =
                object : Parcelable.Creator<Routing> {
                    // Returns the Routing singleton after reading the marker int.
                    override fun createFromParcel(parcel: Parcel): Routing {
                        parcel.readInt()
                        return Routing
                    }

                    override fun newArray(size: Int): Array<Routing?> =
                        arrayOfNulls(size)
                }
        }

        /**
         * The More tab, using the more icon. It is separate from AlgoContent.More, though both
         * carry the title "More".
         */
        object More : BottomNavDestination("More", R.drawable.ic_more_24) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @Suppress("RedundantExplicitType")
            @JvmField
            val CREATOR: Parcelable.Creator<More> =
                object : Parcelable.Creator<More> {
                    // Skips the marker written by writeToParcel and returns the More tab
                    // singleton.
                    override fun createFromParcel(parcel: Parcel): More {
                        parcel.readInt()
                        return More
                    }

                    override fun newArray(size: Int): Array<More?> =
                        arrayOfNulls(size)
                }
        }
    }
}
