/*
 * Takes a venue code typed one character per box into four boxes. PassCodeTextWatcher reports each
 * box change to onTextChanged, which moves the focus forward. Once all boxes together hold four
 * characters, it calls getVenueName. The reply arrives in callBackFunction, which either opens
 * VenueMenuSelectDetails for a known venue or clears the boxes and shows the server's message. The
 * forgot-ID link opens ForgotVenueID.
 */
package com.fenrino.redeem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.PassCode.PassCodeTextWatcher;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.request.AsyncTaskRequest;
import com.fenrino.request.CallBackWebservice;


import org.json.JSONObject;

/**
 * First redeem screen: the user types the venue's ID (its passcode) digit by digit. A full ID is
 * looked up with getVenueName; a known venue opens the drink selection (VenueMenuSelectDetails).
 * "Forgot ID" opens the list of nearby venues (ForgotVenueID).
 */
public class EnterVendorIDPhase3Activity extends BaseActivity implements
		PassCodeTextWatcher.PassCodeTextWatcherListener, View.OnClickListener, CallBackWebservice {

	Activity context;
	ProgressBar progress_bar_horiz;
	/**
	 * The lookup in flight: getVenueName starts none while it runs, and onDestroy cancels it.
	 */
	AsyncTask mAsyncTask;
	/**
	 * The boxes in screen order. Their count is also the passcode length that starts the lookup.
	 */
	EditText[] passcodeEditTexts;
	TextView forgotIdTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_vendor_id);
		context = this;
		setHeading(getString(R.string.enterVenueId));
		backclick("");

		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);

		passcodeEditTexts = new EditText[] { (EditText) findViewById(R.id.passcode1),
				(EditText) findViewById(R.id.passcode2), (EditText) findViewById(R.id.passcode3),
				(EditText) findViewById(R.id.passcode4) };
		for (EditText editText : passcodeEditTexts) {
			editText.addTextChangedListener(new PassCodeTextWatcher(editText, this));
		}
		forgotIdTextView = (TextView) findViewById(R.id.forgotIdTextView);
		forgotIdTextView.setOnClickListener(this);
	}

	/**
	 * A typed digit moves on to the next box; the last digit sends the whole ID.
	 */
	@Override
	public void onTextChanged(EditText editText, String text, String from) {
		// Empty text, as after a deletion, neither moves the focus nor sends anything.
		if (text.length() == 0) {
			return;
		}
		String passcode = "";
		// Every box is read, not only the changed one. With 1, 2 and 3 in the first boxes and 4
		// typed into the last, passcode is "1234", its length 4 equals the box count, and the
		// lookup runs. With the second box empty the length is 3 and nothing is sent.
		for (int i = 0; i < passcodeEditTexts.length; i++) {
			passcode += passcodeEditTexts[i].getText().toString().trim();
			// Focus moves on only from a box that is not the last.
			if (passcodeEditTexts[i] == editText && i + 1 < passcodeEditTexts.length) {
				passcodeEditTexts[i + 1].requestFocus();
			}
		}
		if (passcode.length() == passcodeEditTexts.length) {
			getVenueName(passcode);
		}
	}

	void getVenueName(String passcode) {
		Utils.hideSoftKeyboard(context);
		Bundle bundle = new Bundle();
		bundle.putString("showHtml", "no");
		bundle.putString("id_user", Utils.getuserid(context));
		bundle.putString("passcode", passcode);
		if (Utils.checkNetworkConnection(context)) {
			// A lookup asked for while another runs is dropped, so that code is never sent.
			if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
				mAsyncTask = new AsyncTaskRequest(this, progress_bar_horiz, Constants.GETVENUNAME, passcode)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
			}
		} else {
			Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
		}
	}

	void clearPasscode() {
		for (EditText editText : passcodeEditTexts) {
			editText.setText("");
		}
		// Focus goes back to the first box for the next entry.
		passcodeEditTexts[0].requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotIdTextView:
			startActivity(new Intent(context, ForgotVenueID.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
	}

	@Override
	public void callBackFunction(String result, String action) {
		// action: the passcode asked for
		Utils.SOP("getVenueName result >>>>" + result);
		progress_bar_horiz.setVisibility(View.GONE);
		progress_bar_horiz.setProgress(0);
		if (result == null || result.equals(Constants.Error_SMTP)
				|| result.equals(Constants.ConnectionTimeOut)) {
			Utils.showAlertDialog(context, Constants.RequestFailed);
			return;
		}
		try {
			JSONObject jsonobj = new JSONObject(result);
			if (jsonobj.getString("status").equalsIgnoreCase("success")) {
				JSONObject data = jsonobj.getJSONObject("data");
				Intent intent = new Intent(context, VenueMenuSelectDetails.class);
				intent.putExtra("venue_name", data.getString("u_name"));
				intent.putExtra("venue_id", data.getString("id"));
				intent.putExtra("passcode", action);
				// sales_tax is passed on only when the reply contains it.
				if (data.has("sales_tax")) {
					intent.putExtra("sales_tax", data.getString("sales_tax"));
				}
				startActivity(intent);
				// The boxes are cleared after the next screen starts, so they are empty when the
				// user comes back.
				clearPasscode();
			} else {
				clearPasscode();
				Utils.showAlertDialog(context, jsonobj.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
