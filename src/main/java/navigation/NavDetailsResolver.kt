package navigation

/**
 * Handed to the navigation action handler; it resolves nothing yet, as no destination needs it.
 */
class NavDetailsResolver {
    companion object {
        fun create() = NavDetailsResolver()
    }
}
