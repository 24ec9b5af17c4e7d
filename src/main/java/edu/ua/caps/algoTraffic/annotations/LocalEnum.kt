package edu.ua.caps.algoTraffic.annotations

/**
 * Annotation for enums that are only used locally within a single file.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class LocalEnum
