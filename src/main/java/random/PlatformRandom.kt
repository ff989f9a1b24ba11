/*
 * Hands AbstractRandom the java.util.Random returned by its RandomHolder field.
 */
package random

import java.util.Random

class PlatformRandom : AbstractRandom() {
    private val _Random: RandomHolder = RandomHolder()

    override fun getImpl(): Random = _Random.get()
}
