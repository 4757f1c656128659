/*
 * Same window setup and header, footer and back-button helpers as BaseActivity, plus a crown icon
 * that opens the UserAccount screen; every helper finds its view by id in the current layout, so
 * it must be called after setContentView.
 */
package com.fenrino.constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.myAccount.UserAccount;

public class BaseFragmentActivity extends FragmentActivity {

	protected Context con;
	protected Activity mActivity;
	protected TextView headingtext;
	protected TextView footerText;
	ImageView crown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which subclasses call after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.con = this;
		this.mActivity = this;
	}

	protected void setHeading(String text)
	{
		headingtext = (TextView) findViewById(R.id.heading);
		headingtext.setText(text);
	}

	protected void setFooterHeading(String text)
	{
		footerText = (TextView) findViewById(R.id.footer_text);
		footerText.setText(text);
	}

	protected void hidebackclick()
	{
		ButtonAwesome back = (ButtonAwesome) findViewById(R.id.back);
		back.setVisibility(View.INVISIBLE);
	}

	protected void backclick(String from)
	{
		ButtonAwesome back = (ButtonAwesome) findViewById(R.id.back);
		// Sets the window to hide the soft keyboard, dismisses it, then finishes the screen
		// through Utils.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseFragmentActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				Utils.hideSoftKeyboard(BaseFragmentActivity.this);
				Utils.finishactivity(BaseFragmentActivity.this);
			}
		});
	}

	/**
	 * The given activity is used only as the Intent's context; the launch itself goes through this
	 * activity's startActivity, and each call replaces the crown's click listener.
	 */
	protected void crown_action(final Activity activity)
	{
		crown = (ImageView) findViewById(R.id.crown);

		crown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, UserAccount.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}  

}
