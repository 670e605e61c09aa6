/*
 * Empty final class with no members, state or behavior.
 */
package com.ralroza.musiccutter.feature.home.data;

public final class HomeDataMarker {
}
