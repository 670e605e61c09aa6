/*
 * Two sort orders, meant to pair with a SortBy key.
 */
package com.ralroza.musiccutter.feature.home.domain

enum class SortDirection {
    Ascending,
    Descending
}
