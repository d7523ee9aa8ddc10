/*
 * Decodes replies from a Flutter BasicMessageChannel into Result values for a callback, choosing
 * the decoding by variant. Variant 0 and any value other than 1 expect no payload and succeed with
 * Unit, while variant 1 expects a single non-null element that it returns as a List<String>. In
 * every branch, a list longer than one element becomes an error built from its first three
 * entries, and a non-list reply becomes a channel-error naming channelName.
 */
package app.channel

import io.flutter.plugin.common.BasicMessageChannel

class ReplyCallbackT(
    val callback: (Result<Any>) -> Unit,
    val channelName: String,
    val variant: Int,
) : BasicMessageChannel.Reply<Any?> {

    /** Processes message reply. */
    override fun reply(reply: Any?) {
        // Only variant 1 reads a return value; the other branches treat a short list as a void
        // success.
        when (this.variant){
            0 -> {
                
                val result: Result<Any>
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        result = Result.failure(FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?))
                    } else {
                        result = Result.success(Unit)
                    }
                } else {
                    result =
                        Result.failure(
                            FlutterError(
                                "channel-error", "Unable to establish connection on channel: '" + channelName + "'.", ""
                            ))
                }
                callback(result)
            }
            1 -> {
                
                val result: Result<Any>
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        result = Result.failure(FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?))
                    } else {
                        // A one-element list carries the return value, so [["a", "b"]] succeeds
                        // with listOf("a", "b"), while [null] becomes a null-error failure because
                        // the result must be non-null.
                        if (reply[0] != null) {
                            // The cast checks only that the value is a List; element types are
                            // erased at runtime, so non-String entries are not detected here.
                            @Suppress("UNCHECKED_CAST")
                            result = Result.success(reply[0] as List<String>)
                        } else {
                            result =
                                Result.failure(
                                    FlutterError(
                                        "null-error", "Flutter api returned null value for non-null return value.", ""
                                    ))
                        }
                    }
                } else {
                    result =
                        Result.failure(
                            FlutterError(
                                "channel-error", "Unable to establish connection on channel: '" + channelName + "'.", ""
                            ))
                }
                callback(result)
            }
            else -> {
                
                val result: Result<Any>
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        result = Result.failure(FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?))
                    } else {
                        // As in variant 0, a short list in this fallback branch yields Unit
                        // regardless of its contents.
                        result = Result.success(Unit)
                    }
                } else {
                    result =
                        Result.failure(
                            FlutterError(
                                "channel-error", "Unable to establish connection on channel: '" + channelName + "'.", ""
                            ))
                }
                callback(result)
            }
            
        }
    }
    
}
