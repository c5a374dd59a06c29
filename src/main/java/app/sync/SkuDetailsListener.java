package app.sync;

import java.util.List;

final public class SkuDetailsListener implements e.b.a.a.k_2 {
    public SkuDetailsListener(BillingManager manager) {
        this.manager = manager;
    }

    final public BillingManager manager;

    @Override
    final public void a(e.b.a.a.g billingResult, List skuDetails) {
        this.manager.onSkuDetails(billingResult, skuDetails);
    }
}
