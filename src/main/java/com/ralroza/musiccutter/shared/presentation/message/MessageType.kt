/*
 * Enum of message kinds whose only value is Info.
 */
package com.ralroza.musiccutter.shared.presentation.message

enum class MessageType {
    Info,
}
