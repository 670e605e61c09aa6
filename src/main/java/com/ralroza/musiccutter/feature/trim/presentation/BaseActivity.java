/*
 * Shared activity base that enables edge-to-edge drawing and owns a CompositeDisposable disposed
 * on destroy. It installs a Toolbar with id toolbar as the action bar, with an up button that
 * finishes the activity. Only setContentView(int) looks for the toolbar, so layouts set through
 * other overloads get no toolbar setup.
 */
package com.ralroza.musiccutter.feature.trim.presentation;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralroza.musiccutter.R;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {

    public final CompositeDisposable disposables = new CompositeDisposable();

    public Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any content being set.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // Ends subscriptions held here; RxJava disposes anything added after this at once.
            disposables.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button enabled in setupToolbar reports android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        View view = findViewById(R.id.toolbar);
        // instanceof also rejects null, so a layout without this Toolbar skips setup.
        if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
            setupToolbar();
        }
    }

    public void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
