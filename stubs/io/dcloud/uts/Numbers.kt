// Stand-in for the uni-app runtime (package io.dcloud.uts): the JS number and string helpers that
// the plug-ins import. A Number is one JS number whether it is an Int, a Long or a Double.
package io.dcloud.uts

private fun Number.isIntegral(): Boolean = this is Int || this is Long || this is Short || this is Byte

/** JS's number.toString(radix): an integral value shows without a fraction. */
fun Number.toString(radix: Number): String {
    if (isIntegral()) return java.lang.Long.toString(toLong(), radix.toInt())
    val d = toDouble()
    if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) return java.lang.Long.toString(d.toLong(), radix.toInt())
    return d.toString()
}

/** A number joined to a string, as in JS. */
operator fun Number.plus(other: String): String = toString(10) + other

operator fun Number.compareTo(other: Number): Int =
    if (isIntegral() && other.isIntegral()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number, b: Number): Boolean = a.compareTo(b) == 0

/** JS's string.split(separator): every piece is kept, empty ones too. */
fun String.split(separator: String): UTSArray<String> {
    val parts = UTSArray<String>()
    if (separator.isEmpty()) {
        for (c in this) parts.push(c.toString())
    } else {
        // kotlin.text's split, not this one: a call in this package would otherwise recurse.
        parts.addAll((this as CharSequence).split(separator, ignoreCase = false, limit = 0))
    }
    return parts
}
