/*
 * Job 3: the service, started as Android would with Robolectric as the host, links to a
 * MockWebServer hub, reconnects by itself when the hub drops it, and not once stopped by hand.
 */
package space.garbedex.air.pro

import android.content.Intent
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the service through Robolectric with a hub URL pointing at a MockWebServer that upgrades
 * every request to a WebSocket. Each hub-side socket that opens is queued in opened, so the test
 * counts links by polling it, while awaitState watches the shared AirProState. The order is
 * needed: the hub drops the first socket to force a reconnect, and only after destroy is a
 * zero-delay reconnect attempted, which must open nothing.
 */
@RunWith(RobolectricTestRunner::class)
class AirPhoneHubServiceTest {
    private val opened = LinkedBlockingQueue<WebSocket>()
    private val hubListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { opened.add(webSocket) }
        // Answering the service's close lets its onClosed fire, which is what reports DISCONNECTED
        // after destroy.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
    }

    private fun awaitState(state: HubConnectionState) {
        val end = System.currentTimeMillis() + 10_000
        // Waits at most 10 s, checking every 10 ms; the assert then fails with whatever state was
        // last seen.
        while (AirProState.hubState.value != state && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(state, AirProState.hubState.value)
    }

    @Test
    fun reconnectsAfterTheHubDropsItUntilStoppedByHand() {
        val hub = MockWebServer()
        hub.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(hubListener)
        }
        hub.start()
        val intent = Intent().putExtra(AirPhoneHubService.EXTRA_HUB_URL, hub.url("/air").toString())
        val controller = Robolectric.buildService(AirPhoneHubService::class.java, intent).create().startCommand(0, 1)

        val first = opened.poll(10, TimeUnit.SECONDS)
        assertNotNull(first)
        awaitState(HubConnectionState.CONNECTED)
        // The service answers this close, and its onClosed reconnects after RECONNECT_DELAY_MS (3
        // s), well inside the 10 s poll below.
        first.close(1001, "hub restart")
        awaitState(HubConnectionState.DISCONNECTED)
        assertNotNull(opened.poll(10, TimeUnit.SECONDS))
        awaitState(HubConnectionState.CONNECTED)

        controller.destroy()
        awaitState(HubConnectionState.DISCONNECTED)
        // Since onDestroy has set manualDisconnect, this direct call must not reach the hub, so no
        // socket may open within 2 s.
        runBlocking { scheduleReconnect(0, controller.get()) }
        assertNull(opened.poll(2, TimeUnit.SECONDS))
        hub.shutdown()
    }
}
