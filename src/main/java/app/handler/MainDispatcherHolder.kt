/*
 * Builds the main-looper dispatcher once and creates Handlers that are either plain or made async
 * through reflection.
 */
package app.handler

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatcherHolder {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Null when creating the Handler or the dispatcher throws, for example when the reflective
     * lookup fails.
     */
    val mainDispatcher: MainDispatcherBase? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    fun createHandler(looper: android.os.Looper, async: Boolean): Handler {
        return if (async) {
            // Handler.createAsync is looked up reflectively
            Handler::class.java.getDeclaredMethod(
                "createAsync",
                android.os.Looper::class.java
            ).invoke(null, looper) as Handler
        } else {
            Handler(looper)
        }
    }
}
