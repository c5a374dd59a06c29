package unnamed;

import android.content.Intent;
import android.widget.LinearLayout;

import com.gd.aiwnext.deal.Boarding.EmailLogInActivity;
import com.gd.aiwnext.deal.Boarding.MailSentActivity;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.Support.Views.MeowProgress;

import o.h_2;
import o.o.c.i_2;

/**
 * Type 0 clears the guest flag and opens MainActivity. Type 1 stops the progress bar, re-enables
 * logIn, clears the flag and opens MailSentActivity with KEY_TYPE 1.
 */
public final class LoginCallback extends i_2 implements o.o.b.a_2<h_2> {

    public final int type;
    public final Object activity;

    public LoginCallback(int i, Object obj) {
        super(0);
        this.type = i;
        this.activity = obj;
    }

    @Override
    public final Object invoke() {
        int i = type;
        if (i != 0) {
            if (i == 1) {
                MeowProgress progressBar = ((EmailLogInActivity) activity).progressBar;
                // A null progressBar or logIn reaches a throw null, which raises
                // NullPointerException.
                if (progressBar != null) {
                    progressBar.stop();
                    LinearLayout linearLayout = ((EmailLogInActivity) activity).logIn;
                    if (linearLayout != null) {
                        linearLayout.setClickable(true);
                        ((EmailLogInActivity) activity).preferences.put("LOGGED_AS_GUEST", Boolean.FALSE);
                        ((EmailLogInActivity) activity).startActivity(new Intent((EmailLogInActivity) activity, MailSentActivity.class).putExtra("KEY_TYPE", 1));
                        return h_2.a;
                    }
                    o.o.c.h_2.i("logIn");
                    throw null;
                }
                o.o.c.h_2.i("progressBar");
                throw null;
            }
            // Types other than 0 and 1 throw.
            throw null;
        }
        ((EmailLogInActivity) activity).preferences.put("LOGGED_AS_GUEST", Boolean.FALSE);
        ((EmailLogInActivity) activity).loginFlow.beforeMainScreen();
        ((EmailLogInActivity) activity).startActivity(new Intent((EmailLogInActivity) activity,  MainActivity.class).setFlags(67141632));
        ((EmailLogInActivity) activity).loginFlow.afterMainScreen();
        return h_2.a;
    }
}
