/*
 * Adds no members to BuiltInsModule; it only gives a distinct type.
 */
package builtins

public interface JvmBuiltInsModule : BuiltInsModule
