package com.elrorel.core.android.model

import android.content.Context
import androidx.annotation.StringRes
import java.io.Serializable

/**
 * Provides means to reference either [String] or Resource ID / [StringRes]
 */
@JvmInline
value class StrOrRes(val value: Any) : Serializable {

    // the cast makes this delegate to the primary constructor
    constructor(@StringRes resId: Int) : this(resId as Any)

    /**
     * Any value that is not a String is taken as a resource ID, so a value of any other type
     * throws ClassCastException here.
     */
    fun resolve(context: Context): String = when (value) {
        is String -> value
        else -> context.getString(value as Int)
    }

    override fun toString(): String = when (value) {
        is String -> value
        else -> "StringRes($value)"
    }
}
