/*
 * Supplies the deferred Koin lookup for AiFeatureChecker's lazy: each invoke asks the component's
 * Koin for an AppContextHolder, passing on the qualifier and parameters factory.
 */
package app.feature

import app.core.AppContextHolder
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CoreLazyInitializer(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val initializer: Function0<ParametersHolder>?
) : Function0<Any?> {
    override fun invoke(): Any? {
        return component.getKoin()
            .get(
                AppContextHolder::class,
                qualifier,
                initializer
            )
    }
}
