/*
 * Runs the SDK's GraphQL calls. It picks or builds an Apollo client cached by endpoint URL, adds
 * the app key as the Authorization header, executes the call and wraps the outcome in an
 * AdropResponse. Callers check errorCode and apolloResponse instead of catching exceptions.
 */
package io.adrop.ads.network

import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import io.adrop.ads.AdropInternal
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.Endpoint

/**
 * One Apollo client per endpoint URL. Each call carries the app key loaded from
 * adrop_service.json; HTTP 429 is the account usage limit, any other failure a network error.
 */
internal class AdropConnector {
    private val clients = HashMap<String, ApolloClient>()

    /**
     * The map is locked because calls come from many coroutines on the IO dispatcher; endpoints
     * that share a URL share a client.
     */
    fun apolloClient(endpoint: Endpoint): ApolloClient = synchronized(clients) {
        clients.getOrPut(endpoint.url) { ApolloClient.Builder().serverUrl(endpoint.url).build() }
    }

    suspend fun <D : Operation.Data> execute(call: ApolloCall<D>): AdropResponse<D> {
        // A missing or empty app key sends the call without an Authorization header.
        AdropInternal.getInstance().config.preferences.getAppKey()?.takeIf { it.isNotEmpty() }?.let {
            call.addHttpHeader("Authorization", it)
        }
        return try {
            // GraphQL errors in the response body come back inside the response with a null error
            // code; only thrown failures set the error code.
            AdropResponse(call.execute(), null)
        } catch (e: ApolloHttpException) {
            // For example, a 429 reply gives ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED, and a 500
            // reply gives ERROR_CODE_NETWORK.
            val code = if (e.statusCode == 429) AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED else AdropErrorCode.ERROR_CODE_NETWORK
            AdropResponse(null, code)
        } catch (e: ApolloException) {
            AdropResponse(null, AdropErrorCode.ERROR_CODE_NETWORK)
        }
    }
}
