package com.renvinia.android

/**
 * The outcome of a finished task: an error flag with the server's code and message. A success is
 * Result(false, -1, "").
 */
class Result(val isError: Boolean, val code: Int, val message: String)
