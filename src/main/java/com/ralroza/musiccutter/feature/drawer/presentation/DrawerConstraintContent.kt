/*
 * Builds the drawer body inside a ConstraintLayout scope: a scrollable column of menu items sits
 * above a bottom slot that shows a premium card only to non-premium users. Each item's click
 * handler is a remembered object keyed on activity, scope and drawer state. After each
 * composition, a side effect snapshots the scope's constraints into a RawConstraintSet. The first
 * snapshot is written straight into pendingSet and appliedSet, and each later one goes into the
 * channel.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.ralroza.musiccutter.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import utils.findActivity

/**
 * Most handlers use the activity parameter. isPremium changes the support label and hides the
 * premium card, and showConsent adds the personalized-ads item.
 */
@Composable
internal fun DrawerConstraintContent(
    layoutScope: ConstraintLayoutScope,
    compositionSource: Ref<CompositionSource>,
    recomposeTrigger: MutableState<Unit>,
    pendingSet: MutableState<RawConstraintSet?>,
    appliedSet: MutableState<RawConstraintSet?>,
    channel: Channel<RawConstraintSet>,
    activity: AppCompatActivity?,
    scope: CoroutineScope,
    drawerState: DrawerState,
    isPremium: Boolean,
    showConsent: Boolean
) {
    recomposeTrigger.value = Unit
    // Content is set as the source only while it is still Unknown, so a value already set
    // elsewhere is kept.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }
    // Clearing the scope first keeps refs and constraints from the previous pass out of the
    // snapshot taken in the side effect.
    layoutScope.reset()
    val (drawerItemsRef, bottomCardRef) = layoutScope.createRefs()
    val baseModifier = with(layoutScope) {
        Modifier
            .constrainAs(drawerItemsRef) {
                // The items area runs from the parent top to the card's top. With
                // fillToConstraints it takes whatever height the card leaves, so the column
                // scrolls instead of pushing the card down.
                linkTo(
                    start = parent.start,
                    end = parent.end,
                    top = parent.top,
                    bottom = bottomCardRef.top
                )
                height = Dimension.fillToConstraints
            }
    }
    // The scroll state is remembered, so the scroll position survives recomposition.
    val scrollState = rememberScrollState()
    val drawerItemsModifier = baseModifier.verticalScroll(scrollState)

    // A new handler is built only when the activity, scope or drawer state instance changes.
    // Otherwise each DrawerItemSimple gets the same onClick object across recompositions.
    val onRateUsClick = remember(activity, scope, drawerState) {
        DrawerRateUsItemClick(
            activity = activity,
            scope = scope,
            drawerState = drawerState
        )
    }
    val onShareClick = remember(activity, scope, drawerState) {
        DrawerShareItemClick(
            activity = activity,
            scope = scope,
            drawerState = drawerState
        )
    }
    val onSupportClick = remember(activity, scope, drawerState) {
        DrawerSupportItemClick(
            activity = activity,
            scope = scope,
            drawerState = drawerState
        )
    }
    val onPrivacyClick = remember(activity, scope, drawerState) {
        DrawerPrivacyItemClick(
            activity = activity,
            scope = scope,
            drawerState = drawerState
        )
    }
    val onTermsClick = remember(activity, scope, drawerState) {
        DrawerTermsItemClick(
            activity = activity,
            scope = scope,
            drawerState = drawerState
        )
    }

    Column(
        modifier = drawerItemsModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(52.dp))

        //region Drawer items
        DrawerItemSimple(
            painter = painterResource(id = R.drawable.ic_rate),
            text = stringResource(R.string.rate_us),
            onClick = onRateUsClick
        )
        DrawerItemSimple(
            painter = painterResource(id = R.drawable.ic_share),
            text = stringResource(R.string.share_app),
            onClick = onShareClick
        )
        DrawerItemSimple(
            painter = painterResource(id = R.drawable.ic_customer_support),
            text = stringResource(if (isPremium) R.string.ph_feature_4 else R.string.customer_support),
            onClick = onSupportClick
        )

        DrawerItemSimple(
            painter = painterResource(id = R.drawable.ic_privacy),
            text = stringResource(R.string.privacy_policy),
            onClick = onPrivacyClick
        )
        DrawerItemSimple(
            painter = painterResource(id = R.drawable.ic_terms),
            text = stringResource(R.string.terms_title),
            onClick = onTermsClick
        )
        if (showConsent) {
            // This remember sits inside the branch, so turning showConsent off drops the handler
            // and turning it back on builds a new one.
            val onConsentClick = remember(activity, scope, drawerState) {
                DrawerConsentItemClick(
                    activity = activity,
                    scope = scope,
                    drawerState = drawerState
                )
            }
            DrawerItemSimple(
                painter = painterResource(id = R.drawable.ic_consent),
                text = stringResource(R.string.personalized_ads),
                onClick = onConsentClick
            )
        }
    }
    val premiumCardModifier = with(layoutScope) {
        Modifier
            .constrainAs(bottomCardRef) {
                // If the space between the items' bottom and the parent's bottom is larger than
                // the card, verticalBias 1f pushes the card down to the parent's bottom.
                // preferredWrapContent lets the card take its own height but keeps it within those
                // bounds.
                linkTo(
                    start = parent.start,
                    end = parent.end,
                    top = drawerItemsRef.bottom,
                    bottom = parent.bottom,
                    verticalBias = 1f
                )
                height = Dimension.preferredWrapContent
            }
    }

    // The Box is composed even for premium users, so bottomCardRef always has constraints that the
    // items area can link to. For premium users it has no content.
    Box(modifier = premiumCardModifier) {
        if (!isPremium) {
            // This handler takes its activity from LocalContext via findActivity, not from the
            // activity parameter. The safe cast gives null when the result is not an
            // AppCompatActivity.
            val premiumActivity = LocalContext.current.findActivity() as? AppCompatActivity
            val premiumCardModifierWithPadding = Modifier
                .fillMaxWidth()
                .padding(bottom = 60.dp)
            val onPremiumClick = remember(premiumActivity, scope, drawerState) {
                DrawerPremiumItemClick(
                    activity = premiumActivity,
                    scope = scope,
                    drawerState = drawerState
                )
            }
            PremiumCardSimple(
                modifier = premiumCardModifierWithPadding,
                onClick = onPremiumClick
            )
        }
    }
    // This runs after each successful composition, once the constraints above have been recorded.
    // The new set wraps a clone of the container, not the live object that reset() clears on the
    // next pass.
    SideEffect {
        val newSet = RawConstraintSet(layoutScope.containerObject.clone())
        when {
            // Example: on the first composition both holders are null, so both get newSet and end
            // up holding the same instance. Later, when isPremium changes, both are non-null and
            // the new set goes through the channel.
            pendingSet.value == null || appliedSet.value == null -> {
                pendingSet.value = newSet
                appliedSet.value = pendingSet.value
            }

            else -> {
                // trySend does not suspend, which suits a SideEffect. If the channel is full or
                // closed, the set is dropped and the result is ignored.
                channel.trySend(newSet)
            }
        }
    }
}
