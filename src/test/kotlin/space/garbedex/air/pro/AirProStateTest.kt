/*
 * Job 1: the status holder's starting values and the rules of its setters and log.
 */
package space.garbedex.air.pro

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.concurrent.thread

/**
 * Checks AirProState's starting values before any setter changes them, then the setters and a log
 * that keeps only the newest 24 lines.
 */
class AirProStateTest {
    @Test
    fun startsUnpairedAndKeepsItsRules() {
        assertEquals(HubConnectionState.UNPAIRED, AirProState.hubState.value)
        assertEquals("未配对", AirProState.hubDetail.value)
        assertTrue(AirProState.readOnly.value)

        AirProState.setHubState(HubConnectionState.CONNECTED, "已连接")
        assertEquals(HubConnectionState.CONNECTED to "已连接", AirProState.hubState.value to AirProState.hubDetail.value)

        AirProState.setExecuting(true, "tap")
        AirProState.setExecuting(false, "tap")
        assertEquals(false to "", AirProState.isExecuting.value to AirProState.currentAction.value)

        repeat(30) { AirProState.appendLog("line $it") }
        val logs = AirProState.recentLogs.value
        assertEquals(24, logs.size)
        assertTrue(logs.first().matches(Regex("""\[\d\d:\d\d:\d\d] line 6""")))
        assertTrue(logs.last().endsWith("] line 29"))

        // Each round four threads append six lines each, 24 in all, so every line of the round
        // must survive; a lost concurrent append would make the count fall short.
        repeat(50) { r ->
            (0..3).map { thread { repeat(6) { AirProState.appendLog("r$r") } } }.forEach { it.join() }
            assertEquals(24, AirProState.recentLogs.value.count { it.endsWith("] r$r") })
        }
    }
}
