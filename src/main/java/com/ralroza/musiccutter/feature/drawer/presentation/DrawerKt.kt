/*
 * Wraps a screen in a modal navigation drawer whose sheet shows app actions and, for non-premium
 * users, a premium card. The sheet gets a Hilt view model tied to the given back stack entry. It
 * passes the view model's actions upward through bubbleUp while the lifecycle is at least STARTED,
 * and sends DrawerEvent.Started on each ON_START. Nothing is drawn in the sheet until the view
 * model's UI state is non-null. The inline row handlers launch state.close() and then act on the
 * hosting AppCompatActivity if one is found; the other rows hand the activity, scope and state to
 * separate click objects.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.navigation.NavBackStackEntry
import com.ralroza.musiccutter.R
import com.elrorel.common.ui.action.Action
import kotlinx.coroutines.launch
import ui.theme.customColors
import extensions.findActivity

/**
 * The same drawerState is passed to both the navigation drawer and the sheet content, so rows
 * inside the sheet can close the drawer that opened them; screen becomes the drawer's main
 * content.
 */
@Composable
fun Drawer(
    backStackEntry: NavBackStackEntry,
    drawerState: DrawerState,
    bubbleUp: (Action) -> Unit,
    screen: @Composable () -> Unit,
) {
    ModalNavigationDrawer(
        drawerContent = { DrawerModalContent(backStackEntry, bubbleUp, drawerState) },
        drawerState = drawerState,
        content = screen
    )
}

@Composable
private fun DrawerModalContent(
    entry: NavBackStackEntry,
    bubbleUp: (Action) -> Unit,
    state: DrawerState
) {
    // The 60 dp end padding narrows the sheet, so part of the underlying screen stays visible
    // beside it.
    ModalDrawerSheet(
        modifier = Modifier.padding(end = 60.dp),
        drawerContainerColor = MaterialTheme.colorScheme.surface,
        content = { DrawerSheetContent(entry, bubbleUp, state) }
    )
}

@Composable
private fun ColumnScope.DrawerSheetContent(
    entry: NavBackStackEntry,
    bubbleUp: (Action) -> Unit,
    state: DrawerState
) {
    // Keying the view model to entry ties its lifetime to that back stack entry instead of to this
    // composable, so it survives recomposition and drawer open/close.
    val viewModel = hiltViewModel<DrawerViewModel>(entry)
    // Forward the view model's actions while the lifecycle is at least STARTED
    val actions = viewModel.actions
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered on actions and lifecycleOwner so the lifecycle-gated flow is rebuilt only when
    // one of them changes, not on every recomposition.
    val lifecycleActions = remember(actions, lifecycleOwner) {
        actions.flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.STARTED)
    }
    // Collection restarts only when actions changes and is cancelled when this composable leaves
    // composition; flowWithLifecycle pauses it below STARTED, so actions emitted while stopped are
    // not forwarded until the lifecycle returns to STARTED.
    LaunchedEffect(actions) {
        lifecycleActions.collect { bubbleUp(it) }
    }
    // Collected with the lifecycle, so state updates are not observed while the lifecycle is below
    // STARTED; a null value keeps the sheet empty.
    val uiState by viewModel.getUiState().collectAsStateWithLifecycle()
    uiState?.let {
        DrawerContent(isPremium = it.isPremium, showConsent = it.showConsent, state = state)
    }
    // Notify the view model each time the lifecycle reaches ON_START
    val startLifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner so the observer is moved when the owner changes, and onDispose removes it
    // so a dropped owner stops calling the view model. Adding the observer to a lifecycle that is
    // already started delivers ON_START at once, so Started is also sent on the first composition.
    DisposableEffect(startLifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                viewModel.handleEvent(DrawerEvent.Started)
            }
        }
        startLifecycleOwner.lifecycle.addObserver(observer)
        onDispose { startLifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

@Composable
private fun DrawerContent(
    isPremium: Boolean,
    showConsent: Boolean,
    state: DrawerState
) {
    // Null when the context does not resolve to an AppCompatActivity; the inline handlers then
    // only close the drawer.
    val activity = LocalContext.current.findActivity() as? AppCompatActivity
    val scope = rememberCoroutineScope()
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer)
    ) {
        // above holds the scrollable list of rows and below holds the premium card area; each is
        // linked to the other so the two split the full height.
        val (above, below) = createRefs()
        Column(
            modifier = Modifier
                .constrainAs(above) {
                    centerHorizontallyTo(parent)
                    top.linkTo(parent.top)
                    bottom.linkTo(below.top)
                    // fillToConstraints makes the list exactly as tall as the gap between the
                    // parent's top and the card's top, so a long list scrolls instead of pushing
                    // the card off screen.
                    height = Dimension.fillToConstraints
                }
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.height(52.dp))
            DrawerItem(
                painter = painterResource(id = R.drawable.ic_rate),
                text = stringResource(id = R.string.rate_us),
                onClick = DrawerInAppReviewClick(activity, scope, state)
            )
            DrawerItem(
                painter = painterResource(id = R.drawable.ic_share),
                text = stringResource(id = R.string.share_app),
                onClick = {
                    scope.launch { state.close() }
                    activity?.let { shareApp(it) }
                }
            )
            // Premium users see a different label on this row, while the icon and click action
            // stay the same.
            DrawerItem(
                painter = painterResource(id = R.drawable.ic_customer_support),
                text = stringResource(
                    id = if (isPremium) R.string.ph_feature_4 else R.string.customer_support
                ),
                onClick = DrawerFeedbackClick(activity, scope, state)
            )
            DrawerItem(
                painter = painterResource(id = R.drawable.ic_privacy),
                text = stringResource(id = R.string.privacy_policy),
                onClick = {
                    scope.launch { state.close() }
                    activity?.let { openPrivacyPolicy(it) }
                }
            )
            DrawerItem(
                painter = painterResource(id = R.drawable.ic_terms),
                text = stringResource(id = R.string.terms_title),
                onClick = DrawerTermsClick(activity, scope, state)
            )
            // The personalized ads row appears only when the UI state asks for consent, and it
            // closes the drawer before showing the dialog.
            if (showConsent) {
                DrawerItem(
                    painter = painterResource(id = R.drawable.ic_consent),
                    text = stringResource(id = R.string.personalized_ads),
                    onClick = {
                        scope.launch { state.close() }
                        activity?.let { showConsentDialog(it) }
                    }
                )
            }
        }
        // When isPremium is true this box stays empty, so the list fills almost down to the
        // parent's bottom.
        Box(
            modifier = Modifier.constrainAs(below) {
                centerHorizontallyTo(parent)
                top.linkTo(above.bottom)
                bottom.linkTo(parent.bottom)
            }
        ) {
            if (!isPremium) {
                // Resolved the same way as activity above and may also be null.
                val premiumActivity = LocalContext.current.findActivity() as? AppCompatActivity
                PremiumCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 60.dp),
                    onClick = DrawerStartScreenClick(premiumActivity, scope, state)
                )
            }
        }
    }
}

