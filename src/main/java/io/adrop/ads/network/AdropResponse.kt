package io.adrop.ads.network

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import io.adrop.ads.model.AdropErrorCode

/**
 * apolloResponse is null when the call failed; errorCode then says why.
 */
internal class AdropResponse<D : Operation.Data>(
    val apolloResponse: ApolloResponse<D>?,
    val errorCode: AdropErrorCode?,
)
