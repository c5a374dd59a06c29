package app.sync;

final public class NoOpBillingListener implements e.b.a.a.b {
    static final public NoOpBillingListener instance = new NoOpBillingListener();

    @Override
    final public void a(e.b.a.a.g billingResult) {
        int responseCode = billingResult.a;
    }

    private NoOpBillingListener() {
    }
}
