/*
 * Declares only a private constant of 4, visible inside this file alone.
 */
package com.alrozo.slpwallet.util

private const val NUMBER_OF_THREADS = 4
