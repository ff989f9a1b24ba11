/*
 * Sealed base for main-thread dispatchers that also implement delay scheduling.
 */
package app.handler

import coroutines.Delay
import coroutines.MainDispatcher

sealed class MainDispatcherBase : MainDispatcher(), Delay
