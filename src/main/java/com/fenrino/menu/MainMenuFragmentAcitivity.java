package com.fenrino.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ProgressBar;

import com.fenrino.R;
import com.fenrino.constant.Constants;

/**
 * The main screen that the log-in screens, Splash and the push services open.
 */
public class MainMenuFragmentAcitivity extends FragmentActivity {

	public ProgressBar progress_bar_horiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_menu);
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		Constants.MAINMENUFRAGMENTACTIVITY = this;
	}
}
