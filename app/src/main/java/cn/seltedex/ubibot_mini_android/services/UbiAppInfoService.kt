package cn.seltedex.ubibot_mini_android.services

import cn.seltedex.ubibot_mini_android.BuildConfig

object UbiAppInfoService {

  // version name and build number
  val displayVersion : String get() {
    // In the form "name (build)".
    return "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
  }

}
