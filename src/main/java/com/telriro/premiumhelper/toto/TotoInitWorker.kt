/*
 * Runs the toto feature's remote data fetch as background WorkManager work, and schedules that
 * work. The companion offers two jobs: a daily periodic job that first runs a day after it is
 * enqueued, and a single immediate job. Both wait for a connected network and use separate unique
 * names, so one never replaces the other. doWork only asks PremiumHelper's toto feature to fetch,
 * and it reports success for every outcome except early HTTP failures, which it retries.
 */
package com.telriro.premiumhelper.toto

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.PHResult
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

class TotoInitWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val totoFeature = PremiumHelper.getInstance().totoFeature
        val remoteData = totoFeature.fetchRemoteData()

        if (remoteData is PHResult.Failure) {
            when (remoteData.error) {
                is HttpException -> {
                    // runAttemptCount starts at 0, so attempts 0 and 1 ask for a retry and the
                    // third run gives up with success, giving at most three runs per request.
                    // Failures other than HttpException fall through to success, so the worker
                    // never reports failure.
                    return if (runAttemptCount < 2) {
                        Result.retry()
                    } else Result.success()
                }
            }
        }
        return Result.success()
    }

    companion object {
        /**
         * Schedules the toto init work every 24 hours, starting after 24 hours, on a connected network.
         */
        fun enqueuePeriodicWork(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val initRequest = PeriodicWorkRequestBuilder<TotoInitWorker>(24, TimeUnit.HOURS)
                .setConstraints(constraints)
                .setInitialDelay(24, TimeUnit.HOURS)
                .build()

            val workManager = WorkManager.getInstance(context)
            // KEEP leaves an already scheduled "InitWorker" untouched, so calling this again does
            // not restart the 24-hour delay.
            workManager.enqueueUniquePeriodicWork(
                "InitWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                initRequest
            )
        }

        /**
         * Schedules a single run of the toto init work on a connected network.
         */
        fun enqueueOneTimeWork(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val initRequest = OneTimeWorkRequestBuilder<TotoInitWorker>()
                .setConstraints(constraints)
                .build()

            val workManager = WorkManager.getInstance(context)
            workManager.enqueueUniqueWork(
                "InitWorker_ONETIME",
                ExistingWorkPolicy.KEEP,
                initRequest
            )
        }
    }
}
