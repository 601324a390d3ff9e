/*
 * Checks AdropApi.reportMetric against the local server. It returns true when the call goes
 * through and sends the metric code with unit@tx, drops blank parts, and sends nothing for the
 * unit ignore. It returns false when no server answers.
 */
package io.adrop.ads.network

import io.adrop.ads.AdServerRule
import io.adrop.ads.model.AdropMetricCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdropApiTest {
    @get:Rule
    val rule = AdServerRule()

    @Test
    fun reportMetricSendsTheCodeAndKeyAtValue() = runBlocking {
        assertTrue(AdropApi().reportMetric(AdropMetricCode.AD_CLICK, "unit", "tx"))
        assertEquals(listOf("AD_CLICK unit@tx"), rule.server.events.filter { it.startsWith("AD_CLICK") })
    }

    @Test
    fun blankPartsAreDroppedIgnoreSendsNothingAndNoServerIsAFailure() = runBlocking {
        val api = AdropApi()
        // A blank unit is dropped, leaving only the tx: "OPEN tx".
        assertTrue(api.reportMetric(AdropMetricCode.OPEN, " ", "tx"))
        // With both parts null the event is "OPEN " with nothing after the space.
        assertTrue(api.reportMetric(AdropMetricCode.OPEN, null, null))
        // The unit ignore sends no event, yet the call still returns true.
        assertTrue(api.reportMetric(AdropMetricCode.OPEN, "ignore", "tx"))
        assertEquals(listOf("OPEN tx", "OPEN "), rule.server.events.filter { it.startsWith("OPEN") })
        // Pointing the endpoint at a port with no server makes the call fail, so it returns false.
        System.setProperty("adrop.endpoint", "http://127.0.0.1:1/graphql")
        assertFalse(api.reportMetric(AdropMetricCode.OPEN, "unit", "tx"))
    }
}
