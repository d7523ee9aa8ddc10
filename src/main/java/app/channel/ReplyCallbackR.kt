/*
 * Converts the raw reply to a message sent over a Flutter BasicMessageChannel into a Result for
 * the caller-supplied callback. The variant chooses among five when branches (0 through 3 and an
 * else), yet each branch holds identical decoding, so every variant maps a given reply to the same
 * Result. The callback runs once per reply, with either Result.success(Unit) or a failure wrapping
 * a FlutterError.
 */
package app.channel

import io.flutter.plugin.common.BasicMessageChannel

/**
 * channelName serves only to build the message of the connection failure; callback, channelName
 * and variant are vals, fixed for the object's lifetime.
 */
class ReplyCallbackR(
    val callback: (Result<Any>) -> Unit,
    val channelName: String,
    val variant: Int,
) : BasicMessageChannel.Reply<Any?> {

    /** Processes message reply. */
    override fun reply(reply: Any?) {
        // Values outside 0..3 fall to the else branch, which decodes exactly like the numbered
        // ones.
        when (this.variant){
            0 -> {
                
                val result: Result<Any>
                if (reply is List<*>) {
                    // More than one element is treated as an error: elements 0 and 1 are cast to
                    // String and element 2 to String?, so a reply of ["E1", "failed", "info"]
                    // produces failure(FlutterError("E1", "failed", "info")).
                    if (reply.size > 1) {
                        result = Result.failure(FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?))
                    } else {
                        // Size 0 or 1 is treated as a void success; any element that is present is
                        // discarded.
                        result = Result.success(Unit)
                    }
                } else {
                    // Anything that is not a List, including a null reply, yields a channel-error
                    // failure; for channelName "a.b" the message reads "Unable to establish
                    // connection on channel: 'a.b'." with empty details.
                    result =
                        Result.failure(
                            FlutterError(
                                "channel-error", "Unable to establish connection on channel: '" + channelName + "'.", ""
                            ))
                }
                // Both outcomes are reported by passing them to callback, not by throwing from
                // reply.
                callback(result)
            }
            1 -> {
                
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
            2 -> {
                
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
            3 -> {
                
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
            else -> {
                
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
            
        }
    }
    
}
