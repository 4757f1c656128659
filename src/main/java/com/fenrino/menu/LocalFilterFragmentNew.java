/*
 * Builds a side filter panel with two pages in a ViewFlipper: six toggles for filtering people,
 * and a list of venue filters whose last row expands into a tree of server-loaded categories. Each
 * tap rebuilds a complete Bundle from the current toggle or row state and hands it to the
 * Filterinterfcae receiver: people filters go to change_local_item and venue filters to
 * change_google_map_item. The venue rows keep their state in filterSelectedArrayList, one
 * JSONObject per row, and the category tree is built from dataArray, which an async request
 * callback fills in. onCreateView must run before showHideView or any click, and a receiver must
 * be set through the constructor or showHideView before the first tap.
 */
package com.fenrino.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.LetterSpacingTextView;
import com.fenrino.constant.Utils;
import com.fenrino.menu.adapter.ExpandableListAdapter;
import com.fenrino.menu.modle.CategoryItem;
import com.fenrino.request.AsyncTaskRequest;
import com.fenrino.request.CallBackWebservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalFilterFragmentNew extends BaseFragment implements View.OnClickListener {

    View view;
    Activity context;
    LinearLayout combineMalesLayout, clearFilter, combineFeMalesLayout, combineFriendsLayout, combineNearByLayout, combineOnLineNowLayout, combineLastLayout;
    CustomTextView combineMales, combineFeMales, combineFriends, combineNearBy, combineOnLineNow, combineLast;
    /**
     * Toggle state of the six people chips; each click flips one, and
     * createCombineLocalsFriendsBundle turns them into request keys.
     */
    boolean malesABoolean, feMalesABoolean, friendsABoolean, nearByABoolean, onLineNowABoolean, lastABoolean;
    TextView combineMalesText, combineFeMalesText, combineFriendsText, combineNearByText, combineOnLineNowText, combineLastText;
    String action;
    ViewFlipper viewflipper;
    LocalFilterFragmentNew mLocalFilterFragmentNew;
    ProgressBar progress_bar_horiz;
    Calendar calendar;
    SimpleDateFormat dateformat;
    TextView departmentTextView, departmentIcon, departmentBtnExpandToggle;
    MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;
    /**
     * Receives every filter Bundle this panel sends. It stays null after the no-arg constructor
     * until showHideView supplies one, so it must be set before any toggle or row is tapped.
     */
    Filterinterfcae frag;

    /**
     * The venue Bundle that sendVenueFilterData or clearVenueFilterData built most recently.
     */
    Bundle bun;

    /**
     * A fragment needs a no-arg constructor so the system can recreate it, hence the lint
     * suppression. A recreated instance comes back through the no-arg constructor, without a
     * receiver.
     */
    @SuppressLint("ValidFragment")
    public LocalFilterFragmentNew(Filterinterfcae frag) {
        this.frag = frag;
    }

    public LocalFilterFragmentNew() {

    }

    /**
     * Inflates the panel, picks the host activity type, wires both pages and shows the page whose
     * index is in the arguments. getArguments() must be non-null; a missing "child_index" key
     * falls back to page 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLocalFilterFragmentNew = this;
        view = inflater.inflate(R.layout.right_menu_new, container, false);
        context = getActivity();
        // The saved-activity value decides which of the two host types is tried first. If that
        // cast fails, the other type is tried, so the host must be one of the two.
        if (Utils.getsaveActivityCurrentActivity(context).isEmpty()) {
            try {
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) context;
            } catch (ClassCastException cceD) {
                cceD.printStackTrace();
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            }
        } else {
            try {
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            } catch (ClassCastException cceD) {
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) context;
            }
        }

        viewflipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        // The progress bar is looked up in the activity's layout, not in this fragment's view.
        progress_bar_horiz = (ProgressBar) context.findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        clearFilter = (LinearLayout) view.findViewById(R.id.clearFilter);
        clearFilter.setOnClickListener(this);
        CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
        findLocalFilterId();
        findNewMapFilterId();
        // Both pages are already wired at this point, so either one can be shown.
        viewflipper.setDisplayedChild(getArguments().getInt("child_index", 0));

        // sendVenueFilterData uses this 12-hour format for "hours_operation"; for example, 14:05
        // is sent as "02:05 PM". It is set after the venue list is built, and that is fine because
        // sending only happens on later taps.
        dateformat = new SimpleDateFormat("hh:mm a");
        return view;
    }

    /**
     * Switches the flipper page and stores a new receiver. Page 0 hides the venue list; any other
     * index shows it and asks for category data again, which is only requested while categoryList
     * is still empty.
     */
    public void showHideView(Filterinterfcae frag, int index) {
        this.frag = frag;
        Utils.SOP("showHideView" + index);
        viewflipper.setDisplayedChild(index);
        if (index == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            getCategoryDataFromServer();
        }
    }

    /**
     * Looks up the six people toggles, sets their labels and routes every tap through onClick.
     */
    void findLocalFilterId() {
        //Intialise LinearLayout
        combineMalesLayout = (LinearLayout) view.findViewById(R.id.combineMalesLayout);
        combineFeMalesLayout = (LinearLayout) view.findViewById(R.id.combineFeMalesLayout);
        combineFriendsLayout = (LinearLayout) view.findViewById(R.id.combineFriendsLayout);
        combineNearByLayout = (LinearLayout) view.findViewById(R.id.combineNearByLayout);
        combineOnLineNowLayout = (LinearLayout) view.findViewById(R.id.combineOnLineNowLayout);
        combineLastLayout = (LinearLayout) view.findViewById(R.id.combineLastLayout);


        //Intialise CustomTextView
        combineMalesText = (TextView) view.findViewById(R.id.combineMalesText);
        combineMalesText.setText("MALES");

        combineFeMalesText = (TextView) view.findViewById(R.id.combineFeMalesText);
        combineFeMalesText.setText("FEMALES");

        combineFriendsText = (TextView) view.findViewById(R.id.combineFriendsText);
        combineFriendsText.setText("FRIENDS");
        combineNearByText = (TextView) view.findViewById(R.id.combineNearByText);
        combineNearByText.setText("NEARBY");
        combineOnLineNowText = (TextView) view.findViewById(R.id.combineOnLineNowText);
        combineOnLineNowText.setText("ONLINE NOW");
        combineLastText = (TextView) view.findViewById(R.id.combineLastText);
        combineLastText.setText("LAST SEEN BY");


        //Use Set on Click Listener To All Click Listter Button In Layout
        combineMalesLayout.setOnClickListener(this);
        combineFeMalesLayout.setOnClickListener(this);
        combineFriendsLayout.setOnClickListener(this);
        combineNearByLayout.setOnClickListener(this);
        combineOnLineNowLayout.setOnClickListener(this);
        combineLastLayout.setOnClickListener(this);

        //Check Enale Is False
        combineMales = (CustomTextView) view.findViewById(R.id.combineMales);
        combineFeMales = (CustomTextView) view.findViewById(R.id.combineFeMales);
        combineFriends = (CustomTextView) view.findViewById(R.id.combineFriends);
        combineNearBy = (CustomTextView) view.findViewById(R.id.combineNearBy);
        combineOnLineNow = (CustomTextView) view.findViewById(R.id.combineOnLineNow);
        combineLast = (CustomTextView) view.findViewById(R.id.combineLast);

        // The icons are disabled and not clickable, so a tap on an icon is left to the enclosing
        // layout and its listener.
        combineMales.setEnabled(false);
        combineFeMales.setEnabled(false);
        combineFriends.setEnabled(false);
        combineNearBy.setEnabled(false);
        combineOnLineNow.setEnabled(false);
        combineLast.setEnabled(false);

        combineMales.setClickable(false);
        combineFeMales.setClickable(false);
        combineFriends.setClickable(false);
        combineNearBy.setClickable(false);
        combineOnLineNow.setClickable(false);
        combineLast.setClickable(false);
    }

    //New Map Filter Detail
    boolean noFilterVenueSelect = true;
    String[] mapFilterText, mapFilterFontArray;
    /**
     * One JSONObject per row of R.array.venueFilter, indexed by adapter position and holding
     * "isSelect" as "yes" or "no". categorySelection writes "pid"/"cid" into the last entry, and
     * sendVenueFilterData reads them only at index 8, so the two meet when the array has nine
     * rows.
     */
    ArrayList<JSONObject> filterSelectedArrayList = new ArrayList<>();
    RecyclerView recyclerView;
    MapFilterAdapter mapFilterAdapter;
    ExpandableListAdapter mExpandableListAdapter;
    /**
     * The category tree that displayCategoryData built last. getCategoryDataFromServer only sends
     * a request while this list is empty.
     */
    List<CategoryItem> categoryList = new ArrayList<>();

    /**
     * Attaches the venue list, resets its row state and starts the first category request.
     */
    private void findNewMapFilterId() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        initVenueFilterData();
        getCategoryDataFromServer();
    }

    /**
     * Reloads the labels and icon glyphs and replaces every row state with a fresh "no" object,
     * which also drops any stored pid/cid. It then installs a new adapter so every row redraws
     * unselected. mapFilterFontArray must have at least as many entries as mapFilterText, because
     * binding indexes both by the same position.
     */
    void initVenueFilterData() {
        mapFilterText = mActivity.getResources().getStringArray(R.array.venueFilter);
        mapFilterFontArray = mActivity.getResources().getStringArray(R.array.venueFilterFontName);
        filterSelectedArrayList.clear();
        for (int i = 0; i < mapFilterText.length; i++) {
            try {
                // The catch only exists because put declares the checked JSONException.
                filterSelectedArrayList.add(new JSONObject().put("isSelect", "no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mapFilterAdapter = new MapFilterAdapter();
        recyclerView.setAdapter(mapFilterAdapter);
    }


    /**
     * One row per venue filter label. A row's highlight color mirrors its "isSelect" value, and
     * only the last row carries the expandable category list.
     */
    private class MapFilterAdapter extends RecyclerView.Adapter<MapFilterAdapter.ItemViewHolder> {

        /**
         * Each row includes a nested RecyclerView and an arrow; both are only used on the
         * departments row.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            CustomTextView profileAwesome;
            LetterSpacingTextView profileTextView;
            RecyclerView recyclerView;
            TextView btnExpandToggle;

            public ItemViewHolder(View itemView) {
                super(itemView);
                profileAwesome = (CustomTextView) itemView.findViewById(R.id.profile_icon);
                profileTextView = (LetterSpacingTextView) itemView.findViewById(R.id.profile_text);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
                btnExpandToggle = (TextView) itemView.findViewById(R.id.btn_expand_toggle);
                // A tap follows one of two paths, chosen by the row's label text: the departments
                // row expands or collapses its category list, and every other row toggles its own
                // filter and sends the full venue Bundle.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.SOP("=========profileTextArray" + mapFilterText[getAdapterPosition()]);
                        // The departments row is recognised by its displayed text, compared
                        // case-insensitively with R.string.departments, not by its position.
                        if (profileTextView.getText().toString().equalsIgnoreCase(getString(R.string.departments))) {
                            // These views are kept so that categorySelection can reset the row's
                            // highlight later.
                            departmentTextView = profileTextView;
                            departmentIcon = profileAwesome;
                            departmentBtnExpandToggle = btnExpandToggle;
                            // Collapsing the row turns it white, points the arrow right and hides
                            // the list. If a category was selected, categorySelection("", "")
                            // sends a Bundle whose empty ids are skipped. Rebuilding the adapter
                            // afterwards discards the selection it held.
                            if (recyclerView.isShown()) {
                                profileTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                profileAwesome.setTextColor(ContextCompat.getColor(context, R.color.white));
                                btnExpandToggle.setText(mActivity.getString(R.string.fa_angle_right));
                                btnExpandToggle.setTextColor(ContextCompat.getColor(context, R.color.white));
                                recyclerView.setVisibility(View.GONE);
                                if (mExpandableListAdapter != null && !mExpandableListAdapter.getSelectedId().isEmpty()) {
                                    categorySelection("", "");
                                }
                                displayCategoryData(recyclerView);
                            } else {
                                // Expanding the row highlights it and points the arrow down. The
                                // adapter is only rebuilt when its list is empty, for example when
                                // the server data arrived after the row was first bound.
                                profileTextView.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                                profileAwesome.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                                btnExpandToggle.setText(mActivity.getString(R.string.fa_angle_down));
                                btnExpandToggle.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                                recyclerView.setVisibility(View.VISIBLE);
                                if (mExpandableListAdapter != null && mExpandableListAdapter.getCategoryList().size() <= 0) {
                                    displayCategoryData(recyclerView);
                                }
                            }
                        } else {

                            // Selection is read back from the label's current color: white means
                            // unselected. The new state is written to filterSelectedArrayList at
                            // this adapter position, so rebinding shows the same highlight.
                            if (profileTextView.getCurrentTextColor() == ContextCompat.getColor(mActivity, R.color.white)) {
                                profileTextView.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                                profileAwesome.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));

                                try {
                                    filterSelectedArrayList.get(getAdapterPosition()).put("isSelect", "yes");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                profileTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                profileAwesome.setTextColor(ContextCompat.getColor(context, R.color.white));
                                try {
                                    filterSelectedArrayList.get(getAdapterPosition()).put("isSelect", "no");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Every toggle sends the whole set of venue criteria, not just the row
                            // that changed.
                            sendVenueFilterData();
                        }
                    }
                });
            }
        }


        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            // The label at position 6 holds a "#" placeholder, which is replaced by
            // dealSeverValue. That value is "5.00" until a server response with "deal" arrives and
            // rebinds this row.
            if (position == 6) {
                /*set deal value*/
                holder.profileTextView.setText(mapFilterText[position].replace("#", dealSeverValue));
            } else {
                holder.profileTextView.setText(mapFilterText[position]);
            }
            holder.profileAwesome.setText(mapFilterFontArray[position]);

            // The color comes from the stored state, so recycled views show the right highlight:
            // "yes" gives the highlighted color, and anything else, including a missing key, gives
            // white.
            int rowColor = ContextCompat.getColor(context, "yes".equalsIgnoreCase(filterSelectedArrayList.get(position).optString("isSelect")) ? R.color.higlighted_text : R.color.white);
            holder.profileTextView.setTextColor(rowColor);
            holder.profileAwesome.setTextColor(rowColor);
            holder.btnExpandToggle.setTextColor(rowColor);
            // Every bound row starts collapsed with a right-pointing arrow.
            holder.btnExpandToggle.setText(mActivity.getString(R.string.fa_angle_right));
            holder.recyclerView.setVisibility(View.GONE);

            // Only the last row shows the arrow and gets a category adapter. Each bind of that row
            // rebuilds mExpandableListAdapter from whatever dataArray holds at that moment.
            if (position == mapFilterText.length - 1) {
                holder.btnExpandToggle.setVisibility(View.VISIBLE);
                displayCategoryData(holder.recyclerView);
            } else {
                holder.btnExpandToggle.setVisibility(View.GONE);
            }


        }

        @Override
        public MapFilterAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_fragment_profile_drawer, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return mapFilterText.length;
        }
    }


    /**
     * Handles the clear button and the six people toggles. Each toggle flips its flag, colors its
     * label and icon (highlighted when on, white when off), then sends a complete people Bundle.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.clearFilter:
                // On the people page, a clear is only sent if the last Bundle had a criterion;
                // when noFilterSelect is true all six toggles are already off.
                if (viewflipper.getDisplayedChild() == 0) {
                    if (!noFilterSelect) {
                        frag.change_local_item(clearCombineLocalsFriendsBundle());
                    }
                } else {
                    // On the venue page the rows are always reset, but a clear request only goes
                    // out if the last Bundle sent had a criterion.
                    initVenueFilterData();
                    if (!noFilterVenueSelect) {
                        clearVenueFilterData();
                    }
                }
                break;
            case R.id.combineFeMalesLayout:
                if (feMalesABoolean == false) {
                    feMalesABoolean = true;
                    combineFeMalesText.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                    combineFeMales.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                } else {
                    feMalesABoolean = false;
                    combineFeMalesText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    combineFeMales.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                frag.change_local_item(createCombineLocalsFriendsBundle());
                break;
            case R.id.combineFriendsLayout:
                if (friendsABoolean == false) {
                    friendsABoolean = true;
                    combineFriendsText.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                    combineFriends.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                } else {
                    friendsABoolean = false;
                    combineFriendsText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    combineFriends.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                frag.change_local_item(createCombineLocalsFriendsBundle());
                break;
            case R.id.combineLastLayout:
                if (lastABoolean == false) {
                    lastABoolean = true;
                    combineLastText.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                    combineLast.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                } else {
                    lastABoolean = false;
                    combineLastText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    combineLast.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                frag.change_local_item(createCombineLocalsFriendsBundle());
                break;
            case R.id.combineMalesLayout:
                if (malesABoolean == false) {
                    malesABoolean = true;
                    combineMalesText.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                    combineMales.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                } else {
                    malesABoolean = false;
                    combineMalesText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    combineMales.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                frag.change_local_item(createCombineLocalsFriendsBundle());
                break;
            case R.id.combineNearByLayout:
                if (nearByABoolean == false) {
                    nearByABoolean = true;
                    combineNearByText.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                    combineNearBy.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                } else {
                    nearByABoolean = false;
                    combineNearByText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    combineNearBy.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                frag.change_local_item(createCombineLocalsFriendsBundle());
                break;
            case R.id.combineOnLineNowLayout:
                if (onLineNowABoolean == false) {
                    onLineNowABoolean = true;
                    combineOnLineNowText.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                    combineOnLineNow.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                } else {
                    onLineNowABoolean = false;
                    combineOnLineNowText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    combineOnLineNow.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                frag.change_local_item(createCombineLocalsFriendsBundle());
                break;
            // Flips the same lastABoolean state and views as combineLastLayout.
            case R.id.mapOpenLayout:
                if (lastABoolean == false) {
                    lastABoolean = true;
                    combineLastText.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                    combineLast.setTextColor(ContextCompat.getColor(context, R.color.higlighted_text));
                } else {
                    lastABoolean = false;
                    combineLastText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    combineLast.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                frag.change_local_item(createCombineLocalsFriendsBundle());
                break;
        }
    }

    /**
     * True exactly when all six toggles were off at the last Bundle build; it is only refreshed
     * when a Bundle is built.
     */
    boolean noFilterSelect = true;

    /**
     * Builds the full people-filter Bundle from the six flags. "friends" and "last_seen" are
     * always present as "yes"/"no", while "gender", "near_by" and "current_status" only appear
     * when they apply. For example, males plus online now gives gender "Male", friends "no",
     * current_status "online", last_seen "no" and noFilterSelect "false".
     */
    public Bundle createCombineLocalsFriendsBundle() {
        noFilterSelect = true;
        Bundle bun = new Bundle();
        bun.putString("showHtml", "no");
        bun.putString("id_user", Utils.getuserid(context));
        // Both genders are sent as one comma-joined value; with neither one set, the "gender" key
        // is left out.
        if (malesABoolean == true && feMalesABoolean == true) {
            noFilterSelect = false;
            bun.putString("gender", "Male,Female");
        } else if (feMalesABoolean == true) {
            noFilterSelect = false;
            bun.putString("gender", "Female");
        } else if (malesABoolean == true) {
            noFilterSelect = false;
            bun.putString("gender", "Male");
        }

        if (friendsABoolean == true) {
            noFilterSelect = false;
            bun.putString("friends", "yes");
        } else {
            bun.putString("friends", "no");
        }
        if (nearByABoolean)

        {
            noFilterSelect = false;
            bun.putString("near_by", "yes");

        }

        if (onLineNowABoolean)

        {
            noFilterSelect = false;
            bun.putString("current_status", "online");

        }

        if (lastABoolean)

        {
            noFilterSelect = false;
            bun.putString("last_seen", "yes");
        } else {
            bun.putString("last_seen", "no");
        }

        // The flag is sent as the string "true" or "false".
        bun.putString("noFilterSelect", "" + noFilterSelect);

        return bun;
    }

    /**
     * Turns all six toggles off and white, then returns a Bundle that only carries the user id,
     * "showHtml" and noFilterSelect "true".
     */
    public Bundle clearCombineLocalsFriendsBundle() {

        malesABoolean = false;
        combineMalesText.setTextColor(ContextCompat.getColor(context, R.color.white));
        combineMales.setTextColor(ContextCompat.getColor(context, R.color.white));

        feMalesABoolean = false;
        combineFeMalesText.setTextColor(ContextCompat.getColor(context, R.color.white));
        combineFeMales.setTextColor(ContextCompat.getColor(context, R.color.white));

        friendsABoolean = false;
        combineFriendsText.setTextColor(ContextCompat.getColor(context, R.color.white));
        combineFriends.setTextColor(ContextCompat.getColor(context, R.color.white));

        nearByABoolean = false;
        combineNearByText.setTextColor(ContextCompat.getColor(context, R.color.white));
        combineNearBy.setTextColor(ContextCompat.getColor(context, R.color.white));

        onLineNowABoolean = false;
        combineOnLineNowText.setTextColor(ContextCompat.getColor(context, R.color.white));
        combineOnLineNow.setTextColor(ContextCompat.getColor(context, R.color.white));

        lastABoolean = false;
        combineLastText.setTextColor(ContextCompat.getColor(context, R.color.white));
        combineLast.setTextColor(ContextCompat.getColor(context, R.color.white));

        noFilterSelect = true;

        Bundle bun = new Bundle();
        bun.putString("showHtml", "no");
        bun.putString("id_user", Utils.getuserid(context));
        bun.putString("noFilterSelect", "" + noFilterSelect);

        return bun;
    }

    /**
     * Handles the category response, and only acts when "status" equals "success" in any letter
     * case. A parse error is printed and leaves the previous deal value and data in place.
     */
    private CallBackWebservice mCallBackWebservice = new CallBackWebservice() {
        @Override
        public void callBackFunction(@NotNull String result, @NotNull String hashCode) {
            try {
                JSONObject jobjStatus = new JSONObject(result);
                if (jobjStatus.optString("status").equalsIgnoreCase("success")) {
                    if (jobjStatus.has("deal") && jobjStatus.optString("deal") != null) {
                        dealSeverValue = jobjStatus.getString("deal");
                        if (mapFilterAdapter != null) {
                            // Rebinds only the deal row, so its label picks up the new value.
                            mapFilterAdapter.notifyItemChanged(6);
                        }
                    }
                    // The array is only stored here; the tree is built the next time
                    // displayCategoryData runs. A missing "data" key gives null, which the builder
                    // treats as no data.
                    dataArray = jobjStatus.optJSONArray("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The raw category array from the last successful response; null until then.
     */
    JSONArray dataArray;
    /**
     * The deal value shown in row 6 until the server sends one.
     */
    String dealSeverValue = "5.00";

    /**
     * Turns dataArray into a two-level tree and installs a new ExpandableListAdapter that reports
     * back to this fragment. Each element becomes a level-0 item keyed by "id_drink". Its
     * "child_cat" entries become level-1 items keyed by "cid" that carry the parent id; for
     * example, an element with two children gives a parent with childLength 2 and two invisible
     * children.
     */
    void displayCategoryData(RecyclerView view) {
        try {
            // A new list replaces the old one, so the empty check in getCategoryDataFromServer
            // sees the result of this build.
            categoryList = new ArrayList<>();
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    JSONArray jChildArray = obj.optJSONArray("child_cat");
                    int childLength = 0;
                    if (jChildArray != null && jChildArray.length() > 0) {
                        childLength = jChildArray.length();
                    }
                    String parentId = obj.getString("id_drink");
                    CategoryItem menuItem = new CategoryItem(0, obj.getString("drink_type"), parentId, childLength);
                    if (childLength > 0) {
                        menuItem.setInvisibleChildren(new ArrayList<CategoryItem>());

                        for (int j = 0; j < jChildArray.length(); j++) {
                            JSONObject jsonObject = jChildArray.getJSONObject(j);
                            menuItem.getInvisibleChildren().add(new CategoryItem(1, jsonObject.getString("drink_type"), jsonObject.getString("cid"), parentId));
                        }
                    }
                    categoryList.add(menuItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.setLayoutManager(new LinearLayoutManager(mActivity));
        mExpandableListAdapter = new ExpandableListAdapter(categoryList, mActivity, mLocalFilterFragmentNew);
        view.setAdapter(mExpandableListAdapter);
    }

    /**
     * Requests categories only when the network is available and no tree has been built yet.
     * categoryList stays empty until data has been displayed, so repeated calls can send the
     * request again.
     */
    private void getCategoryDataFromServer() {
        if (Utils.checkNetworkConnection(mActivity)) {
            if (categoryList != null && categoryList.size() <= 0) {
                AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest(mCallBackWebservice, null, Constants.getAllAppCategories, "categoryData");
                asyncTaskRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle());
            }
        }
    }


    /**
     * Stores a parent and child category id on the last row's state and resends the venue filter;
     * empty strings clear the selection. If the departments row is highlighted, it is turned white
     * first.
     */
    public void categorySelection(String parentID, String childID) {
        if (departmentTextView != null && departmentTextView.getCurrentTextColor() == ContextCompat.getColor(mActivity, R.color.higlighted_text)) {
            departmentTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            departmentIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
            departmentBtnExpandToggle.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        try {
            filterSelectedArrayList.get(filterSelectedArrayList.size() - 1).put("pid", parentID);
            filterSelectedArrayList.get(filterSelectedArrayList.size() - 1).put("cid", childID);
            sendVenueFilterData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole venue Bundle from filterSelectedArrayList and marks whether any criterion
     * was included. For example, rows 0 and 4 selected at 14:05 add hours_operation "02:05 PM" and
     * trending "yes".
     */
    void sendVenueFilterData() {
        noFilterVenueSelect = true;
        bun = new Bundle();
        bun.putString("showHtml", "no");
        bun.putString("u_id", Utils.getuserid(context));
        bun.putBoolean("clearFilter", false);
        // Without a stored latitude or longitude, coordinates are sent as "0.0".
        if (Utils.getLat(context).isEmpty() || Utils.getLong(context).isEmpty()) {
            bun.putString("latitude", "0.0");
            bun.putString("longitude", "0.0");
        } else {
            bun.putString("latitude", Utils.getLat(context).toString());
            bun.putString("longitude", Utils.getLong(context).toString());
        }

        // Each index maps to one request key, and rows 0 to 7 only add their key when "isSelect"
        // is "yes".
        for (int i = 0; i < filterSelectedArrayList.size(); i++) {
            if (i == 0 && "yes".equalsIgnoreCase(filterSelectedArrayList.get(i).optString("isSelect"))) {
                calendar = Calendar.getInstance();
                bun.putString("hours_operation", dateformat.format(calendar.getTime()));
                noFilterVenueSelect = false;
            } else if (i == 1 && "yes".equalsIgnoreCase(filterSelectedArrayList.get(i).optString("isSelect"))) {
                bun.putString("loved_venue", "yes");
                noFilterVenueSelect = false;
            } else if (i == 2 && "yes".equalsIgnoreCase(filterSelectedArrayList.get(i).optString("isSelect"))) {
                bun.putString("friend_venue", "yes");
                noFilterVenueSelect = false;
            } else if (i == 3 && "yes".equalsIgnoreCase(filterSelectedArrayList.get(i).optString("isSelect"))) {
                bun.putString("featured", "yes");
                noFilterVenueSelect = false;
            } else if (i == 4 && "yes".equalsIgnoreCase(filterSelectedArrayList.get(i).optString("isSelect"))) {
                bun.putString("trending", "yes");
                noFilterVenueSelect = false;
            } else if (i == 5 && "yes".equalsIgnoreCase(filterSelectedArrayList.get(i).optString("isSelect"))) {
                bun.putString("user_choice", "yes");
                noFilterVenueSelect = false;
            } else if (i == 6 && "yes".equalsIgnoreCase(filterSelectedArrayList.get(i).optString("isSelect"))) {
                calendar = Calendar.getInstance();
                noFilterVenueSelect = false;

                bun.putString("underdeal", "yes");
            } else if (i == 7 && "yes".equalsIgnoreCase(filterSelectedArrayList.get(i).optString("isSelect"))) {
                bun.putString("shipping", "yes");
                noFilterVenueSelect = false;
            } else if (i == 8) {
                if (filterSelectedArrayList.get(i).has("pid") && filterSelectedArrayList.get(i).optString("pid").length() > 0) {
                    bun.putString("pid", filterSelectedArrayList.get(i).optString("pid"));
                    noFilterVenueSelect = false;
                }
                if (filterSelectedArrayList.get(i).has("cid") && filterSelectedArrayList.get(i).optString("cid").length() > 0) {
                    bun.putString("cid", filterSelectedArrayList.get(i).optString("cid"));
                    noFilterVenueSelect = false;
                }
            }
        }
        frag.change_google_map_item(bun);
    }

    /**
     * Sends the same base keys as sendVenueFilterData, but with "clearFilter" true and no
     * criteria, and marks the venue filter as empty.
     */
    void clearVenueFilterData()

    {
        noFilterVenueSelect = true;
        bun = new Bundle();
        bun.putString("showHtml", "no");
        bun.putString("u_id", Utils.getuserid(context));
        bun.putBoolean("clearFilter", true);
        if (Utils.getLat(context).isEmpty() || Utils.getLong(context).isEmpty()) {
            bun.putString("latitude", "0.0");
            bun.putString("longitude", "0.0");
        } else {
            bun.putString("latitude", Utils.getLat(context).toString());
            bun.putString("longitude", Utils.getLong(context).toString());
        }
        frag.change_google_map_item(bun);
    }

}
