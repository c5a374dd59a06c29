/*
 * Acts as a no-argument callback for an email login activity, with the behavior chosen by type.
 * Type 0 clears the guest flag, starts a data sync and opens the main screen with NEW_TASK,
 * CLEAR_TOP and CLEAR_TASK flags, replacing the existing task. Type 1 hides the progress
 * indicator, makes the log-in control clickable again, clears the guest flag and opens the
 * mail-sent screen with KEY_TYPE 1. Any other type throws through throw null.
 */
package unnamed;

import android.content.Intent;
import android.widget.LinearLayout;

import com.gd.aiwnext.deal.Boarding.EmailLogInActivity;
import com.gd.aiwnext.deal.Boarding.MailSentActivity;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.Support.Views.MeowProgress;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoginCallback extends Lambda<Unit> implements Function0<Unit> {

    public final int type;
    public final Object activity;

    public LoginCallback(int type, Object activity) {
        super(0);
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        if (type != 0) {
            if (type == 1) {
                MeowProgress progressBar = ((EmailLogInActivity) activity).progressBar;
                // A null field means the lateinit property was never set; Intrinsics then throws,
                // so the throw null after it is never reached.
                if (progressBar != null) {
                    progressBar.hide();
                    LinearLayout linearLayout = ((EmailLogInActivity) activity).logIn;
                    if (linearLayout != null) {
                        // Makes the log-in control clickable again before leaving the screen.
                        linearLayout.setClickable(true);
                        ((EmailLogInActivity) activity).dealStore.put("LOGGED_AS_GUEST", Boolean.FALSE);
                        ((EmailLogInActivity) activity).startActivity(new Intent((EmailLogInActivity) activity, MailSentActivity.class).putExtra("KEY_TYPE", 1));
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("logIn");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            throw null;
        }
        ((EmailLogInActivity) activity).dealStore.put("LOGGED_AS_GUEST", Boolean.FALSE);
        ((EmailLogInActivity) activity).dataSyncManager.runSync();
        ((EmailLogInActivity) activity).startActivity(new Intent((EmailLogInActivity) activity,  MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return Unit.INSTANCE;
    }
}
