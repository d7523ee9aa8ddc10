/*
 * Turns a reply arriving on a Flutter BasicMessageChannel into a Kotlin Result and passes it to
 * the callback given at construction. The reply method switches on variant, but all three branches
 * (0, 1 and any other value) decode the same way, so the variant never changes the outcome. Each
 * call to reply invokes the callback once.
 */
package app.channel

import io.flutter.plugin.common.BasicMessageChannel

class ReplyCallbackO(
    val callback: (Result<Any>) -> Unit,
    val channelName: String,
    val variant: Int,
) : BasicMessageChannel.Reply<Any?> {

    /** Processes message reply. */
    override fun reply(reply: Any?) {
        // Any variant value, including negative or unlisted ones, lands in one of these branches;
        // none is rejected.
        when (this.variant){
            0 -> {
                
                val result: Result<Any>
                if (reply is List<*>) {
                    // A list of more than one element is read as an error: code at index 0,
                    // message at 1, optional details at 2, so ["bad", "oops", null] becomes a
                    // failure carrying those values.
                    if (reply.size > 1) {
                        result = Result.failure(FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?))
                    } else {
                        // A list of zero or one element counts as success; its contents are
                        // ignored and the value is Unit.
                        result = Result.success(Unit)
                    }
                } else {
                    // A non-list reply, null included, becomes a channel-error failure whose
                    // message names channelName.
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
