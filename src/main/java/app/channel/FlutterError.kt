package app.channel

/**
 * Error carried by a reply from Dart: code, message and details, as the reply decoders read them.
 */
class FlutterError(
    val code: String,
    override val message: String?,
    val details: Any?
) : Throwable(message)
