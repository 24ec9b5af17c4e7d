package edu.ua.caps.algoTraffic.models.weather

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.weather.enums.CWCertainty
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType
import edu.ua.caps.algoTraffic.models.weather.enums.CWMessageType
import edu.ua.caps.algoTraffic.models.weather.enums.CWResponse
import edu.ua.caps.algoTraffic.models.weather.enums.CWSeverity
import edu.ua.caps.algoTraffic.models.weather.enums.CWUrgency

import kotlinx.datetime.Instant

/**
 * As a data class, equality and hashing cover only constructor properties; the derived getters
 * below are recomputed on each read and are excluded.
 */
data class CWAlert(

    /**The identifier of the alert.*/
    @SerializedName("id")
    val id: String?,

    /**The name of the alert, I.E., Tornado Warning, Severe Thunderstorm Warning, Flash Flood Warning, etc.*/
    @SerializedName("name")
    val name: String?,

    /**The headline of the alert. Also used as the [tickerText].*/
    @SerializedName("headline")
    val headline: String?,

    /**A description of the event and its effects.*/
    @SerializedName("description")
    val description: String?,

    /**A (maybe multi-line) paragraph describing the guidance for how
     * recipients should respond to the CWAlert.*/
    @SerializedName("instruction")
    val instruction: String?,

    /**The name of the organization that issued the CWAlert.*/
    @SerializedName("sender")
    val sender: String?,

    @SerializedName("orderOfPrecedence")
    val orderOfPrecedence: Int,

    @SerializedName("zIndex")
    val zIndex: Long,

    @SerializedName("lastReferencedBy")
    val lastReferencedBy: String?,

    @SerializedName("severity")
    val severity: CWSeverity?,

    @SerializedName("urgency")
    val urgency: CWUrgency?,

    @SerializedName("certainty")
    val certainty: CWCertainty?,

    /**The appropriate response to the CWAlert.*/
    @SerializedName("response")
    val response: CWResponse?,

   /**The type of the processed CWAlert.*/
   @SerializedName("messageType")
   val messageType: CWMessageType?,

    /**The time/date when the CWAlert was issued.*/
    @SerializedName("sent")
    val sent: Instant,

    /**The time/date this CWAlert was received*/
    @SerializedName("received")
    val received: Instant,

    /**The time/date the information in this CWAlert becomes/became effective.*/
    @SerializedName("effective")
    val effective: Instant,

    /**The time/date that the event resulting in this CWAlert is expected to begin*/
    @SerializedName("onset")
    val onset: Instant?,

    /**The time/date the information in this CWAlert expires*/
    @SerializedName("expiration")
    val expiration: Instant,

    /**The time/date that the event resulting in this CWAlert is expected to end */
    @SerializedName("end")
    val end: Instant?,

    /**The time/date that this CWAlert was replaced by a different/more up-to-date CWAlert.*/
    @SerializedName("replacedAt")
    val replacedAt: Instant?,

    /**The regions affected by this CWAlert.*/
    @SerializedName("affectedAreas")
    val affectedAreas: List<CWArea?>?,

    /**The fill color of this CWAlert.*/
    @SerializedName("fillColor")
    val fillColor: CWColor?,

    /**The stroke color of this CWAlert.*/
    @SerializedName("strokeColor")
    val strokeColor: CWColor?,

    @SerializedName("type")
    val type: CWFeaturePropertiesType?,

) {

   // Mirrors headline exactly, so it is null whenever headline is null.
   val tickerText: String?
      get() {

         return this.headline

      }

   /**Returns a String of [CWArea.description]'s by getting the [affectedAreas] array then joins
    * them all together, unless the description is referenced twice, then they are only listed once,
    * and are distinguished from another [CWArea] by semicolons.
    *
    * Returns null if areas are missing or no description is present.*/
   val affectedAreaString: String?
      get() {

         /**First make sure all areas are distinct by description,
          * then filter out null items, then sort the resulting List<CWArea>.*/
         val areas: List<CWArea>? = affectedAreas?.distinctBy { it?.description }?.filterNotNull()?.sorted()

         // This is null only when affectedAreas itself is null; an empty list continues and ends
         // as null below. Null entries and areas without a description share one distinctBy key,
         // so at most one of them survives before filtering.
         if (areas == null) return null

         /**If we got here, then we have a [CWArea] List, therefore make a String to display
          * the results.*/
         var string = ""

         // The order follows CWArea's own sort. For example, descriptions "A" and "B" give "A; B".
         areas.forEach { a ->

            a.description?.let {

               // A separator goes only between descriptions, never at either end.
               if (string.isNotEmpty())
                  string += "; "

               string += it
            }


         }

         // An empty list, or one with no descriptions, yields null rather than an empty String.
         return string.ifEmpty { null }

      }

}
