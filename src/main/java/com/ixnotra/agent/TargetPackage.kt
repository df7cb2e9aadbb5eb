package com.ixnotra.agent

/**
 * An app the agent keeps alive. defaultLaunchEveryCycles is how many wake cycles pass between
 * launches; 0 means it is never launched.
 */
data class TargetPackage(
    val packageName: String,
    val defaultEnabled: Boolean,
    val defaultLaunchEveryCycles: Int
)
