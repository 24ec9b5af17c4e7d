/*
 * Wraps a value so getContentIfNotHandled returns it once; later calls return null.
 */
package edu.ua.caps.algoTraffic

class Event<T>(private val content: T) {

  var hasBeenHandled = false
    private set

  fun getContentIfNotHandled(): T? = if (hasBeenHandled) null
  else content.also {
    hasBeenHandled = true
  }

  fun peekContent(): T = content
}
