/*
 * Checks the reply decoders that turn Dart's answer into a Kotlin Result. A non-list reply is a
 * channel-error naming the channel, and a three-entry list is the error it carries. For the Unit
 * decoders, an empty or one-entry list is a success. decodeAll runs the same reply through all six
 * decoders: five succeed with Unit, and ReplyCallbackT variant 1 succeeds with the returned value.
 */
package app.channel

import app.channel2.Host
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Kotlin decoders turn Dart's reply into a Result. */
class ReplyDecodingTest {
    private val results = mutableListOf<Result<*>>()

    /** The decoders that succeed with Unit, each on channel "ch". */
    private fun unitDecoders(): List<BasicMessageChannel.Reply<Any?>> = listOf(
        ReplyCallbackO({ results.add(it) }, "ch", 0),
        ReplyCallbackR({ results.add(it) }, "ch", 3),
        ReplyCallbackT({ results.add(it) }, "ch", 0),
        ChannelReplyListener({ results.add(it) }, "ch", 2),
        ChannelReplyHandler({ r: Result<Unit> -> results.add(r); Unit }, "ch", 7),
    )

    /** Every decoder, ReplyCallbackT's value variant 1 included, decodes reply. */
    private fun decodeAll(reply: Any?): List<Result<*>> {
        results.clear()
        (unitDecoders() + ReplyCallbackT({ results.add(it) }, "ch", 1)).forEach { it.reply(reply) }
        assertEquals(6, results.size)
        return results.toList()
    }

    private fun assertFailure(expected: FlutterError, result: Result<*>) {
        val error = result.exceptionOrNull() as FlutterError
        // The FlutterError is compared field by field: code, message and details.
        assertEquals(listOf(expected.code, expected.message, expected.details), listOf(error.code, error.message, error.details))
    }

    @Test
    fun nonListReplyIsChannelErrorNamingTheChannel() {
        for (reply in listOf(null, "text", mapOf("a" to 1))) {
            decodeAll(reply).forEach {
                assertFailure(FlutterError("channel-error", "Unable to establish connection on channel: 'ch'.", ""), it)
            }
        }
    }

    @Test
    fun longerListIsTheErrorItCarries() {
        decodeAll(listOf("denied", "no access", null)).forEach { assertFailure(FlutterError("denied", "no access", null), it) }
    }

    @Test
    fun emptyOrOneElementListIsSuccess() {
        for (reply in listOf(listOf<Any?>(), listOf("ignored"))) {
            results.clear()
            unitDecoders().forEach { it.reply(reply) }
            // The Unit decoders ignore a single entry, so both replies give success(Unit) five
            // times.
            assertEquals(List(5) { Result.success(Unit) }, results)
        }
    }

    @Test
    fun valueVariantYieldsTheListOrNullError() { // ReplyCallbackT variant 1
        ReplyCallbackT({ results.add(it) }, "ch", 1).reply(listOf(listOf("a", "b")))
        ReplyCallbackT({ results.add(it) }, "ch", 1).reply(listOf(null))
        assertEquals(Result.success(listOf("a", "b")), results[0])
        // [null] is no value for variant 1, so it fails as null-error.
        assertFailure(FlutterError("null-error", "Flutter api returned null value for non-null return value.", ""), results[1])
    }

    @Test
    fun handlerAcceptCompletesTheHost() {
        var completed = false
        // accept completes whatever Host it is handed, even when the handler was built with nulls
        // and kind 0.
        ChannelReplyHandler(null, null, 0).accept(object : Host {
            override fun complete() {
                completed = true
            }
        })
        assertTrue(completed)
    }
}
