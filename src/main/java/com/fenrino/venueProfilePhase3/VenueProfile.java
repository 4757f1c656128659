/*
 * Shows one venue: a square pager of its images and videos, its address, hours and description,
 * plus like, review and recommend controls. Details come from GETUSERBYID_GETR_PHASE3 through
 * execute and land in showVenue; a venue object passed in the intent feeds showVenue at once,
 * before the refetch. Like posts the flipped value to LIKEVENUE, and only a success flips loved
 * and broadcasts it. Video pages hand over their views through saveReferance, so releaseVideo can
 * stop playback on a page change, on new images and in onPause.
 */
package com.fenrino.venueProfilePhase3;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.cart.Review;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.menu.Recommended_Activity;
import com.fenrino.request.AsyncTaskRequest;
import com.fenrino.request.CallBackWebservice;
import com.fenrino.onscreen.OnScreenTip;
import com.viewpagerindicator.CirclePageIndicator;
import com.zalderel.android.simple_videoview.SimpleVideoView;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A venue's profile: its images and videos (one VenueImageFragment a page), address, hours and
 * description, the user's like of the venue and the venue's reviews. Opened with the extra
 * "venue_details" (the venue JSON of the map or menu) or "venue_id"; either way the details are
 * fetched again by id. A changed like is broadcast (Utils.LikeBroadCast) so the venue map reloads.
 * Recommend opens the friend list (Recommended_Activity) to recommend the venue to a friend.
 */
public class VenueProfile extends BaseActivity implements View.OnClickListener, VenueImageFragment.SaveReferance, CallBackWebservice {

	/** Mute flag shared by the video pages. */
	public boolean isMute = false;
	/** The page dots, hidden while a video plays. */
	public View indicatorLayout;

	Activity context;
	ProgressBar progress_bar_horiz;
	/**
	 * The one request in flight: execute starts none while it runs, and onDestroy cancels it.
	 */
	AsyncTask mAsyncTask;
	/**
	 * loved starts as "no". It drives the like label and decides the value sent on the next tap.
	 */
	String venueId = "", venueName = "", loved = "no";

	ViewPager venue_image_pager;
	CirclePageIndicator indicator;
	VenueImagePagerAdapter mPagerAdapter;
	/**
	 * The venue's media objects in pager order. The adapter reads this list directly, so it is
	 * changed only together with a new adapter.
	 */
	ArrayList<JSONObject> imageList = new ArrayList<JSONObject>();
	TextView venueNameTextView, venueAddressTextView, openHourTextView, venueDescriptionTextView,
			likeTextView, reviewTextView, recommendTextView;

