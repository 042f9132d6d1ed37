/*
 * Forwards each scheduling call to a replaceable delegate, AsyncScheduler by default; passing null
 * to setDelegate restores that default.
 */
package com.alrozo.slpwallet.util

object DefaultScheduler : Scheduler {

	private var delegate: Scheduler = AsyncScheduler

	fun setDelegate(newDelegate: Scheduler?) {

		delegate = newDelegate ?: AsyncScheduler
	}

	override fun execute(task: () -> Unit) {

		delegate.execute(task)
	}

	override fun postToMainThread(task: () -> Unit) {

		delegate.postToMainThread(task)
	}

	override fun postDelayedToMainThread(delay: Long, task: () -> Unit) {

		delegate.postDelayedToMainThread(delay, task)
	}
}
