/*
 * Lists two-letter area codes that Gson reads and writes as exactly the same string, with no
 * fallback constant.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.google.gson.annotations.SerializedName

/**
 * An unrecognized code has no default here: Gson returns null for an enum string it cannot match,
 * so code holding this type must expect null.
 */
@Suppress("unused")
enum class CWAreaAbbreviation {
    /**
     * Kotlin assigns ordinals in declaration order, so inserting a constant anywhere shifts the
     * ordinal and compareTo position of every constant after it.
     */
    @SerializedName("AL")
    AL,

    @SerializedName("AK")
    AK,

    @SerializedName("AS")
    AS,

    @SerializedName("AR")
    AR,

    @SerializedName("AZ")
    AZ,

    @SerializedName("CA")
    CA,

    @SerializedName("CO")
    CO,

    @SerializedName("CT")
    CT,

    @SerializedName("DE")
    DE,

    @SerializedName("DC")
    DC,

    @SerializedName("FL")
    FL,

    @SerializedName("GA")
    GA,

    @SerializedName("GU")
    GU,

    @SerializedName("HI")
    HI,

    @SerializedName("ID")
    ID,

    @SerializedName("IL")
    IL,

    @SerializedName("IN")
    IN,

    @SerializedName("IA")
    IA,

    @SerializedName("KS")
    KS,

    @SerializedName("KY")
    KY,

    @SerializedName("LA")
    LA,

    @SerializedName("ME")
    ME,

    @SerializedName("MD")
    MD,

    @SerializedName("MA")
    MA,

    @SerializedName("MI")
    MI,

    @SerializedName("MN")
    MN,

    @SerializedName("MS")
    MS,

    @SerializedName("MO")
    MO,

    @SerializedName("MT")
    MT,

    @SerializedName("NE")
    NE,

    @SerializedName("NV")
    NV,

    @SerializedName("NH")
    NH,

    @SerializedName("NJ")
    NJ,

    @SerializedName("NM")
    NM,

    @SerializedName("NY")
    NY,

    @SerializedName("NC")
    NC,

    @SerializedName("ND")
    ND,

    @SerializedName("OH")
    OH,

    @SerializedName("OK")
    OK,

    @SerializedName("OR")
    OR,

    @SerializedName("PA")
    PA,

    @SerializedName("PR")
    PR,

    @SerializedName("RI")
    RI,

    @SerializedName("SC")
    SC,

    @SerializedName("SD")
    SD,

    @SerializedName("TN")
    TN,

    @SerializedName("TX")
    TX,

    @SerializedName("UT")
    UT,

    @SerializedName("VT")
    VT,

    @SerializedName("VI")
    VI,

    @SerializedName("VA")
    VA,

    @SerializedName("WA")
    WA,

    @SerializedName("WV")
    WV,

    @SerializedName("WI")
    WI,

    @SerializedName("WY")
    WY,

    @SerializedName("PZ")
    PZ,

    @SerializedName("PK")
    PK,

    @SerializedName("PH")
    PH,

    @SerializedName("PS")
    PS,

    @SerializedName("PM")
    PM,

    @SerializedName("AN")
    AN,

    @SerializedName("AM")
    AM,

    @SerializedName("GM")
    GM,

    @SerializedName("LS")
    LS,

    @SerializedName("LM")
    LM,

    @SerializedName("LH")
    LH,

    @SerializedName("LC")
    LC,

    @SerializedName("LE")
    LE,

    @SerializedName("LO")
    LO,

    /**
     * NA is parsed like any other code; nothing in this enum treats it as a missing value.
     */
    @SerializedName("NA")
    NA
}
