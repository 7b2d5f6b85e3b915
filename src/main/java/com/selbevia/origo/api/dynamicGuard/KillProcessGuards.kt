/*
 * Runs the inherited debugger and hook checks on GlobalScope coroutines and kills the own process
 * when a check returns true. Debugger checks run on every call, while hook checks share
 * lastCheckMillis as a throttle.
 */
package com.selbevia.origo.api.dynamicGuard

import android.content.Context
import android.os.Process
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class KillProcessGuards(private val context: Context) : DynamicGuards() {

    private var lastCheckMillis: Long = 0

    override fun invokeDebuggerDetectionGuard() {
        GlobalScope.launch {
            if (isDebuggerDetected()) {
                terminate()
            }
        }
    }

    override fun invokeHookDetectionGuard() {
        GlobalScope.launch {
            // Hook checks run at most once every two seconds
            if (elapsedOverTwoSeconds().not()) {
                return@launch
            }
            // The time is stored before the check runs, so the two-second window counts from the
            // start of each check.
            lastCheckMillis = System.currentTimeMillis()
            if (isHookDetected(context)) {
                terminate()
            }
        }
    }

    private fun elapsedOverTwoSeconds(): Boolean {
        val now = System.currentTimeMillis()
        // The comparison is strict, so exactly 2000 ms still skips, while the initial 0 lets the
        // first check run.
        return now - lastCheckMillis > 2_000L
    }

    companion object {
        @JvmStatic
        private fun terminate() {
            Process.killProcess(Process.myPid())
        }
    }
}
