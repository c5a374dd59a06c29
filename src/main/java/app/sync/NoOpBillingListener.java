/*
 * Shared acknowledgement listener passed to acknowledgePurchase; it reads the result's response
 * code and changes no state, so no acknowledgement outcome triggers any action.
 */
package app.sync;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

final public class NoOpBillingListener implements AcknowledgePurchaseResponseListener {
    static final public NoOpBillingListener instance = new NoOpBillingListener();

    @Override
    final public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
    }

    private NoOpBillingListener() {
    }
}
