package cn.seltedex.ubibot_mini_android.services

object UbiAppInfoService {

  // version name and build number
  val displayVersion : String get() {
    // Fixed string in the form "name (build)".
    return "1.0.0 (18)"
  }

}
