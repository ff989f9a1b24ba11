/*
 * Maps each request type to a new client of the matching subclass; every call returns a fresh
 * instance, which the caller then submits.
 */
package app.prediction

object PredictionClientFactory {

    enum class RequestType {
        ENABLE_PREDICTION,
        DISABLE_PREDICTION,
        GET_CURRENT_PREDICTION
    }

    fun create(type: RequestType): ContextEngineClient {
        return when (type) {
            RequestType.ENABLE_PREDICTION -> {
                PredictionSubscriber()
            }

            RequestType.DISABLE_PREDICTION -> {
                PredictionUnsubscriber()
            }

            RequestType.GET_CURRENT_PREDICTION -> {
                PredictionRequester()
            }
        }
    }
}
