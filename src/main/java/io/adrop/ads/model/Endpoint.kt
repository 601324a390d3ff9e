/*
 * Names the server endpoints by purpose; all four resolve to the same URL, so AdropConnector
 * shares one client among them.
 */
package io.adrop.ads.model

/**
 * Every endpoint sends to the URL in the system property adrop.endpoint, read at use time, or to
 * the ad service's own address when it is not set.
 */
enum class Endpoint {
    EC2_REMOTE,
    EC2_REQUEST,
    EC2_EVENTS,
    APP_SYNC;

    /**
     * The property is read on every access, so setting it later points new clients at the new URL.
     */
    val url: String
        get() = System.getProperty("adrop.endpoint") ?: "https://api.ads-sdk.example/graphql"
}
