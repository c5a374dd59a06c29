/*
 * Shows the premium upgrade screen. onCreate binds the views and logs a view event when a "SOURCE"
 * extra is present. It then picks the upgrade or purchased layout from the stored flag and fills a
 * pager with three plan pages. It also registers error and purchase callbacks on the app-wide
 * billingManager. A purchase reaches onPurchased, which releases those callbacks, shows a thanks
 * dialog that finishes the activity, and logs the purchase against the saved source. onDestroy
 * releases the callbacks as well, so they are dropped whether the screen closes after a purchase
 * or without one.
 */
package com.gd.aiwnext.deal.Pro;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.Dialogs.ThanksDialog;
import com.gd.aiwnext.deal.R;

import app.alarm.Callback;
import app.alarm.FlurryLogger;
import app.alarm.NotificationUtils;
import app.alarms.BaseAppActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityPremium extends BaseAppActivity {

	@BindView(R.id.premiumIllustrationTop)
	public ImageView illustration;

	@BindView(R.id.premiumUpgradeLayout)
	public FrameLayout premiumUpgradeLayout;
	@BindView(R.id.premiumPurchasedLayout)
	public FrameLayout premiumPurchasedLayout;

	@BindView(R.id.proPager)
	public ViewPager proPager;

	@BindView(R.id.premiumNotesText)
	public TextView premNotesText;
	@BindView(R.id.premiumAlarmsText)
	public TextView premAlarmsText;
	@BindView(R.id.premiumTodosText)
	public TextView premTodosText;
	@BindView(R.id.premiumThemesText)
	public TextView premThemesText;

	@BindView(R.id.premiumSubRemindersText)
	public TextView premSubRemText;
	@BindView(R.id.premiumVibrationText)
	public TextView premVibrText;
	@BindView(R.id.premiumSnoozeText)
	public TextView premSnoozeText;

	public String report;
	public ImageView backButton;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the layout inflated below picks it up.
		setTheme(App.instance.coloredStatusThemeStyle);

		// requestWindowFeature has to run before setContentView; Android rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_premium);

		// Binding has to follow setContentView, because the bound views live in that layout; every
		// @BindView field stays null until this call.
		ButterKnife.bind(this);

		if (getIntent().hasExtra("SOURCE")) {
			report = getIntent().getStringExtra("SOURCE");
			FlurryLogger.logEvent("PRO", "VIEWED", report);
		}

		// The purchased flag is the "Deal" key in the "Deal" preferences file, and a missing key
		// counts as not purchased.
		boolean pro = getSharedPreferences("Deal", Context.MODE_PRIVATE).getBoolean("Deal", false);
		if (pro) {
			premiumPurchasedLayout.setVisibility(View.VISIBLE);
			premiumUpgradeLayout.setVisibility(View.GONE);
		} else {
			premiumPurchasedLayout.setVisibility(View.GONE);
			premiumUpgradeLayout.setVisibility(View.VISIBLE);
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The height is compared in dp, so a 1920px-tall screen at density 3 comes to 640dp and
		// loses the top illustration to make room for the cards.
		float height = NotificationUtils.pxToDp(this, displayMetrics.heightPixels);
		if (height<=640)
			illustration.setVisibility(View.GONE);

		List<ProFragment> fragmentList = new ArrayList<>();

		// Pages are built up front and planType is set on each instance before the adapter serves
		// it, giving plan types 1, 2 and 3 in pager order.
		fragmentList.add(new ProFragment());
		fragmentList.get(0).planType = 1;
		fragmentList.add(new ProFragment());
		fragmentList.get(1).planType = 2;
		fragmentList.add(new ProFragment());
		fragmentList.get(2).planType = 3;

		ProPagerAdapter adapter = new ProPagerAdapter(getSupportFragmentManager(), fragmentList);
		proPager.setAdapter(adapter);

		// Without clipping to padding, the neighbouring cards draw into the side padding and peek
		// in at the screen edges.
		proPager.setClipToPadding(false);
		// A limit of 3 covers more than the two neighbours any page can have, so all three
		// fragments stay created while swiping.
		proPager.setOffscreenPageLimit(3);

		// Side padding that centres 292dp-wide cards
		float margin = (NotificationUtils.pxToDp(this, displayMetrics.widthPixels) - 292) / 2;
		// For example, a 360dp-wide screen gives (360 - 292) / 2 = 34dp, which is converted back
		// to pixels for setPadding.
		int m = (int) NotificationUtils.dpToPx(this, margin);
		proPager.setPadding(m, 0, m, 0);

		adapter.notifyDataSetChanged();

		backButton = findViewById(R.id.premiumBack);

		backButton.setOnClickListener(v -> onBackPressed());

		// Both callbacks live on the shared billingManager, so they point at this activity until
		// releaseCallbacks is called.
		App.instance.billingManager.errorCallback = () -> snackbarManager.show(getResources().getString(R.string.PaymentFailed), getWindow().getDecorView().findViewById(android.R.id.content));

		App.instance.billingManager.dealCallback = (Callback) this::onPurchased;

		premNotesText.setText(getResources().getString(R.string.ProFeatureNotes));
		premAlarmsText.setText(getResources().getString(R.string.ProFeatureAlarms));
		premTodosText.setText(getResources().getString(R.string.ProFeatureTodo));
		premThemesText.setText(getResources().getString(R.string.ProFeatureThemes));

		premSubRemText.setText(getResources().getString(R.string.ProFeatureSubtaskReminders));
		premVibrText.setText(getResources().getString(R.string.ProFeatureVibration));
		premSnoozeText.setText(getResources().getString(R.string.CustomSnoozeTime));

	}

	@Override
	protected void onDestroy() {
		// The shared billingManager outlives this screen, so it must not keep calling into it.
		App.instance.billingManager.releaseCallbacks();
		super.onDestroy();
	}

	public void onPurchased(){
		// The callbacks are released first, so further billing events no longer reach this
		// activity while the dialog is up.
		App.instance.billingManager.releaseCallbacks();
		try {
			final ThanksDialog thanksDialog = new ThanksDialog();
			// The lambda must return a value for the action's type, so it returns null after
			// finishing the screen.
			thanksDialog.action = () -> {
				finish();
				return null;
			};
			// The dialog cannot be dismissed by back or an outside tap, so leaving goes through
			// its action.
			thanksDialog.setCancelable(false);
			thanksDialog.show(getSupportFragmentManager(), "");

			// report is null when the screen was opened without a "SOURCE" extra, and then no
			// purchase event is logged.
			if (report!=null)
				FlurryLogger.logEvent("PRO", "PURCHASED", report);
		} catch (Exception e) {
			// If creating or showing the dialog throws, for example after the activity state was
			// saved, the screen simply closes.
			finish();
		}
	}

	/**
	 * Serves the prebuilt fragment list; getItem hands back those same instances instead of
	 * creating new ones, which keeps the planType values set in onCreate.
	 */
	public class ProPagerAdapter extends FragmentPagerAdapter {

		public List<ProFragment> fragments;

		public ProPagerAdapter(FragmentManager fm, List<ProFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
