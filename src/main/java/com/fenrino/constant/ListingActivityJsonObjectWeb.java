/*
 * Shows a searchable single-choice list built from the maps in the "array" extra, reading each
 * map's "name" and "phone_country_code". onCreate copies the maps into ArrayModel rows and shows
 * the search bar only for more than six entries. Each change in the search text is passed to the
 * adapter's filter. Tapping a row returns its name and code under Constants.NAME and Constants.ID
 * with RESULT_OK. Going back returns RESULT_CANCELED with empty "text" and "id" extras.
 */
package com.fenrino.constant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListingActivityJsonObjectWeb extends BaseActivity {

	ListView lvForDialog;
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
	/**
	 * The rows shown on screen. This list is handed to ArrayAdapter's constructor, and the
	 * filter's clear() and add() calls rewrite it to the current matches.
	 */
	ArrayList<ArrayModel> arraylistmodel = new ArrayList<>();
	EditText searchet;
	private CountryListAdapter adapter;
	LinearLayout searchLayout;
	String heading;
	Context context;

	@Override
	public void onBackPressed() {
		String all_data = "";
		setResult(RESULT_CANCELED, new Intent().putExtra("text",all_data).putExtra("id",""));
		Utils.finishactivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =ListingActivityJsonObjectWeb.this;
		Utils.SOP("checkngggg");
		setContentView(R.layout.spinner_show_dialog);
		searchLayout=(LinearLayout)findViewById(R.id.abc);
		arrayList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("array");
		if (6 < arrayList.size())
		{
			searchLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			searchLayout.setVisibility(View.GONE);
		}


		arraylistmodel = new ArrayList<>();

		backclick("");

		// The "phone_country_code" value becomes the row ID, which is what a tap later returns as
		// the id.
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> hash1 = arrayList.get(i);
			ArrayModel	model=new ArrayModel();
			Utils.SOP(hash1.keySet().equals("name")+"sdaf");
			model.setName (hash1.get("name"));
			model.setID(hash1.get("phone_country_code"));
			arraylistmodel.add(model);

		}

		searchet = (EditText) findViewById(R.id.searchet);
		searchet.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke runs NameFilter. adapter is assigned further down in onCreate,
				// before the user can type.
				adapter.getFilter().filter(s);

			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lvForDialog = (ListView) findViewById(R.id.listView_dialog);
		String	heading	=getIntent().getStringExtra("header");
		setHeading(heading);
		adapter = new CountryListAdapter(context, R.layout.inflated_search_activity, arraylistmodel);
		lvForDialog.setAdapter(adapter);

	}

	/**
	 * arraylist2 holds a fixed copy of all rows, and every search runs against it. arraylist1
	 * receives the latest filter result, while getView reads the list passed to super.
	 */
	private class CountryListAdapter extends ArrayAdapter<ArrayModel> implements Filterable ,refreshListCountry{

		ArrayList<ArrayModel> arraylist1 = new ArrayList<>();
        ArrayList<ArrayModel> arraylist2 = new ArrayList<>();
		public CountryListAdapter(Context context2, int spinner_show_inflated_search_activity,ArrayList<ArrayModel> objects1) {
			super(context2, spinner_show_inflated_search_activity, objects1);
			arraylist1.removeAll(objects1);
			arraylist2.removeAll(objects1);
			arraylist1.addAll(objects1);
			arraylist2.addAll(objects1);
		}

		/**
		 * The row's code is stored as the name view's tag, so the click handler can read both the
		 * label and the code back from the holder.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.inflated_search_activity, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.searchedtext);
				holder.country_code = (TextView) convertView.findViewById(R.id.country_code);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.country_code.setText(arraylistmodel.get(position).getID());
			holder.name.setText(arraylistmodel.get(position).getName());
			holder.name.setTag(arraylistmodel.get(position).getID());
			// A new listener is set on every bind, replacing the one left from whatever row this
			// recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideSoftKeyboard(ListingActivityJsonObjectWeb.this);
					String name = holder.name.getText().toString();
					String id = holder.name.getTag().toString();
					Intent intent = new Intent();
					intent.putExtra(Constants.NAME,name);
					intent.putExtra(Constants.ID,id);
					setResult(RESULT_OK, intent);
					Utils.finishactivity(ListingActivityJsonObjectWeb.this);
				}
			});
			return convertView;
		}
		private class ViewHolder {TextView name,country_code;}
		private NameFilter filter;
        /**
         * One NameFilter is created on first use and reused for every query.
         */
        @Override
		public Filter getFilter() {
			if(filter==null){
				filter = new NameFilter();			}
			return filter;
		}

		@Override
		public void refreshList(ArrayList<ArrayModel> newList) {
			arraylist1 = newList;
			notifyDataSetChanged();
		}

		private class NameFilter extends Filter {

			/**
			 * A non-empty query keeps the entries whose name contains it, ignoring case, so "ind"
			 * matches both "India" and "Indonesia". An empty query returns every entry in
			 * arraylist2.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String filterString = constraint.toString().toLowerCase();
				FilterResults filterResults = new FilterResults();
				if (filterString != null && filterString.toString().length() > 0) {
					ArrayList<ArrayModel> tempList=new ArrayList<>();
					int count = arraylist2.size();
					for (int i = 0; i < count; i++) {
						if (arraylist2.get(i).getName().toString().toLowerCase().contains(filterString)) {
							tempList.add(arraylist2.get(i));
						}
					}

					filterResults.values=tempList;
					filterResults.count = tempList.size();
				}
				else {
					synchronized (this) {
						filterResults.values = arraylist2;
						filterResults.count = arraylist2.size();
					}
				}

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				Utils.SOP("sizeeee" +results.count);
				arraylist1 = (ArrayList<ArrayModel>)results.values;
				clear();
				int count = arraylist1.size();
				for (int i = 0; i < count; i++) {
					add(arraylist1.get(i));
				}
				notifyDataSetChanged();
			}
		}


	}
}
