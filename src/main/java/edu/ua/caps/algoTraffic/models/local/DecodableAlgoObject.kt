/*
 * Marker interface; decoded values lacking it are stored as null.
 */
package edu.ua.caps.algoTraffic.models.local

interface DecodableAlgoObject
