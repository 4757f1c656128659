/*
 * Shows the titled entries from the "array" extra, checks the ones whose ids are in selected_id,
 * and returns the choice as one string. name and id are parallel lists built from each map's
 * "title" and Constants.ID, and the adapter shares them along with selected_id. Tapping a row
 * toggles its id; with the "singleSelection" extra, a tap instead replaces the selection and
 * submits at once. The back key, the back button and the footer all put the result under "id_name"
 * and finish the screen.
 */
package com.fenrino.constant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ListingActivityMultipleSelect extends BaseActivity implements View.OnClickListener {
    LinearLayout searchLayout,bottomlayout;
    ListView lvForDialog;
    String heading;
    TextView footer_text;
    Context context;
    ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();
    /**
     * These lists run in parallel: name.get(i) is the title for id.get(i). Ids are trimmed before
     * they are compared with selected_id.
     */
    ArrayList<String> name = new ArrayList<>(),id = new ArrayList<>();
    /**
     * Holds the ids in the order they were picked, and decides which rows show a check mark.
     */
    ArrayList<String> selected_id = new ArrayList<>();
    EditText searchet;
    ButtonAwesome back_id;
    private CountryListAdapter adapter;

    @Override
    public void onBackPressed() {
        ArrayList<String>  UserName = new ArrayList<>();
        String concantinated_Details = "";
        // Going back returns the picked ids and titles under "id_name", or an empty string when
        // nothing is picked, and then finishes the screen.
        if(selected_id.size()>0) {
            for (int i = 0; i < selected_id.size(); i++) {
                // Each selected id must be present in id. indexOf returns -1 for a missing one,
                // and name.get(-1) throws.
                UserName.add(name.get((id.indexOf(selected_id.get(i).trim()))));
            }
            // Example: ids 3 and 7 titled A and B give "3, 7_A, B", because the brackets are
            // stripped from each list's text form.
            concantinated_Details = selected_id.toString().replace("[", "").replace("]", "").trim() + "_" + UserName.toString().replace("[", "").replace("]", "").trim();
        }
        setResult(RESULT_OK,new Intent().putExtra("id_name",concantinated_Details));
        Utils.finishactivity(ListingActivityMultipleSelect.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context =ListingActivityMultipleSelect.this;
        setContentView(R.layout.spinner_show_dialog_social);
        back_id = (ButtonAwesome) findViewById(R.id.back_id);
        back_id.setOnClickListener(this);
        searchLayout=(LinearLayout)findViewById(R.id.abc);
        bottomlayout=(LinearLayout)findViewById(R.id.bottomlayout);

        Utils.hideSoftKeyboard(this);

        arrayList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("array");

        if (6 < arrayList.size()) {
            searchLayout.setVisibility(View.VISIBLE);
        }
        else{
            searchLayout.setVisibility(View.GONE);
        }

        // In single-selection mode the bottom bar is hidden, since a tap submits the choice by
        // itself.
        if (getIntent().hasExtra("singleSelection"))
        bottomlayout.setVisibility(LinearLayout.GONE);

        name.clear();
        id.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            HashMap<String, String> hash1 = arrayList.get(i);

            Utils.SOP("namepappa" + hash1.get("title"));

            name.add(hash1.get("title").trim());
            id.add(hash1.get(Constants.ID).trim());
        }
        Utils.SOP("idzz"+id);
        Utils.SOP("namezz"+name);

        String s = getIntent().getStringExtra("all_selected_values");
        System.out.println("s================="+s);
        // All spaces are removed and the string is split on commas, so "3, 7" becomes ids 3 and 7.
        // A string with no comma becomes a single id; both branches do the same split.
        if(s != null && !TextUtils.isEmpty(s)){
            if (s.contains(",") && s.length()>0){
                List<String> temp = new ArrayList<>(Arrays.asList(s.replace(" ", "").replace("  ", "").split(",")));
                selected_id.clear();
                selected_id.addAll(temp);
            }else if(s.length()>0 && !s.contains(",")){
                List<String> temp = new ArrayList<>(Arrays.asList(s.replace(" ", "").replace("  ", "").split(",")));
                selected_id.clear();
                selected_id.addAll(temp);
            }
            Utils.SOP("alll"+selected_id);
        }
        lvForDialog = (ListView) findViewById(R.id.listView_dialog);
        searchet=(EditText)findViewById(R.id.searchet);
        searchet.setHintTextColor(getResources().getColor(R.color.white));
        footer_text=(TextView)findViewById(R.id.footer_text);
        footer_text.setOnClickListener(this);
        searchet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search scrolls the list instead of filtering it. A title matches when it starts
                // with the typed text, ignoring case, and the text is quoted so regex characters
                // count literally. The loop does not stop at the first match, so the list scrolls
                // to the last matching row. Empty text matches every title and moves to the last
                // row.
                for (int i =0;i<name.size();i++) {
                    if (name.get(i).matches("(?i)(" + Pattern.quote(s.toString()) + ").*")) {
                        lvForDialog.setSelection(i);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setFooterHeading("Select");
        setHeading(getIntent().getStringExtra("header"));
        adapter = new CountryListAdapter(context,name,id);
        lvForDialog.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // With nothing selected this branch still returns "_", because both empty lists print
            // as "[]". onBackPressed returns an empty string in that case.
            case R.id.back_id:
                ArrayList<String>  UserName = new ArrayList<>();
                Utils.SOP("justbefore" + selected_id + "idsssss" + id + "namename" + name);
                for (int i = 0; i < selected_id.size(); i++) {
                    Utils.SOP("selected_id" + selected_id.toString() + "====>name" + UserName.toString());

                    UserName.add(name.get((id.indexOf(selected_id.get(i).trim()))));
                }

                Utils.SOP("selected_id" + selected_id.toString() + "====>name" + UserName.toString());

                String all_datata = selected_id.toString().replace("[", "").replace("]", "").trim() + "_" + UserName.toString().replace("[", "").replace("]", "").trim();
                Utils.SOP("all_datata"+all_datata);
                setResult(RESULT_OK,new Intent().putExtra("id_name",all_datata));
                Utils.finishactivity(ListingActivityMultipleSelect.this);
                break;
            // The footer builds the same id_name string as the back button. In single-selection
            // mode a tap reaches this branch through performClick.
            case R.id.footer_text:
                ArrayList<String>  UserName2 = new ArrayList<>();
                Utils.SOP("justbefore" + selected_id + "idsssss" + id + "namename" + name);
                for (int i = 0; i < selected_id.size(); i++) {
                    Utils.SOP("selected_id" + selected_id.toString() + "====>name" + UserName2.toString());

                    UserName2.add(name.get((id.indexOf(selected_id.get(i).trim()))));
                }

                Utils.SOP("selected_id" + selected_id.toString() + "====>name" + UserName2.toString());

                String all_data = selected_id.toString().replace("[", "").replace("]", "").trim() + "_" + UserName2.toString().replace("[", "").replace("]", "").trim();
                Utils.SOP("all_datata"+all_data);
                setResult(RESULT_OK,new Intent().putExtra("id_name",all_data));
                Utils.finishactivity(ListingActivityMultipleSelect.this);
                break;
        }
    }

    /**
     * The name and id fields are the activity's own lists, passed in, so both sides read the same
     * data. getItem returns the position, and every item id is 0.
     */
    private class CountryListAdapter extends BaseAdapter {

        ArrayList<String> name,id;
        public CountryListAdapter(Context context, ArrayList<String> name, ArrayList<String> id) {
            this.name = name;
            this.id = id;
            Utils.SOP("ingetview===ID="+id);
            Utils.SOP("ingetview==SELE=="+selected_id);
        }

        @Override
        public int getCount() {
            return name.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position,  View convertView,  ViewGroup parent) {
            ViewHolder holder ;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.inflated_search_activity_multiple, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.searchedtext);
                holder.check_val = (TextView) convertView.findViewById(R.id.check_val);
                holder.lin_check_val = (LinearLayout) convertView.findViewById(R.id.lin_check_val);
                holder.seperator = convertView.findViewById(R.id.seperator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The separator is hidden only on the last row. It is set on every bind because views
            // are recycled.
            if(position+1==name.size())
                holder.seperator.setVisibility(View.GONE);
            else
                holder.seperator.setVisibility(View.VISIBLE);
            // The check mark follows selected_id, so any change to it shows once
            // notifyDataSetChanged redraws the rows.
            if(selected_id.contains(id.get(position).trim())){
                holder.check_val.setVisibility(View.VISIBLE);
            }else if(!selected_id.contains(id.get(position).trim())){
                holder.check_val.setVisibility(View.GONE);
            }
            holder.name.setText(name.get(position));
            holder.name.setTag(id.get(position));
            holder.lin_check_val.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single selection keeps only this id, redraws the rows, and submits through
                    // the footer click, which finishes the screen with this one entry.
                    if (getIntent().hasExtra("singleSelection")){
                        selected_id.clear();
                        selected_id.add(id.get(position).trim());
                        holder.seperator.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        footer_text.performClick();
                    }else{
                        // Multiple selection toggles the id: it is removed if present and appended
                        // otherwise.
                        if(selected_id.contains(id.get(position).trim())){
                            selected_id.remove(id.get(position).trim());
                        }else{
                            selected_id.add(id.get(position).trim());
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
        private class ViewHolder {
            TextView name,check_val;
            LinearLayout lin_check_val;
            View seperator;
        }
    }
}
