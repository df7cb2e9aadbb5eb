/*
 * Exercises WakeAndUnlockActivity.dismissAndWait, which starts the activity and blocks its caller
 * until the activity reports whether the keyguard is gone or the timeout runs out. The helper runs
 * the call on a worker thread and waits for the start intent. It then builds the activity from
 * that intent on the test thread and lets each test script the shadow keyguard's state before
 * joining the worker. The cases cover a dismissed lock, a lock that stays, an already unlocked
 * screen, a timeout, and the older path that waits for window focus.
 */
package com.ixnotra.agent

import android.app.KeyguardManager
import android.content.Intent
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WakeAndUnlockActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
    private lateinit var intent: Intent
    private lateinit var controller: ActivityController<WakeAndUnlockActivity>
    private lateinit var activity: WakeAndUnlockActivity

    // Calls dismissAndWait on a worker thread, as the agent does; Robolectric creates the activity
    // from the intent it sent, then lockScreen plays the keyguard's answer.
    private fun dismissAndWait(lockScreen: () -> Unit = {}): Boolean {
        // Written on the worker and read after join, which makes the worker's write visible here.
        var result = false
        val worker = thread { result = WakeAndUnlockActivity.dismissAndWait(app, 10_000L) }
        // Polls every 5 ms until the worker's start request reaches the shadow application;
        // reading the intent earlier would give null.
        while (shadowOf(app).peekNextStartedActivity() == null) Thread.sleep(5)
        intent = shadowOf(app).nextStartedActivity
        controller = Robolectric.buildActivity(WakeAndUnlockActivity::class.java, intent).setup()
        activity = controller.get()
        lockScreen()
        // The 5 s join is half the 10 s timeout, so a worker still alive means the activity never
        // answered, not that it timed out.
        worker.join(5_000L)
        assertFalse("still waiting", worker.isAlive)
        // In every path the activity finishes itself once it has answered.
        assertTrue(activity.isFinishing)
        return result
    }

    @Test
    fun lockedKeyguardDismissedReportsTrue() {
        keyguard.setKeyguardLocked(true)
        // The keyguard is locked when the activity starts and only unlocks in the scripted step,
        // so true means the dismissal was seen.
        assertTrue(dismissAndWait { keyguard.setKeyguardLocked(false) })
        assertEquals(R.style.Theme_Transparent, activity.themeResId)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NO_ANIMATION
        // Masking checks that these three flags are set while allowing any others.
        assertEquals(flags, intent.flags and flags)
    }

    @Test
    fun cancelledDismissOrUnlockedKeyguardOrNoActivity() {
        keyguard.setKeyguardLocked(true)
        // The keyguard is still locked after the scripted answer, so the result is false.
        assertFalse(dismissAndWait { keyguard.setKeyguardLocked(true) })

        keyguard.setKeyguardLocked(false)
        // The keyguard is already unlocked and nothing is scripted, so the result is true.
        assertTrue(dismissAndWait())

        // On the main thread no activity can be created while it waits, so the wait runs out.
        assertFalse(WakeAndUnlockActivity.dismissAndWait(app, 100L))
    }

    @Test
    fun belowOreoWaitsForTheWindowAndReportsTheKeyguard() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        // On this older path the activity must still be open until focus arrives; only then does
        // it report the keyguard state.
        keyguard.setKeyguardLocked(true)
        // The window shows over a secure keyguard, which stays locked.
        assertFalse(dismissAndWait { assertFalse(activity.isFinishing); controller.windowFocusChanged(true) })
    }
}
