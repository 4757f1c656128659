/*
 * Feeds an AutoCompleteTextView dropdown from a list of JSON objects, showing each object's "name"
 * field. The list given to the constructor stays in filterJsonObjectList as the fixed source, and
 * mJsonObjectList is the list currently shown. Typing runs nameFilter over the source, and
 * publishResults swaps in the result through notifyDataSetChanged(ArrayList). getCount, getItem
 * and getView all read the shown list, so they follow the latest filter result. Tapping a row
 * writes its text into the text view and closes the dropdown.
 */
package com.fenrino.shipping.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fenrino.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAutoComplete extends ArrayAdapter<JSONObject> implements Filterable {

    private int viewResourceId;
    List<JSONObject> mJsonObjectList = new ArrayList<>();
    AutoCompleteTextView completeTextView;
    String section;
    List<JSONObject> filterJsonObjectList = new ArrayList<>();
    /**
     * Both lists start as the same instance. Filtering later reassigns only mJsonObjectList, so
     * filterJsonObjectList keeps every entry for the next query.
     */
    public ShippingAutoComplete(Activity activity, int viewResourceId, ArrayList<JSONObject> mJsonObjectList, AutoCompleteTextView completeTextView, String section) {
        super(activity, viewResourceId, mJsonObjectList);
        this.mJsonObjectList = mJsonObjectList;
        this.filterJsonObjectList = mJsonObjectList;
        this.viewResourceId = viewResourceId;
        this.completeTextView = completeTextView;
        this.section = section;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so layout params on the row layout's root are
            // not applied. The layout must contain a TextView with id text_search.
            row = layoutInflater.inflate(viewResourceId, null);
        }
        TextView textView = row.findViewById(R.id.text_search);
        try {
            // optString returns a default instead of throwing when "name" is missing, so a row
            // with no name still renders.
            textView.setText(mJsonObjectList.get(position).optString("name"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the tapped row's displayed text, moves the cursor to its end and
                    // closes the list; the adapter position plays no part.
                    completeTextView.setText(((TextView)view).getText().toString());
                    completeTextView.setSelection(completeTextView.getText().toString().length());
                    completeTextView.dismissDropDown();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    @Override
    public int getCount() {
        // Overridden so the count follows the currently shown list rather than the list passed to
        // the superclass constructor.
        return mJsonObjectList.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mJsonObjectList.get(position);
    }


    Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint != null) {
                ArrayList<JSONObject> filterList = new ArrayList<JSONObject>();
                Set<String> linkedHashSet = new HashSet();
                // The first pass keeps names that start with the query, ignoring case, and records
                // them in the set. Example: for "ca", "Canada" is added here while "Jamaica" waits
                // for the second pass.
                for (int i = 0; i < filterJsonObjectList.size(); i++) {
                    try {
                        if (filterJsonObjectList.get(i).getString("name").toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            filterList.add(filterJsonObjectList.get(i));
                            linkedHashSet.add(filterJsonObjectList.get(i).getString("name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The second pass appends names that contain the query anywhere and skips names
                // already recorded, so prefix matches come first. Entries without a "name" throw
                // JSONException and are skipped in both passes.
                for (int i = 0; i < filterJsonObjectList.size(); i++) {
                    try {
                        if (filterJsonObjectList.get(i).getString("name").toLowerCase().contains(constraint.toString().toLowerCase()) && !linkedHashSet.contains(filterJsonObjectList.get(i).getString("name"))) {
                            linkedHashSet.add(filterJsonObjectList.get(i).getString("name"));
                            filterList.add(filterJsonObjectList.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filterList;
                filterResults.count = filterList.size();
                return filterResults;
            } else {
                // A null query yields a result with count 0, which publishResults turns into an
                // empty shown list.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            ArrayList<JSONObject> filterList = new ArrayList<JSONObject>();
            // An empty result also becomes an empty list rather than restoring the full source.
            if (results != null && results.count > 0) {
                filterList = (ArrayList<JSONObject>) results.values;
            }
            notifyDataSetChanged(filterList);
        }
    };


    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private void notifyDataSetChanged(ArrayList<JSONObject> data) {
        // Replaces the shown list before notifying, so the dropdown redraws from the new data.
        mJsonObjectList = data;
        super.notifyDataSetChanged();

    }
}
