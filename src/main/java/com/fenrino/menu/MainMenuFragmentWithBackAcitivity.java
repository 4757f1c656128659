/*
 * Hosts a drawer layout with a central frame and two side drawers, and changes what the frame,
 * header icons, footer bars and drawer locks show according to an action string passed to
 * set_screen. onCreate connects the header and footer views to one click handler, picks the
 * starting screen from the launch intent's extras, and registers a broadcast receiver. That
 * receiver, onResume and onNewIntent all refresh the badge counts, and the receiver and onResume
 * also refresh the membership crown icon. While alive, the activity stores itself in
 * Constants.MAINMENUFRAGMENTACTIVITY and clears that field in onDestroy. A nested AsyncTask posts
 * a multipart form and, when a logout action gets a success reply, clears form data and restarts
 * at the login screen.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.GoogleMapAndListMapFragment;
import com.fenrino.R;
import com.fenrino.WelcomeActivity;
import com.fenrino.chatting.UserChatListingFragment;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.login.LoginActivity;
import com.fenrino.myAccount.UserAccount;
import com.fenrino.redeem.EnterVendorIDPhase3Activity;
import com.helpshift.Helpshift;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Main menu fragment activity with a back button. It controls the left and
 * right menu sliders, the main map view and list view, and the purchase and
 * earn points screens.
 **/
