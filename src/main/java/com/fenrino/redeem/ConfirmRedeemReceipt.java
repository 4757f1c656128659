/*
 * Shows the receipt for a drink redemption: the ordered drinks, then a breakdown of membership
 * discount, subtotal, sales tax, gratuity, total, credits and amount to pay, and sends the
 * redemption to the server when the user taps Pay. onCreate reads the tax rate, membership cost
 * and stored credit count, builds the views, and then displayData parses the order from the intent
 * and works out every amount. The gratuity seek bar calls seekBarCalculateValue, which redoes the
 * totals, and displayCalculateData writes them into row views that addCalculateRow kept references
 * to. Pay either asks the user to add a card or runs RedeemAsyncTask, whose result closes the
 * redeem screens or shows an error.
 */
package com.fenrino.redeem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.NotificationDialogNew;
import com.fenrino.NotificationRedeem;
import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmRedeemReceipt extends BaseActivity implements View.OnClickListener{
    RecyclerView receiptRecyclerView;
    LinearLayout calculationLinearLayout,editOrderLayout,payLayout;
    SeekBar mSeekBar;
    TextView seekBarTextView,gratuityTextView,gratuityPrice;
    TextView totalPrice,creditPrice,totalPayPrice;
    CustomTextView totalPriceTextView,orderDetails;
    String textForIndentString="";
    MyRecyclerAdapter myRecyclerAdapter;
    /**
     * One JSON object per ordered drink, in intent order; the recycler adapter reads it by
     * position.
     */
    List<JSONObject> mJsonObjectList=new ArrayList<>();
    /**
     * drinkDetailsJsonArray is the parsed "confirmDetails" extra; serverDetailsArray holds the
     * same drinks with renamed keys, to be posted as drink_details.
     */
    JSONArray drinkDetailsJsonArray,serverDetailsArray;
    String happy_hour="";
    int memberShipDiscount=0;
    double memberShipDiscountAmount=0;
    /**
     * credits starts as the stored credit count but is clamped down to the total when it covers
     * the whole bill, so it holds the credits actually applied. userCredits is read once in
     * onCreate and only decides whether the credit rows are shown.
     */
    double credits=0,userCredits=0,salesTaxPer=0,salesTaxAmount=0,gratuityAmount=0;
    int gratuityPer=0,thumbOffset;
    double total=0,finalTotal=0,subTotal=0,finalSubTotal=0;
    /**
     * The membership cost is taken from this value to get the discount, so a cost of 0.85 means a
     * 15% discount.
     */
    double minusMembership=1.00;
    /**
     * Number of breakdown rows built by addCalculateRow: 7 when the user has credits, otherwise 5.
     */
    int count=0;

    ProgressBar progress_bar_horiz;
    AsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_receipt);
        Utils.SOP("===memberShipDiscount"+Utils.getMembershipCost(mActivity));

        // A missing, blank or unparsable sales_tax extra leaves salesTaxPer at 0, so no tax is
        // charged.
        try {
            if (getIntent().hasExtra("sales_tax")) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("sales_tax").trim())) {
                    salesTaxPer = Double.parseDouble(getIntent().getStringExtra("sales_tax").trim());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        if(!TextUtils.isEmpty(Utils.getMembershipCost(mActivity))) {
            if(Double.parseDouble(Utils.getMembershipCost(mActivity)) >0) {
                // The discount percentage is one minus the stored cost, times 100, sent through
                // Utils.getFormatedAmount and cut to an int. A cost of 0.85 gives about 15, so
                // memberShipDiscount is 15. When the cost is 0 or less, the discount stays 0.
                memberShipDiscount = (int) Double.parseDouble(Utils.getFormatedAmount((minusMembership-Double.parseDouble(Utils.getMembershipCost(mActivity)))*100));
            }
            Utils.SOP("===memberShipDiscount"+memberShipDiscount);
        }
        // An empty or "0" stored count leaves userCredits at 0, which removes the two credit rows
        // from the breakdown.
        if(!Utils.getbottel_count(con).equalsIgnoreCase("") && !Utils.getbottel_count(con).equalsIgnoreCase("0")) {
            userCredits=Double.parseDouble(Utils.getbottel_count(con));
        }

        // The adapter is made before displayData fills mJsonObjectList. It is attached only after
        // parsing, so every row holder sees the final textForIndentString.
        myRecyclerAdapter=new MyRecyclerAdapter();
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz,mActivity,true);
        receiptRecyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        calculationLinearLayout=(LinearLayout)findViewById(R.id.calculation_layout);
        receiptRecyclerView.setLayoutManager(new LinearLayoutManager(con));
        editOrderLayout=(LinearLayout)findViewById(R.id.edit_order);
        mSeekBar=(SeekBar)findViewById(R.id.seek_bar);
        mSeekBar.setThumbOffset(0);
        seekBarTextView=(TextView) findViewById(R.id.seek_bar_text);
        payLayout=(LinearLayout)findViewById(R.id.pay_layout);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarCalculateValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The default gratuity is 15%. The posted Runnable runs after onCreate returns, so by then
        // displayData has set subTotal and built the breakdown rows, and the thumb has been laid
        // out. Running the calculation again there fills the gratuity, total and pay rows for 15%.
        mSeekBar.setProgress(15);
        seekBarTextView.post(new Runnable() {
             @Override
            public void run() {
                 seekBarCalculateValue(15);
             }
        });
        editOrderLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        displayData();
    }
    /**
     * Returns the x position of the thumb centre, which is used to move the percentage label over
     * the thumb. From API 16 the thumb drawable's bounds are read directly. Older versions work it
     * out from the progress fraction across the padded track, plus the thumb offset. For example,
     * a 500px track at progress 15 out of 100 gives 75 + offset.
     */
    public int getSeekBarThumbPosX(SeekBar seekBar)
    {
        int p;
        if (Build.VERSION.SDK_INT >= 16)
        {
            p = seekBar.getThumb().getBounds().centerX();

        }
        else
        {
            int offset = seekBar.getThumbOffset();

            int left = seekBar.getLeft() + seekBar.getPaddingLeft();
            int right = seekBar.getRight() - seekBar.getPaddingRight();

            p = Math.round((float)(seekBar.getProgress() * (right - left)) / seekBar.getMax()) + offset;
        }

        Utils.SOP("===posX"+p);
        return p;
    }
    /**
     * Runs on every seek bar change. It sets the gratuity percentage, works the totals out again
     * and refreshes the shown values without rebuilding the rows. The gratuity uses the subtotal
     * before the membership discount, while the tax uses the subtotal after it.
     */
    void seekBarCalculateValue(int progress){
        seekBarTextView.setText(progress + "%");
        seekBarTextView.setX(getSeekBarThumbPosX(mSeekBar));
        finalTotal=0;
        gratuityPer=progress;
        gratuityAmount=(subTotal * gratuityPer)/100;
        total=finalSubTotal+salesTaxAmount+gratuityAmount;
        // Credits are read again from storage on each call because an earlier call may have
        // clamped them down to a smaller total. Without this, raising the gratuity would leave the
        // credits too low.
        if(!Utils.getbottel_count(con).equalsIgnoreCase("") && !Utils.getbottel_count(con).equalsIgnoreCase("0")) {
            credits=Double.parseDouble(Utils.getbottel_count(con));
        }
        // If credits are less than the total, the rest is owed. Otherwise credits are cut to
        // exactly the total, and finalTotal stays 0.
        if(credits<total){
            finalTotal=total-credits;
        }else{
            credits=total;
        }
        displayCalculateData();
    }
    /**
     * Parses the "confirmDetails" extra into the row list and the server payload, finds the
     * longest quantity string for row indenting, and does the first full calculation. The amounts
     * must be set before addCalculateRow runs, because the rows are built from them.
     */
    void displayData(){
        serverDetailsArray=new JSONArray();
        if(getIntent().hasExtra("confirmDetails")){
            try {
                drinkDetailsJsonArray=new JSONArray(getIntent().getStringExtra("confirmDetails"));
                for(int i=0;i<drinkDetailsJsonArray.length();i++) {
                    mJsonObjectList.add(drinkDetailsJsonArray.getJSONObject(i));
                    // Keeps the longest drink_quantity text. Every row holder puts this same text
                    // in its textForIndent view.
                    if (drinkDetailsJsonArray.getJSONObject(i).getString("drink_quantity").length() > textForIndentString.length()) {
                        textForIndentString = drinkDetailsJsonArray.getJSONObject(i).getString("drink_quantity");
                    }
                    JSONObject obj = new JSONObject();
                    // The server payload uses its own key names: id_drink_detail becomes id_drink
                    // and drink_quantity becomes quantity. A drink missing any of these keys
                    // throws, which stops parsing, and the drinks read before it stay in both
                    // lists.
                    obj.put("id_drink", drinkDetailsJsonArray.getJSONObject(i).getString("id_drink_detail"));
                    obj.put("drink_price", drinkDetailsJsonArray.getJSONObject(i).getString("drink_price"));
                    obj.put("hh_drink_price", drinkDetailsJsonArray.getJSONObject(i).getString("hh_drink_price"));
                    obj.put("quantity", drinkDetailsJsonArray.getJSONObject(i).getString("drink_quantity"));
                    obj.put("drink_title", drinkDetailsJsonArray.getJSONObject(i).getString("drink_title"));
                    obj.put("category_name", drinkDetailsJsonArray.getJSONObject(i).getString("category_name"));
                    serverDetailsArray.put(obj);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        Utils.SOP("==mJsonObjectList"+mJsonObjectList);
        happy_hour=getIntent().getStringExtra("happy_hour");

        // Worked example: totalAmount 40 with a 15% discount gives a discount of 6 and
        // finalSubTotal 34. At 8% tax, the tax is 2.72. A 15% gratuity on 40 is 6, so the total is
        // 42.72. With 10 credits, 32.72 is left to pay. With 50 credits, credits become 42.72 and
        // 0 is left to pay.
        subTotal=getIntent().getDoubleExtra("totalAmount",0);
        memberShipDiscountAmount=(subTotal*memberShipDiscount)/100;
        finalSubTotal=subTotal-memberShipDiscountAmount;
        salesTaxAmount=(finalSubTotal*salesTaxPer)/100;

        finalTotal=0;
        gratuityAmount=(subTotal * gratuityPer)/100;

        total=finalSubTotal+salesTaxAmount+gratuityAmount;
        if(!Utils.getbottel_count(con).equalsIgnoreCase("") && !Utils.getbottel_count(con).equalsIgnoreCase("0")) {
            credits=Double.parseDouble(Utils.getbottel_count(con));
        }
        if(credits<total){
            finalTotal=total-credits;
        }else{
            credits=total;
        }
        receiptRecyclerView.setAdapter(myRecyclerAdapter);
        addCalculateRow();
    }
    /**
     * Back is ignored while a redeem request is running, so the screen cannot close before its
     * result arrives. The Edit Order button goes through this too.
     */
    @Override
    public void onBackPressed() {
        if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING)
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.edit_order:
                onBackPressed();
                break;
            case R.id.pay_layout:
                // Taps while a request is running are ignored, which stops a second redemption
                // from being sent.
                if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                    // When something is still owed and no card is on file (flag empty or "no"),
                    // the user is asked to add a card instead of being sent to the server.
                    if(finalTotal>0 && (Utils.isCard(mActivity).isEmpty() || Utils.isCard(mActivity).equalsIgnoreCase("no"))){
                        showCouponAndCardDialogue();
                    }else {
                        if (Utils.checkNetworkConnection(mActivity)) {
                            Bundle params = new Bundle();
                            params.putString("id_venue", getIntent().getStringExtra("id_venue"));
                            params.putString("id_user", Utils.getuserid(mActivity));
                            // All amounts are sent as Java's default double-to-string text, not
                            // the rounded values shown on screen.
                            params.putString("sales_tax", salesTaxAmount+"");
                            params.putString("gratuity", gratuityAmount+"");
                            params.putString("credits", credits+"");
                            params.putString("membership_disc", memberShipDiscountAmount+"");
                            params.putString("memb_per", memberShipDiscount+"");
                            params.putString("total", total+"");
                            params.putString("subtotal", finalSubTotal+"");
                            params.putString("total_to_pay", finalTotal+"");
                            params.putString("gratuity_per", gratuityPer+"");
                            params.putString("sales_tax_per", salesTaxPer+"");
                            if(happy_hour!=null && happy_hour.equalsIgnoreCase("Now")) {
                                params.putString("is_happy_hour", "yes");
                            }else{
                                params.putString("is_happy_hour", "no");
                            }
                            // A manual redemption sends the undiscounted subtotal as drink_coupon
                            // and no drink list. An automatic one sends the drink list built in
                            // displayData.
                            if (getIntent().hasExtra("manual")) {
                                params.putString("drink_coupon", subTotal+"");
                                params.putString("redemption_type", "manual");
                            } else {
                                params.putString("redemption_type", "automatic");
                                params.putString("drink_details", serverDetailsArray.toString());
                            }
                            // Runs on the thread pool executor. The stored task reference is what
                            // onBackPressed and the Pay guard check for RUNNING.
                            mAsyncTask = new RedeemAsyncTask(Constants.redemptionUpdatedPhase, "redeemDrinks").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

                        } else {
                            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Builds the breakdown rows again from scratch, in a fixed order: 0 discount, 1 subtotal, 2
     * tax, 3 gratuity, 4 total, and, only when the user has credits, 5 credits applied and 6 total
     * to pay. The views for gratuity, total, credits and pay are kept in fields so
     * displayCalculateData can update them in place.
     */
    void addCalculateRow(){
        calculationLinearLayout.removeAllViews();
        if(userCredits!=0){
            count=7;
        }else{
            count=5;
        }
        for(int i=0;i<count;i++){
            View view=View.inflate(mActivity, R.layout.header_confirm_receipt,null);
            orderDetails=(CustomTextView)view.findViewById(R.id.orderDetails);
            totalPriceTextView=(CustomTextView)view.findViewById(R.id.totalPriceTextView);

            if(i==0){
                orderDetails.setText(getString(R.string.membership_discount).replace("data",memberShipDiscount+"%"));
                totalPriceTextView.setText("-"+Utils.getFormatedAmount(memberShipDiscountAmount));
            }else if(i==1){
                orderDetails.setText(getString(R.string.sub_total));
                totalPriceTextView.setText(Utils.getFormatedAmount(finalSubTotal));
            }else if(i==2){
                orderDetails.setText(getString(R.string.sales_tax).replace("data",salesTaxPer+"%"));
                totalPriceTextView.setText(Utils.getFormatedAmount(salesTaxAmount));
            }else if(i==3){
                orderDetails.setCustomFont(con,"Roboto-Bold.ttf");
                totalPriceTextView.setCustomFont(con, "Roboto-Bold.ttf");
                orderDetails.setTextColor(ContextCompat.getColor(con, R.color.green_light));
                totalPriceTextView.setTextColor(ContextCompat.getColor(con, R.color.green_light));
                orderDetails.setText(getString(R.string.gratuity)+" ("+gratuityPer+"%)");
                totalPriceTextView.setText(Utils.getFormatedAmount(gratuityAmount));
                gratuityTextView=orderDetails;
                gratuityPrice=totalPriceTextView;
            }else if(i==4){
                // With no credits the total is the last row, so it gets the red colour that row 6
                // uses otherwise.
                if(userCredits==0) {
                    orderDetails.setTextColor(ContextCompat.getColor(con, R.color.red));
                    totalPriceTextView.setTextColor(ContextCompat.getColor(con, R.color.red));
                }
                orderDetails.setCustomFont(con,"Roboto-Bold.ttf");
                totalPriceTextView.setCustomFont(con, "Roboto-Bold.ttf");
                orderDetails.setText(getString(R.string.total));
                totalPriceTextView.setText("$"+Utils.getFormatedAmount(total));
                totalPrice=totalPriceTextView;
            }else{
                if(userCredits!=0) {
                    if (i == 5) {
                        orderDetails.setText(getString(R.string.creditsApplied));
                        totalPriceTextView.setText("-" + Utils.getFormatedAmount(credits));
                        creditPrice = totalPriceTextView;
                    } else if (i == 6) {
                        orderDetails.setCustomFont(con,"Roboto-Bold.ttf");
                        totalPriceTextView.setCustomFont(con, "Roboto-Bold.ttf");
                        orderDetails.setTextColor(ContextCompat.getColor(con, R.color.red));
                        totalPriceTextView.setTextColor(ContextCompat.getColor(con, R.color.red));
                        orderDetails.setText(getString(R.string.totalToPay));
                        totalPriceTextView.setText("$" + Utils.getFormatedAmount(finalTotal));
                        totalPayPrice = totalPriceTextView;
                    }
                }
            }
            calculationLinearLayout.addView(view);
        }
    }
    /**
     * Updates only the amount rows that depend on gratuity and credits. gratuityTextView is null
     * until addCalculateRow has run, which skips the call made while onCreate sets the seek bar.
     * The credit and pay views are null when only five rows were built.
     */
    void displayCalculateData(){
        if(gratuityTextView!=null) {
            gratuityTextView.setText(getString(R.string.gratuity) + " (" + gratuityPer + "%)");
            gratuityPrice.setText(Utils.getFormatedAmount(gratuityAmount));
            totalPrice.setText("$"+Utils.getFormatedAmount(total));
            if(creditPrice!=null)
            creditPrice.setText("-"+Utils.getFormatedAmount(credits));
            if(totalPayPrice!=null)
            totalPayPrice.setText("$"+Utils.getFormatedAmount(finalTotal));
        }
    }
    /**
     * Shows one row per ordered drink from mJsonObjectList, using the single row layout.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_confirm_receipt, parent, false);
            RecyclerView.ViewHolder holder = new RowHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holders, final int position) {
            final RowHolder holder=(RowHolder)holders;
            try {
                holder.orderQuantity.setText(mJsonObjectList.get(position).getString("drink_quantity"));
                // A drink with a category shows quantity times unit price, using the happy-hour
                // price when happy_hour is "Now". One with an empty category shows its quantity
                // value, formatted as an amount.
                if(!mJsonObjectList.get(position).getString("category_name").isEmpty()) {
                    holder.orderDetails.setText(mJsonObjectList.get(position).getString("drink_title").trim());
                    if(happy_hour!=null && happy_hour.equalsIgnoreCase("Now")){
                        holder.totalPriceTextView.setText(Utils.getFormatedAmount(Double.parseDouble(mJsonObjectList.get(position).getString("drink_quantity")) * Double.parseDouble(mJsonObjectList.get(position).getString("hh_drink_price"))));
                    }else {
                        holder.totalPriceTextView.setText(Utils.getFormatedAmount(Double.parseDouble(mJsonObjectList.get(position).getString("drink_quantity")) * Double.parseDouble(mJsonObjectList.get(position).getString("drink_price"))));
                    }
                }else{
                    holder.orderDetails.setText(mJsonObjectList.get(position).getString("drink_title").trim());
                    holder.totalPriceTextView.setText(Utils.getFormatedAmount(Double.parseDouble(mJsonObjectList.get(position).getString("drink_quantity"))));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        @Override
        public int getItemCount() {
            return mJsonObjectList.size();
        }

        /**
         * Holds the row's text views. Every row's indent view gets the same text, the longest
         * quantity found in displayData.
         */
        class RowHolder extends RecyclerView.ViewHolder
        {
            TextView orderQuantity,orderDetails,totalPriceTextView,textForIndent;
            public RowHolder(View view) {
                super(view);
                orderQuantity=(TextView)view.findViewById(R.id.orderQuantity);
                orderDetails=(TextView)view.findViewById(R.id.orderDetails);
                totalPriceTextView=(TextView)view.findViewById(R.id.totalPriceTextView);
                textForIndent=(TextView)view.findViewById(R.id.textForIndent);
                textForIndent.setText(textForIndentString);
            }

        }
        @Override
        public int getItemViewType(int position) {

            return super.getItemViewType(position);
        }

    }
    /**
     * AsyncTask for the redeem request.
     **/
    private class RedeemAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String action;

        public RedeemAsyncTask(String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        /**
         * Turns the Bundle into POST pairs. Only Integer, Long and String values are kept, and
         * every value put in onClick is a String. Spaces in the URL are encoded as %20.
         */
        @Override
        protected String doInBackground(Bundle... params) {
            try {
                URL = URL.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                Bundle bundle = params[0];
                Iterator<String> key = bundle.keySet().iterator();
                for (; key.hasNext(); ) {
                    String name = key.next();
                    Object val = bundle.get(name);
                    if(val instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(name, String.valueOf(val)));
                    }else if(val instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(name, String.valueOf(val)));
                    }else if(val instanceof String ) {
                        nameValuePair.add(new BasicNameValuePair(name, (String) val));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                String jsonResultObj = SimpleHTTPConnection.sendByPOST(URL,nameValuePair);
                // After the response arrives, the progress bar steps through 0 to 20, about one
                // millisecond apart, before the result is returned.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return jsonResultObj;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);
            progress_bar_horiz.setVisibility(View.GONE);
            progress_bar_horiz.setProgress(0);
            Utils.SOP("Redeem result=====" + result1);
            // The response text is first compared with the sentinel strings for an SMTP error and
            // a timeout. Anything else is parsed as JSON with "status" and "message".
            if (result1 == null || result1.equals(Constants.Error_SMTP)) {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            } else if (result1.equals(Constants.ConnectionTimeOut)) {
                Utils.showAlertDialog(mActivity, Constants.RequestFailed);
            } else {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result1);
                    String status = jsonObj.optString("status");
                    String message = jsonObj.optString("message");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        if (action.equalsIgnoreCase("redeemDrinks") || action.equalsIgnoreCase("redeemCoupons")) {
                            Intent intent = new Intent(mActivity, NotificationRedeem.class);
                            if(!TextUtils.isEmpty(message)){
                                intent.putExtra("message",message);
                            }else{
                                intent.putExtra("message","Successfully redeemed.");
                            }

                            startActivity(intent);
                            // The server's total_coupon replaces the stored credit count, and an
                            // empty value is saved as "0".
                            if (jsonObj.has("total_coupon") && jsonObj.optString("total_coupon") != null) {
                                if (!jsonObj.getString("total_coupon").equalsIgnoreCase("")) {
                                    Utils.savebottle_count(mActivity,jsonObj.getString("total_coupon"));
                                }else{
                                    Utils.savebottle_count(mActivity,"0");
                                }
                            }
                            // Finishes every tracked activity except the main menu and the two
                            // notification screens, then this one. This clears the order flow
                            // while the success screen opened above stays.
                            for (int i=0;i<Utils.mActivityList.size();i++){
                                if(!(Utils.mActivityList.get(i) instanceof MainMenuFragmentAcitivity) && !(Utils.mActivityList.get(i) instanceof NotificationRedeem) && !(Utils.mActivityList.get(i) instanceof NotificationDialogNew)){
                                    Utils.mActivityList.get(i).finish();
                                }
                            }
                            finish();
                        }
                    } else {
                        if (action.equalsIgnoreCase("redeemDrinks") || action.equalsIgnoreCase("redeemCoupons")) {
                            // On failure, the server's is_card_added flag is saved. If it is "no",
                            // the add-card prompt is shown. Otherwise the server message appears
                            // in an alert.
                            if (jsonObj.has("is_card_added") && jsonObj.optString("is_card_added") != null) {
                                Utils.isCardSave(mActivity,jsonObj.getString("is_card_added"));
                            }
                            if (jsonObj.has("is_card_added") && jsonObj.optString("is_card_added") != null && jsonObj.getString("is_card_added").equalsIgnoreCase("no")) {
                               showCouponAndCardDialogue();
                            }else{
                                Utils.showAlertDialog(mActivity, message);
                            }
                        }else{
                            Utils.showToastS(mActivity, message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Asks the user to add a card when the credits don't cover the bill. "Add Card" opens the card
     * screen in payment mode for request code 1200. On Lollipop and above it is the positive
     * button; below that the two buttons swap slots, with "Cancel" in the positive one.
     */
    void showCouponAndCardDialogue(){
        AlertDialog.Builder build=new AlertDialog.Builder(mActivity);
        build.setMessage(getResources().getString(R.string.inSufficientCoupon));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            build.setPositiveButton("Add Card", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent=new Intent(mActivity,AddEditDeleteCardActivity.class);
                    intent.putExtra("payment","payment");
                    startActivityForResult(intent,1200);
                }
            });
            build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }else{
            build.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            build.setNegativeButton("Add Card", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent=new Intent(mActivity,AddEditDeleteCardActivity.class);
                    intent.putExtra("payment","payment");
                    startActivityForResult(intent,1200);
                }
            });
        }
        build.show();
    }
}
