package com.fenrino.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.card.CardsDetailsActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.myAccount.UserAccount;
import com.fenrino.newsfeed.NewsFeedActivity;
import com.fenrino.shipping.ShippingDetails;
import com.fenrino.staticpages.WebViewActivity;

/**
 * The main screen that Splash, the log-in screens and the push services open. It is the "with
 * back" activity without its back button: the same drawer layout, header, footer and counters,
 * plus the home page (HomeFragmentNew with the locals and the map), the left menu and a right
 * filter drawer that keeps its choices while the home page switches between locals and map.
 */
public class MainMenuFragmentAcitivity extends MainMenuFragmentWithBackAcitivity {

	/** Set by a new home page so that the next change_filter builds a fresh filter drawer. */
	public boolean resetFilter = false;

	HomeFragmentNew homeFragmentNew;
	ImageView local_map_icon;
	FrameLayout newsfeed_icon_layout;
	TextView notification_newsfeed_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragments cast to this activity first while the saved marker is empty.
		Utils.saveActivityCurrentActivity(context, "");

		backbtn.setVisibility(View.GONE);
		imgLeftMenu.setVisibility(View.VISIBLE);
		footer_text.setVisibility(View.VISIBLE);
		local_map_icon = (ImageView) findViewById(R.id.local_map_icon);
		local_map_icon.setVisibility(View.VISIBLE);
		local_map_icon.setOnClickListener(this);
		newsfeed_icon_layout = (FrameLayout) findViewById(R.id.newsfeed_icon_layout);
		newsfeed_icon_layout.setVisibility(View.VISIBLE);
		newsfeed_icon_layout.setOnClickListener(this);
		notification_newsfeed_count = (TextView) findViewById(R.id.notification_newsfeed_count);

