/*
 * Holds the fixed catalogue of apps the agent can target, each with the enabled flag and launch
 * cycle count it starts from when no setting is stored.
 */
package com.ixnotra.agent

object TargetPackages {
    // The app's catalogue of target apps, in the order the settings list them.
    val all: List<TargetPackage> = listOf(
        TargetPackage("com.google.android.gm", defaultEnabled = true, defaultLaunchEveryCycles = 3),
        TargetPackage("org.telegram.messenger", defaultEnabled = true, defaultLaunchEveryCycles = 6),
        TargetPackage("com.android.chrome", defaultEnabled = false, defaultLaunchEveryCycles = 0)
    )
}
