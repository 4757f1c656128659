/*
 * Fragment base that caches its host activity as both a Context and an Activity in onCreate, so
 * both stay null until then.
 */
package com.fenrino.constant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment 
{
	 protected Context con;
	 protected Activity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.con = getActivity();
		this.mActivity = getActivity();
	}

}
