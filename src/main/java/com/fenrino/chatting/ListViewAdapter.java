/*
 * Backs a swipeable chat-list ListView with a list of JSON chat entries, working with a
 * UserChatListingFragment. generateView inflates each row and stores a ViewHolder in its tag, and
 * fillValues fills that holder from the entry at the same position and wires its click targets.
 * Tapping the row opens ChatActivityPhase3 for that user. Tapping the delete area asks for
 * confirmation, then deleteChat posts the request through the DeleteChat task, which shows and
 * hides the fragment's progress bar around it. On a successful reply the entry is removed from
 * both this adapter's list and the fragment's chat_user_list, and the list is redrawn.
 */
package com.fenrino.chatting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewAdapter extends BaseSwipeAdapter {

    /**
     * Rows are read from this list by index. The constructor and notifyDataSetChanged(ArrayList)
     * replace it wholesale, and DeleteChat removes from it in place.
     */
    ArrayList<JSONObject> dataList = new ArrayList<>();
    /**
     * The fragment serves as the Context for inflation, dialogs, intents and the image loader. Its
     * progress_bar_horiz, chat_user_list and clickPosition fields are also read and written from
     * this adapter.
     */
    private UserChatListingFragment mContext;
    WebImageLoader imageLoader;

    public ListViewAdapter(UserChatListingFragment context, ArrayList<JSONObject> dataList) {
        mContext = context;
        this.dataList = dataList;
        imageLoader = new WebImageLoader(mContext);
    }

    /**
     * Swaps in the given list before asking the base adapter to redraw, so getCount and fillValues
     * see the new entries. Passing the same list just forces a redraw, which is what DeleteChat
     * does after removing a row.
     */
    public void notifyDataSetChanged(ArrayList<JSONObject> dataList) {
        this.dataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {

        View v;
        // A fresh row is inflated on every call. Its views are looked up once and kept in the tag,
        // so fillValues can bind them without further findViewById calls.
        ViewHolder holder = new ViewHolder();
        v = LayoutInflater.from(mContext).inflate(R.layout.listview_item, null);
        holder.swipe = (SwipeLayout) v.findViewById(R.id.swipe);
        holder.profile_pic = (ImageView) v.findViewById(R.id.profile_pic);
        holder.user_name = (TextView) v.findViewById(R.id.user_name);
        holder.description = (TextView) v.findViewById(R.id.description);
        holder.time = (TextView) v.findViewById(R.id.time);
        holder.counter = (TextView) v.findViewById(R.id.counter);
        holder.counterLayout = (LinearLayout) v.findViewById(R.id.counterLayout);
        holder.detailsLayout = (LinearLayout) v.findViewById(R.id.detailsLayout);
        holder.tvDelete = (LinearLayout) v.findViewById(R.id.tvDelete);
        holder.viewLine = v.findViewById(R.id.viewLine);

        v.setTag(holder);
        return v;
    }

    /**
     * Both branches wire "Yes" to deleteChat and "No" to cancel. On SDK 21 and up "Yes" is the
     * positive button; below 21 the two labels swap between the positive and negative slots. The
     * listeners capture uid, so the answer acts on the entry that was tapped.
     */
    void showConfirmationDialogue(final String uid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Delete?");
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    deleteChat(uid);
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.cancel();
                }
            });
        } else {

            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.cancel();
                }
            });

            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    deleteChat(uid);
                }
            });

        }
        builder.show();
    }


    @Override
    public void fillValues(final int position, final View convertView) {

        // The holder was set in generateView. The separator line is hidden only under the last
        // row: with 5 entries, only position 4 hides it.
        final ViewHolder v = (ViewHolder) convertView.getTag();
        if (position == dataList.size()-1) {
            v.viewLine.setVisibility(View.INVISIBLE);
        } else {
            v.viewLine.setVisibility(View.VISIBLE);
        }

        // Every field is read with getString, so one missing key throws JSONException and the rest
        // of the row, including its click listeners, is left unbound.
        try {
            v.user_name.setText(dataList.get(position).getString("fName"));
            // The message is passed through unescapeJava, so Java-style escape sequences stored in
            // it, such as \n, are shown as the characters they denote.
            v.description.setText(org.apache.commons.lang.StringEscapeUtils.unescapeJava(dataList.get(position).getString("message")));
            v.time.setText(dataList.get(position).getString("ago_time"));

            // Values that do not start with "http" are treated as file names and get the "thumb_"
            // variant under Constants.imagesurl; for example, "a.jpg" becomes Constants.imagesurl
            // + "thumb_a.jpg". Values that start with "http" are loaded as given.
            if (!dataList.get(position).getString("profile_image").startsWith("http")) {
                imageLoader.DisplayImage(Constants.imagesurl + "thumb_" + dataList.get(position).getString("profile_image"), v.profile_pic);
            } else {
                imageLoader.DisplayImage(dataList.get(position).getString("profile_image"), v.profile_pic);
            }

            // The unread count arrives as a string, and a count of zero hides the badge entirely.
            if (Integer.parseInt(dataList.get(position).getString("unread")) == 0) {
                v.counterLayout.setVisibility(View.GONE);
            } else {
                v.counterLayout.setVisibility(View.VISIBLE);
                // Counts longer than two characters show their first two digits and a "+", so
                // 124 reads "12+".
                if (dataList.get(position).getString("unread").trim().length() > 2) {
                    v.counter.setText(dataList.get(position).getString("unread").trim().substring(0, 2) + "+");
                } else {
                    v.counter.setText(dataList.get(position).getString("unread"));
                }
            }

            // The listeners capture position and are set again on each bind, so a row always acts
            // on the entry it currently shows.
            v.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showConfirmationDialogue(dataList.get(position).getString("uid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            v.detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The chat screen receives the other user's uid and name. It is started
                        // through the fragment with request code 1234, so the result goes back to
                        // the fragment.
                        Intent listingDetailActivityIntent = new Intent(mContext, ChatActivityPhase3.class);
                        listingDetailActivityIntent.putExtra("to_id", dataList.get(position).getString("uid"));
                        listingDetailActivityIntent.putExtra("name", dataList.get(position).getString("fName"));

                        // Only entries whose optional type is "local" (in any letter case) record
                        // the tapped position in the fragment and pass on the local flag and their
                        // is_message value.
                        if (dataList.get(position).has("type")) {
                            if (dataList.get(position).getString("type").equalsIgnoreCase("local")) {
                                mContext.clickPosition = position;
                                listingDetailActivityIntent.putExtra("local", "local");
                                listingDetailActivityIntent.putExtra("is_message_chatList", dataList.get(position).getString("is_message"));
                            }
                        }
                        mContext.startActivityForResult(listingDetailActivityIntent, 1234);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ViewHolder {
        public SwipeLayout swipe;
        public ImageView profile_pic;
        public TextView description, counter, time, user_name;
        public LinearLayout tvDelete, counterLayout, detailsLayout;
        public View viewLine;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * getItem and getItemId both return the position itself, not the JSON entry.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The base swipe adapter finds the SwipeLayout in each row by this id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Builds the POST parameters: the chat partner's uid as id_user_to, the signed-in user's id
     * from Utils.getuserid as id_user_from, and showHtml set to "no". Without a network connection
     * nothing is sent, and the shared network error alert is shown instead.
     */
    void deleteChat(String uid) {
        Bundle bundle = new Bundle();
        String url = Constants.DELETECHAT;
        bundle.putString("showHtml", "no");
        bundle.putString("id_user_to", uid);
        bundle.putString("id_user_from", Utils.getuserid(mContext));
        if (Utils.checkNetworkConnection(mContext)) {
            new DeleteChat(mContext, url, uid).
                    execute(bundle);
        } else {
            Utils.showAlertDialog(mContext, Constants.NetworkErrorMessage);
        }
    }

    /**
     * Sends the delete request off the main thread and drives the fragment's horizontal progress
     * bar on the main thread. It keeps uid so the matching row can be dropped once the server
     * confirms.
     */
    private class DeleteChat extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String uid = "";

        public DeleteChat(Context context, String URL, String uid) {
            this.URL = URL;
            this.uid = uid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mContext.progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Bundle... args) {
            try {
                // Spaces in the endpoint are percent-encoded before the request is sent.
                URL = URL.replace(" ", "%20");
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                Bundle parameters = args[0];
                // Only Integer, Long and String bundle values become form fields; values of any
                // other type are skipped.
                for (String key : parameters.keySet()) {
                    Object o = parameters.get(key);
                    if (o instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((int) o)));
                    } else if (o instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((long) o)));
                    } else if (o instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) o));
                    }
                }

                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);

                String str = null;
                // The POST completes before the loop below starts. The progress bar then counts
                // from 0 to SETMAX, one step every DELAY_MS, which is SETMAX + 1 updates after the
                // reply has arrived.
                str = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }

                return str;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mContext.progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result >>>>" + result);

            // A null reply, or one of the two error values returned by the connection helper,
            // skips parsing. The progress bar is hidden at the end in every case.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // On success the server's message is shown, then the first entry whose uid
                    // matches (ignoring case) is removed. The object returned by dataList.remove
                    // is also removed from the fragment's chat_user_list, so both lists drop it.
                    if (status.equalsIgnoreCase("success")) {
                        Utils.showAlertDialog(mContext, message);
                        for (int i = 0; i < dataList.size(); i++) {
                            if (uid.equalsIgnoreCase(dataList.get(i).getString("uid"))) {
                                mContext.chat_user_list.remove(dataList.remove(i));
                                break;
                            }
                        }
                        notifyDataSetChanged(dataList);
                        // The fragment re-checks its empty state from chat_user_list after the
                        // removal.
                        mContext.show_no_content(mContext.chat_user_list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mContext.progress_bar_horiz.setVisibility(View.GONE);
        }
    }
}
