package com.ralroza.musiccutter.receiver;

import a.a.a.a.a_2;
import a.a.a.a.b_2;
import a.a.a.a.c_2;
import a.a.a.a.e;
import a.a.a.a.g;
import a.a.a.a.i;
import a.a.a.a.j;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import java.util.List;

import lib.common.billing.util.PurchaseValidator;

/**
 * Works only on ACTION_MY_PACKAGE_REPLACED, and only until "billing_2_updated" is set; after that,
 * later updates skip all billing work.
 */
public class AppUpdateReceiver extends BroadcastReceiver {
  public c_2 billingClient;

  /**
   * Sets "billing_2_updated" when the code is 0 and the list is null or empty, or when a pro item
   * passes the checks. If the list has items but none pass, it returns without setting the flag,
   * so the next update tries again.
   */
  public final void handlePurchases(Context context, int responseCode, List<i> purchases) {
    if (responseCode == 0) {
      if (purchases != null && !purchases.isEmpty()) {
        // Only the first verified, purchased pro item is handled
        for (i purchase : purchases) {
          if ("com.ralroza.musiccutter.pro".equals(purchase.e())
              && PurchaseValidator.isValid(purchase)
              && purchase.b() == 1) {
            if (!purchase.f()) {
              a_2.a_3 paramsBuilder = a_2.c();
              paramsBuilder.b(purchase.c());
              // The flag is written only when this result is 0; any other result leaves it unset
              // for a retry on the next update.
              billingClient.a(paramsBuilder.a(), new b_2() {
                  @Override
                  public void a(g billingResult) {
                    if (billingResult.a() == 0) {
                      PreferenceManager.getDefaultSharedPreferences(context)
                          .edit()
                          .putBoolean("billing_2_updated", true)
                          .apply();
                    }
                    billingClient.b();
                  }
                });
            } else {
              PreferenceManager.getDefaultSharedPreferences(context)
                  .edit()
                  .putBoolean("billing_2_updated", true)
                  .apply();
              billingClient.b();
            }
            return;
          }
        }
        return;
      } else {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("billing_2_updated", true)
            .apply();
      }
      billingClient.b();
    } else {
      // Failed response: just close the connection
      billingClient.b();
    }
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
      return;
    }
    if (PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("billing_2_updated", false)) {
      return;
    }

    // handlePurchases can be reached from this listener and from the setup callback below, so it
    // may run more than once per broadcast.
    c_2.a_2 builder = c_2.d(context);
    builder.b();
    builder.c(new j() {
          @Override
          public void a(g billingResult, @Nullable List<i> list) {
            handlePurchases(context, billingResult.a(), list);
          }
        });
    billingClient = builder.a();

    billingClient.g(new e() {
      @Override
      public void a(g billingResult) {
        // A non-zero setup result leaves the flag unset.
        if (billingResult.a() == 0) {
          i.a_2 purchasesResult = billingClient.e("inapp");
          handlePurchases(context,
              purchasesResult.a()
                  .a(),
              purchasesResult.b());
        }
      }

      @Override
      public void b() {
        // Do nothing
      }
    });
  }
}
