/*
 * The hub link's states: UNPAIRED before any link, then those the hub service reports.
 */
package space.garbedex.air.pro

enum class HubConnectionState { UNPAIRED, CONNECTING, CONNECTED, DISCONNECTED }
