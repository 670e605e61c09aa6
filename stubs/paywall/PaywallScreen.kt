// Part of the SDK stand-in (see com/telriro/premiumhelper/PremiumHelper.kt): marks an activity as
// one of the SDK's paywall screens.
package paywall

interface PaywallScreen
