package cn.seltedex.ubibot_mini_android.services.remote

import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

data class UbiRemoteResponse constructor(
        val okHttpResponse: Response
) {
    var code: Int? = this.okHttpResponse.code
        private set
    /**
     * The body is read once, here. An empty body, a non-JSON page or a non-object JSON value gives
     * null, so the status checks and error mapping still run.
     */
    var body: JSONObject? = (this.okHttpResponse.body?.string() ?: "").let {
        try { JSONTokener(it).nextValue() as? JSONObject } catch (_: JSONException) { null }
    }
        private set

    override fun toString(): String {
        return String.format(
                this::class.simpleName + ":%n"
                        + "code=%d%n"
                        + "body=%s",
                this.code,
                this.body
        )
    }
}
