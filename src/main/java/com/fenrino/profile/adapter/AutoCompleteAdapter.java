/*
 * Backs an AutoCompleteTextView with JSON suggestion rows whose shown text and matching keys
 * depend on the section string: "work" uses organisation_name, "hometown" uses city_name, and any
 * other value formats university, city and state. The full list stays in filterJsonObjectList
 * while mJsonObjectList holds what the dropdown currently shows. The filter searches the full
 * list, and publishResults swaps the shown list through the private notifyDataSetChanged.
 * getCount, getItem and getView all read the shown list, so they reflect the last filter, and
 * tapping a row's text writes it into the field and closes the dropdown.
 */
package com.fenrino.profile.adapter;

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
import com.fenrino.constant.Utils;
import com.fenrino.state.StateAbbreviation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list handed to super is not what the overrides below read; counting, item lookup and row
 * binding all go through mJsonObjectList instead.
 */
public class AutoCompleteAdapter extends ArrayAdapter<JSONObject>
        implements Filterable {

    /**
     * Rows currently offered in the dropdown; it starts as the constructor's list and is replaced
     * by each published filter result.
     */
    List<JSONObject> mJsonObjectList = new ArrayList<>();
    /**
     * Full source that every filter pass scans; it is assigned only in the constructor.
     */
    List<JSONObject> filterJsonObjectList = new ArrayList<>();
    private int viewResourceId;
    /**
     * Field that receives the tapped row's text in getView's click listener.
     */
    AutoCompleteTextView completeTextView;
    /**
     * Chooses the keys for display and matching, compared case-insensitively, so "Work" and "work"
     * behave the same; null or any other value falls to the university branch.
     */
    String section;

    public AutoCompleteAdapter(Activity context, int resourceId,
                               ArrayList<JSONObject> jsonObjectArrayList, AutoCompleteTextView completeTextView, String section) {
        super(context, resourceId, jsonObjectArrayList);
        // Both fields start as the same list object; filtering later reassigns only
        // mJsonObjectList, so filterJsonObjectList keeps the full set.
        this.mJsonObjectList = jsonObjectArrayList;
        this.filterJsonObjectList = jsonObjectArrayList;
        viewResourceId = resourceId;
        this.completeTextView = completeTextView;
        this.section = section;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed, otherwise inflates viewResourceId, which must
        // contain a TextView with id text_search.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        TextView textView = (TextView) v.findViewById(R.id.text_search);

        try {
            if ("work".equalsIgnoreCase(section)) {
                textView.setText(mJsonObjectList.get(position).optString("organisation_name"));
            } else if ("hometown".equalsIgnoreCase(section)) {
                textView.setText(mJsonObjectList.get(position).optString("city_name"));
            } else {
                // University rows read "<university> - <city>, <state>", using the abbreviation
                // from getANSIAbbreviation when it returns one and the raw state_name otherwise.
                StateAbbreviation abbreviation = StateAbbreviation.parse(mJsonObjectList.get(position).optString("state_name"));
                String stateShortName = abbreviation.getANSIAbbreviation();
                if (stateShortName != null) {
                    textView.setText(mJsonObjectList.get(position).optString("university") + " - " + mJsonObjectList.get(position).optString("city_name") + ", " + stateShortName);
                } else {
                    textView.setText(mJsonObjectList.get(position).optString("university") + " - " + mJsonObjectList.get(position).optString("city_name") + ", " + mJsonObjectList.get(position).optString("state_name"));
                }
            }
            // The listener sits on the TextView itself, so a tap sets the field to exactly what
            // the row shows, moves the cursor to the end and closes the dropdown.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    completeTextView.setText(((TextView) view).getText().toString());
                    completeTextView.setSelection(completeTextView.getText().toString().length());
                    completeTextView.dismissDropDown();
                }
            });
        } catch (Exception e) {
            // A failure while binding is only logged; the row is still returned as it stands.
            e.printStackTrace();
        }
        return v;

    }

    @Override
    public int getCount() {
        // Counts the filtered rows, not the full list, so an empty filter result empties the
        // dropdown.
        return mJsonObjectList.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mJsonObjectList.get(position);
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Android runs performFiltering off the UI thread and publishResults on it; only
     * publishResults touches mJsonObjectList.
     */
    Filter nameFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields empty FilterResults with count 0, which publishResults
            // turns into an empty list.
            if (constraint != null) {
                List<JSONObject> filteredList = new ArrayList<>();
                // Names already added, so later passes skip rows whose name is already listed.
                Set<String> holderName = new HashSet<>();
                Utils.SOP("===filteredList" + constraint.toString() + "===section" + section);
                // Passes run prefix matches first, then other substring matches, lowercasing both
                // sides. For constraint "an" over "Andover" and "Bangor", pass one adds Andover,
                // and pass two skips it by name and adds Bangor.
                if ("work".equalsIgnoreCase(section)) {
                    for (int i = 0; i < filterJsonObjectList.size(); i++) {
                        try {
                            // An empty constraint is a prefix of every name, so every row with the
                            // key is added here. getString throws when the key is missing, which
                            // skips that row for this pass only.
                            if(filterJsonObjectList.get(i).getString("organisation_name").toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                filteredList.add(filterJsonObjectList.get(i));
                                holderName.add(filterJsonObjectList.get(i).getString("organisation_name"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Substring pass; the holderName check keeps prefix matches from being added a
                    // second time.
                    for (int i = 0; i < filterJsonObjectList.size(); i++) {
                        try {
                            if (filterJsonObjectList.get(i).getString("organisation_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                if(!holderName.contains(filterJsonObjectList.get(i).getString("organisation_name"))) {
                                    holderName.add(filterJsonObjectList.get(i).getString("organisation_name"));
                                    filteredList.add(filterJsonObjectList.get(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if ("hometown".equalsIgnoreCase(section)) {
                    for (int i = 0; i < filterJsonObjectList.size(); i++) {
                        try {
                            if(filterJsonObjectList.get(i).getString("city_name").toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                filteredList.add(filterJsonObjectList.get(i));
                                holderName.add(filterJsonObjectList.get(i).getString("city_name"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < filterJsonObjectList.size(); i++) {
                        try {
                            if (filterJsonObjectList.get(i).getString("city_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                if(!holderName.contains(filterJsonObjectList.get(i).getString("city_name"))) {
                                    holderName.add(filterJsonObjectList.get(i).getString("city_name"));
                                    filteredList.add(filterJsonObjectList.get(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Adds rows whose state_name contains the constraint unless their city is
                    // already listed; it does not record the city, so several rows sharing a city
                    // may all be added here.
                    for (int i = 0; i < filterJsonObjectList.size(); i++) {
                        try {
                            if (filterJsonObjectList.get(i).getString("state_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                if(!holderName.contains(filterJsonObjectList.get(i).getString("city_name"))) {
                                    filteredList.add(filterJsonObjectList.get(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Same prefix-then-substring order as the other sections, keyed on university;
                    // the catches here take any Exception, not only JSONException.
                    for (int i = 0; i < filterJsonObjectList.size(); i++) {
                        try {
                            if(filterJsonObjectList.get(i).getString("university").toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                filteredList.add(filterJsonObjectList.get(i));
                                holderName.add(filterJsonObjectList.get(i).getString("university"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < filterJsonObjectList.size(); i++) {
                        try {
                            if (filterJsonObjectList.get(i).getString("university").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                if(!holderName.contains(filterJsonObjectList.get(i).getString("university"))) {
                                    holderName.add(filterJsonObjectList.get(i).getString("university"));
                                     filteredList.add(filterJsonObjectList.get(i));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                   // Adds rows whose city_name contains the constraint, or failing that whose
                   // state_name does, with duplicates removed by university name.
                   for (int i = 0; i < filterJsonObjectList.size(); i++) {
                        try {
                            if (filterJsonObjectList.get(i).getString("city_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                if(!holderName.contains(filterJsonObjectList.get(i).getString("university"))) {
                                    holderName.add(filterJsonObjectList.get(i).getString("university"));
                                    filteredList.add(filterJsonObjectList.get(i));
                                }
                            } else if (filterJsonObjectList.get(i).getString("state_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                if(!holderName.contains(filterJsonObjectList.get(i).getString("university"))) {
                                    holderName.add(filterJsonObjectList.get(i).getString("university"));
                                    filteredList.add(filterJsonObjectList.get(i));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                Utils.SOP("===filteredList suggestions" + filteredList);
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<JSONObject> filteredList = new ArrayList<>();
            // A null or zero-count result becomes an empty list; otherwise values is the ArrayList
            // built in performFiltering, so the cast holds.
            if (results != null && results.count > 0) {
                filteredList = (ArrayList<JSONObject>) results.values;
            }
            notifyDataSetChanged(filteredList);
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the text placed in the field when a suggestion is chosen; it matches getView's
            // row text, and here a null StateAbbreviation falls back to state_name.
            JSONObject item = (JSONObject) resultValue;
            if ("work".equalsIgnoreCase(section)) {
                return item.optString("organisation_name");
            } else if ("hometown".equalsIgnoreCase(section)) {
                return item.optString("city_name");
            }
            StateAbbreviation abbreviation = StateAbbreviation.parse(item.optString("state_name"));
            String stateShortName = abbreviation != null ? abbreviation.getANSIAbbreviation() : null;
            if (stateShortName != null) {
                return item.optString("university") + " - " + item.optString("city_name") + ", " + stateShortName;
            }
            return item.optString("university") + " - " + item.optString("city_name") + ", " + item.optString("state_name");
        }
    };

    private void notifyDataSetChanged(ArrayList<JSONObject> filteredList) {
        // Only the shown list is swapped; filterJsonObjectList is left intact for the next search.
        mJsonObjectList = filteredList;
        super.notifyDataSetChanged();
    }
}
