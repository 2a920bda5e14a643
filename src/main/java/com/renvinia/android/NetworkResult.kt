package com.renvinia.android

import com.renvinia.android.util.CLZResponse

/**
 * The outcome of a network task: its data, or an error message.
 */
sealed class NetworkResult<out T> {

    data class Success<T>(val data: T) : NetworkResult<T>()

    data class Error(val message: String) : NetworkResult<Nothing>() {
        constructor(response: CLZResponse) : this(response.responseMessage ?: "")
    }
}
