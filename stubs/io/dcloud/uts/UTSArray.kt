// Stand-in for the uni-app runtime (package io.dcloud.uts): the JS array the plug-ins use.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    /** Appends the items and answers the new length. */
    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    /** Joins the items as JS does: null shows as an empty string. */
    fun join(separator: String = ","): String = joinToString(separator) { it?.toString() ?: "" }

    /** Removes deleteCount items from start (negative counts from the end), inserts items there and answers the removed ones. */
    fun splice(start: Number, deleteCount: Number, vararg items: E): UTSArray<E> {
        val from = start.toInt().let { if (it < 0) maxOf(size + it, 0) else minOf(it, size) }
        val range = subList(from, from + deleteCount.toInt().coerceIn(0, size - from))
        val removed = UTSArray<E>()
        removed.addAll(range)
        range.clear()
        addAll(from, items.asList())
        return removed
    }
}
