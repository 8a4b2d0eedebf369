/*
 * Waits the given delay, then reconnects unless the service was manually disconnected or the scope
 * cancelled.
 */
package space.garbedex.air.pro

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.scheduleReconnect(delayMs: Long, service: AirPhoneHubService) {
    delay(delayMs)
    if (!service.manualDisconnect && isActive) service.connectWebSocket()
}
