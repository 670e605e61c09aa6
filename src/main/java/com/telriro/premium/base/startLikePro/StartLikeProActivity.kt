/*
 * Supplies PremiumActivity with a StartLikeProViewModel created lazily by viewModels() and kept
 * across configuration changes.
 */
package com.telriro.premium.base.startLikePro

import androidx.activity.viewModels
import com.telriro.premium.base.PremiumActivity
import startlikepro.StartLikeProViewModel

class StartLikeProActivity : PremiumActivity<StartLikeProViewModel>() {
    override val viewModel: StartLikeProViewModel by viewModels()
}
