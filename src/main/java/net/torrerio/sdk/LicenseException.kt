package net.torrerio.sdk

/**
 * Thrown by [TorrerioOptions.validate] when the licence key is blank.
 */
class LicenseException(message: String) : Exception(message)
