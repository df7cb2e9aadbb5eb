/*
 * Checks TargetPrefs against Robolectric's application context, which starts each test with empty
 * preferences. Each test builds a fresh TargetPrefs and sets values. It then reads them back
 * either through a second instance, which proves they were persisted, or raw from the same
 * preferences file, so that clamping on write and clamping on read can be told apart. The
 * expectations rely on the catalogue order and defaults in TargetPackages.
 */
package com.ixnotra.agent

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TargetPrefsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Opened under the file name TargetPrefs uses, so tests can read and plant raw values under
     * its keys.
     */
    private val stored = context.getSharedPreferences("target_prefs", Context.MODE_PRIVATE)
    /**
     * These indexes follow catalogue order, so reordering TargetPackages.all breaks every
     * expectation here.
     */
    private val gmail = TargetPackages.all[0]
    private val telegram = TargetPackages.all[1]
    private val chrome = TargetPackages.all[2]

    @Test
    fun settingsAreStoredAndListTheActiveTargets() {
        val prefs = TargetPrefs(context)
        // With nothing stored, each target's enabled flag is its defaultEnabled, so the first two
        // are listed in catalogue order and the third is left out.
        assertEquals(listOf(gmail, telegram), prefs.enabledTargets())
        prefs.wakeIntervalMinutes = 30
        prefs.swipeOnWake = false
        prefs.setEnabled(telegram, false)
        prefs.setEnabled(chrome, true)
        prefs.setLaunchEveryCycles(chrome, 12)

        val read = TargetPrefs(context)
        assertEquals(30, read.wakeIntervalMinutes)
        assertFalse(read.swipeOnWake)
        assertEquals(listOf(gmail, chrome), read.enabledTargets())
        // The third target only compares equal with 12 copied into defaultLaunchEveryCycles, so
        // the active list carries stored cycle counts rather than catalogue defaults.
        assertEquals(listOf(gmail, chrome.copy(defaultLaunchEveryCycles = 12)), read.activeLaunchTargets())
    }

    @Test
    fun valuesOutOfRangeAreClamped() {
        val prefs = TargetPrefs(context)
        val key = "target:${gmail.packageName}:launchEveryCycles"
        prefs.wakeIntervalMinutes = 4
        // The wake interval is kept within 5..120 minutes, so 4 reads back as 5 and 121 as 120.
        assertEquals(5, prefs.wakeIntervalMinutes)
        prefs.wakeIntervalMinutes = 121
        assertEquals(120, prefs.wakeIntervalMinutes)
        // Read raw, so that the clamp on read cannot hide a missing clamp on write.
        prefs.setLaunchEveryCycles(gmail, -1)
        // Cycle counts are kept within 0..24, so -1 is stored as 0; the -100 fallback would only
        // show if nothing had been written.
        assertEquals(0, stored.getInt(key, -100))
        prefs.setLaunchEveryCycles(gmail, 25)
        assertEquals(24, stored.getInt(key, -100))

        // commit() writes synchronously, so a raw 99 that bypasses the write clamp is in the file
        // before the read clamps it to 24, and -7 reads as 0.
        stored.edit().putInt(key, 99).commit()
        assertEquals(24, prefs.launchEveryCycles(gmail))
        stored.edit().putInt(key, -7).commit()
        assertEquals(0, prefs.launchEveryCycles(gmail))
    }

    @Test
    fun stabilityDefaultsResetAllButLastActionAt() {
        val prefs = TargetPrefs(context)
        prefs.wakeIntervalMinutes = 60
        prefs.swipeOnWake = false
        prefs.wakeScreen = false
        prefs.applyRootRules = false
        prefs.launchTargets = false
        prefs.lastActionAt = 1234L
        // Flipping every enabled flag and setting 20 cycles makes each value differ from its
        // default, so the reset of each one shows.
        TargetPackages.all.forEach {
            prefs.setEnabled(it, !it.defaultEnabled)
            prefs.setLaunchEveryCycles(it, 20)
        }

        prefs.applyStabilityDefaults()

        assertEquals(10, prefs.wakeIntervalMinutes)
        assertTrue(prefs.swipeOnWake && prefs.wakeScreen && prefs.applyRootRules && prefs.launchTargets)
        assertEquals(1234L, prefs.lastActionAt)
        // Only the first two targets are enabled again, and their cycle counts are back to 3 and
        // 6, so the plain catalogue entries compare equal.
        assertEquals(listOf(gmail, telegram), prefs.activeLaunchTargets())
    }
}
