/*
 * The type parameter T ties the service class given to getClient to the returned object, so each
 * call yields an implementation of exactly that interface.
 */
package kr.belravik.caregiver.lib.network.retrofit

/**
 * Builds the REST client for a service interface through BaseRetrofitClient's shared builder.
 */
class DefaultRestClient<T> {
    fun getClient(service: Class<T>): T =
        BaseRetrofitClient.getRetrofitBuild(BaseRetrofitClient.getBaseUrl()).create(service)
}
