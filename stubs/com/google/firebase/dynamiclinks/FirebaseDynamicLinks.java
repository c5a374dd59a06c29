// Stands in for Firebase Dynamic Links' FirebaseDynamicLinks. The served firebase-dynamic-links
// resolves a link only through Google Play services, which a device or test host without them
// lacks; here the link is the URI the app was opened with (the mail link's intent filter on
// MailSentActivity), answered at once.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /** The result is null when the intent carries no link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // Any data URI counts as a link here; Firebase gives null data for an intent that carries
        // no dynamic link.
        if (intent == null || intent.getData() == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(intent.getData()));
    }
}
