package app.callbacks

/** What a dialog reports back: its confirming button was pressed, or it was dismissed. */
interface DialogCallback {
    fun onConfirm()

    fun onDismiss()
}
