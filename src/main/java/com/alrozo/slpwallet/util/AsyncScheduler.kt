package com.alrozo.slpwallet.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * DefaultScheduler's own delegate: tasks run on a pool of background threads, and posts go to the
 * main thread's looper.
 */
object AsyncScheduler : Scheduler {

	private val executor: ExecutorService = Executors.newCachedThreadPool()

	override fun execute(task: () -> Unit) {

		executor.execute(task)
	}

	override fun postToMainThread(task: () -> Unit) {

		Handler(Looper.getMainLooper()).post(task)
	}

	override fun postDelayedToMainThread(delay: Long, task: () -> Unit) {

		Handler(Looper.getMainLooper()).postDelayed(task, delay)
	}
}
