// Stand-in for the uni-app host runtime (io.dcloud.uts), which no registry serves: its promise.
package io.dcloud.uts

/**
 * Settles once. Handlers run as soon as it settles, or at once when it already has; a throw in the
 * executor or a handler rejects, and a rejection passes through then to the next catch.
 */
class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var settled = false
    private var fulfilled = false
    private var value: Any? = null
    private val handlers = mutableListOf<() -> Unit>()

    init {
        try {
            executor({ settle(true, it) }, { settle(false, it) })
        } catch (error: Throwable) {
            settle(false, error)
        }
    }

    private fun settle(fulfilled: Boolean, value: Any?) {
        if (settled) return
        settled = true
        this.fulfilled = fulfilled
        this.value = value
        handlers.forEach { it() }
        handlers.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun chain(onFulfilled: ((T) -> Unit)?, onRejected: ((Any?) -> Unit)?): UTSPromise<Any?> =
        UTSPromise { resolve, reject ->
            val run = {
                try {
                    when {
                        fulfilled && onFulfilled != null -> resolve(onFulfilled(value as T))
                        !fulfilled && onRejected != null -> resolve(onRejected(value))
                        fulfilled -> resolve(value)
                        else -> reject(value)
                    }
                } catch (error: Throwable) {
                    reject(error)
                }
            }
            // In this stub, a handler runs synchronously: at once if the promise has already
            // settled, otherwise inside resolve or reject. A JavaScript Promise, by contrast,
            // always runs then callbacks later as microtasks.
            if (settled) run() else handlers.add(run)
        }

    fun then(onFulfilled: () -> Unit): UTSPromise<Any?> = chain({ onFulfilled() }, null)

    fun then(onFulfilled: (T) -> Unit): UTSPromise<Any?> = chain(onFulfilled, null)

    fun `catch`(onRejected: (Any?) -> Unit): UTSPromise<Any?> = chain(null, onRejected)
}
