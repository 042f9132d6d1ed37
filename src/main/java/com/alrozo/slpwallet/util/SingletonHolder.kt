package com.alrozo.slpwallet.util

/**
 * Lazily creates a single instance with double-checked locking; the creator is released once used.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {

	private var creator: ((A) -> T)? = creator
	@Volatile private var instance: T? = null

	fun getInstance(arg: A): T {

		return instance ?: synchronized(this) {

			// Only the first call's arg builds the instance; later args are ignored.
			instance ?: creator!!(arg).apply {

				instance = this
				creator = null
			}
		}
	}
}
