/*
 * Service that keeps the app linked to its hub over a WebSocket, reports the link through
 * AirProState, and when the link closes or fails reconnects after a fixed delay unless it was
 * stopped by hand.
 */
package space.garbedex.air.pro

import android.app.Service
import android.content.Intent
import android.os.IBinder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class AirPhoneHubService : Service() {
    companion object {
        // String extra of the start Intent that points the link at another hub than the default.
        const val EXTRA_HUB_URL = "hub_url"
        const val RECONNECT_DELAY_MS = 3000L
    }

    /**
     * Set once the service is stopped; scheduleReconnect reads it from another thread.
     */
    @Volatile var manualDisconnect = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = OkHttpClient()
    @Volatile private var hubUrl = AirProState.DEFAULT_HUB_URL
    @Volatile private var webSocket: WebSocket? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        hubUrl = intent?.getStringExtra(EXTRA_HUB_URL) ?: AirProState.DEFAULT_HUB_URL
        connectWebSocket()
        return START_STICKY
    }

    fun connectWebSocket() {
        AirProState.setHubState(HubConnectionState.CONNECTING, "连接中")
        AirProState.appendLog("连接中 $hubUrl")
        webSocket = client.newWebSocket(Request.Builder().url(hubUrl).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                AirProState.setHubState(HubConnectionState.CONNECTED, "已连接")
                AirProState.appendLog("已连接")
            }

            // Answers the hub's close, so that onClosed follows.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped("已断开", "已断开 $code")

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
                dropped("连接失败", "连接失败 ${t.message}")
        })
    }

    private fun dropped(detail: String, log: String) {
        AirProState.setHubState(HubConnectionState.DISCONNECTED, detail)
        AirProState.appendLog(log)
        scope.launch { scheduleReconnect(RECONNECT_DELAY_MS, this@AirPhoneHubService) }
    }

    override fun onDestroy() {
        manualDisconnect = true
        webSocket?.close(1000, null)
        scope.cancel()
        super.onDestroy()
    }
}
