// Part of the SDK stand-in (see PremiumHelper.kt): the SDK's contact-support screen is not in the
// tree; ThemeHelper.applySendButtonTheme only names its type, and nothing starts it.
package com.telriro.premiumhelper.support

import androidx.appcompat.app.AppCompatActivity

open class ContactSupportActivity : AppCompatActivity()
