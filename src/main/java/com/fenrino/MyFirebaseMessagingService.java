/*
 * Handles each incoming Firebase data message for a logged-in user. The payload is copied into
 * Intent extras, and certain titles may trigger an in-app message through
 * CommonUtilities.displayMessage. Counters and membership values are stored through Utils, and
 * broadcasts tell open screens to refresh. Unless the title is "Admin notification", a system
 * notification is then built by generateNotification. The title decides both where a tap on the
 * notification leads and which refresh broadcasts follow it.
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
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.e(TAG, "===" + "onMessageReceivedFrom: " + remoteMessage.getData());
		// Each payload entry becomes a string extra. With an empty payload no extras are added and
		// getExtras() returns null, which is why every check below tests for null first.
		Intent intent = new Intent();
		for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		// Without a stored user id the message is dropped before anything is saved, broadcast or
		// shown.
		if (Utils.getuserid(this).isEmpty())
			return;
		// A "membership" title shows its message in-app unless the text contains "Your account has
		// been upgraded to" or "membership".
		if (intent.getExtras() != null && intent.getExtras().containsKey("title") &&
				intent.getExtras().getString("title").equalsIgnoreCase("membership")
				&& !intent.getStringExtra("message").contains("Your account has been upgraded to")
				&& !intent.getStringExtra("message").contains("membership")) {
			CommonUtilities.displayMessage(this, intent.getExtras().getString("message"));
		}

		if (intent.getExtras() != null && intent.getExtras().containsKey("title") &&
				intent.getExtras().getString("title").equalsIgnoreCase("EarnPoints")) {
			// "EarnPoints" messages are shown in-app only while Foreground reports the app as in
			// the foreground; otherwise they are skipped here.
			if (Foreground.get() != null && Foreground.get().isForeground())
			CommonUtilities.displayMessage(this, intent.getExtras().getString("message"));
		}

		if (intent.getExtras() != null && intent.getExtras().containsKey("title") &&
				intent.getExtras().getString("title").equalsIgnoreCase("Friend request declined")) {
			if (Foreground.get() != null && Foreground.get().isForeground())
				CommonUtilities.displayMessage(this, intent.getExtras().getString("message"));
		}


		// An empty chat_count is stored as "0", so the saved count is never blank. For example,
		// "3" is saved as-is and "" becomes "0".
		if (intent.getExtras() != null && intent.getExtras().containsKey("chat_count")) {
			Utils.SOP("chhhhh" + intent.getExtras().getString("chat_count"));
			if (!intent.getExtras().getString("chat_count").equalsIgnoreCase("")) {
				Utils.savechat_count(this, intent.getExtras().getString("chat_count"));
			} else {
				Utils.savechat_count(this, "0");
			}
		}

		// total_coupon is stored through savebottle_count, with the same rule that an empty value
		// becomes "0".
		if (intent.getExtras() != null && intent.getExtras().containsKey("total_coupon")) {
			Utils.SOP("==total_coupon" + intent.getExtras().getString("total_coupon"));
			if (!intent.getExtras().getString("total_coupon").equalsIgnoreCase("")) {
				Utils.savebottle_count(this, intent.getExtras().getString("total_coupon"));
			} else {
				Utils.savebottle_count(this, "0");
			}
		}

		if (intent.getExtras() != null && intent.getExtras().containsKey("membership_id")) {

			Utils.SOP("==membership_id" + intent.getExtras().getString("membership_id"));
			// An empty membership_id is not written, so the previously saved id stays.
			if (!intent.getExtras().getString("membership_id").equalsIgnoreCase("")) {
				Utils.saveMembershipID(this, intent.getExtras().getString("membership_id"));
			}
		}

		if (intent.getExtras() != null && intent.getExtras().containsKey("membership_title")) {

			Utils.SOP("==membership_title" + intent.getExtras().getString("membership_title"));
			Utils.SOP("==membership_title" + intent.getExtras().getString("points"));
			// The title is saved together with the "points" extra, which is null when the payload
			// has no points key.
			if (!intent.getExtras().getString("membership_title").equalsIgnoreCase("")) {
				Utils.saveLoginMembershipDetail(this, intent.getExtras().getString("membership_title"),
						intent.getExtras().getString("points"));
			}
		}

		if (intent.getExtras() != null && intent.getExtras().containsKey("badge")) {
			Utils.SOP("==badge" + intent.getExtras().getString("badge"));
			// badge feeds the news-feed count, and an empty value is stored as "0".
			if (!intent.getExtras().getString("badge").equalsIgnoreCase("")) {
				Utils.saveNewsFeedCount(this, intent.getExtras().getString("badge"));
			} else {
				Utils.saveNewsFeedCount(this, "0");
			}
		}
		// These three broadcasts go out for every message from a logged-in user, whatever its
		// title. They are sent after the values above are saved, so receivers read the updated
		// counts.
		sendBroadcast(new Intent("com.MainActivityBroadCast"));

		sendBroadcast(new Intent("com.MainActivityBroadCastBack"));
		sendBroadcast(new Intent("com.MEMBERSHIPDETAILS"));

		WakeLocker.release();
		// "Admin notification" messages stop here, with no system notification and none of the
		// refresh broadcasts below.
		if (intent.getExtras() != null && intent.getExtras().containsKey("title") &&
				intent.getExtras().getString("title").equalsIgnoreCase("Admin notification")) {
			return;
		}
		// Guarantees a non-null bundle for the title checks and for generateNotification when the
		// payload was empty.
		if (intent.getExtras() == null)
			intent.putExtras(new Bundle());
		if (intent.getExtras().containsKey("title") && intent.getExtras().getString("title").equalsIgnoreCase("chat")) {
			// A chat message is not posted as a notification while the static flag says the chat
			// screen is open.
			if (!ChatActivityPhase3.isOnChatActivity) {
				generateNotification(this, intent.getExtras());
			}
		} else {
			generateNotification(this, intent.getExtras());
		}


		// "chat" and "Coupon" refresh the chat and local data, and every other title refreshes the
		// news feed.
		if (intent.getExtras().containsKey("title") && (intent.getExtras().getString("title").equalsIgnoreCase("chat") ||
				intent.getExtras().getString("title").equalsIgnoreCase("Coupon"))) {
			sendBroadcast(new Intent("com.RefreshChat"));
			sendBroadcast(new Intent("com.MainActivityBroadCastLocalDataRefresh"));

		} else {
			sendBroadcast(new Intent("com.NewsFeedBroadCast"));
		}
	}

	/**
	 * Builds and posts one notification from the payload bundle. Its tap target depends on whether
	 * the title is "chat".
	 */
	private static void generateNotification(Context context, Bundle extras) {

		// The heading is always the app name, and the payload's "message" becomes the body text.
		String	title = context.getString(R.string.app_name);
		int icon = R.drawable.ic_stat_crown;
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gitr_app_icon_100);

		PendingIntent contentIntent;
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager notif = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A chat tap opens the conversation with the sender: from_id is passed as to_id and
		// username as name.
		if (extras.containsKey("title") && extras.getString("title").equalsIgnoreCase("chat")) {
			Intent intent = new Intent(context, ChatActivityPhase3.class);
			intent.putExtra("to_id", extras.getString("from_id"));
			intent.putExtra("name", extras.getString("username"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent,
			// so the tap always carries this message's extras.
			contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}else {
			Intent intent = new Intent(context, MainMenuFragmentAcitivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The main menu receives the title, or "" when there is none, as mainNotification,
			// plus the whole payload as messageData.
			if (extras.containsKey("title"))
				intent.putExtra("mainNotification", extras.getString("title"));
			else
				intent.putExtra("mainNotification", "");
			intent.putExtra("messageData", extras);
			contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		// On Android O and later a notification must belong to a channel, so "channel-01" is
		// created before the builder uses it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel notificationChannel = new
					NotificationChannel("channel-01",
					"Channel Name",
					NotificationManager.IMPORTANCE_HIGH);

			notif.createNotificationChannel(notificationChannel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-01");
		// The large icon is only set on Lollipop and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(icon).setLargeIcon(largeIcon);
		} else {
			builder.setSmallIcon(icon);
		}
		builder.setContentTitle(title)
				.setContentText(extras.getString("message"))
				.setAutoCancel(true)
				.setSound(alarmSound)
				.setContentIntent(contentIntent);

		// The fixed id 0 means each new notification replaces the one already shown.
		notif.notify(0, builder.build());
	}

}
