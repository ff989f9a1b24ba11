/*
 * Holds three registries, each built with this container, and a logger that only this class can
 * replace. loadModules passes the modules to two of the registries. createEagerInstances calls
 * instanceRegistry.a(), timing it when logger.f(K2.b_2.DEBUG) is true.
 */
package app.di

class DiContainer {

    val scopeRegistry: O2.c_2 = O2.c_2(this)
    val instanceRegistry: O2.a_2 = O2.a_2(this)
    private val propertyRegistry: O2.b_2 = O2.b_2(this)

    var logger: K2.c_2 = K2.a_2()
        private set


    fun createEagerInstances() {
        logger.e("create eager instances ...")
        if (logger.f(K2.b_2.DEBUG)) {
            val time = Q2.a_2.a { instanceRegistry.a() }
            logger.b("eager instances created in $time ms")
        } else {
            instanceRegistry.a()
        }
    }

    fun loadModules(modules: List<*>, allowOverride: Boolean = true) {
        instanceRegistry.d(modules, allowOverride)
        scopeRegistry.d(modules)
    }
}
