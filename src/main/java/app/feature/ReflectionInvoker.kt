/*
 * Calls a static method by class and method name through reflection. invokeStaticMethod loads the
 * class, and invokeDeclaredMethod finds a method declared on that exact class, opens its access
 * and invokes it with a null receiver. Any failure is logged and yields null.
 */
package app.feature

import java.lang.reflect.Method
import java.util.Arrays

import app.logging.AppLogger

object ReflectionInvoker {
    private val TAG = ReflectionInvoker::class.java.simpleName
    private fun invokeDeclaredMethod(
        c: Class<*>,
        obj: Any?,
        methodName: String,
        parameterTypes: Array<Class<*>?>,
        args: Array<Any?>
    ): Any? {
        try {
            val declaredMethod: Method = c.getDeclaredMethod(
                methodName, *Arrays.copyOf(
                    parameterTypes, parameterTypes.size
                )
            )
            if (!declaredMethod.isAccessible) {
                declaredMethod.isAccessible = true
            }
            return declaredMethod.invoke(obj, *Arrays.copyOf(args, args.size))
        } catch (e: Exception) {
            // Lookup, access and invocation errors, including one thrown by the target, are
            // rewrapped so that the single catch in invokeStaticMethod logs them.
            throw RuntimeException("Exception on invoke method", e)
        }
    }

    fun invokeStaticMethod(
        className: String,
        methodName: String,
        parameterTypes: Array<Class<*>?>,
        args: Array<Any?>
    ): Any? {
        var result: Any? = null
        try {
            val clazz = Class.forName(className)
            result = invokeDeclaredMethod(clazz, null, methodName, parameterTypes, args)
        } catch (e: Exception) {
            AppLogger.error(TAG, "Exception on invoke method", e)
        }
        return result
    }
}
