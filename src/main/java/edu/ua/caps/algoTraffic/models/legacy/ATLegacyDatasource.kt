/*
 * Gson-mapped record for a legacy data source, where each JSON key matches its property name. Only
 * id is required; a missing name, display fields or region stays null.
 */
package edu.ua.caps.algoTraffic.models.legacy

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion

data class ATLegacyDatasource (@SerializedName("id")
                               val id: Long, @SerializedName("name")
                                 val name: String?
, @SerializedName("displayName")
                                 val displayName: String?
, @SerializedName("displayAbbreviation")
                                 val displayAbbreviation: String?
, @SerializedName("region")
                                 val region: ATRegion?
)
