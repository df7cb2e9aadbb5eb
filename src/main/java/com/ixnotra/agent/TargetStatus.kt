/*
 * Pairs a target package with its install, enable and cycle state.
 */
package com.ixnotra.agent

data class TargetStatus(
    val target: TargetPackage,
    val installed: Boolean,
    val enabled: Boolean,
    val launchEveryCycles: Int
)
