/*
 * Wraps a DiContainer made on construction; instances come only from createKoinApp, and start()
 * runs eager creation.
 */
package app.di

class KoinApp private constructor() {

    private var started = false
    val koin = DiContainer()
    init {
        started = true
    }

    fun start() {
        koin.createEagerInstances()
    }

    companion object {
        fun createKoinApp(): KoinApp {
            return KoinApp()
        }
    }
}
