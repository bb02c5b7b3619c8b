/*
 * The outcome of choosing a reply image: a local path, a remote URL, or nothing.
 */
package com.chat.uikit.chat.provider

sealed class ReplyImageSource {
    data class Local(val path: String) : ReplyImageSource()

    data class Remote(val url: String) : ReplyImageSource()

    object Unavailable : ReplyImageSource()
}
