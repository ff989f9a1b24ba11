package com.motorola.aiservices.sdk.languageidentifier

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.util.Log
import com.motorola.aiservices.controller.languageidentifier.model.Language
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.languageidentifier.callback.LanguageIdentifierCallback
import com.motorola.aiservices.sdk.languageidentifier.message.LanguageIdentifierMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

/**
 * The [LanguageIdentifierModel] provide functions to perform language identification by using model in service app.
 * The service app usually exports a specific intent for language identification on use case [UseCase.LANGUAGE_IDENTIFIER]. You have to bind to service first to send message to it.
 * When operation completes, callback will be raise to notify the result.
 * You can unbind to the service when it's not used.
 * ```kotlin
 *   // bind to the language identifier service
 *  private fun setupBindButton() {
 *     binding.bindButton.apply {
 *      setOnClickListener {
 *        languageIdentifierModel.bindToService(languageIdentifierCallback)
 *      }
 *    }
 *  }
 * ```
 * ```kotlin
 *   // unbind from the language identifier service
 *   private fun setupUnBindButton() {
 *     binding.unbindButton.apply {
 *      setOnClickListener {
 *        languageIdentifierModel.unbindFromService()
 *      }
 *    }
 *  }
 * ```
 * ```kotlin
 *  //region apply extraction
 *  private fun setupExtractionButton() {
 *    extractionBinding.extractionButton.setOnClickListener {
 *      val content = extractionBinding.contentInput.text.toString()
 *      languageIdentifierModel.applyLanguageIdentifier(content)
 *    }
 *  }
 * //endregion
 * ```
 * ```kotlin
 *  //region extraction listener
 *    private val languageIdentifierCallback = object : LanguageIdentifierCallback {
 *      override fun onLanguageIdentifierResult(language: Language?) {
 *        runOnUiThread {
 *          if (language?.language?.isNotEmpty() == true) {
 *            extractionBinding.languageLabel.text = language.language
 *          } else {
 *            Toast.makeText(this@MainActivity, "No key language was found", Toast.LENGTH_LONG).show()
 *          }
 *        }
 *      }
 *
 *      override fun onLanguageIdentifierError(errorInfo: ErrorInfo) {
 *        runOnUiThread {
 *          Toast.makeText(this@MainActivity, errorInfo.toString(), Toast.LENGTH_LONG).show()
 *        }
 *      }
 *    }
 *
 * ```
 *
 * @param context the context of application.
 * @see applyLanguageIdentifier
 * @see bindToService
 * @see unbindFromService
 */
class LanguageIdentifierModel(private val context: Context) {
    private val connection: AiServiceConnectionMessengerImpl =
        AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = LanguageIdentifierMessagePreparing()
    /**
     * This stays null until bindToService runs, so results or errors that arrive earlier are
     * dropped.
     */
    private var languageIdentifierCallback: LanguageIdentifierCallback? = null
    /**
     * This holds the handle returned when observing connection state. unbindFromService calls dispose on
     * it.
     */
    private var connectObservable: Disposable? = null

    private val dataProvider = AiServiceDataProvider(context)

    /**
     * info may be null and is passed through unchanged.
     */
    private fun onError(info: ErrorInfo?) {
        languageIdentifierCallback?.onLanguageIdentifierError(info)
    }

    private fun onResult(language: Language) {
        languageIdentifierCallback?.onLanguageIdentifierResult(language)
    }

    /**
     *  Sending a language identification message to model to do
     *  language identifying on [content], and receive results in [onResult] with [Language] instance,
     *  or [onError] with [ErrorInfo] instance if anything goes wrong.
     *
     *  ```kotlin
     *    //region apply extraction
     *   private fun setupExtractionButton() {
     *     extractionBinding.extractionButton.setOnClickListener {
     *       val content = extractionBinding.contentInput.text.toString()
     *       languageIdentifierModel.applyLanguageIdentifier(content)
     *     }
     *   }
     * //endregion
     * ```
     *
     * @param content the content for language identification.
     */
    fun applyLanguageIdentifier(content: String) {
        // The reply handler keeps references to onResult and onError, not to the callback itself.
        // Replies go to whichever callback is current when they arrive, not the one set at send
        // time.
        val message = messagePreparing.prepareLanguageIdentifierMessage(
            content,
            ::onResult,
            ::onError, context
        )
        // getBinder returns null when the connection is not bound. In that case the message is not
        // sent and no callback fires.
        this.connection.getBinder()?.send(message)
    }

    /**
     * Bind to the service which you want to binding with,
     * and receive connection state change in [callback] with [AIConnectionState] instance.
     * Binding flags can be passed through [flags].
     *
     * @param callback the callback to listen the model connect state.
     * @param accessibility accessibility flag to the service.
     * @param flags flags for binding service.
     */
    fun bindToService(
        callback: LanguageIdentifierCallback,
        accessibility: Boolean = false,
        flags: Int? = null
    ) {
        // The callback is stored before binding so that replies and errors can reach it once
        // messages flow.
        languageIdentifierCallback = callback
        this.connection.let { connection ->
            connection.bindToService(UseCase.LANGUAGE_IDENTIFIER.intent, accessibility, flags)

            connectObservable?.dispose()
            // Only state values are forwarded to the callback. Failures in the state stream are
            // only logged and never reach onLanguageIdentifierError.
            connectObservable = connection.getState().subscribe(
                { state ->
                    callback.onBindResult(state)
                },
                {
                    Log.e(
                        Logger.tag,
                        "Exception on bind state update: ${it.message}"
                    )
                }
            )
        }
    }

    /**
     * The status is read from the data provider, not through the bound connection.
     */
    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.LANGUAGE_IDENTIFIER).status
    }

    /**
     * Notify the callback of disconnection and unbind from the service.
     */
    fun unbindFromService() {
        // DISCONNECTED is reported before unbinding. The callback is not cleared, so replies that
        // arrive after this still reach it.
        languageIdentifierCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        this.connection.unbindFromService()
        connectObservable?.dispose()
    }
}
