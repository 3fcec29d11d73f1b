// Stand-in for the uni-app host runtime (io.dcloud.uts), which no registry serves: the value types a
// module uses, with only the members this module calls.
package io.dcloud.uts

import java.lang.reflect.Field
import java.lang.reflect.Modifier

annotation class JsonNotNull

open class UTSObject

/**
 * A JSON object whose fields are the properties of its subclass; a page reads them by name and
 * prints the whole object.
 */
open class UTSJSONObject : UTSObject() {
    private fun fields(): List<Field> = generateSequence<Class<*>>(javaClass) { it.superclass }
        .takeWhile { it != UTSJSONObject::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !it.isSynthetic && !it.name.startsWith("$") && !Modifier.isStatic(it.modifiers) }
        .onEach { it.isAccessible = true }
        .toList()

    operator fun get(key: String): Any? = fields().firstOrNull { it.name == key }?.get(this)

    override fun toString(): String = fields().joinToString(", ", "{", "}") { field ->
        val value = field.get(this)
        "\"${field.name}\": " + if (value is String) "\"$value\"" else "$value"
    }
}

open class UTSError(message: String?) : Exception(message)

/** A page's function, handed to the module. */
abstract class UTSCallback {
    abstract operator fun invoke(vararg args: Any?)
}

open class UTSArray<E> : ArrayList<E>() {
    val length: Int get() = size

    fun push(vararg items: E): Int {
        addAll(items)
        return size
    }
}

fun <E> utsArrayOf(vararg items: E): UTSArray<E> = UTSArray<E>().apply { push(*items) }

open class Map<K, V> : LinkedHashMap<K, V>() {
    operator fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
}

object Date {
    fun now(): Long = System.currentTimeMillis()
}

object Math {
    fun floor(x: Double): Double = kotlin.math.floor(x)
    fun random(): Double = kotlin.random.Random.nextDouble()
}
