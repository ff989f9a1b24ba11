package common

import aidl.GameCallback

/** A game's registered callback, by the game's uid. Equal requests have the same uid and binder. */
class GameRequest(val uid: Int, val callback: GameCallback) {
    fun matchesUid(uid: Int) = this.uid == uid

    fun matchesCallback(callback: GameCallback) = this.callback.asBinder() == callback.asBinder()

    override fun equals(other: Any?) = other is GameRequest && matchesUid(other.uid) && matchesCallback(other.callback)

    override fun hashCode() = uid * 31 + callback.asBinder().hashCode()

    override fun toString() = "GameRequest(uid=$uid)"
}
