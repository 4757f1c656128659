/*
 * Handles incoming GCM pushes while a wake lock is held. Messages are dropped when no user id is
 * saved; otherwise the counters and membership fields found in the extras are written through
 * Utils, and refresh broadcasts are sent. After the wake lock is released, a system notification
 * is posted through generateNotification, except for admin notifications and for chat pushes while
 * the chat screen is showing. A final broadcast then refreshes either the chat data or the news
 * feed, depending on the title.
 */
package com.fenrino;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenrino.chatting.ChatActivityPhase3;
import com.fenrino.constant.Foreground;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.notification.WakeLocker;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
{

    private String TAG = "GCMIntentService";

    public GCMIntentService()
    {
        // Hands the sender id to GCMBaseIntentService.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId)
    {

        // The registration id is only logged here, not stored or passed on.
        Log.i(TAG, "Device registered");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        Log.i(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        // Every path that follows releases this lock: the early return below, or the finally
        // block, which runs before any notification is built.
        WakeLocker.acquire(context);
        Log.i(TAG, "Received message");
        Utils.dumpIntent(intent);
        // A push arriving while no user id is saved is discarded with nothing stored or shown.
        if(Utils.getuserid(context).isEmpty())
        {
            WakeLocker.release();
            return;
        }

        // If any step in here throws, the lock is still released, the exception propagates, and no
        // notification or final broadcast happens.
        try
        {
        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("title"))
            {
                // A membership push opens the dialog only when its message contains neither of the
                // two phrases checked below.
                if(intent.getExtras().getString("title").equalsIgnoreCase("membership"))
                {
                    if(!intent.getStringExtra("message").contains("Your account has been upgraded to")
                            && !intent.getStringExtra("message").contains("membership"))
                    {
                        CommonUtilities.displayMessage(context, intent.getExtras().getString("message"));
                    }
                }
            }
        }

        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("title"))
            {

                // EarnPoints dialogs appear only while Foreground reports the app in front; in the
                // background they are skipped without a dialog.
                if(intent.getExtras().getString("title").equalsIgnoreCase("EarnPoints") && Foreground.get() != null && Foreground.get().isForeground())
                {

                    CommonUtilities.displayMessage(context, intent.getExtras().getString("message"));
                }
            }
        }


        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("title"))
            {

                // Same foreground rule as EarnPoints, applied to declined friend requests.
                if(intent.getExtras().getString("title").equalsIgnoreCase("Friend request declined") && Foreground.get() != null && Foreground.get().isForeground())
                {

                    CommonUtilities.displayMessage(context, intent.getExtras().getString("message"));
                }
            }
        }


        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("chat_count"))
            {
                Utils.SOP("chhhhh" +intent.getExtras().getString("chat_count"));
                // An empty chat_count is stored as "0" rather than skipped, so the saved count
                // resets.
                if(!intent.getExtras().getString("chat_count").equalsIgnoreCase(""))
                {
                    Utils.savechat_count(context, intent.getExtras().getString("chat_count"));
                }
                else
                {
                    Utils.savechat_count(context, "0");
                }
            }
        }



        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("total_coupon"))
            {
                Utils.SOP("==total_coupon" +intent.getExtras().getString("total_coupon"));
                // total_coupon is saved through savebottle_count; empty becomes "0", as with
                // chat_count.
                if(!intent.getExtras().getString("total_coupon").equalsIgnoreCase(""))
                {
                    Utils.savebottle_count(context, intent.getExtras().getString("total_coupon"));
                }
                else
                {
                    Utils.savebottle_count(context, "0");
                }
            }
        }

        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("membership_id"))
            {
                Utils.SOP("==membership_id" +intent.getExtras().getString("membership_id"));
                // Unlike the counters, an empty membership_id leaves the previously saved id
                // untouched.
                if(!intent.getExtras().getString("membership_id").equalsIgnoreCase(""))
                {
                    Utils.saveMembershipID(context, intent.getExtras().getString("membership_id"));
                }
            }
        }

        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("membership_title"))
            {
                Utils.SOP("==membership_title" +intent.getExtras().getString("membership_title"));
                Utils.SOP("==membership_title" +intent.getExtras().getString("points"));
                // Only membership_title is checked for emptiness; points is saved alongside it as
                // received.
                if(!intent.getExtras().getString("membership_title").equalsIgnoreCase(""))
                {
                    Utils.saveLoginMembershipDetail(context, intent.getExtras().getString("membership_title"), intent.getExtras().getString("points"));
                }
            }
        }



        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("badge"))
            {
                Utils.SOP("==badge" +intent.getExtras().getString("badge"));
                // badge feeds the news feed count, with empty reset to "0".
                if(!intent.getExtras().getString("badge").equalsIgnoreCase(""))
                {
                    Utils.saveNewsFeedCount(context, intent.getExtras().getString("badge"));
                }
                else
                {

                    Utils.saveNewsFeedCount(context, "0");
                }

            }
        }

        // Sent after all the stores above, on every message that gets this far, whatever its
        // title.
        context.sendBroadcast(new Intent("com.MainActivityBroadCast"));
        context.sendBroadcast(new Intent("com.MainActivityBroadCastBack"));
        context.sendBroadcast(new Intent("com.MEMBERSHIPDETAILS"));
        }
        finally
        {
            WakeLocker.release();
        }
        if(intent.getExtras() != null)
        {
            if(intent.getExtras().containsKey("title"))
            {
                // Admin notifications stop here: no system notification and no final refresh
                // broadcast.
                if(intent.getExtras().getString("title").equalsIgnoreCase("Admin notification"))
                {
                    return;
                }
            }
        }

        // A push with no extras gets an empty bundle, so the calls below need no null checks.
        if(intent.getExtras() == null)
        {
            // A push with no extras gets an empty bundle, so it falls to the else branch below and
            // still produces a notification.
            intent.putExtras(new Bundle());
        }
        if(intent.getExtras().containsKey("title") && intent.getExtras().getString("title").equalsIgnoreCase("chat"))
        {

            // Chat pushes are silent while ChatActivityPhase3's static flag says the chat screen
            // is open; all other titles always notify.
            if(!ChatActivityPhase3.isOnChatActivity)
            {
                generateNotification(context, intent.getExtras());
            }
        }
        else
        {
            generateNotification(context, intent.getExtras());
        }
        // Chat and Coupon pushes refresh the chat and local data; any other title, or none,
        // refreshes the news feed.
        if(intent.getExtras().containsKey("title") && (intent.getExtras().getString("title").equalsIgnoreCase("chat")||intent.getExtras().getString("title").equalsIgnoreCase("Coupon")))
        {
            context.sendBroadcast(new Intent("com.RefreshChat"));
            context.sendBroadcast(new Intent("com.MainActivityBroadCastLocalDataRefresh"));

        }
        else
        {
            context.sendBroadcast(new Intent("com.NewsFeedBroadCast"));
        }

    }

    /**
     * Deleted-message counts are ignored.
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Errors are ignored; no retry or logging happens here.
     */
    @Override
    public void onError(Context context, String errorId)
    {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Raise custom notification
     * @param context
     * @param data
     */
    private static void generateNotification(Context context, Bundle data)
    {
        // The notification title is always the app name; the push's message extra becomes the body
        // text.
        String title = context.getString(R.string.app_name);

        Bitmap remote_picture = null;
        remote_picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.gitr_app_icon_100);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        PendingIntent pendingIntent;

        // A chat push opens the chat screen addressed to the sender, with from_id passed as to_id
        // and the username as name.
        if(data.containsKey("title") && data.getString("title").equalsIgnoreCase("chat"))
        {
            notificationIntent = new Intent(context, ChatActivityPhase3.class);

            notificationIntent.putExtra("to_id", data.getString("from_id"));
            notificationIntent.putExtra("name", data.getString("username"));
            // CLEAR_TOP with SINGLE_TOP brings an existing chat screen forward instead of stacking
            // a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Set pending intent
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else
        {

            // Any other push opens the main menu, which gets the title (or "" when absent) as
            // mainNotification and the whole extras bundle as messageData.
            notificationIntent = new Intent(context, MainMenuFragmentAcitivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Set Data object to send to main activity
            if(data.containsKey("title"))
            {
                notificationIntent.putExtra("mainNotification", data.getString("title"));
            }
            else
            {
                notificationIntent.putExtra("mainNotification", "");
            }

            notificationIntent.putExtra("messageData", data);

            // Set pending intent
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Create the notification channel
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Runs on Android O and later, where a notification must name a channel; creating a
            // channel whose id already exists does not add a duplicate.
            NotificationChannel channel = new NotificationChannel(
                    "channel-01", "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(channel);
        }


        // Must match the channel id created above, or the notification is not shown on O and
        // later.
        String CHANNEL_ID = "channel-01";
        int SDK_INT = Build.VERSION.SDK_INT;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Both branches set the same small icon; only Lollipop and later also get the large app
        // icon.
        if(SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notification.setSmallIcon(R.drawable.ic_stat_crown);
            notification.setLargeIcon(remote_picture);
        }
        else
        {
            notification.setSmallIcon(R.drawable.ic_stat_crown);
        }

        notification.setContentTitle(title);

        notification.setContentText(data.getString("message"));
        // Tapping the notification opens the pending intent and dismisses the notification.
        notification.setAutoCancel(true);
        notification.setSound(sound);
        notification.setContentIntent(pendingIntent);

        // The fixed id 0 means each new notification replaces the previous one, so at most one is
        // shown.
        notificationManager.notify(0, notification.build());
    }


}
