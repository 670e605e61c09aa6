/*
 * Drives FeedbackActivity against a MockWebServer. open() writes the server's URL into the app's
 * manifest metadata before building the activity, so the form posts to the local server. One test
 * checks that blank fields are flagged one at a time, that the flag clears itself, and that
 * nothing is sent. The other fills every field, checks the form-encoded request body, and accepts
 * the thanks dialog, which finishes the activity.
 */
package com.ralroza.feedback

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.common.feedback.FeedbackApi
import com.google.android.material.textfield.TextInputLayout
import com.ralroza.musiccutter.R
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it, so queued
     * responses and request counts never carry over between tests.
     */
    @get:Rule
    val server = MockWebServer()

    /** Opens the form from a plain Intent, with the manifest's server setting pointed at the local server. */
    private fun open(): FeedbackActivity {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The metadata is changed on Robolectric's mutable package info before the activity is
        // built, so anything read during its creation already sees the local URL.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.putString(FeedbackApi.BASE_URL, server.url("/").toString())
        // setup() takes the activity through create, start and resume, so the form is ready for
        // input.
        return Robolectric.buildActivity(FeedbackActivity::class.java, Intent(context, FeedbackActivity::class.java)).setup().get()
    }

    /**
     * Sets the text of an EditText found by id. requireViewById throws if the id is not in the
     * form's layout.
     */
    private fun FeedbackActivity.fill(id: Int, text: String) = requireViewById<EditText>(id).setText(text)

    @Test
    fun emptyFieldsAreRefusedOneAtATimeWithTheirError() {
        val form = open()
        val error = form.getString(R.string.not_be_empty)
        // The field holds only spaces, yet the empty-field error appears, so whitespace alone
        // counts as empty.
        form.fill(R.id.et_feedback, "  ")
        form.requireViewById<android.view.View>(R.id.fab).performClick()
        assertEquals(error, form.requireViewById<TextInputLayout>(R.id.til_feedback).error)
        // Only the first empty field is flagged; the name field is left alone until feedback
        // passes.
        assertNull(form.requireViewById<TextInputLayout>(R.id.til_name).error)
        form.fill(R.id.et_feedback, "Nice")
        form.requireViewById<android.view.View>(R.id.fab).performClick()
        assertEquals(error, form.requireViewById<TextInputLayout>(R.id.til_name).error)
        // The flagged field also takes focus, so the user lands on it.
        assertTrue(form.requireViewById<EditText>(R.id.et_name).hasFocus())
        // Moving the main looper's clock by 1.5 s runs the delayed clearing of the error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(form.requireViewById<TextInputLayout>(R.id.til_name).error)
        assertNull(ShadowDialog.getLatestDialog())
        // Neither a dialog nor a request is produced by any refused attempt.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aSentFormReachesTheServerAndShowsTheThanks() {
        // One empty 200 response is queued so the form's single POST succeeds.
        server.enqueue(MockResponse())
        val form = open()
        form.fill(R.id.et_feedback, "Nice app")
        form.fill(R.id.et_name, "Ann")
        form.fill(R.id.et_email, "ann@mail.test")
        form.requireViewById<android.view.View>(R.id.fab).performClick()
        // takeRequest waits up to 10 s and returns null on timeout, which the !! turns into a test
        // failure.
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/feedback", request.path)
        val body = request.body.readUtf8()
        // The body is form-encoded, with @ as %40 and the space as %20. The device value differs
        // between hosts, so only the prefix and suffix are checked, and the body is passed as the
        // failure message.
        assertTrue(body, body.startsWith("name=Ann&email=ann%40mail.test&device=") && body.endsWith("&package_name=com.ralroza.musiccutter&feedback=Nice%20app"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the button click, so finishing becomes
        // visible.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(form.isFinishing)
    }
}
