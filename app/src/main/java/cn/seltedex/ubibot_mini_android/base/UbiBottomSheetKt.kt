package cn.seltedex.ubibot_mini_android.base
