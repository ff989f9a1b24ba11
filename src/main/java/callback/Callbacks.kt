package callback

/** A callback taking one value: the function a model hands its reply handler, such as `::onResult`. */
typealias SingleArgCallback<T> = (T) -> Unit

/** A callback taking two values, such as a model's `::onParallelError`. */
typealias DualArgCallback<A, B> = (A, B) -> Unit
