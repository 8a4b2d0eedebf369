/*
 * Immutable value holding one release's version, code, download URL, hash and notes.
 */
package space.garbedex.air.pro

data class AndroidProRelease(
    val version: String,
    val versionCode: Int,
    val url: String,
    val sha256: String,
    val notes: String
)
