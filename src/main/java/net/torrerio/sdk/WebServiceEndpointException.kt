package net.torrerio.sdk

/**
 * Thrown by [TorrerioOptions.validate] when the web service endpoint is not an http(s) URL.
 */
class WebServiceEndpointException(message: String) : Exception(message)
