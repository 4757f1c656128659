/*
 * Lets the signed-in user view and edit their profile. On create it fetches the profile from the
 * server into the form and builds autocomplete suggestions for school, hometown and work from the
 * local database. Back navigation is the save path: onBackPressed snapshots every field, validates
 * it, compares it with the fetched userData and posts an update only when something differs;
 * otherwise it just finishes. Gender, interested-in, privacy and relations are edited in screens
 * launched for result, and onActivityResult writes their answers back into views and tags. Every
 * request goes through the inner ProfileWebservice task, whose action string decides how the reply
 * is applied.
 */
package com.fenrino.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.CircleImageView;
import com.fenrino.constant.Constants;
import com.fenrino.constant.ListingActivityMultipleSelect;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.database.DatabaseController;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.menu.EditProfileVerificationNew;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.adapter.AutoCompleteAdapter;
import com.fenrino.profile.adapter.RelationUserAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every tappable row and button of the screen itself in onClick, dispatching on the view
 * id.
 */
public class EditProfileNew extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for the verification screen opened after an update; a RESULT_OK for it closes
     * this screen as well.
     */
    final int REQUEST_FOR_EDIT = 71;
    ButtonAwesome backButtonAwesome,privacyButtonAwesome;
    ImageView profileImageView;
    EditText nameEditText,aboutEditText,emailEditText,phoneEditText;
    RecyclerView relationRecycler;
    AutoCompleteTextView schoolView,hometownView,workView;
    LinearLayout birthdayLayout,genderLayout,interestedIn,changePassword;
    TextView interestedInView,birthdayView,genderView;
    ProgressBar progress_bar_horiz;
    /**
     * Holds the most recently started ProfileWebservice; onBackPressed returns early while its
     * status is RUNNING, so a save cannot start on top of a fetch, a delete or another save.
     */
    public AsyncTask mAsyncTask;
    /**
     * Request codes matched in onActivityResult for the interested-in picker, the gender picker
     * and the privacy screen.
     */
    int REQUEST_FOR_PREFERENCE = 702,REQUEST_FOR_GENDER = 708,REQUEST_FOR_PRIVACY = 709;
    /**
     * Public so other code can launch the relation screen with it; that screen's
     * relationFriendData result replaces the whole relation list.
     */
    public int REQUEST_FOR_ADD_RELATION = 710;
    AutoCompleteAdapter schoolAdapter,homeTownAdapter,workAdapter;
    /**
     * Suggestion sources filled by setAdapterAutoView and setWorkData; homeTownList is never read
     * from the database but rebuilt from schoolList.
     */
    ArrayList<JSONObject> schoolList = new ArrayList<>(),homeTownList = new ArrayList<>(),workList = new ArrayList<>();
    /**
     * Last validation error, written by validation and shown by onBackPressed when validation
     * fails.
     */
    String message = "";
    /**
     * The user* strings are snapshots of the form taken in onBackPressed; privacyData is the
     * privacy JSON text from the details reply, passed to the privacy screen and replaced by its
     * result.
     */
    String userName,userAbout,userSchool,userHomeTown,userWork,userPhone,userEmail,userBirthday,userGender,userInterestedIn,privacyData = "";
    /**
     * Server copy of the profile from the details reply; it stays null until that reply succeeds,
     * and its values are the baseline for change detection when leaving.
     */
    JSONObject userData;
    WebImageLoader imageLoader;
    RelationUserAdapter mRelationUserAdapter;
    List<JSONObject> relationUserList = new ArrayList<>();
    /**
     * Option list handed to ListingActivityMultipleSelect, rebuilt by getGenderData before each
     * launch.
     */
    ArrayList<HashMap<String, String>> mapArr = new ArrayList<>();

    /**
     * Birthday as year, zero-based month and day, seeded from the server's user_dob and updated by
     * the date picker; used to preset the picker when a birthday is shown.
     */
    int selected_year = 0, selected_month = 0, selected_day = 0;
    /**
     * Today's date, captured when the picker dialog is first created and used to preset it when no
     * birthday is shown.
     */
    int xYear, xMonth, xDay;
    String birthdayDate = "";
    /**
     * Result holder for isBirthdayValidation; true means the last parsed birthday lies after
     * today.
     */
    boolean futureDateSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_new);

        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenEditProfile), (LinearLayout) findViewById(R.id.onScreenView));

        imageLoader = new WebImageLoader(mActivity);

        // The bar is looked up by an id from the squarecamera library's resource class rather than
        // this app's R.
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

        // Views must be bound first, because the listener, text watcher and image steps that
        // follow all dereference the fields findViews sets.
        findViews();
        clickListener();
        textListener();
        setProfileImage();

        // The profile fetch runs on the thread pool executor, so it does not queue behind the
        // serial AsyncTask that setWorkData starts right after.
        if (Utils.checkNetworkConnection(mActivity)){
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(mActivity));
            mAsyncTask = new ProfileWebservice(Constants.fetchProfileDetails, "details").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        }else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }

        // Runs even when offline, since all suggestions come from the local database.
        setAdapterAutoView();
    }

    void findViews() {
        privacyButtonAwesome = ((ButtonAwesome)findViewById(R.id.privacyButtonAwesome));
        privacyButtonAwesome.setVisibility(View.VISIBLE);
        privacyButtonAwesome.setText(getString(R.string.fa_lock));
        profileImageView = ((CircleImageView)findViewById(R.id.profileImageView));
        profileImageView.setVisibility(View.VISIBLE);
        backButtonAwesome = (ButtonAwesome)findViewById(R.id.backButtonAwesome);
        // profileImageView is bound a second time to the same id; this plain ImageView cast is the
        // reference the rest of the class uses.
        profileImageView = ((ImageView)findViewById(R.id.profileImageView));
        nameEditText = ((EditText)findViewById(R.id.name_edit));
        aboutEditText = ((EditText)findViewById(R.id.about_edit));
        workView = ((AutoCompleteTextView)findViewById(R.id.work_auto));
        schoolView = ((AutoCompleteTextView)findViewById(R.id.school_auto));
        hometownView = ((AutoCompleteTextView)findViewById(R.id.hometown_auto));
        emailEditText = ((EditText)findViewById(R.id.email_edit));
        phoneEditText = ((EditText)findViewById(R.id.phone_edit));
        birthdayView = ((TextView)findViewById(R.id.birthday_text));
        // Tags hold the chosen option ids (1 for Male, 2 for Female, or 1,2) while the text holds
        // the titles; an empty tag means nothing chosen yet.
        genderView = ((TextView)findViewById(R.id.gender_text)); genderView.setTag("");
        interestedInView = ((TextView)findViewById(R.id.interested_in_text)); interestedInView.setTag("");
        interestedIn = ((LinearLayout)findViewById(R.id.interested_in_layout));
        birthdayLayout = ((LinearLayout)findViewById(R.id.birthday_layout));
        genderLayout = ((LinearLayout)findViewById(R.id.gender_layout));
        changePassword = ((LinearLayout)findViewById(R.id.change_password_layout));
        relationRecycler = ((RecyclerView)findViewById(R.id.relation_recycler));
        relationRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        // Nested scrolling is off so the relation list scrolls with the surrounding page instead
        // of on its own.
        relationRecycler.setNestedScrollingEnabled(false);
    }

    void setAdapterAutoView(){
        schoolList.addAll(DatabaseController.fetchAllDataFromValues("school"));
        Utils.SOP("==schoolList"+schoolList);
        // Sorted by university name before the adapter is built, so suggestions appear in that
        // order.
        sortingJson(schoolList,"university");
        // A threshold of 1 shows suggestions as soon as one character is typed.
        schoolView.setThreshold(1);
        // On API 21 and below the dropdown gets the cardBg colour as its background.
        if (Build.VERSION.SDK_INT <= 21){
            schoolView.setDropDownBackgroundResource(R.color.cardBg);
        }
        schoolAdapter = new AutoCompleteAdapter(mActivity, R.layout.row_auto_complete, schoolList,schoolView,"school");
        schoolView.setAdapter(schoolAdapter);

        // hometown suggestions are the distinct cities of the school entries
        removedDuplicateData(schoolList);
        // Deduplication runs before this sort, so the entry kept for each city is the first one in
        // university order; the kept entries are then ordered by city_name.
        sortingJson(homeTownList,"city_name");
        hometownView.setThreshold(1);
        if (Build.VERSION.SDK_INT <= 21){
            hometownView.setDropDownBackgroundResource(R.color.cardBg);
        }
        homeTownAdapter = new AutoCompleteAdapter(mActivity, R.layout.row_auto_complete, homeTownList,hometownView,"hometown");
        hometownView.setAdapter(homeTownAdapter);

        setWorkData();
    }

    /**
     * Loads work suggestions off the main thread and binds the adapter in onPostExecute, which
     * runs on the main thread where views may be touched; execute() uses the default serial
     * executor.
     */
    void setWorkData(){
        new AsyncTask<String,Integer,Boolean>(){
            @Override
            protected Boolean doInBackground(String... strings) {
                workList.addAll(DatabaseController.fetchAllDataFromValues("work"));
                sortingJson(workList,"organisation_name");
                // The Boolean result is unused, so null is returned.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                workView.setThreshold(1);
                if (Build.VERSION.SDK_INT <= 21){
                    workView.setDropDownBackgroundResource(R.color.cardBg);
                }
                workAdapter = new AutoCompleteAdapter(mActivity, R.layout.row_auto_complete, workList,workView,"work");
                workView.setAdapter(workAdapter);
            }
        }.execute();
    }

    /**
     * Sorts the list in place by the string under the given key using String.compareTo, which is
     * case-sensitive: "Zeta" sorts before "alpha" because uppercase letters have lower char
     * values.
     */
    void sortingJson(ArrayList<JSONObject> arrayUser,String name){
        Collections.sort(arrayUser, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject t1, JSONObject t2) {
                String valA = new String();
                String valB = new String();
                try {
                    // optString yields the empty string when t1 lacks the key.
                    valA = t1.optString(name);
                    // get throws JSONException when t2 lacks the key; the catch leaves valB empty,
                    // so such entries compare as the empty string.
                    valB = (String) t2.get(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return valA.compareTo(valB);
            }
        });
    }

    /**
     * Rebuilds homeTownList from the given list, keeping only the first entry for each city_name:
     * for cities A, B, A it keeps the first A and B. Entries without city_name all share the empty
     * key, so at most one of them survives.
     */
    void removedDuplicateData(ArrayList<JSONObject> arrayUser){
        Set<String> uniqueStr = new HashSet<String>();
        // Cleared first so repeated calls do not pile up entries.
        homeTownList.clear();
        for (int i = 0; i < arrayUser.size(); i++) {
            String strNotif = arrayUser.get(i).optString("city_name");
            if (!uniqueStr.contains(strNotif)) {
                uniqueStr.add(strNotif);
                homeTownList.add(arrayUser.get(i));
            }
        }
    }

    void clickListener(){
        privacyButtonAwesome.setOnClickListener(this);
        backButtonAwesome.setOnClickListener(this);
        interestedIn.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        changePassword.setOnClickListener(this);
    }

    /**
     * Installs the phone mask watcher; because its three overrides do not call super, the base
     * PhoneNumberFormattingTextWatcher formatting never runs and only the rules below apply.
     */
    void textListener(){

        // formats the phone number as "(XXX) XXX-XXXX" while typing
        phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
                                                 // Text length before each edit; both callbacks act
                                                 // only when the text grew, so deleting characters
                                                 // never inserts separators.
                                                 private int len;

                                                 @Override
                                                 public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                     len = charSequence.length();
                                                 }

                                                 @Override
                                                 public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                     if (s.length() > len){
                                                         if (s.length() == 1){
                                                             s = "(" + s;
                                                             phoneEditText.setText(s);
                                                         }else if (s.length() == 4){
                                                             s = s +") ";
                                                             phoneEditText.setText(s);
                                                         }else if (s.length() == 9){
                                                             s = s + "-";
                                                             phoneEditText.setText(s);
                                                         }
                                                     }
                                                 }

                                                 @Override
                                                 public void afterTextChanged(Editable s) {
                                                     if (s.length() > len) {
                                                         if (s.length() == 1){
                                                             // After "(" is prepended the text holds two
                                                             // characters, so the cursor goes after the digit.
                                                             phoneEditText.setSelection(2);
                                                         }else if (s.length() > 14){
                                                             phoneEditText.setText(phoneEditText.getText().subSequence(0, 14));
                                                             phoneEditText.setSelection(14);
                                                         }else if (s.length() == 5 && !phoneEditText.getText().toString().contains(")")) {
                                                             phoneEditText.setText(phoneEditText.getText().subSequence(0, 4)
                                                                     + ") " + phoneEditText.getText().subSequence(4, s.length()));
                                                             phoneEditText.setSelection(6);

                                                         } else if (s.length() == 6 && !phoneEditText.getText().toString().contains(" ")) {

                                                             // Adds the missing space: a six-character "(555)1"
                                                             // becomes "(555) 1", with the cursor at its end, 7.
                                                             phoneEditText.setText(phoneEditText.getText().subSequence(0, 5)
                                                                     + " " + phoneEditText.getText().subSequence(5, s.length()));
                                                             phoneEditText.setSelection(7);

                                                         } else if (s.length() == 10 && !phoneEditText.getText().toString().contains("-")) {
                                                             // Adds the missing dash at ten characters: "(555)
                                                             // 1234" becomes "(555) 123-4", with the cursor at
                                                             // its end, 11.
                                                             phoneEditText.setText(phoneEditText.getText().subSequence(0, 9)
                                                                     + "-" + phoneEditText.getText().subSequence(9, s.length()));
                                                             phoneEditText.setSelection(11);

                                                         } else {
                                                             phoneEditText.setSelection(s.length());
                                                         }
                                                     }
                                                 }
                                             }
        );

    }

    /**
     * Reads the stored image reference from the login_pref preferences and loads it into the
     * circular header image.
     */
    public void setProfileImage() {
        // A stored value that does not start with http is treated as a file name on the image
        // server and loaded with the thumb_ prefix; a full URL is loaded as it is.
        if (!(getSharedPreferences("login_pref", 0).getString("profile_image", "").startsWith("http"))){
            imageLoader.DisplayImageBlackCircle(Constants.imagesurl + "thumb_"+getSharedPreferences("login_pref", 0).getString("profile_image", ""),profileImageView);
        }else{
            imageLoader.DisplayImageBlackCircle(getSharedPreferences("login_pref", 0).getString("profile_image", ""),profileImageView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.interested_in_layout:
                // getGenderData refills mapArr with the Male and Female options; the same list
                // feeds the interested-in picker, which is launched without singleSelection so
                // both may be chosen.
                getGenderData();
                Intent intent = new Intent(mActivity,ListingActivityMultipleSelect.class);
                intent.putExtra("array",mapArr);
                intent.putExtra("length",mapArr.size());
                if (String.valueOf(interestedInView.getTag())!=null || !String.valueOf(interestedInView.getTag()).equalsIgnoreCase("")) {
                    // The current tag, for example "1,2", is passed so the picker opens with those
                    // ids already selected.
                    intent.putExtra("all_selected_values",String.valueOf( interestedInView.getTag()));
                }
                intent.putExtra("header",getString(R.string.interestedHeader));
                startActivityForResult(intent,REQUEST_FOR_PREFERENCE);
                break;
            case R.id.backButtonAwesome:
                onBackPressed();
                break;
            case R.id.privacyButtonAwesome:
                Intent mIntent = new Intent(mActivity,EditProfilePrivacy.class);
                // The privacy screen gets the privacy JSON from the last details reply or from its
                // own earlier result.
                mIntent.putExtra("privacyData",privacyData);
                startActivityForResult(mIntent,REQUEST_FOR_PRIVACY);
                break;
            case R.id.birthday_layout:
                // With the managed-dialog API, showDialog(0) creates the dialog through
                // onCreateDialog only once and calls onPrepareDialog before every show.
                showDialog(0);
                break;
            case R.id.gender_layout:
                getGenderData();
                Intent mIntentGen = new Intent(mActivity,ListingActivityMultipleSelect.class);
                mIntentGen.putExtra("array",mapArr);
                mIntentGen.putExtra("length",mapArr.size());
                if (String.valueOf(genderView.getTag())!=null || !String.valueOf(genderView.getTag()).equalsIgnoreCase("")) {
                    mIntentGen.putExtra("all_selected_values", String.valueOf(genderView.getTag()));
                }
                mIntentGen.putExtra("header",getString(R.string.gender));
                // Only the gender picker receives singleSelection, which marks it as a one-choice
                // list.
                mIntentGen.putExtra("singleSelection","");
                startActivityForResult(mIntentGen,REQUEST_FOR_GENDER);
                break;
            case R.id.change_password_layout:
                startActivity(new Intent(mActivity,ChangePasswordActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // UnBlockUser.unblockUser is a static flag; when it is set and the device is online it is
        // cleared, and the first MainMenuFragmentAcitivity in Utils.mActivityList is asked to
        // refresh.
        if (UnBlockUser.unblockUser &&Utils.checkNetworkConnection(mActivity)){
            UnBlockUser.unblockUser = false;
            for (int i =0;i<Utils.mActivityList.size();i++){
                if (Utils.mActivityList.get(i) instanceof MainMenuFragmentAcitivity){
                    ((MainMenuFragmentAcitivity)Utils.mActivityList.get(i)).refreshData();
                    break;
                }
            }
        }
        // While a fetch, save or delete is running, back does nothing, so the screen cannot close
        // or start a second request mid-flight.
        if ((mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }
        // Snapshots the form into the user* fields, which validation and the comparison below
        // read.
        userName = nameEditText.getText().toString().trim();
        userAbout = aboutEditText.getText().toString().trim();
        userWork = workView.getText().toString().trim();
        userSchool = schoolView.getText().toString().trim();
        userHomeTown = hometownView.getText().toString().trim();
        userEmail = emailEditText.getText().toString().trim();
        userPhone = phoneEditText.getText().toString().trim();
        userBirthday = birthdayView.getText().toString().trim();
        userGender = genderView.getText().toString().trim();
        userInterestedIn = interestedInView.getText().toString().trim();

        // userData is still null when the details fetch never succeeded, for example offline at
        // start, so there is no baseline and the screen simply closes.
        if (userData == null) {
            Utils.finishactivity(mActivity);
        } else {
            if (validation()) {
                Utils.hideSoftKeyboard(mActivity);
                // count tallies the fields that differ from userData, compared ignoring case, so
                // changing only "john" to "John" counts as no change.
                int count =0;
                try {
                    if (!userName.equalsIgnoreCase(userData.getString("fullName"))){
                        count++;
                        Utils.SOP("===countuserName");
                    }
                    if (!userAbout.equalsIgnoreCase(userData.getString("about_me"))){
                        count++;
                        Utils.SOP("===countuserAbout");
                    }

                    if (!userWork.equalsIgnoreCase(userData.getString("work"))){
                        count++;
                        Utils.SOP("===countuserWork");
                    }
                    if (!userSchool.equalsIgnoreCase(userData.getString("school"))){
                        count++;
                        Utils.SOP("===countuserSchool");
                    }
                    if (!userHomeTown.equalsIgnoreCase(userData.getString("hometown"))){
                        count++;
                        Utils.SOP("===countuserHomeTown");
                    }
                    if (!userEmail.equalsIgnoreCase(userData.getString("email"))){
                        count++;
                        Utils.SOP("===countuserEmail");
                    }

                    // The phone counts only while its field is enabled, which the details reply
                    // does when the server has no number.
                    if (phoneEditText.isEnabled() && !userPhone.equalsIgnoreCase(userData.getString("mobile_num"))){
                        count++;
                        Utils.SOP("===countuserPhone");
                    }

                    // Compared with format_dob because that is the text the details reply put into
                    // birthdayView.
                    if (!userBirthday.equalsIgnoreCase(userData.getString("format_dob"))){
                        count++;
                        Utils.SOP("===countuserBirthday");
                    }
                    if (!userGender.equalsIgnoreCase(userData.getString("gender"))){
                        count++;
                        Utils.SOP("===countuserGender");
                    }
                    // Spaces are stripped before comparing because the field shows "Male, Female"
                    // while the server value is "Male,Female".
                    if (!userInterestedIn.replace(" ","").equalsIgnoreCase(userData.getString("intrested_in"))){
                        count++;
                        Utils.SOP("===countuserInterestedIn"+ userInterestedIn+" "+userData.getString("intrested_in"));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                Utils.SOP("===count"+count);
                // No field differs, so the screen closes without a request.
                if (count == 0){
                    Utils.finishactivity(mActivity);
                }else if (Utils.checkNetworkConnection(mActivity)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id_user", Utils.getuserid(mActivity));
                    // Only non-empty fields are put in the request, so an optional field cleared
                    // by the user, such as about or work, is left out rather than sent empty.
                    if (!userName.isEmpty()) {
                        bundle.putString("uName", userName);
                    }
                    if (!userGender.isEmpty()) {
                        bundle.putString("gender", userGender);
                    }
                    if (!userInterestedIn.isEmpty()) {
                        bundle.putString("intrested_in", userInterestedIn.replace(" ",""));
                    }
                    if (!userAbout.isEmpty()) {
                        bundle.putString("about_me", userAbout);
                    }
                    if (!userWork.isEmpty()) {
                        bundle.putString("work", userWork);
                    }
                    if (!userSchool.isEmpty()) {
                        bundle.putString("school", userSchool);
                    }
                    if (!userHomeTown.isEmpty()) {
                        bundle.putString("hometown", userHomeTown);
                    }
                    if (!userBirthday.isEmpty()) {
                        bundle.putString("dob", userBirthday);
                    }
                    if (!userEmail.isEmpty()) {
                        bundle.putString("email", userEmail);
                    }
                    Utils.SOP("===phoneEditText"+phoneEditText.isEnabled() +" == "+userPhone.isEmpty());
                    // The phone is sent only while editable, as bare digits with the countryCode
                    // string prepended: "(555) 123-4567" becomes that code followed by 5551234567.
                    if (!userPhone.isEmpty() && phoneEditText.isEnabled()) {
                        bundle.putString("mobile_num", getResources().getString(R.string.countryCode)+userPhone.replace("(","").replace(")","").replace("-","").replace(" ",""));
                    }
                    // The update reply is handled under the "update" action in ProfileWebservice.
                    mAsyncTask = new ProfileWebservice(Constants.updateUserProfile, "update").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                } else {
                    Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                }
            } else {
                // Validation failed; message holds the first failing check.
                Utils.hideSoftKeyboard(EditProfileNew.this);
                Utils.showAlertDialog(mActivity, message);
            }
        }
    }

    /**
     * Rebuilds mapArr as two maps holding title and id, Male with 1 and Female with 2; clearing
     * first keeps repeated taps from duplicating the options.
     */
    void getGenderData() {
        mapArr.clear();
        JSONArray jsonEmp = new JSONArray();
        try {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title","Male");
        jsonObject.put("id","1");

        jsonEmp.put(jsonObject);

        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("title","Female");
        jsonObject2.put("id","2");
        jsonEmp.put(jsonObject2);

        for(int i = 0; i < jsonEmp.length(); i++) {
            HashMap<String, String> values = new HashMap<>();
            Iterator keys = jsonEmp.getJSONObject(i).keys();
            while(keys.hasNext()) {
                String n = (String)keys.next();
                // Only the title and id keys are copied into each map.
                if (n.equalsIgnoreCase("title") || n.equalsIgnoreCase("id")) {
                    values.put(n, jsonEmp.getJSONObject(i).getString(n));
                }
            }
            mapArr.add(values);
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results arrive in id_name as id and title joined by "_": "1_Male" sets the tag to
        // 1 and the text to Male. A value of at most one character clears both, and a longer value
        // without "_" leaves the view unchanged.
        if (requestCode == REQUEST_FOR_PREFERENCE && resultCode == Activity.RESULT_OK && data != null) {
            String prefernec_str = data.getStringExtra("id_name");
            System.out.println("prefeernec"+prefernec_str);
            if (prefernec_str.length()>1) {
                if (prefernec_str.contains("_")) {
                    String id_title[] = prefernec_str.split("_");
                    // A blank title after the split clears both the text and the tag.
                    if (!String.valueOf(id_title[1]).trim().equalsIgnoreCase("")) {
                        interestedInView.setText(String.valueOf(id_title[1]).trim());
                        interestedInView.setTag(String.valueOf(id_title[0]).trim());
                    }else {
                        interestedInView.setText("");
                        interestedInView.setTag("");
                    }
                }
            }else {
                interestedInView.setText("");
                interestedInView.setTag("");
            }
        }else if (requestCode == REQUEST_FOR_GENDER && resultCode == Activity.RESULT_OK && data != null) {
            String prefernec_str = data.getStringExtra("id_name");
            System.out.println("gender"+prefernec_str);
            if (prefernec_str.length()>1) {
                if (prefernec_str.contains("_")) {
                    String id_title[] = prefernec_str.split("_");
                    if (!String.valueOf(id_title[1]).trim().equalsIgnoreCase("")) {
                        genderView.setText(String.valueOf(id_title[1]).trim());
                        genderView.setTag(String.valueOf(id_title[0]).trim());
                    }else {
                        genderView.setText("");
                        genderView.setTag("");
                    }
                }
            }else {
                genderView.setText("");
                genderView.setTag("");
            }

        }else if(requestCode == REQUEST_FOR_PRIVACY && resultCode == Activity.RESULT_OK && data != null){
            // The privacy JSON is replaced only when the result is non-empty, so an empty result
            // keeps the previous settings.
            if (!data.getStringExtra("privacyData").isEmpty()){
                privacyData = data.getStringExtra("privacyData");
            }

        }else if(requestCode == REQUEST_FOR_ADD_RELATION && resultCode == Activity.RESULT_OK && data != null){
            try {
                // relationFriendData is a JSON array string that replaces the whole relation list;
                // the adapter is created on first use and refreshed afterwards.
                JSONArray array = new JSONArray(data.getStringExtra("relationFriendData"));
                relationUserList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject mObject = array.getJSONObject(i);
                    relationUserList.add(mObject);
                }
                if (mRelationUserAdapter == null) {
                    mRelationUserAdapter = new RelationUserAdapter(mActivity, relationUserList, true);
                    relationRecycler.setAdapter(mRelationUserAdapter);
                } else {
                    mRelationUserAdapter.notifyDataSetChanged(relationUserList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestCode == REQUEST_FOR_EDIT && resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    /**
     * Posts id_user and id_friend to the delete endpoint; the reply's remaining relationships
     * replace the list under the "deleteRelation" action. Offline, it only shows the network
     * alert.
     */
    public void deleteRelationShipData(String id_friend){
        if(Utils.checkNetworkConnection(mActivity)) {
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(mActivity));
            bundle.putString("id_friend", id_friend);
            mAsyncTask = new ProfileWebservice(Constants.deleteRelationShip, "deleteRelation").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        }else {
            Utils.showAlertDialog(mActivity,Constants.NetworkErrorMessage);
        }
    }
    /**
     * Stores the picked date and shows it as a long date: year 2000, month index 2 and day 5 build
     * "03/05/2000", which formats as "March 5, 2000" in an English locale.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datepicker, int selectedYear,
                              int selectedMonth, int selected_day) {
            selected_year = selectedYear;
            selected_month = selectedMonth;
            EditProfileNew.this.selected_day = selected_day;

            String day =  (selected_day < 10)? "0"+selected_day:String.valueOf(selected_day);
            // DatePicker months are zero-based, hence the +1 before padding to two digits.
            String month =  (selected_month+1 < 10)? "0"+(selected_month+1):String.valueOf((selected_month+1));

            birthdayDate = month+ "/" + day + "/" + selectedYear;
            Utils.SOP( "===birthdayDate"+birthdayDate);

            try {
                // Both formats use the default locale, so the displayed month name follows the
                // device language.
                DateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy");
                DateFormat outputFormat = new SimpleDateFormat("MMMM d, yyyy");
                String textDate = outputFormat.format(originalFormat.parse(birthdayDate));

                birthdayView.setText(textDate);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                final Calendar cal = Calendar.getInstance();
                xYear = cal.get(Calendar.YEAR);
                xMonth = cal.get(Calendar.MONTH);
                xDay = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd;

                // On API 21 and above the dialog uses the PickerDialogCustom theme; older versions
                // use the plain constructor.
                if (Build.VERSION.SDK_INT >= 21) {
                    dpd = new DatePickerDialog(this, R.style.PickerDialogCustom, mDateSetListener, xYear, xMonth, xDay) {
                        // The onDateChanged overrides only call super and add no behaviour.
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day) {
                            super.onDateChanged(view, year, month, day);
                        }
                    };
                } else {
                    dpd = new DatePickerDialog(con, mDateSetListener, xYear, xMonth, xDay) {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day) {
                            super.onDateChanged(view, year, month, day);
                        }
                    };
                }
                // The title is cleared so the dialog does not show the selected date as a header.
                dpd.setTitle("");
                return dpd;
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                if (birthdayView.getText().toString().equalsIgnoreCase("")) {
                    ((DatePickerDialog) dialog).updateDate(xYear, xMonth, xDay);
                } else {
                    ((DatePickerDialog) dialog).updateDate(selected_year, selected_month, selected_day);
                }
                break;
        }
    }
    /**
     * Checks the snapshot from onBackPressed in a fixed order and stops at the first failure,
     * storing its text in message; the checks cover name, email presence and format, a birthday
     * not in the future, and a chosen gender and interested-in value.
     */
    boolean validation(){
        boolean vaildationFlag =true;
        if (TextUtils.isEmpty(userName)) {
            message = getString(R.string.entername);
            vaildationFlag = false;
        }else  if (TextUtils.isEmpty(userEmail)) {
            message = getString(R.string.enteremail);
            vaildationFlag = false;
        } else if (!TextUtils.isEmpty(userEmail) && !Utils.isEmailValid(userEmail)) {
            message = getString(R.string.entervalidemail);
            vaildationFlag = false;
        } else if (!userPhone.isEmpty() && TextUtils.isEmpty(userPhone)) {
            message = getString(R.string.enterphone);
            vaildationFlag = false;
        }else if ((!TextUtils.isEmpty(birthdayView.getText().toString()) && isBirthdayValidation(birthdayView.getText().toString()))) {
            message = getString(R.string.enterValidBirthday);
            vaildationFlag = false;
        }else if((userGender.equalsIgnoreCase("") )) {
            message = getString(R.string.entergender);
            vaildationFlag = false;
        } else if (userInterestedIn.equalsIgnoreCase("")) {
            message = getString(R.string.errorInterestedIn);
            vaildationFlag = false;
        }
        return vaildationFlag;
    }

    /**
     * Parses the displayed birthday with "MMMM dd, yyyy" and today's date, built as M/dd/yyyy at
     * midnight, then stores in futureDateSelect whether the birthday is later. A birthday equal to
     * today is not after it, so it passes. If parsing fails, the flag keeps its earlier value.
     */
    public boolean isBirthdayValidation(String birthdayDate) {
        final Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the M pattern.
        int currentMonth = cal.get(Calendar.MONTH)+1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        DateFormat originalFormat2 = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat formate = new SimpleDateFormat("M/dd/yyyy");
        try {
            Date birthDate = originalFormat2.parse(birthdayDate);
            Date currentDate = formate.parse(currentMonth+"/"+currentDay+"/"+currentYear);


            if (birthDate.after(currentDate)){
                futureDateSelect = true;
            }else {
                futureDateSelect = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return futureDateSelect;
    }

    /**
     * Posts the bundle as form fields in the background and applies the JSON reply on the main
     * thread; action picks the "details", "update" or "deleteRelation" handling.
     */
    private class ProfileWebservice extends AsyncTask<Bundle,Integer,String> {
        String URL, action;
        public ProfileWebservice(String URL, String action){
            this.URL = URL;
            this.action =action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);
            // The bar starts at 3 so it is visibly non-empty before any progress is published.
            progress_bar_horiz.setProgress(3);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Bundle... bundles) {
            try {
                // Spaces in the URL are percent-encoded before sending.
                URL = URL.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<>();
                // Only Integer, Long and String values become form fields; values of any other
                // type are skipped.
                for (String k : bundles[0].keySet()) {
                    Object v = bundles[0].get(k);
                    if (v instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(k, String.valueOf(v)));
                    } else if (v instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(k, String.valueOf(v)));
                    } else if (v instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(k, (String) v));
                    }
                }
                Utils.SOP("nameValuePair"+nameValuePair);
                Utils.SOP("+ URL"+URL);
                String strResponse = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // After the response arrives, the loop sleeps DELAY_MS a total of SETMAX+1 times,
                // publishing 0 through SETMAX, so the bar animates and the result is delayed by
                // that total time.
                for(int i=0;i<=CommonUtilities.SETMAX;i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return strResponse;
            }catch (Exception e){
                e.printStackTrace();
            }
            // Any exception in building or sending the request ends with a null result.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Utils.SOP("result EditProfile>>>>" + s);
            progress_bar_horiz.setVisibility(View.GONE);
            progress_bar_horiz.setProgress(0);
            // A reply equal to Constants.Error_SMTP or Constants.ConnectionTimeOut is reported as
            // the generic network error.
            if (s.equals(Constants.Error_SMTP) || s.equals(Constants.ConnectionTimeOut)) {
                Utils.hideSoftKeyboard(mActivity);
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }else
            {
                try {
                    JSONObject obj =new JSONObject(s);
                    String status = obj.getString("status");
                    // This local message shadows the validation message field; the server's text
                    // is what gets shown.
                    String message = obj.getString("message");
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.hideSoftKeyboard(mActivity);
                        Utils.showAlertDialog(mActivity, message);
                    }else if(status.equalsIgnoreCase("success")){

                        if(action.equalsIgnoreCase("details"))
                        {
                            // userData becomes the baseline for onBackPressed. Each getString
                            // below throws for a missing key, and the outer catch then stops
                            // filling the form partway.
                            userData = obj.optJSONObject("data").optJSONObject("userdata");
                            privacyData = obj.optJSONObject("data").optJSONObject("privacydata").toString();
                            nameEditText.setText(userData.getString("fullName"));
                            aboutEditText.setText(userData.getString("about_me"));
                            workView.setText(userData.getString("work"));
                            schoolView.setText(userData.getString("school"));
                            hometownView.setText(userData.getString("hometown"));
                            emailEditText.setText(userData.getString("email"));
                            // A stored number is shown; when none exists the field is enabled so a
                            // number can be added and later sent.
                            if (!userData.getString("mobile_num").isEmpty()){
                                phoneEditText.setText(userData.getString("mobile_num"));
                            }else {
                                phoneEditText.setEnabled(true);
                            }
                            genderView.setText(userData.getString("gender"));
                            // The gender tag mirrors the text as 1 for Male or 2 for Female,
                            // matching the picker ids.
                            if(userData.getString("gender").toString().equalsIgnoreCase("Male")){
                                genderView.setTag("1");
                            }else if(userData.getString("gender").toString().equalsIgnoreCase("Female")){
                                genderView.setTag("2");
                            }

                            if(!userData.getString("intrested_in").equalsIgnoreCase("")){
                                // A server value "Male,Female" is shown as "Male, Female"; the tag
                                // is 1 or 2 for a single gender and 1,2 for any other value.
                                interestedInView.setText(userData.getString("intrested_in").toString().replace(",",", "));
                                if(userData.getString("intrested_in").toString().equalsIgnoreCase("Male")){
                                    interestedInView.setTag("1");
                                }else if(userData.getString("intrested_in").toString().equalsIgnoreCase("Female")){
                                    interestedInView.setTag("2");
                                }else{
                                    interestedInView.setTag("1,2");
                                }
                            }
                            // 0000-00-00 marks an unset birthday, which leaves the field empty.
                            if (userData.getString("user_dob").equalsIgnoreCase("0000-00-00")){
                                birthdayView.setText("");
                            }else {
                                birthdayView.setText(userData.getString("format_dob"));
                            }
                            JSONArray array = obj.optJSONObject("data").optJSONArray("relationships");
                            relationUserList.clear();
                            if (array != null && array.length()>0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject mObject = array.getJSONObject(i);
                                    relationUserList.add(mObject);
                                }
                            }
                            if (mRelationUserAdapter == null) {
                                mRelationUserAdapter = new RelationUserAdapter(mActivity, relationUserList,true);
                                relationRecycler.setAdapter(mRelationUserAdapter);
                            } else {
                                mRelationUserAdapter.notifyDataSetChanged(relationUserList);
                            }
                            // Seeds the picker fields from user_dob: "1990-07-14" converts to
                            // "1990 07 14" and splits into year 1990, month index 6 and day 14.
                            if (!userData.getString("user_dob").isEmpty() && !userData.getString("user_dob").equalsIgnoreCase("0000-00-00")){
                                try {
                                    birthdayDate = Utils.convertDate(userData.getString("user_dob"),"yyyy-MM-dd","yyyy MM dd");
                                    String dateSplit[] = birthdayDate.split(" ");
                                    selected_year = Integer.parseInt(dateSplit[0]);
                                    selected_month = Integer.parseInt(dateSplit[1])-1;
                                    selected_day = Integer.parseInt(dateSplit[2]);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            try {
                                if (userData.has("email")) {
                                    // Saves the email and full name to the stored login details.
                                    Utils.saveLoginDetails(mActivity, userData.optString("email"), userData.optString("fullName"), "");
                                }
                            } catch (Exception e) {
                            }
                        }
                        else if(action.equalsIgnoreCase("update")){
                            // The update reply's data may carry the saved email and uName, which
                            // refresh the stored login details.
                            JSONObject object = obj.optJSONObject("data");
                            try {
                                if (object.has("email")) {
                                    Utils.saveLoginDetails(mActivity, object.optString("email"), object.optString("uName"), "");
                                }
                            } catch (Exception e) {
                            }
                            // A verification_code of "1" opens the verification screen with the
                            // typed number and its normalized form under REQUEST_FOR_EDIT; any
                            // other reply closes this screen.
                            if (object !=null && object.has("verification_code")&& "1".equalsIgnoreCase(object.getString("verification_code"))){
                                Intent intent = new Intent(mActivity,EditProfileVerificationNew.class);
                                intent.putExtra("fromEditProfile",userPhone);
                                intent.putExtra("mobile_num", getResources().getString(R.string.countryCode)+userPhone.replace("(","").replace(")","").replace("-","").replace(" ",""));
                                startActivityForResult(intent, REQUEST_FOR_EDIT);
                            }else {
                                Utils.finishactivity(mActivity);
                            }
                        }else if(action.equalsIgnoreCase("deleteRelation")){
                            // The delete reply carries the remaining relationships, which replace
                            // the list shown.
                            JSONArray array = obj.optJSONObject("data").optJSONArray("relationships");
                            relationUserList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject mObject = array.getJSONObject(i);
                                relationUserList.add(mObject);
                            }
                            if (mRelationUserAdapter == null) {
                                mRelationUserAdapter = new RelationUserAdapter(mActivity, relationUserList,true);
                                relationRecycler.setAdapter(mRelationUserAdapter);
                            } else {
                                mRelationUserAdapter.notifyDataSetChanged(relationUserList);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
