/*
 * Declares three hand-offs for a task: run it, post it to the main thread, or post it after a
 * delay.
 */
package com.alrozo.slpwallet.util

interface Scheduler {

	fun execute(task: () -> Unit)

	fun postToMainThread(task: () -> Unit)

	fun postDelayedToMainThread(delay: Long, task: () -> Unit)
}
