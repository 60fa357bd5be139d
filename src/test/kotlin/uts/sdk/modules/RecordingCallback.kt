package uts.sdk.modules

import io.dcloud.uts.UTSCallback

/** The host's side of a JS function: keeps the arguments of every call. */
class RecordingCallback : UTSCallback() {
    val calls = mutableListOf<List<Any?>>()

    override fun invoke(vararg args: Any?): Any? {
        calls.add(args.toList())
        return null
    }
}
