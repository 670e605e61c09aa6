/*
 * Collects feedback text, a name and an email, checks that each is non-blank, then queues a
 * network request carrying them with the device model, app label and package name, and thanks the
 * user in a dialog whose dismissal closes the screen. The floating button and a toolbar menu item
 * both lead into onClick, which asks validateInput for each field in turn and stops at the first
 * blank one. The send menu item is stored when the menu is inflated and is then shown or hidden by
 * the app bar state listener, which also swaps the toolbar background. The request's outcome is
 * ignored, and the dialog appears as soon as the call is queued.
 */
package com.ralroza.feedback;

import app.common.feedback.AppBarOffsetListener;
import app.common.feedback.ColorRes;
import app.common.feedback.FeedbackApi;
import app.common.feedback.IdRes;
import app.common.feedback.LayoutRes;
import app.common.feedback.MenuRes;
import app.common.feedback.StringRes;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.HandlerCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    public MenuItem sendMenuItem;
    public EditText feedbackEditText, nameEditText, emailEditText;
    public TextInputLayout feedbackLayout, nameLayout, emailLayout;
    /**
     * Bound to the looper of the thread that creates the activity and used only to clear field
     * errors after a delay, with each layout as the token so pending clears can be cancelled per
     * field.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_feedback);

        final Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        findViewById(IdRes.fab).setOnClickListener(this);
        feedbackEditText = findViewById(IdRes.et_feedback);
        nameEditText = findViewById(IdRes.et_name);
        emailEditText = findViewById(IdRes.et_email);
        feedbackLayout = findViewById(IdRes.til_feedback);
        nameLayout = findViewById(IdRes.til_name);
        emailLayout = findViewById(IdRes.til_email);

        AppBarLayout appBar = findViewById(IdRes.app_bar);
        // Only state 1 is treated specially, showing the send action and the solid toolbar
        // background; any other state hides the action and makes the toolbar transparent.
        appBar.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state) {
                // The null check covers callbacks that arrive before the menu has been inflated.
                if (sendMenuItem != null) sendMenuItem.setVisible(state == 1);
                toolbar.setBackgroundResource(state == 1 ? ColorRes.toolbar_bg : ColorRes.transparent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.feedback, menu);
        // Kept so the app bar listener can toggle its visibility later.
        sendMenuItem = menu.findItem(IdRes.action_send_feedback);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == IdRes.action_send_feedback) {
            // onClick never reads its argument, so passing null gives the menu item the same path
            // as the button.
            onClick(null);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Checked in the order feedback, name, email, so only the first blank field gets the error
        // and focus.
        String feedback = validateInput(feedbackEditText, feedbackLayout);
        if (TextUtils.isEmpty(feedback)) return;
        String name = validateInput(nameEditText, nameLayout);
        if (TextUtils.isEmpty(name)) return;
        String email = validateInput(emailEditText, emailLayout);
        if (TextUtils.isEmpty(email)) return;

        // The request runs asynchronously and both callbacks are empty, so success and failure
        // look the same to the user.
        FeedbackApi.getInstance().sendFeedback(name, email, Build.MODEL, getAppName(),
                getPackageName(), feedback).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Do nothing
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // Do nothing
            }
        });
        // Because the dialog is not cancelable, the user must press OK, and that dismissal
        // finishes the activity.
        new MaterialAlertDialogBuilder(this).setCancelable(false)
                .setMessage(StringRes.thank_you_for_your_feedback)
                .setPositiveButton(StringRes.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Uses the label string resource when labelRes is nonzero and otherwise the non-localized
     * label text.
     */
    public final String getAppName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    /**
     * Returns the trimmed text, or null when nothing is left after trimming; for example "  "
     * trims to "" and yields null. Callers test the result with TextUtils.isEmpty, which treats
     * null as empty.
     */
    public final String validateInput(final EditText editText, final TextInputLayout layout) {
        String input = editText.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            layout.setError(getString(StringRes.not_be_empty));
            // Dropping earlier posts tokened by this layout restarts the 1500 ms timer on each
            // failed attempt, so an older clear cannot wipe a fresh error early.
            handler.removeCallbacksAndMessages(layout);
            HandlerCompat.postDelayed(handler, new Runnable() {
                @Override
                public void run() {
                    layout.setError(null);
                }
            }, layout, 1500);
            editText.requestFocus();
            return null;
        } else {
            return input;
        }
    }
}
