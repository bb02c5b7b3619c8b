/*
 * Picks a reply image source: an existing local file first, then a remote URL, otherwise
 * Unavailable.
 */
package com.chat.uikit.chat.provider

object ReplyImageSourceResolver {
    fun resolve(
        localPath: String?,
        remoteUrl: String?,
        localExists: (String) -> Boolean
    ): ReplyImageSource {
        val safeLocalPath = localPath?.trim().orEmpty()
        // Whitespace-only paths trim to empty and skip the existence check entirely.
        if (safeLocalPath.isNotEmpty() && localExists(safeLocalPath)) {
            return ReplyImageSource.Local(safeLocalPath)
        }
        val safeRemoteUrl = remoteUrl?.trim().orEmpty()
        if (safeRemoteUrl.isNotEmpty()) {
            return ReplyImageSource.Remote(safeRemoteUrl)
        }
        return ReplyImageSource.Unavailable
    }
}
