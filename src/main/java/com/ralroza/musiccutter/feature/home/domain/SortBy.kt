/*
 * Lists the keys that audio items can be sorted by.
 */
package com.ralroza.musiccutter.feature.home.domain

enum class SortBy {
    Modified, Name, Artist, Duration, Size
}
