package app.channel

import android.util.Log
import app.bridge.ChannelNames
import app.bridge.ResultConsumer
import com.tencent.cos.xml.transfer.TransferState
import com.tencent.qcloud.core.logger.LogEntity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import java8.util.concurrent.CompletableFuture

/**
 * Sends each call the plugin makes to Dart on its named channel and decodes Dart's reply. Call on
 * the main thread.
 */
class DartSender(private val messenger: BinaryMessenger, private val codec: MessageCodec<Any?>) {

    /** consumer gets the CredentialResult of a [credentials] reply; null, an error or no reply give null. */
    fun fetchCredentials(consumer: ResultConsumer) {
        sendForCredentials(ChannelNames.FETCH_CREDENTIALS, listOf(), consumer)
    }

    /** Same as fetchCredentials, sending [scopes] (a list of ScopeMessage). */
    fun fetchScopedCredentials(scopes: List<*>, consumer: ResultConsumer) {
        sendForCredentials(ChannelNames.FETCH_SCOPED_CREDENTIALS, listOf(scopes), consumer)
    }

    private fun sendForCredentials(name: String, args: List<Any?>, consumer: ResultConsumer) {
        send(name, args, BasicMessageChannel.Reply<Any?> { reply ->
            ReplyCallbackO({ result ->
                consumer.onResult(if (result.isSuccess) (reply as List<*>).firstOrNull() else null)
            }, name, 0).reply(reply)
        })
    }

    /** Completes future with the List<String> Dart answers for key, or with the decoded failure. */
    fun requestForKey(key: String, future: CompletableFuture<Any?>) {
        send(ChannelNames.REQUEST_FOR_KEY, listOf(key), ReplyCallbackT({ result ->
            result.fold({ future.complete(it) }, { future.completeExceptionally(it) })
        }, ChannelNames.REQUEST_FOR_KEY, 1))
    }

    fun sendProgress(taskId: Long?, path: String?, complete: Long, target: Long) {
        send(ChannelNames.ON_PROGRESS, listOf(taskId, path, complete, target),
            ReplyCallbackO(::logFailure, ChannelNames.ON_PROGRESS, 0))
    }

    /** The state goes out by name. */
    fun sendStateChanged(taskId: Long?, path: String?, state: TransferState) {
        send(ChannelNames.ON_STATE_CHANGED, listOf(taskId, path, state.name),
            ReplyCallbackR(::logFailure, ChannelNames.ON_STATE_CHANGED, 0))
    }

    /** The entry goes out as a map of its timestamp, level, tag and message. */
    fun sendLog(key: Long?, entity: LogEntity) {
        val entry = mapOf("timestamp" to entity.timestamp, "level" to entity.level, "tag" to entity.tag, "message" to entity.message)
        send(ChannelNames.ON_LOG, listOf(key, entry), ChannelReplyListener(::logFailure, ChannelNames.ON_LOG, 0))
    }

    private fun send(name: String, args: List<Any?>, reply: BasicMessageChannel.Reply<Any?>) {
        BasicMessageChannel(messenger, name, codec).send(args, reply)
    }

    private fun logFailure(result: Result<*>) {
        result.exceptionOrNull()?.let { Log.w(TAG, "Dart did not take the message", it) }
    }

    private companion object {
        const val TAG = "DartSender"
    }
}
