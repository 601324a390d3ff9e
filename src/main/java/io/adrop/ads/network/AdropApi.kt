/*
 * Sends the SDK's GraphQL traffic: fetching remote config, requesting one or many ads, and
 * reporting metric events. Each call goes first to an EC2 endpoint picked by purpose. It falls
 * back to the AppSync endpoint only when the EC2 reply has no usable data and its error code is
 * not the account-usage-limit code. Request fields are read from AdropInternal and Device at call
 * time, so AdropInternal must be set up before any method runs. Metric helpers go through
 * reportMetric and report, which reduce the reply to a Boolean.
 */
package io.adrop.ads.network

import android.content.res.Configuration
import com.apollographql.apollo3.api.Optional
import io.adrop.adrop_ads.graphql.GetRemoteConfigQuery
import io.adrop.adrop_ads.graphql.InvokeMutation
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.adrop_ads.graphql.type.AdRequest
import io.adrop.adrop_ads.graphql.type.AdSize
import io.adrop.adrop_ads.graphql.type.InvokeInput
import io.adrop.adrop_ads.graphql.type.RemoteConfigInput
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.Device
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.model.Endpoint

internal class AdropApi {
    /**
     * One connector serves every call here; it builds a client per Endpoint and wraps each
     * execution in an AdropResponse.
     */
    private val connector = AdropConnector()

    suspend fun fetchRemoteConfig(): AdropResponse<GetRemoteConfigQuery.Data> {
        val config = AdropInternal.getInstance().config
        // displayTag is sent as its SHA-256 hex, not as the raw tag, and isManual carries
        // Adrop.isProduction.
        val remoteConfig = RemoteConfigInput(
            uid = config.uid,
            sdkVersion = config.sdkVersion,
            displayTag = StringUtils.sha256Hex(config.displayTag),
            deviceId = Optional.present(Device.deviceId.value),
            isManual = Optional.present(Adrop.isProduction),
        )
        val query = GetRemoteConfigQuery(remoteConfig)
        val ec2Client = connector.apolloClient(Endpoint.EC2_REMOTE)
        val ec2Response = connector.execute(ec2Client.query(query))
        // A usage-limit error is returned at once without trying AppSync, so the caller sees that
        // code and not a fallback result.
        if (ec2Response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) return ec2Response
        // Any other EC2 outcome with a null getRemoteConfig, including a failed call, falls
        // through to AppSync. The AppSync response is then returned as-is, whether or not it
        // succeeded.
        if (ec2Response.apolloResponse?.data?.getRemoteConfig != null) return ec2Response

        // 실패 시에만 AppSync 재시도
        val appsyncClient = connector.apolloClient(Endpoint.APP_SYNC)
        return connector.execute(appsyncClient.query(query))
    }

    suspend fun requestAd(unit: String, sid: String): AdropResponse<RequestAdQuery.Data> {
        val query = RequestAdQuery(
            input = buildAdRequest(unit, sid),
        )
        val ec2Client = connector.apolloClient(Endpoint.EC2_REQUEST)
        val ec2Response = connector.execute(ec2Client.query(query))
        if (ec2Response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) return ec2Response
        // This uses the same fallback rule as fetchRemoteConfig, keyed on requestAd being
        // non-null.
        if (ec2Response.apolloResponse?.data?.requestAd != null) return ec2Response

        val appsyncClient = connector.apolloClient(Endpoint.APP_SYNC)
        return connector.execute(appsyncClient.query(query))
    }

    suspend fun requestAds(unit: String): AdropResponse<RequestAdsQuery.Data> {
        val query = RequestAdsQuery(
            input = buildAdRequest(unit, ""),
        )
        val ec2Client = connector.apolloClient(Endpoint.EC2_REQUEST)
        val ec2Response = connector.execute(ec2Client.query(query))
        if (ec2Response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) return ec2Response
        if (ec2Response.apolloResponse?.data?.requestAds != null) return ec2Response

        val appsyncClient = connector.apolloClient(Endpoint.APP_SYNC)
        return connector.execute(appsyncClient.query(query))
    }

