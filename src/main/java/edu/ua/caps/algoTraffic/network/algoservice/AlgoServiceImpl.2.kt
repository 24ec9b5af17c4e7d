package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.aldot.ATAldotMessage
import edu.ua.caps.algoTraffic.models.alea.ATAleaAlert
import edu.ua.caps.algoTraffic.models.alea.enums.ATAleaAlertType
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import javax.inject.Inject

class AlgoServiceImpl @Inject constructor(
  private val client: HttpClient
) : AlgoService {

  /**
   * Header names the server uses for the result checksum and the total item count; both the Head
   * and Get calls read them.
   */
  private val CHECKSUM_HEADER = "x-checksum"
  private val TOTAL_COUNT_HEADER = "x-total-count"

  /**
   * Retrieves Alea Alerts, reusing previousAlgoApiResponse when the server checksum still matches it
   */
  override suspend fun getAleaAlerts(
    previousAlgoApiResponse: AlgoApiResponse<List<ATAleaAlert>>?,
    search: String?,
    type: List<ATAleaAlertType>?,
    skip: Int?,
    take: Int?
  ): AlgoApiResponse<List<ATAleaAlert>>? {

    // Fills in the Accept header, the url and the query parameters shared by the Head and Get calls
    fun aleaAlertsBuildRequest(
      builder: HttpRequestBuilder,
      search: String?,
      type: List<ATAleaAlertType>?,
      skip: Int?,
      take: Int?
    ) {
      builder.header(HttpHeaders.Accept, "application/json")
      builder.url("https://api.roadinfo.example/v3/AleaAlerts")
      if (search != null) {
        builder.parameter("search", search)
      }
      if (type != null) {
        for (alertType in type) {
          // Each alert type becomes its own "type" parameter, so [A, B] is sent as ?type=A&type=B;
          // an empty list adds nothing.
          builder.parameter("type", alertType)
        }
      }
      // Skip and take are left out of the query when null.
      if (skip != null) {
        builder.parameter("skip", skip)
      }
      if (take != null) {
        builder.parameter("take", take)
      }
    }

    // Returns true when the server checksum equals the given one
    suspend fun aleaAlertsHeadCall(
      search: String?,
      type: List<ATAleaAlertType>?,
      skip: Int?,
      take: Int?,
      checksum: String
    ): Boolean {
      val builder = HttpRequestBuilder()
      // The Head request uses the same url and parameters as the Get, so the checksum it returns
      // describes the same result set as the stored one.
      aleaAlertsBuildRequest(builder, search, type, skip, take)
      builder.method = HttpMethod.Head
      val response = HttpStatement(builder, client).execute()
      val responseChecksum = try {
        response.headers[CHECKSUM_HEADER]
      } catch (e: Exception) {
        null
      }
      // A missing checksum header never counts as a match, so the caller goes on to a full Get.
      return responseChecksum != null && responseChecksum == checksum
    }

    suspend fun aleaAlertsGetCall(
      search: String?,
      type: List<ATAleaAlertType>?,
      skip: Int?,
      take: Int?
    ): AlgoApiResponse<List<ATAleaAlert>>? {
      val builder = HttpRequestBuilder()
      aleaAlertsBuildRequest(builder, search, type, skip, take)
      builder.method = HttpMethod.Get
      val response = HttpStatement(builder, client).execute()
      // Reading the body as text keeps JSON errors inside the try block below.
      val body = response.body<String>()
      val alerts = try {
        // A body that fails to parse gives null data, but the response still carries the status
        // and headers.
        instantTypeAdapterGson().fromJson<List<ATAleaAlert>>(
          body,
          object : TypeToken<List<ATAleaAlert>>() {}.type
        )
      } catch (e: Exception) {
        null
      }
      // Headers missing from the response are stored as null; a null checksum means the next call
      // skips the Head check.
      return AlgoApiResponse(
        response.headers[CHECKSUM_HEADER],
        response.headers[TOTAL_COUNT_HEADER],
        response.status,
        alerts
      )
    }

    // Check if this is the first call...
    if (previousAlgoApiResponse == null) {
      // With no earlier response there is no checksum to compare, so only a Get is made.
      return aleaAlertsGetCall(
        search = search,
        type = type,
        skip = skip,
        take = take
      )
    }

    // Otherwise, proceed with the chain steps
    val checksum = previousAlgoApiResponse.checksum
    // Without a stored checksum the Head call is skipped and the code goes straight to the Get
    // calls below.
    if (checksum != null) {
      // Execute the Head call to check for a Checksum match
      if (aleaAlertsHeadCall(
          search = search,
          type = type,
          skip = skip,
          take = take,
          checksum = checksum
        ) == true
      ) {
        // There is no new data, return the previous response
        return previousAlgoApiResponse
      } else {
        // A Checksum mismatch indicates new data
        // Execute the Get call and return the response if successful
        aleaAlertsGetCall(
          search = search,
          type = type,
          skip = skip,
          take = take
        )?.let { return it }
      }
    }

    // Reached when no previous checksum was provided or the Get call above failed

    // Execute the Get call once...
    aleaAlertsGetCall(
      search = search,
      type = type,
      skip = skip,
      take = take
    )?.let { return it }

    // If the call fails, attempt once more before returning null...
    return aleaAlertsGetCall(
      search = search,
      type = type,
      skip = skip,
      take = take
    )
  }

  /**
   * Retrieves Aldot Messages, reusing previousAlgoApiResponse when the server checksum still matches it
   */
  override suspend fun getAldotMessages(
    previousAlgoApiResponse: AlgoApiResponse<List<ATAldotMessage>>?,
    search: String?,
    skip: Int?,
    take: Int?,
    showExpired: Boolean?
  ): AlgoApiResponse<List<ATAldotMessage>>? {

    // Fills in the Accept header, the url and the query parameters shared by the Head and Get calls
    fun aldotMessagesBuildRequest(
      builder: HttpRequestBuilder,
      search: String?,
      skip: Int?,
      take: Int?,
      showExpired: Boolean?
    ) {
      builder.header(HttpHeaders.Accept, "application/json")
      builder.url("https://api.roadinfo.example/v3/AldotMessages")
      if (search != null) {
        builder.parameter("search", search)
      }
      if (skip != null) {
        builder.parameter("skip", skip)
      }
      if (take != null) {
        builder.parameter("take", take)
      }
      if (showExpired != null) {
        // showExpired is sent as "true" or "false", and only when it is set.
        builder.parameter("showExpired", showExpired)
      }
    }

    // Returns true when the server checksum equals the given one
    suspend fun aldotMessagesHeadCall(
      search: String?,
      skip: Int?,
      take: Int?,
      showExpired: Boolean?,
      checksum: String
    ): Boolean {
      val builder = HttpRequestBuilder()
      // Uses the same builder as the Get call so both requests ask for the same messages.
      aldotMessagesBuildRequest(builder, search, skip, take, showExpired)
      builder.method = HttpMethod.Head
      val response = HttpStatement(builder, client).execute()
      val responseChecksum = try {
        response.headers[CHECKSUM_HEADER]
      } catch (e: Exception) {
        null
      }
      // A missing checksum header never counts as a match, so the caller goes on to a full Get.
      return responseChecksum != null && responseChecksum == checksum
    }

    suspend fun aldotMessagesGetCall(
      search: String?,
      skip: Int?,
      take: Int?,
      showExpired: Boolean?
    ): AlgoApiResponse<List<ATAldotMessage>>? {
      val builder = HttpRequestBuilder()
      aldotMessagesBuildRequest(builder, search, skip, take, showExpired)
      builder.method = HttpMethod.Get
      val response = HttpStatement(builder, client).execute()
      val body = response.body<String>()
      val messages = try {
        // A body that fails to parse gives null messages, but the response still carries the
        // status and headers.
        instantTypeAdapterGson().fromJson<List<ATAldotMessage>>(
          body,
          object : TypeToken<List<ATAldotMessage>>() {}.type
        )
      } catch (e: Exception) {
        null
      }
      return AlgoApiResponse(
        response.headers[CHECKSUM_HEADER],
        response.headers[TOTAL_COUNT_HEADER],
        response.status,
        messages
      )
    }

    // Check if this is the first call...
    if (previousAlgoApiResponse == null) {
      // With no earlier response there is no checksum to compare, so only a Get is made.
      return aldotMessagesGetCall(
        search = search,
        skip = skip,
        take = take,
        showExpired = showExpired
      )
    }

    // Otherwise, proceed with the chain steps
    val checksum = previousAlgoApiResponse.checksum
    // Without a stored checksum the Head call is skipped and the code goes straight to the Get
    // calls below.
    if (checksum != null) {
      // Execute the Head call to check for a Checksum match
      if (aldotMessagesHeadCall(
          search = search,
          skip = skip,
          take = take,
          showExpired = showExpired,
          checksum = checksum
        ) == true
      ) {
        // There is no new data, return the previous response
        return previousAlgoApiResponse
      } else {
        // A Checksum mismatch indicates new data
        // Execute the Get call and return the response if successful
        aldotMessagesGetCall(
          search = search,
          skip = skip,
          take = take,
          showExpired = showExpired
        )?.let { return it }
      }
    }

    // Reached when no previous checksum was provided or the Get call above failed

    // Execute the Get call once...
    aldotMessagesGetCall(
      search = search,
      skip = skip,
      take = take,
      showExpired = showExpired
    )?.let { return it }

    // If the call fails, attempt once more before returning null...
    return aldotMessagesGetCall(
      search = search,
      skip = skip,
      take = take,
      showExpired = showExpired
    )
  }

}
