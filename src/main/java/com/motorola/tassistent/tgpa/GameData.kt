package com.motorola.tassistent.tgpa

/**
 * One entry of a game's state JSON: the game's key and value, with the platform's type name and
 * value type for that key. Keys outside [TYPES] are not recognizable and are not sent.
 */
data class GameData(val uid: Int, val packageName: String, val type: String, var value: String) {
    enum class ValueType { String, Float, Int, None }

    val motoType: String = TYPES[type]?.first ?: ""
    val valueType: ValueType = TYPES[type]?.second ?: ValueType.None
    var motoValue: String = value.trim()
    val isRecognizable: Boolean get() = valueType != ValueType.None

    companion object {
        /** The game keys this app forwards, with the platform's type name and value type. */
        private val TYPES = mapOf(
            "Scene" to ("scene" to ValueType.Int),
            "FPS" to ("fps" to ValueType.Float),
            "Quality" to ("quality" to ValueType.Int),
            "Resolution" to ("resolution" to ValueType.String)
        )
    }
}
