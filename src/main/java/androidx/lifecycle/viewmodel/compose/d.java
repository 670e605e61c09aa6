/*
 * Holds a SavedStateHandle, a Compose Saver and a ScrollStateProvider in final fields of a type
 * that implements c.
 */
package androidx.lifecycle.viewmodel.compose;

import androidx.compose.runtime.saveable.Saver;
import androidx.lifecycle.SavedStateHandle;

import state.ScrollStateProvider;

import s8.c;

public final class d implements c {
    public final SavedStateHandle a;
    public final Saver b;
    public final ScrollStateProvider c;

    /**
     * Stores each argument as given, without null checks.
     */
    public d(SavedStateHandle savedStateHandle, Saver saver, ScrollStateProvider initializer) {
        this.a = savedStateHandle;
        this.b = saver;
        this.c = initializer;
    }
}
