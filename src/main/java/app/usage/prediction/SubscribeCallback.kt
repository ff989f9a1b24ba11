package app.usage.prediction

/** A subscription to app-usage predictions: PredictionManager subscribes for it once bound. */
abstract class SubscribeCallback : PredictionRequestCallback()
