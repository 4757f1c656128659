/*
 * Shows a grid of venues, each a JSON object with a name, a thumbnail and a status dot, and opens
 * VenueMenuDetails with the tapped venue's JSON. The fragment holds no data until another
 * component calls setAgainDataUsingFilter. That method copies the given venues into venue_list,
 * toggles between the grid and the empty message, and either builds the adapter or refreshes it.
 * The adapter's context and image loader are set in onActivityCreated, so rows can only be bound
 * after that. onCreateView also works out which of two host activity types the fragment sits in.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SquareImageViewGrid;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class MapGridView extends BaseFragment {

    View view;
    ImageView hh_iv, open_iv, closed_iv;
    GridView venue_listing;
    VenueAdapter vadapter;
    WebImageLoader imageLoader;
    Activity context;
    /**
     * Fragment-owned list of the current venues; the adapter is given this same list, so clearing
     * and refilling it changes what the grid shows once notified.
     */
    ArrayList<JSONObject> venue_list = new ArrayList<JSONObject>();
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;
    MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
    Activity mActivity;
    /**
     * Reset to -1 on every new data set.
     */
    int selectedPosition = -1;
    LinearLayout list_container, statusLayout;
    TextView no_content;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map_grid_view, container, false);


        venue_listing = (GridView) view.findViewById(R.id.venue_listing);
        statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);
        statusLayout.setVisibility(View.GONE);
        no_content = (TextView) view.findViewById(R.id.no_content);
        closed_iv = (ImageView) view.findViewById(R.id.closed_iv);
        hh_iv = (ImageView) view.findViewById(R.id.hh_iv);
        open_iv = (ImageView) view.findViewById(R.id.open_iv);

        mActivity = getActivity();


        // The saved current-activity string picks which host type to try first: empty means
        // MainMenuFragmentAcitivity, anything else means MainMenuFragmentWithBackAcitivity. If
        // that cast fails, the other type is tried, so for either host type exactly one of the two
        // fields ends up set; a host of neither type makes the second cast throw.
        String currentActivity = Utils.getsaveActivityCurrentActivity(mActivity);

        if (currentActivity.isEmpty()) {
            try {
                mainMenuFragmentAcitivity = ((MainMenuFragmentAcitivity) mActivity);
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentWithBackAcitivity = ((MainMenuFragmentWithBackAcitivity) mActivity);
            }

        } else {
            try {
                mainMenuFragmentWithBackAcitivity = ((MainMenuFragmentWithBackAcitivity) mActivity);
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentAcitivity = ((MainMenuFragmentAcitivity) mActivity);
            }
        }
        list_container = (LinearLayout) view.findViewById(R.id.list_container);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setAgainDataUsingFilter must run after this, because the adapter it creates takes
        // context and getView draws through imageLoader.
        context = mActivity;
        imageLoader = new WebImageLoader(context);
    }


    public void setAgainDataUsingFilter(ArrayList<JSONObject> venues) {
        selectedPosition = -1;
        // The caller's elements are copied into venue_list rather than keeping the caller's list,
        // so the caller may change its own list afterwards without affecting the grid.
        venue_list.clear();
        venue_list.addAll(venues);
        // A non-empty set shows the grid and the status legend and hides the no-content text; an
        // empty set does the reverse.
        if (venue_list.size() > 0) {
            statusLayout.setVisibility(View.VISIBLE);
            list_container.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.GONE);
            list_container.setVisibility(View.GONE);
            no_content.setVisibility(View.VISIBLE);
        }
        Utils.SOP("sizeeep" + venue_list.size());
        // The adapter is created on the first call only; later calls pass the same venue_list and
        // just trigger a redraw.
        if (vadapter == null) {
            vadapter = new VenueAdapter(context, venue_list);
            venue_listing.setAdapter(vadapter);
        } else {
            vadapter.notifyDataSetChanged(venue_list);
        }
    }

    private class VenueAdapter extends BaseAdapter {
        Context context;
        ArrayList<JSONObject> venue_listi = new ArrayList<JSONObject>();

        public VenueAdapter(Context context, ArrayList<JSONObject> venue_listinst) {
            this.context = context;
            this.venue_listi = venue_listinst;
        }


        /**
         * Swaps in the given list and then notifies the grid; the only call shown passes
         * venue_list itself.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> venueList) {
            this.venue_listi = venueList;
            super.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Logs the fragment's list size but returns the adapter's own list size; both refer to
            // the same list once setAgainDataUsingFilter has run.
            Utils.SOP("sizeee" + venue_list.size());
            return venue_listi.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the venue object, so code that needs the JSON must
            // read venue_listi.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Status priority is happy hour "now", then "open", otherwise closed. Any missing JSON key
         * throws and is caught; fields not yet set then keep a blank title, closed status and placeholder image.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;

            if (convertView == null) {

                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = layoutInflater.inflate(R.layout.map_list_row_nv, null);
                holder = new ViewHolder();
                holder.title_tv_ = (TextView) vi.findViewById(R.id.title_tv_);
                holder.profile = (SquareImageViewGrid) vi.findViewById(R.id.profile);
                holder.venueStatus = (ImageView) vi.findViewById(R.id.venueStatus);
                vi.setTag(holder);
            } else {

                holder = (ViewHolder) vi.getTag();
            }


            // Defaults are applied before parsing because rows are recycled; without them a failed
            // parse would leave the previous venue's name, status or image in the row.
            holder.title_tv_.setText("");
            holder.venueStatus.setImageResource(R.drawable.status_circle_closed);
            holder.profile.setImageResource(R.drawable.filled_square);
            try {


                // For example, a happy_hour of "NOW" shows the happy-hour dot even when
                // opening_hour is "open"; any other happy_hour value combined with an opening_hour
                // of "Open" shows the open dot.
                if (venue_listi.get(position).getString("happy_hour").equalsIgnoreCase("now")) {
                    holder.venueStatus.setImageResource(R.drawable.status_circle_happy_hour);
                } else if (venue_listi.get(position).getString("opening_hour").equalsIgnoreCase("open")) {
                    holder.venueStatus.setImageResource(R.drawable.status_circle_open);
                } else {
                    holder.venueStatus.setImageResource(R.drawable.status_circle_closed);
                }

                holder.title_tv_.setText(venue_listi.get(position).getString("u_name").trim());
                // Only the first entry of profile_image is used; an empty array keeps the
                // placeholder.
                if (venue_listi.get(position).getJSONArray("profile_image").length() > 0) {

                    JSONObject mJsonObject = venue_listi.get(position).getJSONArray("profile_image").getJSONObject(0);
                    // thumbnail_file is preferred when present and non-empty; otherwise image_name
                    // is used, and a missing image_name throws into the catch below with the
                    // placeholder kept.
                    if (mJsonObject.has("thumbnail_file") && !TextUtils.isEmpty(mJsonObject.getString("thumbnail_file"))) {
                        if (!mJsonObject.get("thumbnail_file").toString().equalsIgnoreCase("")) {
                            // Bare file names are mapped to the venue thumbnail URL, so "v1.png"
                            // becomes Constants.venue_imagesurl + "thumb_v1.png"; values starting
                            // with http are loaded unchanged.
                            if (!mJsonObject.get("thumbnail_file").toString().startsWith("http")) {

                                imageLoader.DisplayImageVenue(Constants.venue_imagesurl + "thumb_" + mJsonObject.getString("thumbnail_file"), holder.profile, "grid");
                            } else {
                                imageLoader.DisplayImageVenue(mJsonObject.getString("thumbnail_file"), holder.profile, "grid");
                            }
                        } else {
                            holder.profile.setImageResource(R.drawable.filled_square);
                        }
                    }else {
                        if (!mJsonObject.get("image_name").toString().equalsIgnoreCase("")) {
                            if (!mJsonObject.get("image_name").toString().startsWith("http")) {

                                imageLoader.DisplayImageVenue(Constants.venue_imagesurl + "thumb_" + mJsonObject.getString("image_name"), holder.profile, "grid");
                            } else {
                                imageLoader.DisplayImageVenue(mJsonObject.getString("image_name"), holder.profile, "grid");
                            }
                        } else {
                            holder.profile.setImageResource(R.drawable.filled_square);
                        }
                    }

                } else {
                    holder.profile.setImageResource(R.drawable.filled_square);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The click hides the soft keyboard and hands the venue to VenueMenuDetails as its
            // JSON text under "venue_details"; position is captured on each bind, so recycled rows
            // open their current venue.
            vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Utils.hideSoftKeyboard(mActivity);
                    Intent i = new Intent(context, VenueMenuDetails.class);
                    i.putExtra("venue_details", venue_listi.get(position).toString());
                    mActivity.startActivity(i);
                }
            });


            return vi;

        }


        /**
         * Holds the three views of one row and is stored as the row's tag, so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            TextView title_tv_;
            ImageView venueStatus;
            SquareImageViewGrid profile;

        }

    }
}