    private fun buildAdRequest(unit: String, sid: String): AdRequest {
        val internal = AdropInternal.getInstance()
        // If resources or configuration is null, the landscape check below is false and the
        // request reports portrait.
        val configuration = internal.context.resources?.configuration
        val isLandscape =
            configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Portrait is just "not landscape", so an undefined or square orientation also counts as
        // portrait.
        val isPortrait = !isLandscape
        // The query is built once, so reqAt holds the build time and the AppSync retry resends
        // that same timestamp.
        return AdRequest(
            uid = internal.config.uid,
            unit = Optional.present(unit),
            pf = Optional.present(Device.platform.value),
            lcl = Optional.present(Device.locale.value.toString()),
            tz = Optional.present(Device.timeZone.value),
            model = Optional.present(Device.deviceModel.value),
            osv = Optional.present(Device.osVersion.value),
            sdkv = Optional.present(internal.config.sdkVersion),
            appv = Optional.present(Device.appVersion.value),
            size = Optional.present(
                AdSize(
                    width = Optional.present(Device.screenWidth.value.toDouble()),
                    height = Optional.present(Device.screenHeight.value.toDouble()),
                )
            ),
            portrait = Optional.present(isPortrait),
            reqAt = Optional.present(System.currentTimeMillis()),
            adId = Optional.present(Device.adId.value),
            contextId = Optional.present(sid),
        )
    }

    /**
     * The tracking helpers pass unit as the key and txId as the value, so a report's message reads
     * "unit@txId".
     */
    suspend fun trackImpression(unit: String, txId: String) = reportMetric(AdropMetricCode.AD_IMPR, unit, txId)

    suspend fun trackClick(unit: String, txId: String) = reportMetric(AdropMetricCode.AD_CLICK, unit, txId)

    suspend fun trackTodayOff(unit: String, txId: String) = reportMetric(AdropMetricCode.POPUP_TODAY_OFF, unit, txId)

    suspend fun reportMetric(code: AdropMetricCode, key: String?, value: String?): Boolean {
        // A key of exactly "ignore" skips the network and counts as success.
        if (key != null && key == "ignore") return true

        // Null and blank parts are dropped before joining with "@". For example, key "unitA" with
        // value "tx1" gives "unitA@tx1", with value "" gives "unitA", and both null give "".
        val parts = arrayOf(key, value).filterNotNull().filter { !it.isBlank() }
        // The enum constant's name becomes the action string, e.g. "AD_CLICK".
        return report(code.name, parts.joinToString("@"))
    }

    private suspend fun report(action: String, message: String): Boolean {
        val input = Optional.present(
            InvokeInput(
                uid = AdropInternal.getInstance().config.uid,
                action = action,
                message = Optional.present(message),
                timestamp = System.currentTimeMillis()
            )
        )
        val query = InvokeMutation(invocation = input)
        val ec2Client = connector.apolloClient(Endpoint.EC2_EVENTS)
        val ec2Response = connector.execute(ec2Client.mutation(query))
        // A usage-limit error yields false with no AppSync attempt.
        if (ec2Response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) return false

        val ec2Raw = ec2Response.apolloResponse?.data?.invoke?.message
        // Any message from EC2 settles the result: only exactly "ok" is true, and any other
        // message returns false without trying AppSync.
        if (ec2Raw != null) return ec2Raw == "ok"

        val appsyncClient = connector.apolloClient(Endpoint.APP_SYNC)
        val fallbackResponse = connector.execute(appsyncClient.mutation(query))
        val appsyncRaw = fallbackResponse.apolloResponse?.data?.invoke?.message
        // A failed AppSync call, a missing message or any text other than "ok" gives false.
        return appsyncRaw == "ok"
    }
}
