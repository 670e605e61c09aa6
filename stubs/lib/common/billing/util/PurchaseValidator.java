// Stand-in for the maker's purchase validator (lib.common.billing), which no registry serves. It
// would check a purchase's signature against the app's licence key; that key is not in the tree,
// so it accepts no purchase.
package lib.common.billing.util;

import com.android.billingclient.api.Purchase;

public final class PurchaseValidator {
    public static boolean isValid(Purchase purchase) {
        return false;
    }
}
