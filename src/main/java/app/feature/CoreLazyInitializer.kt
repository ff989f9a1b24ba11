package app.feature

import app.core.AppContextHolder

class CoreLazyInitializer(
    private val component: F2.a_2,
    private val qualifier: N2.a_2?,
    private val initializer: Function0<Any?>?
) : Function0<Any?> {
    /**
     * Resolves AppContextHolder through the component, passing qualifier and initializer through
     * unchanged.
     */
    override fun invoke(): Any? {
        return component.b().d().b()
            .c(
                AppContextHolder::class,
                qualifier,
                initializer
            )
    }
}
