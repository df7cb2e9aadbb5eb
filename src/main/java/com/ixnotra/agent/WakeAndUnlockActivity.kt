/*
 * Shows a short-lived activity over the lock screen that turns the screen on and asks to dismiss
 * the keyguard, while a caller blocks until that attempt ends. dismissAndWait resets the shared
 * result, installs a one-count latch, starts the activity and waits up to the timeout. The
 * activity sets the result and releases the latch from whichever dismissal callback, focus change
 * or destroy comes first. On API 26 and later the result comes from KeyguardManager callbacks;
 * below that it is read from isKeyguardLocked once the window has focus.
 */
package com.ixnotra.agent

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class WakeAndUnlockActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 27 added these activity methods; older releases use window flags, including
        // FLAG_DISMISS_KEYGUARD.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val km = getSystemService(KeyguardManager::class.java)
            // With no keyguard locked there is nothing to dismiss, so success is recorded at once.
            if (km.isKeyguardLocked) {
                km.requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback() {
                    override fun onDismissSucceeded() {
                        // succeeded is set before the latch is released, so the waiting thread
                        // reads true once await returns.
                        succeeded = true
                        countDown()
                        finish()
                    }

                    override fun onDismissError() {
                        countDown()
                        finish()
                    }

                    override fun onDismissCancelled() {
                        countDown()
                        finish()
                    }
                })
            } else {
                succeeded = true
                countDown()
                finish()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Below O the window flags take effect only once the window shows.
        if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            succeeded = !(getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
            countDown()
            finish()
        }
    }

    override fun onDestroy() {
        // Releases the waiter if the activity closes before any callback, leaving succeeded as
        // false unless a callback already set it.
        countDown()
        super.onDestroy()
    }

    private fun countDown() {
        // A null latch means no wait is in progress, so this does nothing; one launch can reach
        // here several times, e.g. a callback then onDestroy, and only the first releases the
        // waiter.
        activeLatch?.let { latch ->
            if (latch.count > 0) latch.countDown()
        }
    }

    companion object {
        @Volatile
        private var activeLatch: CountDownLatch? = null

        @Volatile
        private var succeeded = false

        /**
         * Blocks the calling thread. If it is called on the main thread, the activity cannot run
         * until the wait times out, so the call returns false.
         */
        fun dismissAndWait(context: Context, timeoutMs: Long = 4_000L): Boolean {
            succeeded = false
            val latch = CountDownLatch(1)
            activeLatch = latch
            val intent = Intent(context, WakeAndUnlockActivity::class.java).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                )
            }
            context.startActivity(intent)
            // The timeout result is ignored; on timeout the method returns whatever succeeded
            // holds, normally false.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
            // Cleared so activity events after the wait have no latch to release.
            activeLatch = null
            return succeeded
        }
    }
}
