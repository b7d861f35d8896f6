/*
 * Describes the running app and device as a JSON body. Gson writes each string field under its
 * snake_case key, and each field defaults to a value read from the constructor's package info,
 * display metrics or device name.
 */
package com.zennetra.Zennetra.model

import android.content.pm.PackageInfo
import android.os.Build
import android.util.DisplayMetrics
import com.zennetra.Zennetra.injection.safe
import com.google.gson.annotations.SerializedName

data class PlatformDetail(
    @Transient private val packageInfo: PackageInfo,
    @Transient private val displayMetrics: DisplayMetrics,
    @Transient private val deviceName: String,

    @SerializedName("version")
    val version: String = safe(packageInfo.versionName),

    @SerializedName("build")
    val build: String = safe(packageInfo.versionCode.toString()),

    @SerializedName("os")
    val os: String = OS.ANDROID.value,

    @SerializedName("os_model")
    val osModel: String = safe(deviceName),

    @SerializedName("os_version")
    val osVersion: String = safe(Build.VERSION.RELEASE),

    @SerializedName("partner_token")
    val partnerToken: String = safe(deviceName),

    @SerializedName("screen_height")
    val screenHeight: String = displayMetrics.heightPixels.toString(),

    @SerializedName("screen_width")
    val screenWidth: String = displayMetrics.widthPixels.toString()
){
    enum class OS(val value: String){
        ANDROID("android");
    }
}
