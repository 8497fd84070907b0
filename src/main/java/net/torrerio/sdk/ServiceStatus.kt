/*
 * Two values that describe the service: running or disabled.
 */
package net.torrerio.sdk

enum class ServiceStatus {
    RUNNING,
    DISABLED
}
