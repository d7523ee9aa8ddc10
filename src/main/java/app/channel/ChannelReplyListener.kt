/*
 * Converts a Flutter BasicMessageChannel reply into a Result<Unit> for a typed callback. A list is
 * treated as a success or a FlutterError failure, and anything else becomes a channel-error
 * failure that names channelName. Because callback and channelName are typed constructor
 * parameters, no casts run before the reply is inspected.
 */
package app.channel

import io.flutter.plugin.common.BasicMessageChannel

/**
 * kind only chooses among the when branches; each branch builds the result identically, so it does
 * not change what callback receives.
 */
class ChannelReplyListener(
    val callback: (Result<Unit>) -> Unit,
    val channelName: String,
    val kind: Int
) : BasicMessageChannel.Reply<Any?> {
    // A list reply with more than one element is an error; any other list is a success.
    // A reply that is not a list means the channel could not be reached.
    override fun reply(reply: Any?) {

        when (kind) {
            0 -> {
                // Must be assigned on every path before callback runs; the definite-assignment
                // check allows exactly one assignment per path.
                val wrapped: Result<Unit>
                if (reply is List<*>) {
                    // Example: listOf("NOT_FOUND", "missing", "id 7") fails with those strings as
                    // code, message and details, while listOf() and listOf(true) both succeed; the
                    // first two elements must be non-null Strings.
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply.get(1) as String,  // message
                            reply.get(2) as String?
                        )
                    )
                    else wrapped = Result.success(Unit)

                } else {
                    // Covers null as well as any non-list value such as a Map or a String, and
                    // uses an empty string for details.
                    wrapped = Result.failure(
                        FlutterError(
                            "channel-error",
                            "Unable to establish connection on channel: '$channelName'.",
                            ""
                        )
                    )

                }
                // The callback is the final step, so anything it throws propagates out of reply.
                callback(wrapped)
            }

            // Same steps and outcome as kind 0.
            1 -> {
                val wrapped: Result<Unit>
                if (reply is List<*>) {
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply.get(1) as String,  // message
                            reply.get(2) as String?
                        )
                    )
                    else wrapped = Result.success(Unit)
                } else {
                    wrapped = Result.failure(

                        FlutterError(
                            "channel-error",
                            "Unable to establish connection on channel: '$channelName'.",
                            ""
                        )
                    )
                }
                callback(wrapped)
            }

            2 -> {
                val wrapped: Result<Unit>

                // Identical test to the other branches: only the list check and its size decide
                // success or failure.
                if (reply is List<*>) {
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply.get(1) as String,  // message
                            reply.get(2) as String?
                        )
                    )
                    else wrapped = Result.success(Unit)
                } else {
                    wrapped = Result.failure(
                        FlutterError(
                            "channel-error",
                            "Unable to establish connection on channel: '$channelName'.",
                            ""
                        )
                    )
                }

                callback(wrapped)

            }

            else -> {
                // Any kind other than 0, 1 or 2 ends up here with the same outcome.
                val wrapped: Result<Unit>
                if (reply is List<*>) {
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply.get(1) as String,  // message
                            reply.get(2) as String?
                        )
                    )
                    else wrapped = Result.success(Unit)
                } else {
                    wrapped = Result.failure(

                        FlutterError(
                            "channel-error",
                            "Unable to establish connection on channel: '$channelName'.",
                            ""
                        )
                    )
                }
                callback(wrapped)

            }
        }

    }

}
