/*
 * Holds process-wide app status as read-only StateFlows backed by private mutable flows, so only
 * this object's setters change values while any number of collectors observe them. Hub state and
 * its detail, device id and name, and the executing flag and its action are each written together
 * as pairs.
 */
package space.garbedex.air.pro

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object AirProState {
    const val AGENT_VERSION = "2.0.0-android-pro"
    const val APP_VERSION = "2.0.0"
    const val APP_VERSION_CODE = 200
    const val DEFAULT_HUB_URL = "https://hub.example/air"
    const val RELEASES_URL = "https://hub.example/download/releases.json"

    private val _accessibilityConnected = MutableStateFlow(false)
    val accessibilityConnected: StateFlow<Boolean> = _accessibilityConnected.asStateFlow()
    private val _floatingBubbleRunning = MutableStateFlow(false)
    val floatingBubbleRunning: StateFlow<Boolean> = _floatingBubbleRunning.asStateFlow()
    private val _hubState = MutableStateFlow(HubConnectionState.UNPAIRED)
    val hubState: StateFlow<HubConnectionState> = _hubState.asStateFlow()
    /**
     * Starting detail text that goes with the UNPAIRED state; setHubState always replaces both.
     */
    private val _hubDetail = MutableStateFlow("未配对")
    val hubDetail: StateFlow<String> = _hubDetail.asStateFlow()
    private val _deviceId = MutableStateFlow("")
    val deviceId: StateFlow<String> = _deviceId.asStateFlow()
    private val _deviceName = MutableStateFlow("")
    val deviceName: StateFlow<String> = _deviceName.asStateFlow()
    /**
     * Starts true, so the device stays read-only until setReadOnly(false) is called.
     */
    private val _readOnly = MutableStateFlow(true)
    val readOnly: StateFlow<Boolean> = _readOnly.asStateFlow()
    private val _emergencyStopped = MutableStateFlow(false)
    val emergencyStopped: StateFlow<Boolean> = _emergencyStopped.asStateFlow()
    private val _isExecuting = MutableStateFlow(false)
    val isExecuting: StateFlow<Boolean> = _isExecuting.asStateFlow()
    private val _currentAction = MutableStateFlow("")
    val currentAction: StateFlow<String> = _currentAction.asStateFlow()
    private val _recentLogs = MutableStateFlow<List<String>>(emptyList())
    val recentLogs: StateFlow<List<String>> = _recentLogs.asStateFlow()
    /**
     * Volatile, so a callback assigned on one thread is seen by others; null means no listener.
     */
    @Volatile var onEmergencyStopTriggered: (() -> Unit)? = null
    @Volatile var onReadOnlyChangedFromApp: ((Boolean) -> Unit)? = null

    fun setAccessibilityConnected(connected: Boolean) { _accessibilityConnected.value = connected }
    fun setFloatingBubbleRunning(running: Boolean) { _floatingBubbleRunning.value = running }
    /**
     * These are two separate writes, so a collector may briefly see the new state beside the old
     * detail.
     */
    fun setHubState(state: HubConnectionState, detail: String) { _hubState.value = state; _hubDetail.value = detail }
    fun setDeviceInfo(id: String, name: String) { _deviceId.value = id; _deviceName.value = name }
    fun setReadOnly(value: Boolean) { _readOnly.value = value }
    fun setEmergencyStopped(value: Boolean) { _emergencyStopped.value = value }

    /**
     * Stopping clears the action, so setExecuting(false, "tap") still leaves currentAction empty.
     */
    fun setExecuting(executing: Boolean, action: String = "") {
        _isExecuting.value = executing
        _currentAction.value = if (executing) action else ""
    }

    // Keeps only the 24 most recent timestamped lines.
    fun appendLog(message: String) {
        // A new formatter is built on each call with Locale.US, so no instance is shared and the
        // digits don't follow the device locale.
        val line = "[${SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())}] $message"
        // Appending to a full list of 24 gives 25 lines, and takeLast(24) drops the oldest.
        _recentLogs.update { (it + line).takeLast(24) }
    }
}
