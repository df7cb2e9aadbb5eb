/*
 * Persists wake interval, screen and swipe switches, root-rule and launch switches, a last-action
 * time, and per-package enable flags and launch cycle counts in a private SharedPreferences file,
 * with a fallback default for every absent key. Per-package values are keyed by package name.
 * activeLaunchTargets folds the stored cycle count into copies of the enabled package entries, so
 * callers get one list with current settings. Writes use apply, so they are queued rather than
 * committed before a setter returns.
 */
package com.ixnotra.agent

import android.content.Context

class TargetPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("target_prefs", Context.MODE_PRIVATE)

    var wakeIntervalMinutes: Int
        get() = prefs.getInt("wakeIntervalMinutes", 10)
        set(value) = prefs.edit().putInt("wakeIntervalMinutes", value.coerceIn(5, 120)).apply()

    var swipeOnWake: Boolean
        get() = prefs.getBoolean("swipeOnWake", true)
        set(value) = prefs.edit().putBoolean("swipeOnWake", value).apply()

    var wakeScreen: Boolean
        get() = prefs.getBoolean("wakeScreen", true)
        set(value) = prefs.edit().putBoolean("wakeScreen", value).apply()

    var applyRootRules: Boolean
        get() = prefs.getBoolean("applyRootRules", true)
        set(value) = prefs.edit().putBoolean("applyRootRules", value).apply()

    var launchTargets: Boolean
        get() = prefs.getBoolean("launchTargets", true)
        set(value) = prefs.edit().putBoolean("launchTargets", value).apply()

    var lastActionAt: Long
        get() = prefs.getLong("lastActionAt", 0L)
        set(value) = prefs.edit().putLong("lastActionAt", value).apply()

    fun isEnabled(target: TargetPackage): Boolean {
        return prefs.getBoolean(key(target), target.defaultEnabled)
    }

    fun setEnabled(target: TargetPackage, enabled: Boolean) {
        prefs.edit().putBoolean(key(target), enabled).apply()
    }

    fun launchEveryCycles(target: TargetPackage): Int {
        // Clamped on read as well as on write, so a stored out-of-range value still comes back
        // within 0..24, e.g. 30 reads as 24.
        return prefs.getInt(launchKey(target), target.defaultLaunchEveryCycles).coerceIn(0, 24)
    }

    fun setLaunchEveryCycles(target: TargetPackage, cycles: Int) {
        prefs.edit().putInt(launchKey(target), cycles.coerceIn(0, 24)).apply()
    }

    fun enabledTargets(): List<TargetPackage> {
        // Result keeps the order of TargetPackages.all.
        return TargetPackages.all.filter { isEnabled(it) }
    }

    // Enabled targets carrying the launch interval stored in preferences.
    fun activeLaunchTargets(): List<TargetPackage> {
        return enabledTargets().map { target ->
            target.copy(defaultLaunchEveryCycles = launchEveryCycles(target))
        }
    }

    fun applyStabilityDefaults() {
        wakeIntervalMinutes = 10
        wakeScreen = true
        swipeOnWake = true
        applyRootRules = true
        launchTargets = true
        // Writes each package's defaults explicitly instead of removing the keys, so the stored
        // values stay fixed even if the defaults in TargetPackages change later.
        TargetPackages.all.forEach { target ->
            setEnabled(target, target.defaultEnabled)
            setLaunchEveryCycles(target, target.defaultLaunchEveryCycles)
        }
    }

    private fun key(target: TargetPackage): String {
        // Keys depend only on packageName, so two entries with the same package name share one
        // flag.
        return "target:${target.packageName}:enabled"
    }

    private fun launchKey(target: TargetPackage): String {
        return "target:${target.packageName}:launchEveryCycles"
    }
}
