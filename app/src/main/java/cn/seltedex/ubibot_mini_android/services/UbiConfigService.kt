/*
 * Picks the UbiServer by racing two IP-country lookups. Each lookup is a cold flow that emits one
 * country string, or nothing when it fails. racePing merges the two, and determineServer sends a
 * result matching "China" to the China server and anything else to the United Kingdom server.
 */
package cn.seltedex.ubibot_mini_android.services

import cn.seltedex.ubibot_mini_android.base.UbiServer
import cn.seltedex.ubibot_mini_android.services.domain.UbiUtilsService
import cn.seltedex.ubibot_mini_android.services.utils.UbiLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge

object UbiConfigService {
  val allServers : List<UbiServer> get() {
    return UbiServer.allServers
  }

  private val racePingFlow: Flow<String> get() {
    return merge(
      pingCOM(),
      pingCN()
    )
  }

  // returns the first country string emitted by either ping
  suspend fun racePing() : String {
    // first() cancels the slower lookup once either one emits. If both complete empty, it throws
    // NoSuchElementException, and determineServer then falls back to the United Kingdom server.
    return racePingFlow.first()
  }




  // determine server
  suspend fun determineServer() : UbiServer {
    // race ping functions and determine_server configuration
    val pingRaceResult = try {
      racePing()
    } catch (error : Exception) {
      return UbiServer.unitedKingdom
    }

    val isCN: Boolean = try {
      val regex = "China".toRegex(RegexOption.IGNORE_CASE)
      // matches needs the whole string to equal "China", ignoring case, so "China Mainland" gives
      // false.
      pingRaceResult.matches(regex)
    } catch (error: java.lang.Exception) {
      false
    }


    return when (isCN) {
      true -> {
        UbiServer.china
      }
      else -> {
        UbiServer.unitedKingdom
      }
    }

  }

  fun pingCN() = flow {
    try {
      val countryCN = UbiUtilsService.getIPCountryCN()
      UbiLog.i("---->> Emitting cn: $countryCN")
      emit(countryCN)
    } catch (error: Exception) {
      error.printStackTrace()
    }
  }


  fun pingCOM() = flow {
    try {
      val countryCOM = UbiUtilsService.getIPCountryCOM()
      emit(countryCOM)
    } catch (error: Exception) {
      error.printStackTrace()
    }
  }

}
