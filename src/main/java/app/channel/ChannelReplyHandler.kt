/*
 * Turns the raw reply of a Flutter BasicMessageChannel into a Result<Unit> and hands it to a
 * callback, and also completes a Host when used as an ActionConsumer. The channel calls reply with
 * whatever the other side sent. A list becomes either a success or a FlutterError failure, and any
 * other value becomes a channel-error failure that names channelName. callback, channelName and
 * kind are fixed at construction and only read afterwards, so one instance can serve any number of
 * replies. reply and accept share no state, so they may be called in any order.
 */
package app.channel

import util.ActionConsumer
import app.channel2.Host
import io.flutter.plugin.common.BasicMessageChannel
import java.io.Serializable

/**
 * Stores callback and channelName untyped, so reply must cast them back. callback has to be a
 * one-argument function and channelName a String, or the matching cast throws before the callback
 * runs.
 */
class ChannelReplyHandler(
    val callback: Any?,
    val channelName: Serializable?,
    val kind: Int
) : BasicMessageChannel.Reply<Any?>, ActionConsumer {

    // A list reply with more than one element is an error; any other list is a success.
    // A reply that is not a list means the channel could not be reached.
    override fun reply(reply: Any?) {

        // kind picks a branch, but every branch, else included, builds the result the same way, so
        // any Int gives the same behaviour; an edit to one branch is not reflected in the others.
        when (kind) {
            0 -> {
                // The cast checks only that callback is a one-argument function; its Result<Unit>
                // parameter type is erased at runtime, so a mismatch shows up only when the
                // function uses its argument.
                val channelReply = callback as (Result<Unit>) -> Unit
                // This cast runs before the reply is inspected, so a null or non-String
                // channelName throws even for a success list that never uses the name.
                val channelName = channelName as String
                // Declared without a value; each path below assigns it exactly once, which the
                // compiler enforces before the callback can read it.
                val wrapped: Result<Unit>
                if (reply is List<*>) {
                    // Example: listOf("E1", "bad input", null) gives a failure with code E1,
                    // message bad input and null details, while listOf() or listOf("x") gives a
                    // success; code and message must be Strings, and only the third element may be
                    // null.
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply[1] as String,  // message
                            reply[2] as String?
                        )
                    )
                     else   wrapped = Result.success(Unit)

                } else {
                    // Null and every non-list value land here; with channelName "auth" the message
                    // reads Unable to establish connection on channel: 'auth'. and the details are
                    // an empty string.
                    wrapped = Result.failure(
                        FlutterError(
                            "channel-error",
                            "Unable to establish connection on channel: '$channelName'.",
                            ""
                        )
                    )

                }
                // The callback is called exactly once for each reply, with either a success or a
                // failure.
                channelReply(wrapped)

            }

            // Repeats the kind 0 steps, casts included, so the same preconditions on callback and
            // channelName hold.
            1 -> {
                val channelReply = callback as (Result<Unit>) -> Unit
                val channelName = channelName as String
                val wrapped: Result<Unit>
                if (reply is List<*>) {
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply[1] as String,  // message
                            reply[2] as String?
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
                channelReply(wrapped)
            }

            // Again the same casts and list handling as kind 0.
            2 -> {
                val channelReply = callback as (Result<Unit>) -> Unit
                val channelName = channelName as String
                val wrapped: Result<Unit>
                if (reply is List<*>) {
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply[1] as String,  // message
                            reply[2] as String?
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
                channelReply(wrapped)

            }

            // Same outcome as kinds 0 to 2 for every reply.
            3 -> {
                val channelReply = callback as (Result<Unit>) -> Unit
                val channelName = channelName as String
                val wrapped: Result<Unit>
                if (reply is List<*>) {
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply[1] as String,  // message
                            reply[2] as String?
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

                channelReply(wrapped)

            }

            else -> {
                // Reached by any kind other than 0 to 3, negatives included, and behaves exactly
                // like those branches.
                val channelReply = callback as (Result<Unit>) -> Unit
                val channelName = channelName as String
                val wrapped: Result<Unit>
                if (reply is List<*>) {
                    if (reply.size > 1) wrapped = Result.failure(
                        FlutterError(
                            reply.get(0) as String,  // code
                            reply[1] as String,  // message
                            reply[2] as String?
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
                // The callback is the last step, so anything it throws propagates out of reply
                // unchanged.
                channelReply(wrapped)

            }
        }
    }

    /**
     * accept needs a Host. Any other argument, including null, throws before complete is called.
     */
    override fun accept(listener: Any?) {
        (listener as Host).complete()
    }
}
