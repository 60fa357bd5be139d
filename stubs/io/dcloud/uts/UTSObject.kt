// Stand-in for the uni-app runtime (package io.dcloud.uts): the base types of the plug-ins'
// option and result classes, and the callback the runtime hands in for a JS function.
package io.dcloud.uts

/** Marks a field that JSON must give; the runtime checks it when it builds the object. */
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject

/** A JS function handed to native code; the runtime (here the host's side) implements invoke. */
abstract class UTSCallback {
    /** A native function that a plug-in builds once for this callback and keeps here. */
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?): Any?
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}