		homeFragmentNew = new HomeFragmentNew();
		Bundle bundle = new Bundle();
		bundle.putString("action", getIntent().hasExtra("mainNotification") ? "mainNotification" : "main");
		homeFragmentNew.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.Frame_Layout, homeFragmentNew).commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.drawer_list_left, new LeftMenuFragment()).commit();
		mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mDrawerList_Left);

		IntentFilter filter = new IntentFilter(Utils.MainActivityBroadCast);
		filter.addAction(Utils.MainActivityBroadCastLocalDataRefresh);
		registerReceiver(mMainBroadcastReceiver, filter);

		if (savedInstanceState == null) {
			openNotification(getIntent());
		}
	}

	/**
	 * A tapped push message (extras mainNotification and messageData) opens the news feed, where
	 * the notices are listed.
	 */
	void openNotification(Intent intent) {
		if (intent.hasExtra("mainNotification")) {
			Utils.SOP("====mainNotification " + intent.getStringExtra("mainNotification")
					+ " " + intent.getBundleExtra("messageData"));
			startActivity(new Intent(context, NewsFeedActivity.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setNewsFeedCount();
		openNotification(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNewsFeedCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMainBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			hide_and_open_left_menu_and_open_left();
			break;
		case R.id.map:
		case R.id.map_view_icon:
			homeFragmentNew.showFragment("map", null);
			break;
		case R.id.local_map_icon:
			homeFragmentNew.showFragment("", local_map_icon);
			break;
		case R.id.newsfeed_icon_layout:
			startActivity(new Intent(context, NewsFeedActivity.class));
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * The left menu's keys. The purchase screens open in the "with back" activity, so the home
	 * page stays in place.
	 */
	@Override
	public void action_left_menu(String action) {
		hide_all_menu();
		if (action.equalsIgnoreCase("home")) {
			homeFragmentNew.showFragment("map", null);
		} else if (action.equalsIgnoreCase("MY ACCOUNT")) {
			startActivity(new Intent(context, UserAccount.class));
		} else if (action.equalsIgnoreCase("PAYMENT")) {
			startActivity(new Intent(context, CardsDetailsActivity.class));
		} else if (action.equalsIgnoreCase("SHIPPING")) {
			startActivity(new Intent(context, ShippingDetails.class));
		} else if (action.equalsIgnoreCase("PROMO CODE")) {
			startActivity(new Intent(context, PromoCodeActivity.class));
		} else if (action.equalsIgnoreCase("HOW IT WORKS")) {
			startActivity(new Intent(context, WebViewActivity.class)
					.putExtra("howitworks", "yes").putExtra("request", "howitworks"));
		} else if (action.equalsIgnoreCase("privacy_policy")) {
			startActivity(new Intent(context, WebViewActivity.class)
					.putExtra("privacy", "yes").putExtra("request", "privacy"));
		} else if (action.equalsIgnoreCase("terms_and_conditions")) {
			startActivity(new Intent(context, WebViewActivity.class)
					.putExtra("terms", "yes").putExtra("request", "terms"));
		} else if (action.equalsIgnoreCase("logout")) {
			if (Utils.checkNetworkConnection(context)) {
				Bundle bundle = new Bundle();
				bundle.putString("showHtml", "no");
				bundle.putString("id_user", Utils.getuserid(context));
				new LogoutAsyncTask(context, Constants.LOGOUT, "logout")
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
			} else {
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
			}
		} else if (action.equalsIgnoreCase("purchase_drink_coupon")) {
			startActivity(new Intent(context, MainMenuFragmentWithBackAcitivity.class)
					.putExtra("purchase_coupon_package", "purchase_coupon_package"));
		} else if (action.equalsIgnoreCase("purchase_membership")) {
			startActivity(new Intent(context, MainMenuFragmentWithBackAcitivity.class)
					.putExtra("purchase_membership", "purchase_membership"));
		}
	}

	/**
	 * The first call after a new home page builds the filter drawer; later calls keep it and only
	 * switch its page (0 people, 1 venues) and the fragment it filters.
	 */
	@Override
	public void change_filter(String fromFilter, Filterinterfcae filter) {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.drawer_list_right);
		if (!resetFilter && current instanceof LocalFilterFragmentNew && current.getView() != null) {
			set_margin(progress_bar_horiz);
			((LocalFilterFragmentNew) current).showHideView(filter,
					fromFilter.equalsIgnoreCase("map") ? 1 : 0);
		} else {
			resetFilter = false;
			super.change_filter(fromFilter, filter);
		}
	}

	/**
	 * The main screen's header keeps the membership and coupon icons, which open the purchase
	 * screens, beside its map icon.
	 */
	@Override
	public void set_map_icon_filter_header() {
		super.set_map_icon_filter_header();
		crown_member.setVisibility(View.VISIBLE);
		buy_drink_coupon.setVisibility(View.VISIBLE);
	}

	/**
	 * Called with true while the shown page has no search text: both drawers may then be swiped
	 * open; with false they stay shut.
	 */
	public void lockUnlockDrawerLayout(boolean unlock) {
		int mode = unlock ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
		mDrawerlayout.setDrawerLockMode(mode, mDrawerList_Left);
		mDrawerlayout.setDrawerLockMode(mode, mDrawerList_Right);
	}

	/**
	 * Shows the footer's locals or map icon for the page named ("map" or "Locals").
	 */
	public void changeLocalAndMapFooterImage(String name) {
		if (name.equalsIgnoreCase("map")) {
			local_map_icon.setImageResource(R.drawable.local_no_content2);
		} else {
			local_map_icon.setImageResource(R.drawable.home_icon2);
		}
	}

	public void setNewsFeedCount() {
		if (!Utils.getNewsFeedCount(context).equalsIgnoreCase("")
				&& !Utils.getNewsFeedCount(context).equalsIgnoreCase("0")) {
			notification_newsfeed_count.setVisibility(View.VISIBLE);
			notification_newsfeed_count.setText(Utils.getNewsFeedCount(context));
		} else {
			notification_newsfeed_count.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the people page (chat badges, statuses, favourites).
	 */
	public void refreshLocalData() {
		if (homeFragmentNew != null) {
			homeFragmentNew.updateLocals();
		}
	}

	/**
	 * Updates the counters and reloads both home pages.
	 */
	public void refreshData() {
		set_bottle_count();
		set_chat_count();
		set_crown();
		setNewsFeedCount();
		if (homeFragmentNew != null) {
			homeFragmentNew.updateLocals();
			homeFragmentNew.updateMap();
		}
	}

	/**
	 * "com.MainActivityBroadCast" comes after the stored counters changed (push, promo code);
	 * "com.MainActivityBroadCastLocalDataRefresh" after a chat message or a read chat.
	 */
	BroadcastReceiver mMainBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.SOP("====onReceive " + intent.getAction());
			if (Utils.MainActivityBroadCastLocalDataRefresh.equals(intent.getAction())) {
				refreshLocalData();
			} else {
				set_bottle_count();
				set_chat_count();
				set_crown();
				setNewsFeedCount();
			}
		}
	};
}