public class MainMenuFragmentWithBackAcitivity extends FragmentActivity
		implements View.OnClickListener {

	/**
	 * Public so other classes can reach it; LogoutAsyncTask shows it during a request, and
	 * set_margin reads its visibility to choose the right drawer's top margin.
	 */
	public ProgressBar progress_bar_horiz;
	LinearLayout middle_crown_layout;
	/**
	 * Holds this activity once onCreate runs; used for intents, shared preferences and Utils
	 * calls.
	 */
	Activity context;
	ImageView crown, map, list_view_icon, map_view_icon, crown_member,
			buy_drink_coupon;

	DrawerLayout mDrawerlayout;
	FrameLayout mDrawerList_Left, mDrawerList_Right;
	FrameLayout Frame_Layout, chat_icon_layout, redeemed_icon_layout;
	ActionBarDrawerToggle mDrawerToggle;
	/**
	 * The purchase or earn-points fragment that set_screen placed in the frame, or null on the map
	 * and list screens; the broadcast receiver checks its type to refresh the header text.
	 */
	Fragment mFragment = null;
	Button imgLeftMenu, cross;
	/**
	 * Created by the first map or list action and then reused, so later map actions call
	 * showFragment on it instead of replacing the frame again.
	 */
	GoogleMapAndListMapFragment googleMapAndListMapFragment;
	String action;
	TextView footer_text, header_text; // actionbar layout header text , footer
	// text
	TextView package_description, final_price;
	TextView notification_count, notification_chat_count;

	/**
	 * The two footer bars; show_chat_footer and show_cart_footer keep one visible and the other
	 * gone.
	 */
	LinearLayout bottom_layout, bottomlayout_p, bottomlayout_q;
	ButtonAwesome backbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main_menu);

		context = this;
		// Marks this activity as current through Utils; onDestroy writes an empty string back.
		Utils.saveActivityCurrentActivity(context, "current");

		bottomlayout_p = (LinearLayout) findViewById(R.id.bottomlayout_p);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

		footer_text = (TextView) findViewById(R.id.footer_text);
		// The footer link gets its text and a click handler here, but stays invisible unless
		// something else shows it.
		footer_text.setVisibility(View.INVISIBLE);
		footer_text.setText(getResources().getString(R.string.tutorial_bottom));

		bottomlayout_q = (LinearLayout) findViewById(R.id.bottomlayout_q);

		footer_text.setOnClickListener(this);
		redeemed_icon_layout = (FrameLayout) findViewById(R.id.redeemed_icon_layout);
		redeemed_icon_layout.setOnClickListener(this);
		chat_icon_layout = (FrameLayout) findViewById(R.id.chat_icon_layout);
		chat_icon_layout.setOnClickListener(this);
		package_description = (TextView) findViewById(R.id.package_description);
		cross = (Button) findViewById(R.id.cross);
		final_price = (TextView) findViewById(R.id.final_price);

		notification_count = (TextView) findViewById(R.id.notification_count);
		notification_chat_count = (TextView) findViewById(R.id.notification_chat_count);
		notification_chat_count.setOnClickListener(this);
		// Publishes this instance in a static field so it can be reached from outside; onDestroy
		// resets the field to null.
		Constants.MAINMENUFRAGMENTACTIVITY = this;

		mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList_Left = (FrameLayout) findViewById(R.id.drawer_list_left);
		mDrawerList_Right = (FrameLayout) findViewById(R.id.drawer_list_right);
		Frame_Layout = (FrameLayout) findViewById(R.id.Frame_Layout);

		// The toggle only logs when a drawer closes. Opening and closing are otherwise driven by
		// the hide_and_open methods and by the lock modes set in set_screen and change_filter.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerlayout,
				R.drawable.menu, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				Utils.SOP("ture....");
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

		};

		mDrawerlayout.setDrawerListener(mDrawerToggle);

		// The id comes from the com.desmond.squarecamera resource class, so the activity layout
		// must contain a view with that id or the next call receives null.
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);

		imgLeftMenu = (Button) findViewById(R.id.menu);
		backbtn = (ButtonAwesome) findViewById(R.id.back);

		// In this variant the back button replaces the left-menu button, so the header closes the
		// activity rather than opening the left drawer.
		backbtn.setVisibility(View.VISIBLE);
		imgLeftMenu.setVisibility(View.GONE);
		map = (ImageView) findViewById(R.id.map);
		crown = (ImageView) findViewById(R.id.crown);
		header_text = (TextView) findViewById(R.id.header_text);

		middle_crown_layout = (LinearLayout) findViewById(R.id.middle_crown_layout);
		buy_drink_coupon = (ImageView) findViewById(R.id.buy_drink_coupon);

		map_view_icon = (ImageView) findViewById(R.id.map_view_icon);
		list_view_icon = (ImageView) findViewById(R.id.list_view_icon);
		crown.setOnClickListener(this);
		map_view_icon.setOnClickListener(this);
		list_view_icon.setOnClickListener(this);
		buy_drink_coupon.setOnClickListener(this);
		imgLeftMenu.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		map.setOnClickListener(this);
		middle_crown_layout.setVisibility(View.VISIBLE);
		header_text.setVisibility(View.GONE);
		crown_member = (ImageView) findViewById(R.id.crown_member);
		crown_member.setOnClickListener(this);
		// Sets the crown and the chat footer before a screen is chosen; the purchase_membership
		// branch of set_screen then switches to the cart footer.
		set_crown();
		show_chat_footer();

		// Only the presence of an extra counts, not its value, checked in this order: open_map,
		// purchase_coupon_package, purchase_membership, earn_points. If none is present, no screen
		// is set and the frame keeps whatever the layout holds.
		if (getIntent().hasExtra("open_map")) {
			set_screen("map");
		} else {
			if (getIntent().hasExtra("purchase_coupon_package")) {
				set_screen("purchase_coupon_package");
			} else if (getIntent().hasExtra("purchase_membership")) {
				set_screen("purchase_membership");
			} else if (getIntent().hasExtra("earn_points")) {
				// set_home first shows the chat footer bar and the map icon and locks both
				// drawers; earn_points then replaces the header and the frame content.
				set_screen("set_home");
				set_screen("earn_points");
			}
		}

		// Registered after all views are bound because the receiver updates them; onDestroy
		// unregisters it.
		registerReceiver(mBroadcastReceiver, new IntentFilter(
				"com.MainActivityBroadCastBack"));

	}

	/**
	 * Every call first resets the header and closes any open drawer, then applies the branch for
	 * the action, matched case-insensitively. An unknown action gets only the reset and the final
	 * left-drawer lock.
	 */
	public void set_screen(String action) {
		middle_crown_layout.setVisibility(View.VISIBLE);
		header_text.setVisibility(View.GONE);
		crown_member.setVisibility(View.GONE);
		hide_all_menu();
		if (action.equalsIgnoreCase("map")) {
			map.setVisibility(View.VISIBLE);
			middle_crown_layout.setVisibility(View.GONE);

			header_text.setVisibility(View.VISIBLE);
			header_text.setText("Menu");
			mFragment = null;
			Utils.SOP("=====googleMapAndListMapFragment"
					+ googleMapAndListMapFragment);
			// The first call builds the fragment with first_time "yes", places it in the frame and
			// puts a filter fragment in the right drawer. Later calls only ask the existing
			// fragment to show child 1, which keeps its state.
			if (googleMapAndListMapFragment == null) {
					googleMapAndListMapFragment = new GoogleMapAndListMapFragment();
					Bundle fragbundle = new Bundle();
					fragbundle.putString("first_time", "yes");

					// When the activity was launched with CouponRedemption, its value is passed on
					// with a "from" marker and the bottom bar is hidden.
					if (getIntent().hasExtra("CouponRedemption")) {
						fragbundle.putString("CouponRedemption", getIntent()
								.getStringExtra("CouponRedemption"));
						fragbundle.putString("from", "from");
						bottom_layout.setVisibility(View.GONE);
					}

					googleMapAndListMapFragment.setArguments(fragbundle);

					getSupportFragmentManager().beginTransaction()
							.replace(R.id.Frame_Layout, googleMapAndListMapFragment)
							.commit();

					// The filter fragment receives the map fragment in its constructor and
					// child_index 1, the same setup change_filter uses for "map".
					Fragment fragment = new LocalFilterFragmentNew(googleMapAndListMapFragment);
					Bundle bundle = new Bundle();
					bundle.putInt("child_index", 1);
					fragment.setArguments(bundle);

					getSupportFragmentManager().beginTransaction()
							.replace(R.id.drawer_list_right, fragment).commit();
			} else {
				googleMapAndListMapFragment.showFragment(1);
			}
			// Lock mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so both drawers can be swiped open
			// here.
			mDrawerlayout.setDrawerLockMode(0,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout
					.setDrawerLockMode(0, findViewById(R.id.drawer_list_left));
		} else if (action.equalsIgnoreCase("map_list_view")) {
			map.setVisibility(View.GONE);
			header_text.setVisibility(View.VISIBLE);
			middle_crown_layout.setVisibility(View.GONE);
			header_text.setText("Menu");
			mFragment = null;
			// On first creation this builds exactly what the map branch builds, with the same
			// arguments; only the reuse path differs, showing child 2 instead of 1.
			if (googleMapAndListMapFragment == null) {
				googleMapAndListMapFragment = new GoogleMapAndListMapFragment();
				Bundle fragbundle = new Bundle();
				fragbundle.putString("first_time", "yes");
				if (getIntent().hasExtra("CouponRedemption")) {
					fragbundle.putString("CouponRedemption", getIntent()
							.getStringExtra("CouponRedemption"));
					fragbundle.putString("from", "from");
					bottom_layout.setVisibility(View.GONE);
				}
				googleMapAndListMapFragment.setArguments(fragbundle);

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.Frame_Layout, googleMapAndListMapFragment)
						.commit();

				Fragment fragment = new LocalFilterFragmentNew(
						googleMapAndListMapFragment);
				Bundle bundle = new Bundle();
				bundle.putInt("child_index", 1);
				fragment.setArguments(bundle);

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.drawer_list_right, fragment).commit();
			} else {
				googleMapAndListMapFragment.showFragment(2);
			}
			mDrawerlayout.setDrawerLockMode(0,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout
					.setDrawerLockMode(0, findViewById(R.id.drawer_list_left));
		} else if (action.equalsIgnoreCase("set_home")) {
			// set_home leaves the frame content unchanged and adjusts only the footer, header icon
			// and drawer locks.
			bottomlayout_p.setVisibility(View.VISIBLE);
			set_map_icon_filter_header();
			mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_left));
		} else if (action.equalsIgnoreCase("earn_points")) {
			// Trace of the header icons: the crown helper shows crown_member, the map helper then
			// hides it and shows map, and the line below hides map, so all five header icons end
			// hidden.
			set_crown_icon_filter_header();
			set_map_icon_filter_header();
			bottom_layout.setVisibility(View.GONE);
			map.setVisibility(View.GONE);
			middle_crown_layout.setVisibility(View.GONE);
			header_text.setVisibility(View.VISIBLE);
			header_text.setText("Earn points");
			mFragment = new EarnPoints();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.Frame_Layout, mFragment).commit();
		} else if (action.equalsIgnoreCase("purchase_membership")) {
			// show_cart_footer already sets the p and q bars that are set again below. The price
			// texts are cleared and the cross is hidden so the cart bar starts empty.
			show_cart_footer();
			package_description.setText("");
			final_price.setText("");
			cross.setVisibility(View.GONE);
			bottomlayout_p.setVisibility(View.GONE);
			bottomlayout_q.setVisibility(View.VISIBLE);
			bottom_layout.setVisibility(View.GONE);
			set_coupon_icon_filter_header();
			middle_crown_layout.setVisibility(View.GONE);
			header_text.setVisibility(View.VISIBLE);
			header_text.setText("Buy membership");
			mFragment = new PurchaseMemberShipFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.Frame_Layout, mFragment).commit();
			mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_left));
		} else if (action.equalsIgnoreCase("chat_user_list")) {

			// Opens the chat list as a separate activity. The drawers locked below stay locked
			// when the user returns.
			startActivity(new Intent(context, UserChatListingFragment.class));
			mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_left));
		} else if (action.equalsIgnoreCase("purchase_coupon_package")) {
			// Unlike the membership branch, this one does not switch footer bars. action_left_menu
			// shows the chat footer before calling it.
			package_description.setText("");
			final_price.setText("");
			cross.setVisibility(View.GONE);
			set_crown_icon_filter_header();
			bottom_layout.setVisibility(View.GONE);
			middle_crown_layout.setVisibility(View.GONE);
			header_text.setVisibility(View.VISIBLE);
			header_text.setText("Buy coupons");
			mFragment = new PurchaseCouponPackageFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.Frame_Layout, mFragment).commit();
			mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_left));
		}
		// Runs after every branch, so the left drawer always ends locked closed, including after
		// the map branches unlocked it above.
		mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				findViewById(R.id.drawer_list_left));
	}

	/**
	 * Dispatches by view id. The chat icon and its badge share one case, as do the map icon and
	 * the map-view icon; ids without a case are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			Utils.finishactivity(this);
			break;
		case R.id.buy_drink_coupon:
			action_left_menu("purchase_drink_coupon");

			break;
		case R.id.redeemed_icon_layout:
			Intent in_d = new Intent(context, EnterVendorIDPhase3Activity.class);
			startActivity(in_d);
			break;
		case R.id.chat_icon_layout:
		case R.id.notification_chat_count:
			set_screen("chat_user_list");
			break;
		case R.id.footer_text:
			Intent i1 = new Intent(context, WelcomeActivity.class);
			i1.putExtra("from_footer", "yes");
			startActivity(i1);
			break;
		case R.id.crown:
			startActivity(new Intent(context, UserAccount.class));
			break;
		case R.id.crown_member:
		 // Goes through action_left_menu, which closes the drawers and shows the chat footer
		 // before set_screen switches to the cart footer.
		 action_left_menu("purchase_membership"); 
			break;
		case R.id.map_view_icon:
		case R.id.map:
			set_screen("map");
			break;
		case R.id.list_view_icon:
			set_screen("map_list_view");
			break;
		}
	}

	/**
	 * Translates menu actions into set_screen names: "purchase_drink_coupon" becomes
	 * "purchase_coupon_package", and "purchase_membership" passes unchanged. Any other string only
	 * shows the chat footer, hides crown_member and closes the drawers.
	 */
	public void action_left_menu(String action) {
		show_chat_footer();
		crown_member.setVisibility(View.GONE);
		hide_all_menu();

		if (action.equalsIgnoreCase("purchase_drink_coupon")) {
			set_screen("purchase_coupon_package");
		} else if (action.equalsIgnoreCase("purchase_membership")) {
			set_screen("purchase_membership");
		}

	}

	/**
	 * Reads membership_id from login_pref again for each comparison. "2" through "6" select
	 * bronze, silver, gold, ruby and diamond; anything else, including a missing key read as "",
	 * selects crown_menu. For example, "4" fails the first two tests and matches the third, giving
	 * gold_icon. The tag always holds the drawable id that is shown.
	 */
	public void set_crown() {
		if (context
				.getSharedPreferences("login_pref", Context.MODE_PRIVATE)
				.getString("membership_id", "").equalsIgnoreCase("2")) {
			crown.setVisibility(View.VISIBLE);
			crown.setImageResource(R.drawable.bronze_icon);
			crown.setTag(R.drawable.bronze_icon);
		} else if (context
				.getSharedPreferences("login_pref", Context.MODE_PRIVATE)
				.getString("membership_id", "").equalsIgnoreCase("3")) {
			crown.setVisibility(View.VISIBLE);
			crown.setImageResource(R.drawable.silver_icon);
			crown.setTag(R.drawable.silver_icon);
		} else if (context
				.getSharedPreferences("login_pref", Context.MODE_PRIVATE)
				.getString("membership_id", "").equalsIgnoreCase("4")) {
			crown.setVisibility(View.VISIBLE);
			crown.setImageResource(R.drawable.gold_icon);
			crown.setTag(R.drawable.gold_icon);
		} else if (context
				.getSharedPreferences("login_pref", Context.MODE_PRIVATE)
				.getString("membership_id", "").equalsIgnoreCase("5")) {
			crown.setVisibility(View.VISIBLE);
			crown.setImageResource(R.drawable.ruby_icon);
			crown.setTag(R.drawable.ruby_icon);
		} else if (context
				.getSharedPreferences("login_pref", Context.MODE_PRIVATE)
				.getString("membership_id", "").equalsIgnoreCase("6")) {
			crown.setVisibility(View.VISIBLE);
			crown.setImageResource(R.drawable.diamond_icon);
			crown.setTag(R.drawable.diamond_icon);
		} else {
			crown.setVisibility(View.VISIBLE);
			crown.setImageResource(R.drawable.crown_menu);
			crown.setTag(R.drawable.crown_menu);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Utils.SOP("result_code" + requestCode + "result_code" + resultCode
				+ "data" + data);
		// Only RESULT_OK with non-null data is passed on, to every non-null entry of getFragments;
		// the list can contain null slots, hence the check. Other results stop here.
		if (resultCode == Activity.RESULT_OK && data != null) {
			List<Fragment> fragments = getSupportFragmentManager()
					.getFragments();

			for (Fragment fragment : fragments) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}

	}

	/**
	 * Each branch first adjusts the right drawer's top margin and header icon. "local" installs a
	 * filter fragment with child_index 0 and unlocks both drawers; "map" uses index 1 and locks
	 * the right drawer closed. Any other value installs no fragment, shows the chat bar and locks
	 * only the right drawer.
	 */
	public void change_filter(String fromFilter, Filterinterfcae filter) {
		if (fromFilter.equalsIgnoreCase("local")) {
			set_margin(progress_bar_horiz);
			set_map_icon_filter_header();
			show_chat_footer();
			Fragment fragment = new LocalFilterFragmentNew(filter);
			Bundle bundle = new Bundle();
			bundle.putInt("child_index", 0);
			fragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.drawer_list_right, fragment).commit();

			mDrawerlayout.setDrawerLockMode(0,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout
					.setDrawerLockMode(0, findViewById(R.id.drawer_list_left));
		} else if (fromFilter.equalsIgnoreCase("map")) {
			set_margin(progress_bar_horiz);
			set_map_icon_filter_header();
			show_chat_footer();
			Fragment fragment = new LocalFilterFragmentNew(filter);
			Bundle bundle = new Bundle();
			bundle.putInt("child_index", 1);
			fragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.drawer_list_right, fragment).commit();

			mDrawerlayout.setDrawerLockMode(
					DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout
					.setDrawerLockMode(0, findViewById(R.id.drawer_list_left));
		} else {
			set_margin(progress_bar_horiz);

			set_map_icon_filter_header();
			bottomlayout_p.setVisibility(View.VISIBLE);
			mDrawerlayout.setDrawerLockMode(
					DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					findViewById(R.id.drawer_list_right));
			mDrawerlayout
					.setDrawerLockMode(0, findViewById(R.id.drawer_list_left));
		}
	}

	/**
	 * Checks both drawers independently, so both end closed even if both were open.
	 */
	public void hide_all_menu() {
		if (mDrawerlayout.isDrawerOpen(mDrawerList_Left)) {
			mDrawerlayout.closeDrawer(mDrawerList_Left);
		}
		if (mDrawerlayout.isDrawerOpen(mDrawerList_Right)) {
			mDrawerlayout.closeDrawer(mDrawerList_Right);
		}
	}

	/**
	 * Toggles the left drawer: if it is open it closes; otherwise the right drawer closes and the
	 * left opens, so at most one is open afterwards.
	 */
	public void hide_and_open_left_menu_and_open_left() {
		if (mDrawerlayout.isDrawerOpen(mDrawerList_Left)) {
			mDrawerlayout.closeDrawer(mDrawerList_Left);
		} else {
			if (mDrawerlayout.isDrawerOpen(mDrawerList_Right)) {
				mDrawerlayout.closeDrawer(mDrawerList_Right);
			}
			mDrawerlayout.openDrawer(mDrawerList_Left);
		}
	}

	/**
	 * If the left drawer is open it only closes that drawer, so a second call is needed to open
	 * the right one.
	 */
	public void hide_and_open_left_menu_and_open_right() {
		if (mDrawerlayout.isDrawerOpen(mDrawerList_Left)) {
			mDrawerlayout.closeDrawer(mDrawerList_Left);
		} else if (mDrawerlayout.isDrawerOpen(mDrawerList_Right)) {
			mDrawerlayout.closeDrawer(mDrawerList_Right);
		} else {

			mDrawerlayout.openDrawer(mDrawerList_Right);
		}
	}

	/**
	 * The top margin is given in dp and scaled by screen density: 43 when the progress bar is
	 * visible, else 40. At density 1.5 that is 64 or 60 pixels, because the int cast truncates
	 * 64.5.
	 */
	public void set_margin(ProgressBar as) {
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList_Right
				.getLayoutParams();
		final float scale = context.getResources().getDisplayMetrics().density;

		params.setMargins(0, (as.getVisibility() == View.VISIBLE) ? (int) (43 * scale)
				: (int) (40 * scale), 0, 0);

		mDrawerList_Right.setLayoutParams(params);

	}

	/**
	 * Clears all four margins, undoing set_margin so the right drawer starts at the top again.
	 */
	public void remove_margin() {
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList_Right
				.getLayoutParams();

		params.setMargins(0, 0, 0, 0);

		mDrawerList_Right.setLayoutParams(params);

	}

	/**
	 * Each header helper below shows at most one of map, map_view_icon, list_view_icon,
	 * crown_member and buy_drink_coupon and hides the others. This one shows map_view_icon.
	 */
	public void set_map_view_header() {

		map.setVisibility(View.GONE);
		list_view_icon.setVisibility(View.GONE);
		crown_member.setVisibility(View.GONE);

		map_view_icon.setVisibility(View.VISIBLE);
		buy_drink_coupon.setVisibility(View.GONE);

	}

	public void set_list_view_header() {
		map.setVisibility(View.GONE);
		map_view_icon.setVisibility(View.GONE);
		crown_member.setVisibility(View.GONE);
		list_view_icon.setVisibility(View.VISIBLE);
		buy_drink_coupon.setVisibility(View.GONE);

	}

	/**
	 * Hides all five header icons; set_friend_filter_header below does exactly the same.
	 */
	public void set_local_filter_header() {
		map.setVisibility(View.GONE);

		map_view_icon.setVisibility(View.GONE);
		list_view_icon.setVisibility(View.GONE);
		crown_member.setVisibility(View.GONE);
		buy_drink_coupon.setVisibility(View.GONE);

	}

	public void set_friend_filter_header() {

		map.setVisibility(View.GONE);

		map_view_icon.setVisibility(View.GONE);
		list_view_icon.setVisibility(View.GONE);
		crown_member.setVisibility(View.GONE);
		buy_drink_coupon.setVisibility(View.GONE);

	}

	public void set_map_icon_filter_header() {
		map_view_icon.setVisibility(View.GONE);
		list_view_icon.setVisibility(View.GONE);
		crown_member.setVisibility(View.GONE);
		map.setVisibility(View.VISIBLE);
		buy_drink_coupon.setVisibility(View.GONE);

	}

	public void set_crown_icon_filter_header() {
		map_view_icon.setVisibility(View.GONE);
		list_view_icon.setVisibility(View.GONE);
		map.setVisibility(View.GONE);
		crown_member.setVisibility(View.VISIBLE);
		buy_drink_coupon.setVisibility(View.GONE);

	}

	public void set_coupon_icon_filter_header() {
		map_view_icon.setVisibility(View.GONE);
		list_view_icon.setVisibility(View.GONE);
		map.setVisibility(View.GONE);
		crown_member.setVisibility(View.GONE);
		buy_drink_coupon.setVisibility(View.VISIBLE);

	}

	/**
	 * Closes at most one drawer, and the left one takes priority; if both were open, the right
	 * stays open. hide_switcher behaves identically.
	 */
	public void show_switcher() {
		if (mDrawerlayout.isDrawerOpen(mDrawerList_Left)) {
			mDrawerlayout.closeDrawer(mDrawerList_Left);
		} else if (mDrawerlayout.isDrawerOpen(mDrawerList_Right)) {
			mDrawerlayout.closeDrawer(mDrawerList_Right);
		}
	}

	/**
	 * Shows the chat bar and hides the cart bar; show_cart_footer does the reverse.
	 */
	public void show_chat_footer() {
		bottomlayout_q.setVisibility(View.GONE);
		bottomlayout_p.setVisibility(View.VISIBLE);
	}

	public void show_cart_footer() {
		bottomlayout_p.setVisibility(View.GONE);
		bottomlayout_q.setVisibility(View.VISIBLE);
	}

	public void hide_switcher() {

		if (mDrawerlayout.isDrawerOpen(mDrawerList_Left)) {
			mDrawerlayout.closeDrawer(mDrawerList_Left);
		} else if (mDrawerlayout.isDrawerOpen(mDrawerList_Right)) {
			mDrawerlayout.closeDrawer(mDrawerList_Right);
		}

	}

	/**
	 * this is a set bottle count
	 */
	public void set_bottle_count() {
		// Reads the stored value up to three times. Only the exact strings "" and "0" hide the
		// badge; anything else is parsed as a Double and shown with a "$" prefix, so "0.0" still
		// appears.
		if (!Utils.getbottel_count(context).equalsIgnoreCase("")
				&& !Utils.getbottel_count(context).equalsIgnoreCase("0")) {
			notification_count.setVisibility(View.VISIBLE);
			notification_count.setText("$"
					+ Utils.getFormatedAmount(Double.valueOf(Utils
							.getbottel_count(context))));
		} else {
			notification_count.setVisibility(View.GONE);
		}
	}

	/**
	 * this is a set chat count
	 */
	public void set_chat_count() {
		// Uses the same two-string test as the bottle count, but shows the stored text as is,
		// without parsing.
		if (!Utils.getchat_count(context).equalsIgnoreCase("")
				&& !Utils.getchat_count(context).equalsIgnoreCase("0")) {
			notification_chat_count.setVisibility(View.VISIBLE);
			notification_chat_count.setText(Utils.getchat_count(context));

		} else {
			notification_chat_count.setVisibility(View.GONE);
		}
	}

	/**
	 * onResume() of life cycle of activity to set a latest bottel replenish,
	 * chats and crown
	 */
	@Override
	protected void onResume() {
		// Runs each time the activity returns to the foreground, so counts and membership changed
		// by other screens are shown.
		super.onResume();
		set_bottle_count();
		set_chat_count();
		set_crown();
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate's global registrations: the current-activity record, the broadcast
		// receiver and the static reference.
		super.onDestroy();
		Utils.saveActivityCurrentActivity(context, "");
		unregisterReceiver(mBroadcastReceiver);
		Constants.MAINMENUFRAGMENTACTIVITY = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Refreshes only the two counts. The new intent's extras are not read and setIntent is not
		// called, so getIntent still returns the launch intent.
		super.onNewIntent(intent);
		set_bottle_count();
		set_chat_count();
	}

	/**
	 * 
	 * logout async api calling
	 * 
	 * */
	class LogoutAsyncTask extends AsyncTask<Bundle, Integer, String> {
		/**
		 * Rewritten in doInBackground, where spaces become %20.
		 */
		String URL;
		String action;

		/**
		 * action decides what onPostExecute does after a success reply; only "logout" has a
		 * handler.
		 */
		public LogoutAsyncTask(Context ctx, String URL, String action) {
			this.URL = URL;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the bar is visible while the
			// request runs.
			progress_bar_horiz.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);

			// Receives the loop index published in doInBackground and uses it as the bar's
			// progress.
			progress_bar_horiz.setProgress(values[0]);
		}

		@Override
		protected String doInBackground(Bundle... params) {
			// Only spaces are percent-encoded; every other character goes into the URL unchanged.
			URL = URL.replace(" ", "%20");
			HttpPost httppost = new HttpPost(URL);
			MultipartEntity entity;
			try {
				entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// Only Integer and String values from the first bundle become form parts, each
				// sent as UTF-8 text/plain; other value types are skipped.
				Bundle b = params[0];

				for (String key : b.keySet()) {
					Object value = b.get(key);

					if (value instanceof Integer) {

						entity.addPart(key,
								new StringBody(String.valueOf(((Integer) value)),
										"text/plain", Charset.forName("UTF-8")));

					} else if (value instanceof String) {

						entity.addPart(key, new StringBody((String) value,
								"text/plain", Charset.forName("UTF-8")));
					}
				}
				try {
					httppost.setEntity(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Blocks this background thread until the response, or an error string, comes
				// back.
				String result = SimpleHTTPConnection.sendByPOST(httppost);

				// After the response arrives, the loop sleeps DELAY_MS and publishes i from 0 to
				// SETMAX inclusive, so the result is held back by SETMAX+1 delays. For instance,
				// if SETMAX were 10 and DELAY_MS 100, that would be 11 steps and about 1.1
				// seconds.
				for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);
				}
				return result;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Reached only if building a part throws UnsupportedEncodingException; onPostExecute
			// treats this value as a failure and skips parsing.
			return Constants.Error_SMTP;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Utils.SOP("result >>>>" + result);

			// The two error values skip parsing. Any other reply must be JSON with both "status"
			// and "message"; if either is missing or the text is not JSON, the catch swallows the
			// error and only the progress bar reset runs.
			if (!result.equals(Constants.Error_SMTP)
					&& !result.equals(Constants.ConnectionTimeOut)) {
				try {
					JSONObject jsonobj = new JSONObject(result);

					String status = jsonobj.getString("status");
					String message = jsonobj.getString("message");
					if (status.equalsIgnoreCase("failed")) {

						Utils.showAlertDialog(context, message);

					} else if (status.equalsIgnoreCase("success")) {

						// On a successful logout, form data is cleared and LoginActivity starts
						// with CLEAR_TASK and NEW_TASK so the back stack is emptied. The
						// LocationTrace service is then stopped, this activity finished and
						// Helpshift logged out.
						if (action.equalsIgnoreCase("logout")) {
							Utils.clearFormData(context, true);
							Intent in = new Intent(context, LoginActivity.class);
							in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							startActivity(in);
							stopService(new Intent(context, LocationTrace.class));
							Utils.finishactivity(context);
							Helpshift.logout();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, so the bar is hidden and reset whatever the reply.
			progress_bar_horiz.setVisibility(View.GONE);

			progress_bar_horiz.setProgress(0);
		}
	}

	/**
	 * Runs on the main thread for each "com.MainActivityBroadCastBack" broadcast. It refreshes the
	 * counts and the crown, then the header text of the current fragment when that is the coupon
	 * package or earn-points screen; the membership fragment is not refreshed.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.SOP("====onReceiveMainActivityBroadCastBack");
			set_bottle_count();
			set_chat_count();
			set_crown();
			if (mFragment != null) {
				if (mFragment instanceof PurchaseCouponPackageFragment) {

					((PurchaseCouponPackageFragment) mFragment)
							.set_header_membership_text();
				}

				else if (mFragment instanceof EarnPoints) {

					((EarnPoints) mFragment).set_header_membership_text("reciver");

				}
			}
		}
	};

}
