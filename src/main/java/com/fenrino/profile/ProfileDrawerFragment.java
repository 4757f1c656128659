/*
 * Shows a vertical list of profile menu entries whose labels and icon-font glyphs come from two
 * parallel string-array resources, chosen in onViewCreated from the profile mode, the
 * phone-privacy flag and the favourite flag. The constructors set those three flags,
 * onSaveInstanceState stores them and onViewCreated reads them back before choosing arrays, so a
 * recreated fragment builds the same list. The inner adapter pairs label i with glyph i and
 * colours the favourite entry; tapping a row sends that row's label to the callback's refreshType
 * when a callback is present.
 */
package com.fenrino.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrino.R;
import com.fenrino.constant.BaseFragment;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.LetterSpacingTextView;
import com.fenrino.constant.Utils;

public class ProfileDrawerFragment extends BaseFragment {


    RecyclerView mRecyclerView;
    String[] profileTextArray;
    String[] profileFontArray;
    ProfileAdapter mProfileAdapter;
    CallBackProfileDrawer mCallBackProfileDrawer;

    /**
     * When false, the arrays whose resource names end in no_phone or NoPhone are used instead of
     * the regular ones.
     */
    public boolean ponePrivacy;
    /**
     * Compared case-insensitively with "yes" as the receiver, so any other value, null included,
     * counts as not favourite.
     */
    String otherUserFav = "no";
    /**
     * Only "VenueProfilePhase", in any letter case, selects the venue arrays; the default "no"
     * gives the plain profile arrays.
     */
    String venuprofilePhase3 = "no";


    /**
     * With this constructor mCallBackProfileDrawer stays null, so a row tap is ignored, and
     * ponePrivacy is false unless restored from saved state.
     */
    public ProfileDrawerFragment(){

    }

    /**
     * The arguments live in fields and are kept across recreation through the saved instance
     * state; the callback is not, so a recreated fragment has none.
     */
    @SuppressLint("ValidFragment")
    public ProfileDrawerFragment(CallBackProfileDrawer mCallBackProfileDrawer) {
        this.mCallBackProfileDrawer = mCallBackProfileDrawer;
        // This constructor forces phone privacy on and venue mode off, and leaves otherUserFav at
        // its "no" default.
        ponePrivacy = true;
        venuprofilePhase3 = "no";
    }

    /**
     * Sets the favourite flag and privacy but always forces plain profile mode.
     */
    @SuppressLint("ValidFragment")
    public ProfileDrawerFragment(String otherUserFav, boolean ponePrivacy, CallBackProfileDrawer mCallBackProfileDrawer) {
        this.mCallBackProfileDrawer = mCallBackProfileDrawer;
        this.otherUserFav = otherUserFav;
        this.ponePrivacy = ponePrivacy;
        venuprofilePhase3 = "no";
    }

