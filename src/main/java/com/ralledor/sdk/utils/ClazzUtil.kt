/*
 * Looks up classes by name through reflection. It can test only that a class loads, create an
 * instance, or create an instance and call a declared method on it. Each method catches its own
 * failures, so callers get false or null instead of an exception.
 */
package com.ralledor.sdk.utils

import com.ralledor.core.logging.mdebug

class ClazzUtil {
    companion object {

        fun checkClazz(className: String): Boolean {
            var exist = false
            try {
                // Passing false loads the class without running its static initializers, using
                // this utility's own class loader. Any Throwable, linkage errors included, leaves
                // exist false.
                Class.forName(
                    className,
                    false,
                    ClazzUtil::class.java.classLoader
                )
                exist = true
            } catch (e: Throwable) {
            }
            return exist
        }

        fun invokeClass(className: String): Any? {
            try {
                val clazz = Class.forName(className)
                // Unlike invokeStaticMethod, accessibility is not changed here, so a private
                // no-arg constructor throws IllegalAccessException and lands in the generic catch,
                // giving null.
                val classObj = clazz.getDeclaredConstructor().newInstance()
                return classObj
            }catch (e: ClassNotFoundException) {
                mdebug("not found class $className")
            } catch (e: Exception) {
                e.printStackTrace()
                mdebug("invoke static method failed")
            }
            return null
        }

        /**
         * Despite the name, this first builds an instance via the no-arg constructor, so the class
         * must be constructible. parameterTypes must match the declared signature exactly.
         */
        fun invokeStaticMethod(clazz: String, methodName: String, parameters: Array<Any?>, parameterTypes: Array<Class<*>?>): Any? {
            val className = clazz
            try {
                val clazz = Class.forName(className)
                val classObj = clazz.getDeclaredConstructor().let {
                    it.isAccessible = true
                    it.newInstance()
                }
                // Setting accessible lets private constructors and methods be used. An exception
                // thrown by the called method arrives wrapped in InvocationTargetException, so the
                // generic catch logs it and null is returned.
                val method = clazz.getDeclaredMethod(methodName, *parameterTypes)
                method.isAccessible = true
                return method.invoke(classObj, *parameters)
            }catch (e: ClassNotFoundException) {
                mdebug("not found class $className")
            }catch (e: NoSuchMethodException){
                mdebug("not found method $methodName")
            } catch (e: Exception) {
                e.printStackTrace()
                mdebug("invoke static method failed")
            }
            return null
        }


    }
}
