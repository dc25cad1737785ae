/*
 * Sealed result holder; MessageResult sets only message, ValueResult only value, EmptyResult
 * neither.
 */
package com.dranevia.virtualpooja.utils

sealed class ResultWrapper constructor(val value: Any? = null, val message : String? = null) {

    class MessageResult(message: String) : ResultWrapper(null,message)
    class EmptyResult : ResultWrapper()
    class ValueResult(value: Any?) : ResultWrapper(value = value)

}
