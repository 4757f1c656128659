/*
 * Builds the slide-out left menu: a fixed list of text entries, a profile picture, a help icon and
 * two legal links. Most taps are forwarded to the hosting MainMenuFragmentAcitivity through
 * action_left_menu with a string key. The help icon opens a mail chooser, and the profile picture
 * starts EditProfileImage. onCreateView wires the views, fills left_items, binds the adapter that
 * reads that same list, and then loads the picture from the URL stored in the login_pref
 * preferences.
 */
package com.fenrino.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.profile.EditProfileImage;

import java.util.ArrayList;

public class LeftMenuFragment  extends BaseFragment implements View.OnClickListener{

	View view;
	/**
	 * Host activity, cast in onCreateView; the fragment must be attached to a
	 * MainMenuFragmentAcitivity or that cast throws ClassCastException.
	 */
	MainMenuFragmentAcitivity mainMenuFragmentActivity;
	/**
	 * Backing list for the menu; the adapter reads it directly in getItem, getCount and getView,
	 * so its order is the on-screen order.
	 */
	ArrayList<String> left_items=new ArrayList<String>();
	ListView list_menus;
	Context context;
	ImageView header_profile_pic;

	ListItemsAdapter_Left Left_Adapter;
	TextView termsTextView,privacyTextView;
	WebImageLoader imageLoader;
    ImageView help;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.left_menu, container,false);
		mainMenuFragmentActivity=(MainMenuFragmentAcitivity) getActivity();
		context=getActivity();
		list_menus=(ListView)view.findViewById(R.id.list_menus);
		 termsTextView = (TextView) view.findViewById(R.id.termsTextView);
		privacyTextView = (TextView) view.findViewById(R.id.privacyTextView);

		privacyTextView.setOnClickListener(this);
		termsTextView.setOnClickListener(this);
        header_profile_pic=(ImageView)view.findViewById(R.id.profile_pic);
        help=(ImageView)view.findViewById(R.id.help);
        help.setOnClickListener(this);
		header_profile_pic.setOnClickListener(this);
		// The list must be filled before the adapter is built, since getCount reads left_items
		// directly.
		Fill_LeftList();
		Left_Adapter= new ListItemsAdapter_Left(left_items,1);
		list_menus.setAdapter(Left_Adapter);
		// The loader is created before set_profile_image, which draws through it.
		imageLoader = new WebImageLoader(getActivity());
		set_profile_image();

		return view;
	}
	
	/**
	 * TO SET THE PROFILE PIC
	 */
	public void set_profile_image() {
		// A stored value without an http prefix is treated as a bare file name and mapped to its
		// thumbnail, so "abc.jpg" becomes Constants.imagesurl + "thumb_abc.jpg"; an empty stored
		// value also takes this branch, while full URLs are loaded unchanged.
		if(!context.getSharedPreferences("login_pref", context.MODE_PRIVATE).getString("profile_image", "").startsWith("http")){
			imageLoader.DisplayImage(Constants.imagesurl+"thumb_"+(context.getSharedPreferences("login_pref", context.MODE_PRIVATE).getString("profile_image", "")), header_profile_pic);

		}else{
			imageLoader.DisplayImage(context.getSharedPreferences("login_pref", context.MODE_PRIVATE).getString("profile_image", ""), header_profile_pic);	
		}
		
	}

	/*
	 * TO SET THE MENUS
	 */
	public void Fill_LeftList (){
		// Clearing first keeps repeated calls from duplicating entries; the strings added here
		// must match the labels tested in the adapter's click handler.
		left_items.clear();
		left_items.add("HOME");

		left_items.add("MY ACCOUNT");
		left_items.add("PAYMENT");
		 left_items.add("SHIPPING ADDRESS");
		left_items.add("PROMO CODE");
		 left_items.add("HOW IT WORKS");
		left_items.add("LOG OUT");


	}
	/*
	 * CUSTOM LEFT MENU ADAPTER
	 */
	private class ListItemsAdapter_Left extends ArrayAdapter<String>
	{
		/**
		 * Shared across getView calls; each call reassigns it before use, so it only holds the
		 * holder of the row being bound.
		 */
		ViewHolder holder1;
		public ListItemsAdapter_Left(ArrayList<String> list,int i) 

		{
			// The single-choice layout given here is not used for rows, because getView inflates
			// R.layout.row_menu itself.
			super(getActivity(), android.R.layout.simple_list_item_single_choice,list);

		}

		public String getItem(int i)
		{
			return left_items.get(i);
		}


		public int getCount() {

			return left_items.size();
		}


		private class ViewHolder {
			TextView label;
		}


		public View getView(final int position, View view, ViewGroup conatiner) {

			if (view == null) {

				view = getActivity().getLayoutInflater().inflate(R.layout.row_menu,null);
				holder1 = new ViewHolder();
				holder1.label = (TextView) view.findViewById(R.id.label);
				view.setTag(holder1);
			} else {
				holder1 = (ViewHolder) view.getTag();

			}

			// An entry named BLANK, in any letter case, renders as an empty row and matches no
			// branch in the click handler.
			if(left_items.get(position).equalsIgnoreCase("BLANK")){
				holder1.label.setText("");
			}else{
				holder1.label.setText(left_items.get(position));
			}

			// A new listener is set on every bind, so a recycled row always dispatches for its
			// current position. The keys sent to the host are not always the labels: "HOME" sends
			// "home", "LOG OUT" sends "logout" and "SHIPPING ADDRESS" sends "SHIPPING".
			holder1.label.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {

					if (left_items.get(position).equalsIgnoreCase("LOG OUT"))
					{
						mainMenuFragmentActivity.action_left_menu("logout");
					}else if(left_items.get(position).equalsIgnoreCase("HOME")){

						mainMenuFragmentActivity.action_left_menu("home");
					}else if(left_items.get(position).equalsIgnoreCase("MY ACCOUNT")){

						mainMenuFragmentActivity.action_left_menu("MY ACCOUNT");

					}
					else if(left_items.get(position).equalsIgnoreCase("PAYMENT")){

						mainMenuFragmentActivity.action_left_menu("PAYMENT");

					}
					else if(left_items.get(position).equalsIgnoreCase("SHIPPING ADDRESS")){

						mainMenuFragmentActivity.action_left_menu("SHIPPING");

					}
					else if(left_items.get(position).equalsIgnoreCase("PROMO CODE")){

						mainMenuFragmentActivity.action_left_menu("PROMO CODE");

					}
					else if(left_items.get(position).equalsIgnoreCase("HOW IT WORKS")){

						mainMenuFragmentActivity.action_left_menu("HOW IT WORKS");

					}

				}
			});
			return view;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	@Override
	public void onClick(View clickedView) {
		
		switch (clickedView.getId()) {
		case R.id.help:
			// Opens a chooser of mail apps with a subject built from the first_name and last_name
			// preferences; each is empty when unset, so blank names leave only trailing spaces
			// after the fixed prefix.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@support.example", null));
			intent.putExtra(Intent.EXTRA_SUBJECT, "New message from "+context.getSharedPreferences("login_pref", context.MODE_PRIVATE).getString("first_name", "")+" "+context.getSharedPreferences("login_pref", context.MODE_PRIVATE).getString("last_name", ""));
			intent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(intent, "Choose Mail Composer"));
			break;
		case R.id.profile_pic:
			// The host is asked to handle the left menu before EditProfileImage is started.
			mainMenuFragmentActivity.hide_and_open_left_menu_and_open_left();
			startActivity(new Intent(context,EditProfileImage.class));
			break;
		case R.id.privacyTextView:
			mainMenuFragmentActivity.action_left_menu("privacy_policy");
			break;
		case R.id.termsTextView:
			mainMenuFragmentActivity.action_left_menu("terms_and_conditions");
			break;

		default:
			break;
		}
	}

}
