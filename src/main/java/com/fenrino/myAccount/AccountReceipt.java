/*
 * Shows the receipt for one order from JSON passed in the launching intent's "data" extra.
 * onCreate binds the views and calls displayData, which parses the JSON, reads credits and the
 * happy-hour flag, loads the venue image and copies the "drinks" array into mJsonObjectList. Only
 * then does it attach MyRecyclerAdapter, one row per drink, and call addCalculateRow to build the
 * totals block. A JSONException stops displayData at the failing step and is only printed. onClick
 * finishes the activity, and it is registered only on the close text.
 */
package com.fenrino.myAccount;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to show the details of receipt for each order
 */
public class AccountReceipt extends BaseActivity implements View.OnClickListener {

  RecyclerView receiptRecyclerView;
  LinearLayout calculationLinearLayout;
  CustomTextView orderDetails;
  CustomTextView totalPriceTextView;
  JSONObject mJsonObject;
  String textForIndentString = "";
  WebImageLoader imageLoader;
  ImageView profileImageView;
  TextView closeTextView;
  List<JSONObject> mJsonObjectList = new ArrayList<>();
  /**
   * Stays 0 unless "credits" is non-empty; a non-zero value adds two rows to the totals block.
   */
  double credits = 0.00;
  TextView gratuityTextView;
  TextView gratuityPrice, totalPrice, creditPrice, totalPayPrice;
  MyRecyclerAdapter myRecyclerAdapter;
  /**
   * When it equals "Now" in any case, drink rows show happy-hour prices.
   */
  String happy_hour = "";
  /**
   * Number of totals rows built: 5, or 7 when credits is non-zero.
   */
  int count = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_receipt);
    imageLoader = new WebImageLoader(mActivity);
    calculationLinearLayout = (LinearLayout) findViewById(R.id.calculation_layout);
    receiptRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    profileImageView = (ImageView) findViewById(R.id.profile);
    closeTextView = (TextView) findViewById(R.id.close_text);
    closeTextView.setOnClickListener(this);
    receiptRecyclerView.setLayoutManager(new LinearLayoutManager(con));
    displayData();
  }

  /**
   * This method is used to display shown data
   */
  void displayData() {
    String data = getIntent().getStringExtra("data");
    try {
      mJsonObject = new JSONObject(data);
      // optString returns "" for a missing key, so credits stays 0; a non-numeric value throws
      // NumberFormatException, which the JSONException handler below does not catch.
      if (!mJsonObject.optString("credits").isEmpty()) {
        credits = Double.parseDouble(mJsonObject.optString("credits"));
      }
      happy_hour = mJsonObject.optString("is_happyhours");
      // getString throws JSONException when "profile_image" is missing, ending displayData before
      // the list and totals are built; an empty value shows the default image.
      if (!mJsonObject.getString("profile_image").equalsIgnoreCase("")) {
        Utils.SOP("image= " + mJsonObject.getString("profile_image"));
        // A bare file name gets the venue image base URL and a "thumb_" prefix; a value starting
        // with "http" is used as is.
        if (!mJsonObject.getString("profile_image").startsWith("http"))
          imageLoader.DisplayImageVenue(Constants.venue_imagesurl + "thumb_" + mJsonObject.getString("profile_image"), profileImageView);
        else
          imageLoader.DisplayImageVenue(mJsonObject.getString("profile_image"), profileImageView);
      } else {
        profileImageView.setImageResource(R.drawable.default_venu);
      }
      // A missing "drinks" array throws here, so no adapter is attached and no totals are shown.
      JSONArray jsonArray = mJsonObject.getJSONArray("drinks");
      for (int i = 0; i < jsonArray.length(); i++) {
        mJsonObjectList.add(jsonArray.getJSONObject(i));
      }
      myRecyclerAdapter = new MyRecyclerAdapter();
      receiptRecyclerView.setAdapter(myRecyclerAdapter);
      addCalculateRow();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * This method is used to handle on click of view
   */
  @Override
  public void onClick(View v) {
    finish();
  }


  public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_confirm_receipt, parent, false);
      return new RowHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

      if (holder instanceof RowHolder) {
        RowHolder receiptHolder = (RowHolder) holder;
        try {
          // A drink with a non-empty "drink_cat" shows its title and its normal or happy-hour
          // price; one with an empty category shows its quantity in the price column. A missing
          // key throws part way, leaving the row with whatever text it already had.
          receiptHolder.orderQuantity.setText(mJsonObjectList.get(position).getString("drink_qty"));
          if (!mJsonObjectList.get(position).getString("drink_cat").isEmpty()) {
            receiptHolder.orderDetails.setText(mJsonObjectList.get(position).getString("drink_title"));
            if (happy_hour != null && happy_hour.equalsIgnoreCase("Now")) {
              receiptHolder.totalPriceTextView.setText(mJsonObjectList.get(position).getString("drink_hh_price"));
            } else {
              receiptHolder.totalPriceTextView.setText(mJsonObjectList.get(position).getString("drink_price"));
            }
          } else {
            receiptHolder.orderDetails.setText(mJsonObjectList.get(position).getString("drink_title"));
            receiptHolder.totalPriceTextView.setText(mJsonObjectList.get(position).getString("drink_qty"));
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public int getItemCount() {
      return mJsonObjectList.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Every row uses the default view type, matching the single RowHolder layout.
      return super.getItemViewType(position);
    }

    /**
     * Holder for a single drink row of the receipt
     */
    class RowHolder extends RecyclerView.ViewHolder {
      TextView orderDetails, orderQuantity, totalPriceTextView, textForIndent;

      public RowHolder(View view) {
        super(view);
        orderQuantity = (TextView) view.findViewById(R.id.orderQuantity);
        orderDetails = (TextView) view.findViewById(R.id.orderDetails);
        totalPriceTextView = (TextView) view.findViewById(R.id.totalPriceTextView);
        textForIndent = (TextView) view.findViewById(R.id.textForIndent);
        // Set once when the holder is created, not on each bind.
        textForIndent.setText(textForIndentString);
      }
    }
  }

  /**
   * Builds the totals rows into calculationLinearLayout, clearing it first so a repeat call does
   * not duplicate rows. Each row is a new inflation, and the orderDetails and totalPriceTextView
   * fields are reassigned to it, ending on the last row. Rows in order: membership discount,
   * subtotal, sales tax, gratuity, total, then, only with credits, credits applied and total to
   * pay.
   */
  void addCalculateRow() {
    calculationLinearLayout.removeAllViews();
    // Example: credits 2.5 gives count 7, so rows 5 and 6 are built; credits 0 gives count 5 and
    // the loop ends after the total.
    if (credits != 0.0) {
      count = 7;
    } else {
      count = 5;
    }
    for (int i = 0; i < count; i++) {
      View layout = View.inflate(mActivity, R.layout.header_confirm_receipt, null);
      orderDetails = (CustomTextView) layout.findViewById(R.id.orderDetails);
      totalPriceTextView = (CustomTextView) layout.findViewById(R.id.totalPriceTextView);
      if (i == 0) {
        // The text "data" in the string resource is replaced by the percentage plus "%", so "10"
        // shows as "10%"; amounts are shown as received, without formatting.
        orderDetails.setText(getString(R.string.membership_discount).replace("data", mJsonObject.optString("membership_percentage") + "%"));
        totalPriceTextView.setText("-" + mJsonObject.optString("membership_discount"));
      } else if (i == 1) {
        orderDetails.setText(getString(R.string.sub_total));
        totalPriceTextView.setText(mJsonObject.optString("subtotal"));
      } else if (i == 2) {
        orderDetails.setText(getString(R.string.sales_tax).replace("data", mJsonObject.optString("sales_tax_per") + "%"));
        totalPriceTextView.setText(mJsonObject.optString("sales_tax"));
      } else if (i == 3) {
        orderDetails.setCustomFont(con, "Roboto-Bold.ttf");
        totalPriceTextView.setCustomFont(con, "Roboto-Bold.ttf");
        orderDetails.setTextColor(ContextCompat.getColor(con, R.color.green_light));
        totalPriceTextView.setTextColor(ContextCompat.getColor(con, R.color.green_light));
        orderDetails.setText(getString(R.string.gratuity) + " (" + mJsonObject.optString("gratuity_per") + "%)");
        totalPriceTextView.setText(mJsonObject.optString("gratuity"));
        // The gratuity views are kept in fields, since orderDetails and totalPriceTextView move on
        // to the next row.
        gratuityTextView = orderDetails;
        gratuityPrice = totalPriceTextView;
      } else if (i == 4) {
        // The total is red only when it is the last row, that is with no credits; otherwise the
        // total-to-pay row is red.
        if (credits == 0.0) {
          orderDetails.setTextColor(ContextCompat.getColor(con, R.color.red));
          totalPriceTextView.setTextColor(ContextCompat.getColor(con, R.color.red));
        }
        orderDetails.setCustomFont(con, "Roboto-Bold.ttf");
        totalPriceTextView.setCustomFont(con, "Roboto-Bold.ttf");
        orderDetails.setText(getString(R.string.total));
        totalPriceTextView.setText("$" + mJsonObject.optString("total_amount"));
        totalPrice = totalPriceTextView;
      } else if (credits != 0.0) {
        if (i == 5) {
          orderDetails.setText(getString(R.string.creditsApplied));
          totalPriceTextView.setText("-" + mJsonObject.optString("credits"));
          creditPrice = totalPriceTextView;
        } else if (i == 6) {
          orderDetails.setCustomFont(con, "Roboto-Bold.ttf");
          totalPriceTextView.setCustomFont(con, "Roboto-Bold.ttf");
          orderDetails.setTextColor(ContextCompat.getColor(con, R.color.red));
          totalPriceTextView.setTextColor(ContextCompat.getColor(con, R.color.red));
          orderDetails.setText(getString(R.string.totalToPay));
          totalPriceTextView.setText("$" + mJsonObject.optString("total_price"));
          totalPayPrice = totalPriceTextView;
        }
      }
      calculationLinearLayout.addView(layout);
    }
  }
}
