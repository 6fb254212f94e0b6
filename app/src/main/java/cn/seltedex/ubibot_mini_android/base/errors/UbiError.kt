/*
 * Defines the app's exception type, whose kind is carried by a Type value and whose user-facing
 * text comes from toString rather than from message. Both toString and the companion's of factory
 * look up the application Context in UbiInjectService.dict to load localized strings, so that
 * context must be registered there before either one runs. The of factory turns a server error
 * response into a ServerReturnError whose message is already the final text.
 */
package cn.seltedex.ubibot_mini_android.base.errors

import android.content.Context
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.services.UbiInjectService
import cn.seltedex.ubibot_mini_android.services.remote.UbiRemoteResponse

/**
 * The type is nullable, and a null type falls through to the else branch of toString, which
 * renders as "Undefined error: " followed by the message.
 */
class UbiError(
    private val type: Type? = Type.Unexpected,
    message: String = "",
    cause: Exception? = null
    ) : Exception(message, cause) {
    constructor(type: Type? = Type.Unexpected, detail: String) : this(type, detail, null)
    /**
     * A bare string builds an Unexpected error, so toString formats it into the error_Unexpected
     * resource instead of showing it as it is.
     */
    constructor(errorMessage: String) : this(message = errorMessage)
    /**
     * Picks the text by type: some entries use localized resources, others use fixed English
     * strings, and a few embed the message. For example, HttpStatusCodeError with message "404"
     * gives "Http response status code error[404]."
     */
    override fun toString(): String {
        val dict = UbiInjectService.dict
        val context = dict.get(Pair("applicationContext", Context::class)) as Context
        return when (type) {
            Type.InvalidAuthentication ->
                context.getString(R.string.error_InvalidAuthentication)
            Type.AuthInfoEmpty ->
                context.getString(R.string.error_AuthInfoEmpty)
            Type.NotFound ->
                "The specified item could not be found."
            Type.InvalidURL ->
                "URL is invalid."
            Type.InvalidParams ->
                context.getString(R.string.error_InvalidParams)
            Type.InvalidChannel ->
                context.getString(R.string.error_InvalidChannel)
            Type.InvalidInput ->
                context.getString(R.string.error_InvalidInput)
            Type.InvalidHttpResponse -> "The received http response is invalid."
            Type.HttpStatusCodeNotFound -> "Http response status code not found."
            Type.UnsupportedComposedCommand -> "Unsupported composed command: $message"
            Type.HttpStatusCodeError -> "Http response status code error[$message]."
            Type.Unexpected -> context.getString(R.string.error_Unexpected, message)
            Type.UnexpectedDateError -> "Unexpected date error."
            Type.InconsistentData -> "Inconsistent data."
            Type.NoAvailableTimezone -> "No available timezone."
            // The fallback is used only for a null message, so the default empty message yields an
            // empty string.
            Type.ServerReturnError ->
                message ?: "Server returned empty error."
            Type.ErrorMessageOnly ->
                message ?: "<ErrorMessageOnly but no message>"
            else -> "Undefined error: $message"
        }
    }
    companion object {
        fun of(remoteErrorResp: UbiRemoteResponse): UbiError {
            val dict = UbiInjectService.dict
            val context = dict.get(Pair("applicationContext", Context::class)) as Context

            val errorBody = remoteErrorResp.body
            // A null body makes errorCode null, and the else branch then prints "Server response
            // error: null". optString returns an empty string when the key is absent, which also
            // lands in the else branch.
            val errorCode = errorBody?.optString("errorCode")

            val msg = when(errorCode) {
                "request_too_fast" ->
                    context.getString(R.string.error_ServerReturnError_requestTooFast)
                "permission_denied" ->
                    context.getString(R.string.error_ServerReturnError_permissionDenied)
                "invalid_channel_id" ->
                    context.getString(R.string.error_ServerReturnError_invalidChannelId)
                "permission_denied_force_log_off" ->
                    context.getString(R.string.error_ServerReturnError_forceLogOff)
                else ->
                    "Server response error: $errorBody"
            }

            return UbiError(Type.ServerReturnError, msg)
        }
    }

    enum class Type {
        ServerReturnError,
        InvalidAuthentication,
        ErrorMessageOnly,
        NotFound,
        AuthInfoEmpty,
        InvalidURL,
        InvalidParams,
        InvalidChannel,
        InvalidInput,
        InvalidHttpResponse,
        HttpStatusCodeNotFound,
        HttpStatusCodeError,
        UnsupportedComposedCommand,
        UnexpectedDateError,
        NoAvailableTimezone,
        InconsistentData,
        Unexpected,
    }
}
