/*
 * Declares an empty final class with no fields or methods.
 */
package com.ralroza.musiccutter.shared.presentation.utils;

public final class UtilsPlaceholder {
}