	// the views of the page whose video plays, handed over by saveReferance
	FrameLayout videoContainer, videoFrame;
	SimpleVideoView simpleVideoView;
	ImageView imgPhoto;
	SeekBar videoSeekBar;
	String image_pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_profile);
		context = this;
		setHeading("");
		backclick("");
		OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenVenue),
				(LinearLayout) findViewById(R.id.onScreenView));

		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
		indicatorLayout = findViewById(R.id.indicator_layout);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		venue_image_pager = (ViewPager) findViewById(R.id.venue_image_pager);
		// The pager's height is set to the screen width, which makes the media area square.
		venue_image_pager.getLayoutParams().height = Utils.getScreenWidth();
		venueNameTextView = (TextView) findViewById(R.id.venueNameTextView);
		venueAddressTextView = (TextView) findViewById(R.id.venueAddressTextView);
		openHourTextView = (TextView) findViewById(R.id.openHourTextView);
		venueDescriptionTextView = (TextView) findViewById(R.id.venueDescriptionTextView);
		likeTextView = (TextView) findViewById(R.id.likeTextView);
		reviewTextView = (TextView) findViewById(R.id.reviewTextView);
		likeTextView.setOnClickListener(this);
		reviewTextView.setOnClickListener(this);
		recommendTextView = (TextView) findViewById(R.id.recommendTextView);
		recommendTextView.setOnClickListener(this);

		venue_image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any page change stops the playing video before the next page shows.
				releaseVideo();
			}
		});

		// A passed-in venue fills the screen at once, and the fetch below then refreshes it.
		if (getIntent().hasExtra("venue_details")) {
			try {
				JSONObject venue = new JSONObject(getIntent().getStringExtra("venue_details"));
				venueId = venue.optString("id");
				showVenue(venue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (getIntent().hasExtra("venue_id")) {
			venueId = getIntent().getStringExtra("venue_id");
		}
		// The fetch runs in every case; with neither extra, the id sent is empty.
		getVenueDetails();
	}

	void getVenueDetails() {
		Bundle bundle = new Bundle();
		bundle.putString("showHtml", "no");
		bundle.putString("id", venueId);
		bundle.putString("id_user", Utils.getuserid(context));
		execute(Constants.GETUSERBYID_GETR_PHASE3, "venue_details", bundle);
	}

	void execute(String url, String action, Bundle bundle) {
		if (Utils.checkNetworkConnection(context)) {
			// While a request runs, any new one is dropped silently: a like tapped while details
			// are loading is lost, and the label stays unchanged.
			if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
				mAsyncTask = new AsyncTaskRequest(this, progress_bar_horiz, url, action)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
			}
		} else {
			Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
		}
	}

	/**
	 * Fills the screen from a venue object (keys of the map's venues: id, u_name, venue_address,
	 * venue_city, venue_state, venue_zipcode, hours_operation_from/to, venue_description, loved,
	 * profile_image[]).
	 */
	void showVenue(JSONObject venue) {
		venueName = venue.optString("u_name");
		setHeading(venueName);
		venueNameTextView.setText(venueName);
		// The parts are joined as "street, city, state zip", for example "1 Main St, Austin, TX
		// 78701"; missing keys leave empty slots.
		venueAddressTextView.setText(venue.optString("venue_address") + ", " + venue.optString("venue_city")
				+ ", " + venue.optString("venue_state") + " " + venue.optString("venue_zipcode"));
		// A "closed" value is shown as sent. Otherwise from and to are shown lowercased, as "9am -
		// 2am". An empty from keeps whatever text was already there.
		if (venue.optString("hours_operation_from").equalsIgnoreCase("closed")) {
			openHourTextView.setText(venue.optString("hours_operation_from"));
		} else if (!venue.optString("hours_operation_from").isEmpty()) {
			openHourTextView.setText(venue.optString("hours_operation_from").toLowerCase() + " - "
					+ venue.optString("hours_operation_to").toLowerCase());
		}
		venueDescriptionTextView.setText(venue.optString("venue_description"));
		// A reply without loved keeps the current value.
		if (venue.has("loved")) {
			loved = venue.optString("loved");
		}
		showLike();

		JSONArray images = venue.optJSONArray("profile_image");
		// Without a profile_image array, the pager keeps its old pages.
		if (images != null) {
			// The playing video is stopped before its page is replaced.
			releaseVideo();
			imageList.clear();
			for (int i = 0; i < images.length(); i++) {
				// Entries that are not objects are skipped, so page positions count only the kept
				// objects.
				if (images.optJSONObject(i) != null) {
					imageList.add(images.optJSONObject(i));
				}
			}
			mPagerAdapter = new VenueImagePagerAdapter(getSupportFragmentManager());
			venue_image_pager.setAdapter(mPagerAdapter);
			indicator.setViewPager(venue_image_pager);
			// The dots show only when there are two or more pages.
			indicatorLayout.setVisibility(imageList.size() > 1 ? View.VISIBLE : View.GONE);
		}
	}

	void showLike() {
		likeTextView.setText(loved.equalsIgnoreCase("yes") ? getString(R.string.venueLoved)
				: getString(R.string.venueLove));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.likeTextView:
			Bundle bundle = new Bundle();
			bundle.putString("showHtml", "no");
			bundle.putString("id_user", Utils.getuserid(context));
			bundle.putString("id_venue", venueId);
			// The value sent is the opposite of loved. loved itself changes only when the server
			// confirms, in callBackFunction.
			bundle.putString("venuelike", loved.equalsIgnoreCase("yes") ? "no" : "yes");
			execute(Constants.LIKEVENUE, "venuelike", bundle);
			break;
		case R.id.reviewTextView:
			Intent intent = new Intent(context, Review.class);
			intent.putExtra("venueId", venueId);
			intent.putExtra("venueName", venueName);
			intent.putExtra("from", "venueProfile");
			// The same code is checked in onActivityResult.
			startActivityForResult(intent, 1207);
			break;
		case R.id.recommendTextView:
			startActivity(new Intent(context, Recommended_Activity.class)
					.putExtra("venueName", venueName).putExtra("venue_id", venueId));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a changed review reloads the venue (its rating and review count)
		if (requestCode == 1207 && resultCode == RESULT_OK) {
			getVenueDetails();
		}
	}

	@Override
	public void saveReferance(FrameLayout videoContainer, FrameLayout videoFrame, SimpleVideoView simpleVideoView,
			ImageView imgPhoto, SeekBar videoSeekBar, String image_pos) {
		this.videoContainer = videoContainer;
		this.videoFrame = videoFrame;
		this.simpleVideoView = simpleVideoView;
		this.imgPhoto = imgPhoto;
		this.videoSeekBar = videoSeekBar;
		this.image_pos = image_pos;
	}

	/**
	 * Stops the video a page reported through saveReferance and shows its still again.
	 */
	void releaseVideo() {
		// A null view means no video is running, so repeated calls do nothing; clearing it after
		// release keeps that true.
		if (simpleVideoView != null) {
			simpleVideoView.release();
			videoFrame.setVisibility(View.VISIBLE);
			imgPhoto.setVisibility(View.VISIBLE);
			videoSeekBar.setProgress(0);
			videoContainer.setVisibility(View.GONE);
			simpleVideoView = null;
			// Dots hidden during playback come back under the same two-page rule that showVenue
			// uses.
			indicatorLayout.setVisibility(imageList.size() > 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops playback.
		releaseVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
	}

	private class VenueImagePagerAdapter extends FragmentStatePagerAdapter {

		public VenueImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Fragment getItem(int position) {
			VenueImageFragment fragment = new VenueImageFragment();
			Bundle bundle = new Bundle();
			// Each page gets, as strings, its position, its own object, the whole list as JSON,
			// and the venue id.
			bundle.putString("image_pos", String.valueOf(position));
			bundle.putString("imageJson", imageList.get(position).toString());
			bundle.putString("imageJsonList", imageList.toString());
			bundle.putString("venueId", venueId);
			fragment.setArguments(bundle);
			return fragment;
		}
	}

	@Override
	public void callBackFunction(String result, String action) {
		Utils.SOP(action + " result >>>>" + result);
		progress_bar_horiz.setVisibility(View.GONE);
		progress_bar_horiz.setProgress(0);
		if (result == null || result.equals(Constants.Error_SMTP)
				|| result.equals(Constants.ConnectionTimeOut)) {
			Utils.showAlertDialog(context, Constants.RequestFailed);
			return;
		}
		try {
			JSONObject jsonobj = new JSONObject(result);
			// A non-success status shows the server's message for either action and changes
			// nothing else.
			if (!jsonobj.getString("status").equalsIgnoreCase("success")) {
				Utils.showAlertDialog(context, jsonobj.getString("message"));
			} else if (action.equalsIgnoreCase("venue_details")) {
				showVenue(jsonobj.getJSONObject("data"));
			} else if (action.equalsIgnoreCase("venuelike")) {
				// The flip mirrors the value sent in onClick, which was the opposite of loved at
				// that time.
				loved = loved.equalsIgnoreCase("yes") ? "no" : "yes";
				showLike();
				// The broadcast carries the venue id and its new like state.
				Intent intent = new Intent(Utils.LikeBroadCast);
				intent.putExtra("id_venue", venueId);
				intent.putExtra("venuelike", loved);
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
