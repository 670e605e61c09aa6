/*
 * Supplies PremiumActivity with a RelaunchViewModel created lazily by viewModels(), scoped to this
 * activity.
 */
package com.telriro.premium.base.relaunch

import androidx.activity.viewModels
import com.telriro.premium.base.PremiumActivity
import relaunch.RelaunchViewModel

class RelaunchActivity : PremiumActivity<RelaunchViewModel>() {
    override val viewModel: RelaunchViewModel by viewModels()
}
