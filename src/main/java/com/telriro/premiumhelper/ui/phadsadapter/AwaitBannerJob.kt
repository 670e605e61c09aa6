/*
 * Suspends the caller until the given job completes, without cancelling it.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import kotlinx.coroutines.Job

suspend fun AdLoader.awaitJob(job: Job) {
    job.join()
}