    /**
     * Here the first String is the venue mode and the second is the favourite flag, unlike the
     * three-argument form, where the only String is the favourite flag.
     */
    @SuppressLint("ValidFragment")
    public ProfileDrawerFragment(String venuprofilePhase3, boolean ponePrivacy, String otherUserFav,
            CallBackProfileDrawer mCallBackProfileDrawer) {
        this.mCallBackProfileDrawer = mCallBackProfileDrawer;
        this.ponePrivacy = ponePrivacy;
        this.venuprofilePhase3 = venuprofilePhase3;
        this.otherUserFav = otherUserFav;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_drawer, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read in onViewCreated.
        outState.putBoolean("ponePrivacy", ponePrivacy);
        outState.putString("otherUserFav", otherUserFav);
        outState.putString("venuprofilePhase3", venuprofilePhase3);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each getter falls back to the current field value when its key is missing, and this must
        // run before the arrays are chosen below.
        if (savedInstanceState != null) {
            ponePrivacy = savedInstanceState.getBoolean("ponePrivacy", ponePrivacy);
            otherUserFav = savedInstanceState.getString("otherUserFav", otherUserFav);
            venuprofilePhase3 = savedInstanceState.getString("venuprofilePhase3", venuprofilePhase3);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Menu entries depend on the profile type, phone privacy and favourite state
        if ("VenueProfilePhase".equalsIgnoreCase(venuprofilePhase3)) {
            Utils.SOP("===ponePrivacy" + ponePrivacy);

            // Within venue mode, the favourite flag changes only the glyph array, not the text
            // array; for example, privacy false with otherUserFav "YES" gives
            // venueProfilePhase3NoPhone labels with venueprofile_phase3_font_array_fav_no_phone
            // glyphs.
            if (ponePrivacy == false) {
                if ("yes".equalsIgnoreCase(otherUserFav)) {
                    profileTextArray = mActivity.getResources().getStringArray(R.array.venueProfilePhase3NoPhone);
                    profileFontArray = mActivity.getResources().getStringArray(R.array.venueprofile_phase3_font_array_fav_no_phone);
                } else {
                    profileTextArray = mActivity.getResources().getStringArray(R.array.venueProfilePhase3NoPhone);
                    profileFontArray = mActivity.getResources().getStringArray(R.array.venueprofile_phase3_font_array_no_phone);
                }

            } else {
                if ("yes".equalsIgnoreCase(otherUserFav)) {
                    profileTextArray = mActivity.getResources().getStringArray(R.array.venueprofile_phase3);
                    profileFontArray = mActivity.getResources().getStringArray(R.array.venueprofile_phase3_font_fav_array);
                } else {
                    profileTextArray = mActivity.getResources().getStringArray(R.array.venueprofile_phase3);
                    profileFontArray = mActivity.getResources().getStringArray(R.array.venueprofile_phase3_font_array);
                }

            }

        } else {
            // Plain profile mode ignores the favourite flag when choosing arrays; it only affects
            // colouring in the adapter.
            if (ponePrivacy == false) {
                profileTextArray = mActivity.getResources().getStringArray(R.array.profile_text_array_no_phone);
                profileFontArray = mActivity.getResources().getStringArray(R.array.profile_font_array_no_phone);
            } else {
                profileTextArray = mActivity.getResources().getStringArray(R.array.profile_text_array);
                profileFontArray = mActivity.getResources().getStringArray(R.array.profile_font_array);
            }
        }
        // Both arrays have been assigned on every branch above, which matters because getItemCount
        // and binding read them as soon as the adapter is attached.
        mProfileAdapter = new ProfileAdapter();
        mRecyclerView.setAdapter(mProfileAdapter);
    }

    private class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ItemViewHolder> {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fragment_profile_drawer, parent, false);

            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // The same position indexes both arrays, so the glyph array needs at least as many
            // entries as the label array.
            holder.profileTextView.setText(profileTextArray[position]);
            holder.profileAwesome.setText(profileFontArray[position]);

            // Every branch sets a colour explicitly because holders are recycled; without the
            // white cases a reused row could keep the highlight of the row it showed before.
            if ("VenueProfilePhase".equalsIgnoreCase(venuprofilePhase3)) {
                Utils.SOP("============otherUserFav" + otherUserFav + "===position" + mActivity.getString(R.string.love).equalsIgnoreCase(profileTextArray[position]));
                // Highlight the "love" entry when the user is already a favourite
                if ("yes".equalsIgnoreCase(otherUserFav) && mActivity.getString(R.string.love).equalsIgnoreCase(profileTextArray[position])) {
                    holder.profileTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
                    holder.profileAwesome.setTextColor(ContextCompat.getColor(mActivity, R.color.red));

                } else {
                    holder.profileTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    holder.profileAwesome.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                }

            } else {
                // In plain mode the matching label is R.string.favorite and the highlight colour
                // is background_color instead of red.
                if ("yes".equalsIgnoreCase(otherUserFav) && mActivity.getString(R.string.favorite).equalsIgnoreCase(profileTextArray[position])) {
                    holder.profileTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.background_color));
                    holder.profileAwesome.setTextColor(ContextCompat.getColor(mActivity, R.color.background_color));
                } else {
                    holder.profileTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    holder.profileAwesome.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

                }
            }

        }

        @Override
        public int getItemCount() {
            // The label array alone sets the row count.
            return profileTextArray.length;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            CustomTextView profileAwesome;
            LetterSpacingTextView profileTextView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                profileAwesome = (CustomTextView) itemView.findViewById(R.id.profile_icon);
                profileTextView = (LetterSpacingTextView) itemView.findViewById(R.id.profile_text);

                // The listener is attached once per holder, so it reads the position at tap time
                // rather than capturing the position from binding.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.SOP("=========profileTextArray" + profileTextArray[getAdapterPosition()]);
                        // The callback is null after the no-argument constructor and after
                        // recreation, so in those cases a tap only logs.
                        if (mCallBackProfileDrawer != null) {
                            mCallBackProfileDrawer.refreshType(profileTextArray[getAdapterPosition()]);
                        }
                    }
                });
            }
        }
    }
}
