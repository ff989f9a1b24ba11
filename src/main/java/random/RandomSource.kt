package random

import platform.RandomPlatform
import java.io.Serializable

public abstract class RandomSource {
    /**
     * Returns the next random [Int].
     */
    public abstract fun nextInt(): Int

    /**
     * Returns a random [Int] bounded by [until].
     */
    public abstract fun nextInt(until: Int): Int

    /**
     * A default random source that delegates to the platform's random source.
     */
    public companion object Default : RandomSource(), Serializable {
        /**
         * Resolved once, when the companion is first initialized; both overrides forward to this
         * same instance.
         */
        private val defaultPlatformRandom: RandomSource = RandomPlatform.current.defaultRandom()

        override fun nextInt(): Int = defaultPlatformRandom.nextInt()
        override fun nextInt(until: Int): Int = defaultPlatformRandom.nextInt(until)
    }
}
