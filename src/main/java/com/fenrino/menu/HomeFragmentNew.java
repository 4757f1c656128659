/*
 * Hosts a Locals fragment and a GoogleMapAndListMapFragment in two FrameLayouts and switches
 * between them by visibility, not by replacing fragments. onCreateView first works out which of
 * two menu activity types hosts it. It then builds the Locals arguments from its own arguments,
 * commits both children and shows one of them. showFragment keeps previousFragment so that an
 * empty name toggles views, and tells the host activity which filter applies. The public update
 * and refresh methods let the host forward work to either child.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrino.GoogleMapAndListMapFragment;
import com.fenrino.R;
import com.fenrino.constant.Utils;

 public class HomeFragmentNew extends Fragment {
	 	View		view;
	 	Activity	mActivity;
	 	LinearLayout parentLayout;
	 	FrameLayout mapFrameLayout,localsFrameLayout;

	 	GoogleMapAndListMapFragment mapAndListMapFragment ;
	 	MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
	 	MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;
	 	Locals localsFragment;
	 	String previousFragment ="";
	 	boolean FirstTimeMap = true,FirstTimeLocals = true ;
	 	public class MyPagerAdapter extends FragmentStatePagerAdapter {
	 	    private int NUM_ITEMS = 3;
	 
	 	    public MyPagerAdapter(FragmentManager fragmentManager) {
	 	        super(fragmentManager);
	 	    }
	 
	 	    // Returns total number of pages
	 	    @Override
	 	    public int getCount() {
	 	        return NUM_ITEMS;
	 	    }
	 
	 	    // Returns the fragment to display for that page
	 	    @Override
	 	    public Fragment getItem(int position) {
	 	        switch (position) {
	 	            case 0:
	 	                return localsFragment;
	 	            case 1:
	 	                return mapAndListMapFragment;
	 	            default:
	 	                return null ;
	 	        }
	 	    }
	 
	 	}

	    @Nullable
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.home_new_fragment, null);
			mActivity = getActivity() ;

	    	 parentLayout	 		=	(LinearLayout) view.findViewById(R.id.parentLayout);


			// An empty saved value means the host is first cast as MainMenuFragmentAcitivity,
			// otherwise as the with-back variant. A failed cast falls back to the other type, so
			// for either host exactly one of the two fields ends up set.
			if(Utils.getsaveActivityCurrentActivity(mActivity).isEmpty())
			{
				try {
					mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) mActivity;
				} catch (ClassCastException e) {
					e.printStackTrace();
					mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) mActivity;
				}
			}
			else

			{
				try {
					mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) mActivity;
				} catch (ClassCastException e) {
					e.printStackTrace();
					mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) mActivity;
				}
			}

			// Only the main menu activity has its filter reset when this fragment's view is
			// created.
			if (mainMenuFragmentAcitivity != null)
				mainMenuFragmentAcitivity.resetFilter = true;

			localsFragment = new Locals();
			mapAndListMapFragment = new GoogleMapAndListMapFragment();
			 mapFrameLayout = (FrameLayout) view.findViewById(R.id.mapFrameLayout);
			 localsFrameLayout = (FrameLayout) view.findViewById(R.id.localsFrameLayout);
			// Both children receive their arguments before their transactions are committed, which
			// is why replaceFragment runs before addFragment.
			replaceFragment();
			addFragment();
			FirstTimeLocals = false;
			// An "open_map" key selects the Locals view, and its absence selects the map view.
			if(getArguments().containsKey("open_map")){
				showFragment("Locals",null);
			}else{
				showFragment("map",null);
			}


			return view ;
	    }

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Builds the Locals arguments from this fragment's arguments. from_venue_profile_share is
	 * "yes" (with venue_id) only when that argument equals "yes", and first_time is "yes" when
	 * action is "friend". For action "main" or "mainNotification", the last block replaces
	 * everything with a Bundle holding only first_time, so for example a shared venue_id is
	 * dropped. The "action" argument must be present, because equalsIgnoreCase is called on it.
	 */
	void replaceFragment(){

		 
		 if(getArguments().getString("from_venue_profile_share") != null)
		 {
		 if(getArguments().getString("from_venue_profile_share").equalsIgnoreCase("yes")){
			 Bundle mBundle =new Bundle() ;
			 mBundle.putString("from_venue_profile_share", "yes");
			 if(getArguments().getString("action").equalsIgnoreCase("friend")){
				 mBundle.putString("first_time", "yes");
			 }
			 mBundle.putString("venue_id", getArguments().getString("venue_id"));
			 localsFragment.setArguments(mBundle);
			 
			 
		 }else{
			 Bundle mBundle =new Bundle() ;
			 mBundle.putString("from_venue_profile_share", "no");
			 localsFragment.setArguments(mBundle);
			 if(getArguments().getString("action").equalsIgnoreCase("friend")){
				 mBundle.putString("first_time", "yes");
			 }
		 }
		 
		 }else{
				 Bundle mBundle =new Bundle() ;
				 if(getArguments().getString("action").equalsIgnoreCase("friend")){
					 mBundle.putString("first_time", "yes");
				 }
				 mBundle.putString("from_venue_profile_share", "no");
				 localsFragment.setArguments(mBundle);
			}
		 if(getArguments().getString("action").equalsIgnoreCase("main") || getArguments().getString("action").equalsIgnoreCase("mainNotification")){
			 Bundle mBundle =new Bundle() ;
			 mBundle.putString("first_time", "yes");
			 localsFragment.setArguments(mBundle);
		 }
		 
	 }
	 
	 /**
	  * Commits both children through the child fragment manager into their frames. The map
	  * fragment gets from=home before its commit, and commits run asynchronously.
	  */
	 void addFragment(){
		 getChildFragmentManager()
         .beginTransaction().replace(R.id.localsFrameLayout, localsFragment).commit();
		 Bundle bundle=new Bundle();
		 bundle.putString("from","home");
		 mapAndListMapFragment.setArguments(bundle);
		 getChildFragmentManager()
         .beginTransaction().replace(R.id.mapFrameLayout, mapAndListMapFragment).commit();
		
	 }

	/**
	 * The footer image is updated only when the host is the main menu activity.
	 */
	void changeImage(String namee){
		if(mainMenuFragmentAcitivity != null) {
			mainMenuFragmentAcitivity.changeLocalAndMapFooterImage(namee);
		}
	}

	 /**
	  * A non-empty name shows that view and records it in previousFragment. An empty name toggles
	  * from previousFragment and updates the given icon: if the previous view was "map", the
	  * result is "Locals" with home_icon2. Any name other than "map" (case-insensitive) shows the
	  * Locals view.
	  */
	 void showFragment(String namee, ImageView imageView){
		String which = namee;
		 if(!namee.isEmpty()){
			 previousFragment = namee ;
			 changeImage(namee);
		 }else{
			 
			 if (!previousFragment.equalsIgnoreCase("map")){
				 previousFragment = "map";
				 if(imageView != null)
				 imageView.setImageResource(R.drawable.local_no_content2);

			 }else{
				 previousFragment = "Locals";
				 if(imageView != null)
				 imageView.setImageResource(R.drawable.home_icon2);
			 }
			 which = previousFragment ;
		 }
		 Utils.SOP("=====which"+ which);
		 if(which.equalsIgnoreCase("map")){

			 mapFrameLayout.setVisibility(View.VISIBLE);
			 localsFrameLayout.setVisibility(View.GONE);
			 // onResume is called directly to refresh the child, because a visibility change alone
			 // does not run its lifecycle.
			 mapAndListMapFragment.onResume();
			 if(mainMenuFragmentAcitivity != null) {
				 mainMenuFragmentAcitivity.change_filter("map", mapAndListMapFragment);
			 }else{
				 // When the main menu activity is not the host, the with-back activity receives
				 // the filter change.
				 mainMenuFragmentWithBackAcitivity.change_filter("map" , mapAndListMapFragment);
			 }
			 if(mapAndListMapFragment != null) {
				 mapAndListMapFragment.lockUnlockDrawerLayout();
			 }

		 }
		 else{
			 localsFrameLayout.setVisibility(View.VISIBLE);
			 mapFrameLayout.setVisibility(View.GONE);
			 localsFragment.onResume();
			 if(mainMenuFragmentAcitivity != null) {
				 mainMenuFragmentAcitivity.change_filter("local", localsFragment);
			 }else{
				 mainMenuFragmentWithBackAcitivity.change_filter("local", localsFragment);
			 }
			 if(localsFragment != null) {
				 localsFragment.lockUnlockDrawerLayout();
				 // Showing the Locals view also reloads its contacts each time.
				 localsFragment.refreshMyContact();
			 }
			 
			 }
		 }

	 /**
	  * Lets the host trigger the Locals first-time update, doing nothing before the child exists.
	  */
	 public void updateLocals(){
		 if(localsFragment != null)
			 localsFragment.FirstTimeUpdate();
		 
	 }
	 /**
	  * Asks the map child to swap its inner fragment, doing nothing before the child exists.
	  */
	 public void updateMap(){
		 if(mapAndListMapFragment != null)
			 mapAndListMapFragment.replaceFragment();
		 
	 }

	public void refreshContact(){
		if(localsFragment != null)
			localsFragment.refreshMyContact();

	}

	}
