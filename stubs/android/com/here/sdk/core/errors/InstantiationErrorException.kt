/*
 * STAND-IN for the HERE SDK's instantiation error (com.here.sdk.core.errors), part of a map renderer
 * that can't be had here. Only the members the app calls.
 */
package com.here.sdk.core.errors

enum class InstantiationErrorCode { TOO_FEW_VERTICES }

class InstantiationErrorException(val error: InstantiationErrorCode) : Exception(error.name)
