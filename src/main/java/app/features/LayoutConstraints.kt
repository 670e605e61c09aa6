/*
 * Builds reusable constraint blocks: each class is a function that, given a scope f, pairs members
 * of that scope with members of given references g, or of scope.d(), through the helpers
 * l0_2.a_2.a and y.a_2.a. Blocks hold only their constructor arguments, so one instance can be
 * applied to any number of scopes. PlacementBlock hands a placement scope and its measurables to
 * measurer.g.
 */
package app.features

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import tech.annexflow.constraintlayout.compose.a0_2
import tech.annexflow.constraintlayout.compose.f
import tech.annexflow.constraintlayout.compose.g
import tech.annexflow.constraintlayout.compose.l0_2
import tech.annexflow.constraintlayout.compose.v
import tech.annexflow.constraintlayout.compose.y

// Links go through the library's default-argument helpers: mask 6 leaves both margins at
// their defaults, mask 4 passes the first margin and leaves only the second at its default.
class LayoutConstraints {
    class PairConstraints(private val first: g, private val second: g) : (f) -> Unit {
        override fun invoke(scope: f) {
            l0_2.a_2.a(scope.c(), first.d(), 0.0f, 0.0f, 6, null)
            y.a_2.a(scope.f(), second.e(), 0.0f, 0.0f, 6, null)
        }
    }
    class SingleRefConstraints(private val first: g) : (f) -> Unit {
        override fun invoke(scope: f) {
            l0_2.a_2.a(scope.c(), first.d(), 0.0f, 0.0f, 6, null)
        }
    }
    /**
     * A stateless object, so the same instance serves every call; both pairings use scope.d() in
     * place of a given reference.
     */
    object ParentConstraints : (f) -> Unit {
        override fun invoke(scope: f) {
            l0_2.a_2.a(scope.c(), scope.d().c(), 0.0f, 0.0f, 6, null)
            y.a_2.a(scope.f(), scope.d().e(), 0.0f, 0.0f, 6, null)
        }
    }
    /**
     * list[index] must exist, or invoke throws IndexOutOfBoundsException.
     */
    class ListItemConstraints(private val first: g, private val list: List<g>, private val index: Int, private val firstMargin: Float, private val otherMargin: Float) : (f) -> Unit {
        override fun invoke(scope: f) {
            l0_2.a_2.a(scope.e(), scope.d().d(), 0.0f, 0.0f, 6, null)
            l0_2.a_2.a(scope.c(), first.d(), 0.0f, 0.0f, 6, null)
            // Only the first item gets firstMargin; e.g. with firstMargin 16 and otherMargin 8,
            // index 0 uses 16 and index 3 uses 8.
            y.a_2.a(scope.f(), list[index].b(), if (index == 0) firstMargin else otherMargin, 0.0f, 4, null)
            scope.g(v.a.a())
        }
    }
    class BoundsConstraints(private val first: g, private val second: g) : (f) -> Unit {
        override fun invoke(scope: f) {
            l0_2.a_2.a(scope.e(), first.d(), 0.0f, 0.0f, 6, null)
            l0_2.a_2.a(scope.c(), first.c(), 0.0f, 0.0f, 6, null)
            y.a_2.a(scope.f(), second.e(), 0.0f, 0.0f, 6, null)
            y.a_2.a(scope.a(), second.b(), 0.0f, 0.0f, 6, null)
        }
    }
    /**
     * Makes the same four pairings as BoundsConstraints, in the same order.
     */
    class SecondaryBoundsConstraints(private val first: g, private val second: g) : (f) -> Unit {
        override fun invoke(scope: f) {
            l0_2.a_2.a(scope.e(), first.d(), 0.0f, 0.0f, 6, null)
            l0_2.a_2.a(scope.c(), first.c(), 0.0f, 0.0f, 6, null)
            y.a_2.a(scope.f(), second.e(), 0.0f, 0.0f, 6, null)
            y.a_2.a(scope.a(), second.b(), 0.0f, 0.0f, 6, null)
        }
    }
    class MeasureBlock {
        /**
         * Keeps the measurer and measurables from measurement so the placement step receives them.
         */
        class PlacementBlock(private val measurer: a0_2, private val measurables: List<Measurable>) : (Placeable.PlacementScope) -> Unit {
            override fun invoke(scope: Placeable.PlacementScope) {
                measurer.g(scope, measurables)
            }
        }
    }
}
