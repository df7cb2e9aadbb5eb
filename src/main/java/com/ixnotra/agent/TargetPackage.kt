package com.ixnotra.agent

/**
 * An app in the agent's catalogue, with the defaults its settings start from.
 */
data class TargetPackage(
    val packageName: String,
    val defaultEnabled: Boolean,
    val defaultLaunchEveryCycles: Int
)