@Composable
private fun DrawerItem(
    painter: Painter,
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Clickable comes before padding, so the touch area and ripple cover the whole padded row; the
    // caller's modifier is applied last, inside the 16 dp padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick, enabled = enabled)
            .padding(16.dp)
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null because the text beside the icon already labels the row; the
        // tint uses onSurface so the icon matches the text color.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
        )
        Spacer(modifier = Modifier.width(12.dp))
        // Weight 1 gives the text all remaining width after the 24 dp icon and 12 dp gap; long
        // labels are cut to one line with an ellipsis.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

@Composable
private fun PremiumCard(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // One shape is shared by the shadows, background, border and clip, so all of them follow the
    // same 24 dp corners.
    val shape = RoundedCornerShape(24.dp)
    // Clip is placed after premiumCardBg, so the earlier shadows are drawn outside the rounded
    // outline and stay visible. Clickable comes after the clip, so the ripple stays inside the
    // corners.
    val boxModifier = Modifier
        .padding(horizontal = 16.dp)
        .fillMaxWidth()
        .premiumCardBg(shape = shape)
        .clip(shape)
        .clickable(onClick = onClick)
    // The caller's modifier (full width, 60 dp bottom padding) is applied first, then the card
    // styling, then inner padding of 20 dp at the sides, 16 dp at the top and 20 dp at the bottom
    // around the content.
    Column(
        modifier = modifier.then(
            boxModifier
                .padding(horizontal = 20.dp)
                .padding(top = 16.dp, bottom = 20.dp)
        ),
        verticalArrangement = Arrangement.Top
    ) {
        // The crown icon and title are centered vertically against each other, with an 8 dp gap
        // between them.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(id = R.drawable.ic_crown),
                contentDescription = null,
                modifier = Modifier.size(32.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(id = R.string.get_premium),
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The incentive text uses onSurfaceVariant, so it reads as secondary to the onSurface
        // title above it.
        Text(
            text = stringResource(id = R.string.premium_incentive),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

// Layered soft shadows, a radial glow background and a radial gradient border
@Composable
private fun Modifier.premiumCardBg(shape: Shape): Modifier =
    this
        .shadow(elevation = 16.dp, shape = shape, spotColor = Color(0x05000000), ambientColor = Color(0x05000000))
        .shadow(elevation = 12.dp, shape = shape, spotColor = Color(0x0A000000), ambientColor = Color(0x0A000000))
        .shadow(elevation = 4.dp, shape = shape, spotColor = Color(0x05000000), ambientColor = Color(0x05000000))
        .background(
            brush = Brush.radialGradient(
                colors = listOf(
                    MaterialTheme.colorScheme.customColors.premiumGlowStart,
                    MaterialTheme.colorScheme.customColors.premiumGlowEnd
                ),
                center = Offset(0f, 0f),
                radius = 250f
            ),
            shape = shape
        )
        .border(
            width = 0.5.dp,
            brush = Brush.radialGradient(
                colors = listOf(
                    MaterialTheme.colorScheme.customColors.premiumBorderStart,
                    MaterialTheme.colorScheme.tertiaryContainer,
                    MaterialTheme.colorScheme.tertiary,
                    MaterialTheme.colorScheme.customColors.premiumBorderEnd
                ),
                center = Offset(100f, 0f),
                radius = 200f
            ),
            shape = shape
        )
