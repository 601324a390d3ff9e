/*
 * send answers at once with a completed task and a locally hashed token; the real Rpc waits for
 * the Play services reply.
 */
package kr.belravik.caregiver.server

import android.os.Bundle
import com.google.android.gms.cloudmessaging.Rpc
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest
import java.util.Base64
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for FCM's registration-token service, which Firebase Messaging asks through Play
 * services' cloud-messaging Rpc and which needs the Google Play services app (absent here:
 * MISSING_INSTANCEID_SERVICE). A token request is answered with a token issued for the
 * installation it names ("appid", the Firebase installation id) and its sender, in FCM's form
 * "<installation id>:<registration>"; the same installation and sender get the same token.
 */
@Implements(Rpc::class, isInAndroidSdk = false)
class ShadowFcmRegistration {
    @Implementation
    protected fun send(request: Bundle): Task<Bundle> {
        val installation = request.getString("appid")
        val registration = MessageDigest.getInstance("SHA-256").digest("$installation/${request.getString("sender")}".toByteArray())
        val token = "$installation:" + Base64.getUrlEncoder().withoutPadding().encodeToString(registration)
        return Tasks.forResult(Bundle().apply { putString("registration_id", token) })
    }
}
