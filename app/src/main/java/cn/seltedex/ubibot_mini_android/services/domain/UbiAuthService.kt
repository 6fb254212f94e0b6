/*
 * Keeps the signed-in account in a state flow and persists its JSON under the Account storage key.
 * login fills both, logout clears both, and tryToRecoverFromLocal reloads the flow from storage.
 * Token lookups read the flow first and fall back to storage, while me needs both an in-memory
 * account and a token before fetching remotely.
 */
package cn.seltedex.ubibot_mini_android.services.domain

import cn.seltedex.ubibot_mini_android.base.errors.UbiError
import cn.seltedex.ubibot_mini_android.domains.UbiAccount
import cn.seltedex.ubibot_mini_android.extensions.tryGet
import cn.seltedex.ubibot_mini_android.services.UbiLocalStorageService
import cn.seltedex.ubibot_mini_android.services.domain.base.UbiDomainServiceBase
import cn.seltedex.ubibot_mini_android.services.remote.api.UbiAccountRemoteApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

object UbiAuthService : UbiDomainServiceBase() {
    private val _authState = MutableStateFlow<UbiAccount?>(null)
    val authState: StateFlow<UbiAccount?> = _authState.asStateFlow()

    fun setAuthStateForTest(account: UbiAccount) {
        _authState.value = account
    }

    fun isAuthenticated(): Boolean {
        return _authState.value != null
    }

    /**
     * If nothing is stored, or the stored JSON fails to build a UbiAccount, the error is swallowed
     * and the state keeps its previous value.
     */
    suspend fun tryToRecoverFromLocal()  {
        val accountJSON = UbiLocalStorageService.getJSON(UbiLocalStorageService.Key.Account)
        if (accountJSON != null) {
            try {
                val account =  UbiAccount(accountJSON)
                _authState.value = account
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Returns null both when nothing is stored and when building the account or reading its token
     * throws.
     */
    private suspend fun getTokenFromLocal(): String? {
        val accountJSON = UbiLocalStorageService.getJSON(UbiLocalStorageService.Key.Account)
        if (accountJSON != null) {
            try {
                return UbiAccount(accountJSON).getToken()
            } catch (_: Exception) {
                return null
            }
        }
        return null
    }

    suspend fun getToken(): String? {
        val account = _authState.value
        if (account != null) {
            return account.getToken()
        } else {
            return getTokenFromLocal()
        }
    }

    suspend fun me(): UbiAccount {
        val account = _authState.value
        val token = getToken()
        // Both checks are needed, because a token found only in storage is not enough without an
        // in-memory account.
        if (account == null || token == null) {
            throw UbiError(UbiError.Type.InvalidAuthentication)
        }
        // The fetched account is returned without replacing authState.
        return UbiAccountService.getAccount()
    }

    suspend fun login(username: String, password: String): UbiAccount {
        val response = UbiAccountRemoteApi.login(username, password)
        if (!checkResponse2XX(response)) {
            throw UbiError(UbiError.Type.InvalidAuthentication, "${response.body}")
        }
        val accountJSON = (response.body?.tryGet("account") ?: throw UbiError(UbiError.Type.InvalidAuthentication, "Server returns account as null.")) as JSONObject
        val account = UbiAccount(accountJSON)
        val token = response.body?.tryGet("token_id") as? String
        if (token == null) {
            throw UbiError(UbiError.Type.InvalidAuthentication, "Server returns account token is null.")
        }
        // The token sits outside the account object in the response, so it is attached to the
        // account before the account is published.
        account.updateToken(token)
        _authState.value = account
        UbiLocalStorageService.setJSON(UbiLocalStorageService.Key.Account, accountJSON)
        return account
    }

    suspend fun logout() {
        // Storage is cleared first, so a later tryToRecoverFromLocal finds nothing to restore.
        UbiLocalStorageService.clear(UbiLocalStorageService.Key.Account)
        _authState.value = null
    }
}
