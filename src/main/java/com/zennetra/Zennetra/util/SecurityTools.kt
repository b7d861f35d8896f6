/*
 * Computes hex digests of strings and logs Base64 digests of an app's signing certificates. The
 * four public hash helpers all call hashString, which digests the input's UTF-8 bytes and writes
 * each byte as two uppercase hex digits. createKeyHash reads the signers from the package manager,
 * which needs API 28 for GET_SIGNING_CERTIFICATES.
 */
package com.zennetra.Zennetra.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SecurityTools {
    /*
    Logs the key hash of each signing certificate of the given package
     */
    @TargetApi(28)
    @Throws(
        PackageManager.NameNotFoundException::class,
        NoSuchAlgorithmException::class)
    fun createKeyHash(activity: Activity, yourPackage: String = "com.zennetra.Zennetra") {
        val info = activity.packageManager.getPackageInfo(yourPackage, PackageManager.GET_SIGNING_CERTIFICATES)
        for (signature in info.signingInfo.apkContentsSigners) {
            // A fresh digest per signer means each logged hash covers only that one certificate.
            val md = MessageDigest.getInstance("SHA")
            md.update(signature.toByteArray())
            // Base64.DEFAULT ends the encoded text with a line break.
            Tools.dlog("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
        }
    }

    private fun hashString(type: String, input: String): String {
        val hexChars = "0123456789ABCDEF"
        val bytes = MessageDigest
                .getInstance(type)
                .digest(input.toByteArray())
        // The output is always twice the digest length, for example 32 characters for MD5 and 64
        // for SHA-256.
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            // Bytes are signed, so 0xAB becomes -85. Then -85 shr 4 is -6, and masking with 0x0f
            // gives 10, which is 'A'. Masking -85 itself gives 11, which is 'B'.
            val i = it.toInt()
            result.append(hexChars[i shr 4 and 0x0f])
            result.append(hexChars[i and 0x0f])
        }

        return result.toString()
    }

    /**
     * TimestampTools uses this hash as the key for seen takeover URLs.
     */
    fun md5(input: String): String {
        return hashString("MD5", input)
    }

    fun sha1(input: String): String {
        return hashString("SHA-1", input)
    }

    fun sha256(input: String): String {
        return hashString("SHA-256", input)
    }

    fun sha512(input: String): String {
        return hashString("SHA-512", input)
    }
}
