// Stand-in for Firebase Dynamic Links (its service is shut down): builds the long link from the
// builder's values and shortens it to https://<domain>/<code>, the code taken from a hash of the
// long link; the short link comes in a completed Task.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest

class FirebaseDynamicLinks {
    fun createDynamicLink() = DynamicLink.Builder()

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseDynamicLinks()
    }
}

class DynamicLink(val uri: Uri) {
    class AndroidParameters(val packageName: String) {
        class Builder(private val packageName: String) {
            fun build() = AndroidParameters(packageName)
        }
    }

    class Builder {
        private var link: Uri? = null
        private var domain: String? = null
        private var androidParameters: AndroidParameters? = null
        private var longLink: Uri? = null

        fun setLink(link: Uri) = apply { this.link = link }
        fun setDynamicLinkDomain(domain: String) = apply { this.domain = domain }
        fun setAndroidParameters(parameters: AndroidParameters) = apply { androidParameters = parameters }
        fun setLongLink(longLink: Uri) = apply { this.longLink = longLink }

        /** https://<domain>/?link=<link>&apn=<package> */
        fun buildDynamicLink() = DynamicLink(Uri.Builder().scheme("https").authority(domain).path("/")
            .appendQueryParameter("link", link.toString())
            .apply { androidParameters?.let { appendQueryParameter("apn", it.packageName) } }
            .build())

        /**
         * Shortens locally with no network call, giving the first six bytes of the long link's
         * SHA-256 as hex and an already finished Task; the real library asks the Firebase service
         * and its Task completes later.
         */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val long = longLink ?: return Tasks.forException(IllegalArgumentException("no long link"))
            val hash = MessageDigest.getInstance("SHA-256").digest(long.toString().toByteArray())
            val code = hash.take(6).joinToString("") { "%02x".format(it) }
            return Tasks.forResult(ShortDynamicLink(Uri.parse("https://${long.authority}/$code")))
        }
    }
}

class ShortDynamicLink(val shortLink: Uri?)
