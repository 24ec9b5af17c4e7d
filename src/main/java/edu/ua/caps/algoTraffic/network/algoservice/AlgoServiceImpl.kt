package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.datetime.Instant

/**
 * The TypeToken subclass keeps T's generic arguments, such as List element types, at runtime.
 */
inline fun <reified T> Gson.fromJson(json: String): T =
    fromJson(json, object : TypeToken<T>() {}.type)

private fun instantTypeAdapterGson(): Gson = GsonBuilder()
    .registerTypeAdapter(Instant::class.java, InstantDateDeserializer())
    .create()
