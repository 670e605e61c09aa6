// Part of the SDK stand-in (see PremiumHelper.kt): the result handed to the relaunch callback.
package com.telriro.premiumhelper.ui.relaunch

class RelaunchResult
