/*
 * Shows venues and their drink items in a three-column grid and opens a detail screen when a cell
 * is tapped. setAgainDataUsingFilter rebuilds the fragment's venue_list from the venues it is
 * given. A non-blank search word, no filter, or only the open/loved filters keep the venues as
 * they are. Any other filter set flattens each venue into a venue cell followed by its drink_item
 * cells. VenueAdapter holds that same list by reference and picks the cell layout from each
 * object's "dataType" flag. setAgainDataUsingFilter needs the views found in onCreateView, and
 * venue cells need the image loader made in onActivityCreated.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrino.R;
import com.fenrino.cart.ItemProfileDetails;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SquareImageViewGrid;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGridViewWithItem extends BaseFragment{

    View view;
    Activity mActivity;
    MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;
    Activity context;
    RecyclerView venue_listing;
    LinearLayout parentLayout;
    TextView no_content;
    WebImageLoader imageLoader;
    LinearLayout list_container;
    LinearLayout statusLayout;
    ImageView open_iv, closed_iv, hh_iv;
    /**
     * The flat list the grid shows. The adapter holds this same object by reference, so it is
     * cleared and refilled in place rather than replaced.
     */
    ArrayList<JSONObject> venue_list = new ArrayList<JSONObject>();
    int selectedPosition = -1;
    /**
     * Filter flags set from the Bundle keys on each rebuild with an empty search word; a non-blank
     * search word leaves them at their previous values.
     */
    boolean displayItem, isOpen, isLoved, isFriend, isFeatured, isTrending, isChoice, isUnder, isShipping, isCategory;
    GridLayoutManager mLayoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map_grid_view_item, container, false);

        venue_listing = (RecyclerView) view.findViewById(R.id.venue_listing);

        // Every cell takes one of the three spans, so venue cells and item cells share rows in
        // list order.
        mLayoutManager = new GridLayoutManager(mActivity,3);
        venue_listing.setLayoutManager(mLayoutManager);

        statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);
        statusLayout.setVisibility(View.GONE);
        no_content = (TextView) view.findViewById(R.id.no_content);
        closed_iv = (ImageView)view.findViewById(R.id.closed_iv);
        hh_iv = (ImageView)view.findViewById(R.id.hh_iv);
        open_iv = (ImageView)view.findViewById(R.id.open_iv);
        mActivity = getActivity();

        // An empty saved value makes the fragment try MainMenuFragmentAcitivity first, otherwise
        // MainMenuFragmentWithBackAcitivity first. On ClassCastException it falls back to the
        // other type, and if that cast also fails the exception leaves onCreateView.
        if(Utils.getsaveActivityCurrentActivity(mActivity).isEmpty()){
            try {

                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) mActivity;
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) mActivity;
            }
        }else{
            try {

                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) mActivity;
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) mActivity;
            }
        }
        list_container = (LinearLayout) view.findViewById(R.id.list_container);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context refers to the same activity as mActivity; the venue-cell click uses it to build
        // its Intent.
        context = mActivity;

        imageLoader = new WebImageLoader(context);
    }


    /**
     * Rebuilds the grid from venueList. Example: search word "latte" copies every venue unchanged.
     * An empty word with only "hours_operation" in filterData also copies them unchanged. An empty
     * word with "shipping" flattens venue A with two drinks and venue B with none into [A, A1, A2,
     * B]: four cells, with row one holding A, A1, A2 and row two holding B. A null search_word
     * throws at trim().
     */
    public void setAgainDataUsingFilter(ArrayList<JSONObject> venueList, Bundle filterData, String search_word) {
        selectedPosition = -1;
        // Clearing before refilling keeps repeated calls from stacking results, since the adapter
        // reads this exact list.
        venue_list.clear();
        Utils.SOP("====Filter searchWord "+search_word);
        // A non-blank search word skips every filter rule, and results are shown exactly as given.
        if (!search_word.trim().isEmpty()) {
            venue_list.addAll(venueList);
        } else {
            isOpen = false;
            isLoved = false;
            isFriend = false;
            isFeatured = false;
            isTrending = false;
            isChoice = false;
            isUnder = false;
            isShipping = false;
            isCategory = false;
            if (filterData != null) {
                if (filterData.containsKey("hours_operation")) {
                    isOpen = true;
                }
                if (filterData.containsKey("loved_venue")) {
                    isLoved = true;
                }
                if (filterData.containsKey("friend_venue")) {
                    isFriend = true;
                }
                if (filterData.containsKey("featured")) {
                    isFeatured = true;
                }
                if (filterData.containsKey("trending")) {
                    isTrending = true;
                }
                if (filterData.containsKey("user_choice")) {
                    isChoice = true;
                }
                if (filterData.containsKey("underdeal")) {
                    isUnder = true;
                }
                if (filterData.containsKey("shipping")) {
                    isShipping = true;
                }
                if (filterData.containsKey("pid")||filterData.containsKey("cid")) {
                    isCategory = true;
                }
            }

            // Venues are shown unflattened when no filter is set, or when the only filters are
            // open and/or loved.
            if (!isOpen && !isLoved && !isFriend && !isFeatured && !isTrending && !isChoice && !isUnder && !isShipping&& !isCategory) {
                venue_list.addAll(venueList);
            } else if ((isOpen || isLoved) && !isFriend && !isFeatured && !isTrending && !isChoice && !isUnder && !isShipping&& !isCategory) {
                venue_list.addAll(venueList);
            } else {
                displayItem = false;
                // displayItem becomes true only when the set filters are drawn solely from
                // underdeal, shipping and category.
                if (!isOpen && !isLoved && !isFriend && !isFeatured && !isTrending && !isChoice && (isUnder || isShipping || isCategory)) {
                    displayItem = true;
                }
                // each venue becomes a venue cell, followed by its drink items as item cells
                for (int i = 0; i < venueList.size(); i++) {
                    try {
                        // put() changes the caller's JSONObject and returns it, so the object in
                        // venueList and in venue_list is the same. The true tag stays on it
                        // through later rebuilds and marks it as a venue cell.
                        venue_list.add(venueList.get(i).put("dataType", true));
                        if (venueList.get(i).optJSONArray("drink_item") != null)
                            if (venueList.get(i).optJSONArray("drink_item").length() > 0) {
                                JSONArray drinkItem = venueList.get(i).optJSONArray("drink_item");
                                for (int j = 0; j < drinkItem.length(); j++) {
                                    try {
                                        // Each drink item is tagged false, which makes it an item
                                        // cell. It also gets its venue's happy_hour and id, and
                                        // the item click later reads that id as venueId. If the
                                        // venue has no "id", getString throws and only that item
                                        // is skipped.
                                        JSONObject obj = drinkItem.optJSONObject(j).put("dataType", false).put("happy_hour", venueList.get(i).optString("happy_hour")).put("id",venueList.get(i).getString("id"));
                                        venue_list.add(obj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        // statusLayout is hidden in both branches; the list container and the empty-state text
        // switch on whether any cell was added.
        if (venue_list.size() > 0) {
            statusLayout.setVisibility(View.GONE);
            list_container.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.GONE);
            list_container.setVisibility(View.GONE);
            no_content.setVisibility(View.VISIBLE);
        }

        Utils.SOP("sizeeep" + venue_list.size());

        // The adapter is made and attached on the first call only. Later calls pass the same list
        // and trigger a full rebind.
        if (vadapter == null) {
            vadapter = new VenueAdapter(venue_list);
            venue_listing.setHasFixedSize(true);
            venue_listing.setAdapter(vadapter);
        }else
            vadapter.notifyDataSetChanged(venue_list);
    }



    VenueAdapter vadapter;

    /**
     * Two cell kinds: type 0 is a venue row and type 1 is a drink item, as chosen by
     * getItemViewType.
     */
    private class VenueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<JSONObject> venue_listi = new ArrayList<JSONObject>();
        SpannableString mSpannableString;
        JSONArray itemImages = null;

        public VenueAdapter(ArrayList<JSONObject> venue_list) {
            this.venue_listi = venue_list;
        }


        /**
         * Swaps in the given list before the base notifyDataSetChanged, so every visible cell
         * rebinds against it.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> venue_list) {
            this.venue_listi = venue_list;

            super.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            View view;
            if (viewType == 0) {
                 view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_list_row_nv, parent, false);
                return new VenueViewHolder(view);
            } else {
                 view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_list_row_item, parent, false);
                 // The item cell's root gets MATCH_PARENT width and WRAP_CONTENT height before it
                 // is wrapped in its holder.
                 LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                return new ItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int i) {
            if (holder instanceof  VenueViewHolder) {
                VenueViewHolder vvh = (VenueViewHolder) holder;

            try {
                // The status icon uses this order: happy_hour "now" wins over opening_hour "open",
                // and any other value shows closed. A missing key throws JSONException, and the
                // catch below then skips the rest of this cell's binding.
                if (venue_listi.get(i).getString("happy_hour").equalsIgnoreCase("now")) {
                    vvh.venueStatus.setImageResource(R.drawable.status_circle_happy_hour);
                } else if (venue_listi.get(i).getString("opening_hour").equalsIgnoreCase("open")) {
                    vvh.venueStatus.setImageResource(R.drawable.status_circle_open);
                } else{
                    vvh.venueStatus.setImageResource(R.drawable.status_circle_closed);
                }



                vvh.title_tv_.setText(venue_listi.get(i).getString("u_name").trim());
                // Only the first profile image is used. thumbnail_file is preferred when it is
                // non-empty, otherwise image_name is used. A value starting with "http" is loaded
                // as is. A bare name gets the venue image base URL plus "thumb_", so "abc.jpg"
                // becomes venue_imagesurl + "thumb_abc.jpg".
                if (venue_listi.get(i).getJSONArray("profile_image").length() > 0) {
                    JSONObject obj = venue_listi.get(i).getJSONArray("profile_image").getJSONObject(0);
                    if (obj.has("thumbnail_file")&&!TextUtils.isEmpty(obj.getString("thumbnail_file"))){
                        if (!obj.get("thumbnail_file").toString().equalsIgnoreCase("")) {
                            if (!obj.get("thumbnail_file").toString().startsWith("http"))
                                imageLoader.DisplayImageVenue(Constants.venue_imagesurl + "thumb_" + obj.getString("thumbnail_file"), vvh.profile, "grid");
                            else
                                imageLoader.DisplayImageVenue(obj.getString("thumbnail_file"), vvh.profile, "grid");
                        }
                        else
                            vvh.profile.setImageResource(R.drawable.filled_square);
                    }
                    else {
                        // An empty image_name falls back to the filled_square drawable instead of
                        // loading.
                        if (!obj.get("image_name").toString().equalsIgnoreCase("")) {
                            if (!obj.get("image_name").toString().startsWith("http"))
                                imageLoader.DisplayImageVenue(Constants.venue_imagesurl + "thumb_" + obj.getString("image_name"), vvh.profile, "grid");
                            else
                                imageLoader.DisplayImageVenue(obj.getString("image_name"), vvh.profile, "grid");
                        }
                        else
                            vvh.profile.setImageResource(R.drawable.filled_square);
                    }
                }
                else
                    vvh.profile.setImageResource(R.drawable.filled_square);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
                ItemViewHolder ivh = (ItemViewHolder) holder;
                try {
                    // Builds the price label. Example: hh "3" and drink "5" give "$" + formatted
                    // 3, " - ", "$" + formatted 5. Equal prices show one value, and an empty
                    // drink_price shows nothing even if a happy-hour price exists. A non-numeric
                    // price throws NumberFormatException, which is caught below.
                    String hh_price = venue_listi.get(i).getString("hh_drink_price");
                    String drink_price = venue_listi.get(i).getString("drink_price");
                    String price = "";
                    if (! hh_price.isEmpty())
                        hh_price = "$" + Utils.getFormatedAmount(Double.parseDouble(hh_price));
                    if (!drink_price.isEmpty())
                    {
                        price = "$" + Utils.getFormatedAmount(Double.parseDouble(drink_price));
                        if (!hh_price.isEmpty() && !hh_price.equalsIgnoreCase(price))
                            price = hh_price + " - " + price;
                    }

                    ivh.itemprice.setText(price);
                    if ("#ffffff".equalsIgnoreCase(venue_listi.get(i).getString("color_code")))
                        ivh.dinkNameTextView.setTextColor(Color.BLACK);
                    else
                        ivh.dinkNameTextView.setTextColor(Color.BLACK);
                    ivh.dinkNameTextView.setText(venue_listi.get(i).getString("drink_title"));
                    if (venue_listi.get(i).optString("happy_hour") != null) {
                        venue_listi.get(i).getString("happy_hour").equalsIgnoreCase("Now");
                    }
                    // itemImages is an adapter field shared by all bindings, so it is reset here
                    // to keep the previous cell's images from carrying over.
                    itemImages = null;
                    if (venue_listi.get(i).has("item_images"))
                        itemImages = venue_listi.get(i).optJSONArray("item_images");

                    // Cells with an image show the cover picture over a white_trans background.
                    // Cells without one hide the cover and fill the cell with the item's
                    // color_code instead.
                    if (itemImages != null && itemImages.length() > 0) {
                        ivh.coverPic.setVisibility(View.VISIBLE);
                        ivh.itemDetailsLayout.setBackgroundResource(R.drawable.white_trans);
                        String image_path=null;
                        // The image source is chosen in this order. First a non-empty
                        // thumbnail_file gets the base URL plus "thumb_". Next an absolute
                        // image_url, then an absolute image_name. Last, image_name gets the base
                        // URL plus "thumb_". A missing key throws and is caught below.
                        if (!TextUtils.isEmpty(itemImages.getJSONObject(0).getString("thumbnail_file")))
                            image_path=Constants.venue_imagesurl + "thumb_"+itemImages.getJSONObject(0).getString("thumbnail_file");
                        else if (itemImages.getJSONObject(0).getString("image_url").startsWith("http"))
                            image_path=itemImages.getJSONObject(0).getString("image_url");
                        else if (itemImages.getJSONObject(0).getString("image_name").startsWith("http"))
                            image_path=itemImages.getJSONObject(0).getString("image_name");
                        else
                            image_path=Constants.venue_imagesurl + "thumb_"+itemImages.getJSONObject(0).getString("image_name");
                        // The white square placeholder shows until Glide finishes loading into
                        // coverPic.
                        Glide.with(mActivity).load(image_path).apply(new RequestOptions().placeholder(R.drawable.filled_square_white)).into(ivh.coverPic);
                    } else {
                        ivh.coverPic.setVisibility(View.GONE);
                        // Resource 0 removes the white_trans background that a recycled image cell
                        // may still carry.
                        ivh.itemDetailsLayout.setBackgroundResource(0);
                        // Color.parseColor throws IllegalArgumentException on a malformed
                        // color_code, and the general catch below absorbs it.
                        ivh.mainEditLayout.setBackgroundColor(Color.parseColor(venue_listi.get(i).getString("color_code")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public int getItemCount() {
            return venue_listi.size();
        }

        /**
         * The view type comes from "dataType": true returns the base value 0 (venue), false
         * returns 1 (item). A missing tag also falls back to 0, which is why lists added
         * unflattened render as venue cells.
         */
        @Override
        public int getItemViewType(int position) {
            try {
                if (venue_listi.get(position).has("dataType")) {
                    if (venue_listi.get(position).getBoolean("dataType")) {
                        return super.getItemViewType(position);
                    } else {
                        return 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return super.getItemViewType(position);
        }

        /**
         * Holds one venue cell. Its click handler reads the row at tap time, not at bind time, so
         * it follows later list changes.
         */
        class VenueViewHolder extends RecyclerView.ViewHolder {

            TextView title_tv_;
            SquareImageViewGrid profile;
            ImageView venueStatus;

            public VenueViewHolder(View view) {
                super(view);
                title_tv_ = (TextView) view.findViewById(R.id.title_tv_);
                profile = (SquareImageViewGrid) view.findViewById(R.id.profile);
                venueStatus = (ImageView) view.findViewById(R.id.venueStatus);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden before leaving so it does not stay over the next
                        // screen.
                        Utils.hideSoftKeyboard(mActivity);
                        Intent intent = new Intent(context, VenueMenuDetails.class);
                        // The whole venue JSON is passed on as a string. getAdapterPosition() can
                        // be NO_POSITION (-1) while the list is changing, and the tap is then
                        // ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        intent.putExtra("venue_details", venue_listi.get(getAdapterPosition()).toString());
                        mActivity.startActivity(intent);
                        // Both venue and item clicks use the same enter/leave animation pair.
                        mActivity.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right);
                    }
                });
            }
        }

        /**
         * Holds one drink item cell. It is bound from the flattened objects that carry
         * id_drink_detail plus the copied venue id.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView dinkNameTextView, itemprice;
            LinearLayout mainEditLayout, itemDetailsLayout;
            ImageView coverPic;

            public ItemViewHolder(View view) {
                super(view);
                mainEditLayout = view.findViewById(R.id.mainEditLayout);
                dinkNameTextView = view.findViewById(R.id.dinkNameTextView);
                itemprice = view.findViewById(R.id.itemprice);
                coverPic = view.findViewById(R.id.coverPic);
                itemDetailsLayout = view.findViewById(R.id.itemDetailsLayout);
                // A tap during a list change (NO_POSITION) is ignored. A missing id_drink_detail
                // or id throws JSONException before startActivity, so no screen opens.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        Intent intent = new Intent(mActivity, ItemProfileDetails.class);
                        try {
                            intent.putExtra("itemId", venue_listi.get(getAdapterPosition()).getString("id_drink_detail"));
                            intent.putExtra("venueId", venue_listi.get(getAdapterPosition()).getString("id"));
                            // "from" is set to "gridVenue" so that ItemProfileDetails receives
                            // which screen opened it.
                            intent.putExtra("from", "gridVenue");
                            // The fragment's own startActivity is used here, while the transition
                            // is applied on the host activity.
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.animation_enter_from_right,R.anim.animation_leave_to_right);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
