/*
 * Handles GCM push messages and holds the user's preference for which push categories to show.
 * onHandleIntent classifies a message as mail or other, checks IsEnabled, and splits the text into
 * a title and a body. sendNotification then builds the same JSON that AlarmPopup reads, without
 * RID or When, and opens the popup at once. The preference is a bitmask stored under "fCheck" in
 * the "MS3GCM" preferences, which AlarmPopup.showDialog also reads. The wake lock from
 * GcmBroadcastReceiver is released at the end, whether or not the message was shown.
 */
package velnerel.game.ms3;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import velnerel.game.ms3.Google.en.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService
{
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	static final String TAG = "MS3GCM";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		
		// has effect of unparcelling Bundle
		if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			// A collapse_key equal to "Mail", ignoring case, marks the message as mail.
			boolean bMail = (extras.getString("collapse_key").compareToIgnoreCase("Mail") == 0);
			if (IsEnabled(this,bMail)){
				// Post notification of received message.
				// 0.Content_title_AlarmPopup\nContent_text_AlarmPopup"
				String strMsg = extras.getString("text");
				// The regex matches a literal backslash followed by n, not a newline. For example,
				// the text 0\nHello\nWorld splits into three parts: title Hello, body World. With
				// fewer than three parts, the whole text becomes the body and the title is empty;
				// parts after the third are ignored.
				String[] param = strMsg.split("\\\\n");
				if(param.length > 2)
					sendNotification(bMail, param[1], param[2]);
				else
					sendNotification(bMail, "", strMsg);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(boolean bMail, String strTitle, String strMsg) {
		JSONObject json = new JSONObject();
		try {
			// Non-mail messages get app_icon, which is exactly the value AlarmPopup maps back to
			// the non-mail check.
			json.put(AlarmPopup.JSON_ICON, bMail? R.drawable.mail_icon : R.drawable.app_icon);
			json.put(AlarmPopup.JSON_SOUND, bMail? R.raw.fx_zzing : R.raw.fx_drum);
			json.put(AlarmPopup.JSON_TITLE, strTitle);
			json.put(AlarmPopup.JSON_MSG, strMsg);
		}
		catch(JSONException e) {
			Log.e(TAG, "JSON build error");
			return;
		}

		// The popup is launched directly with send(), and a cancelled intent is ignored.
		PendingIntent showDialog = PendingIntent.getActivity(
				getApplicationContext(),
				0,
				new Intent(getApplicationContext(), AlarmPopup.class)
					.putExtra("json", json.toString())
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				, PendingIntent.FLAG_ONE_SHOT);
		try {
			showDialog.send();
		} catch (PendingIntent.CanceledException e) {
		}
	}

	public static boolean IsEnabled(Context context, boolean bMail) {
		SharedPreferences info = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// A missing key defaults to 0xFF, which enables both categories. For example, a stored
		// value of 1 allows GCM_LOSE messages and blocks mail.
		int fCheck = info.getInt("fCheck", 0xFF);
		return (fCheck & (bMail? GCM_MAIL: GCM_LOSE)) != 0;
	}

	final static int GCM_LOSE = 1<<0;
	final static int GCM_MAIL = 1<<1;

	/**
	 * Overwrites the whole mask. Passing false for both stores 0, which disables every category
	 * rather than falling back to the default.
	 */
	public static void setNotificationType(Context context, boolean bCheckWar, boolean bCheckMail) {
		int fCheck = 0
			| (bCheckWar ? GCM_LOSE : 0)
			| (bCheckMail ? GCM_MAIL : 0)
			;
		SharedPreferences info = context.getSharedPreferences(TAG, MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		editor.putInt("fCheck", fCheck);
		editor.commit();
	}
}
