/*
 * Base screen that removes the window title and offers helpers which look up the header, footer,
 * badge and back-button views by id in whatever layout the subclass sets, so each helper works
 * only after setContentView.
 */
package com.fenrino.constant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrino.R;

public class BaseActivity extends FragmentActivity {
	public Context con;
	public FragmentActivity mActivity;
	protected TextView headingtext;
	protected TextView footerText;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, which holds because subclasses set their layout
		// after calling super.onCreate.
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

	protected void set_notification_count()
	{
		TextView notificationtext = (TextView) findViewById(R.id.notification_count);

		// Only the exact strings "" and "0" hide the badge; any other value, such as "0.0", is
		// parsed as a double and shown with a "$" prefix.
		if (!(Utils.getbottel_count(con).equalsIgnoreCase("")) &&
				!(Utils.getbottel_count(con).equalsIgnoreCase("0"))) {
			notificationtext.setVisibility(View.VISIBLE);
			notificationtext.setText("$" + Utils.getFormatedAmount(Double.valueOf(Utils.getbottel_count(con))));
		} else
			notificationtext.setVisibility(View.GONE);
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
				BaseActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				Utils.hideSoftKeyboard(BaseActivity.this);
				Utils.finishactivity(BaseActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}  
}
