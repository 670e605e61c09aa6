/*
 * Activity base that hands the HomeActivity to HomeActivityInjector once, the first time a context
 * becomes available. A lazily created component manager is shared by d(), by onCreate, which calls
 * c() on it after super.onCreate, and by onDestroy, which calls a() after super.onDestroy. The
 * default ViewModel factory is passed through w6.a_2.a.
 */
package com.ralroza.musiccutter.feature.home.presentation;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

public abstract class Hilt_HomeActivity extends AppCompatActivity
    implements z6.b_2 {
  /**
   * Volatile so the unlocked null check in getComponentManager sees an instance fully published by
   * another thread.
   */
  public volatile x6.a_2 componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_HomeActivity() {
    super();
    // Registered in the constructor so the listener is attached before the activity receives its
    // context.
    registerContextListener();
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(
      new OnContextAvailableListener() {
        @Override
        public void onContextAvailable(Context context) {
          injectIfNotInjected();
        }
      }
    );
  }

  private void inject() {
    getComponentManager().c();
  }

  @Override
  public final Object d() {
    return getComponentManager().d();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return w6.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  @CallSuper
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inject();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getComponentManager().a();
  }

  /**
   * Inject the Activity if not previously injected.
   */
  public void injectIfNotInjected() {
    if (!injected) {
      // Set before the injector call, so a failing injection is not retried on a later event.
      injected = true;
      ((HomeActivityInjector) d()).injectHomeActivity((HomeActivity) z6.d.a(this));
    }
  }

  /**
   * Returns the component manager, creating it on first use.
   */
  public final x6.a_2 getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // The second check under the lock stops two racing threads from each creating a manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden to change the behavior of the component
   * manager.
   */
  public x6.a_2 createComponentManager() {
    return new x6.a_2(this);
  }
}
