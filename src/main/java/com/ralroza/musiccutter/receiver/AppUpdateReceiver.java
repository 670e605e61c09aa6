/*
 * Checks, after the app is updated, whether a one-time pro purchase exists, and records the
 * outcome in the default shared preferences under "billing_2_updated". When the app's own package
 * is replaced and that flag is still false, onReceive builds a billing client and connects. Once
 * connected, it queries in-app purchases and sends the result to handlePurchases. Later purchase
 * updates are sent there as well. handlePurchases acknowledges a validated, purchased pro item if
 * it is not yet acknowledged, sets the flag, and ends the connection. The billingClient field is
 * shared by both methods, so handlePurchases only works after onReceive has built it.
 */
package com.ralroza.musiccutter.receiver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import java.util.List;

import lib.common.billing.util.PurchaseValidator;

public class AppUpdateReceiver extends BroadcastReceiver {
  /**
   * Built in onReceive before the connection starts; handlePurchases uses it to acknowledge and to
   * end the connection.
   */
  public BillingClient billingClient;

  /**
   * Sets "billing_2_updated" when the code is 0 and the list is null or empty, or when a pro item
   * passes the checks. If the list has items but none pass, it ends without setting the flag,
   * so the next update tries again.
   */
  public final void handlePurchases(Context context, int responseCode, List<Purchase> purchases) {
    // 0 is the billing library's OK response code; any other code only closes the connection and
    // leaves the flag unset.
    if (responseCode == 0) {
      if (purchases != null && !purchases.isEmpty()) {
        // Only the first verified, purchased pro item is handled
        for (Purchase purchase : purchases) {
          if (purchase.getProducts().contains("com.ralroza.musiccutter.pro")
              && PurchaseValidator.isValid(purchase)
              && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An unacknowledged purchase sets the flag only if the acknowledgement also returns 0,
            // and the connection stays open until that asynchronous reply arrives.
            if (!purchase.isAcknowledged()) {
              AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
              paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
              billingClient.acknowledgePurchase(paramsBuilder.build(), new AcknowledgePurchaseResponseListener() {
                  @Override
                  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                      PreferenceManager.getDefaultSharedPreferences(context)
                          .edit()
                          .putBoolean("billing_2_updated", true)
                          .apply();
                    }
                    // Closes whether or not the acknowledgement succeeded; after a failure the
                    // flag stays false, so the next package replace repeats the whole check.
                    billingClient.endConnection();
                  }
                });
            } else {
              PreferenceManager.getDefaultSharedPreferences(context)
                  .edit()
                  .putBoolean("billing_2_updated", true)
                  .apply();
              billingClient.endConnection();
            }
            // Returning here skips the endConnection below, which would otherwise close the client
            // before the acknowledgement callback runs.
            return;
          }
        }
      } else {
        // An OK reply with a null or empty list counts as finished, so later updates skip the
        // check.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("billing_2_updated", true)
            .apply();
      }
      // Reached for an empty list, or when no item passed the checks.
      billingClient.endConnection();
    } else {
      // Failed response: just close the connection
      billingClient.endConnection();
    }
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    // Ignores every broadcast except the one for this app's own update.
    if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
      return;
    }
    // A true flag means an earlier run completed, so no billing connection is made.
    if (PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("billing_2_updated", false)) {
      return;
    }

    BillingClient.Builder builder = BillingClient.newBuilder(context);
    // Pending one-time purchases are allowed, but they do not have the PURCHASED state, so
    // handlePurchases does not count them.
    builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
    // Purchase updates that arrive while connected go through the same handler as the query
    // result.
    builder.setListener(new PurchasesUpdatedListener() {
          @Override
          public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            handlePurchases(context, billingResult.getResponseCode(), list);
          }
        });
    billingClient = builder.build();

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // If setup fails, nothing is queried and the flag stays false.
        if (billingResult.getResponseCode() == 0) {
          // Only in-app (one-time) products are queried, matching the single pro product that
          // handlePurchases looks for.
          billingClient.queryPurchasesAsync(
              QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
              (purchasesResult, list) -> handlePurchases(context,
                  purchasesResult
                      .getResponseCode(),
                  list));
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // Do nothing
      }
    });
  }
}
