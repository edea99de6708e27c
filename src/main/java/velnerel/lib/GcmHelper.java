package velnerel.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/** Obtains this installation's push registration id once, off the UI thread, and keeps it. */
public class GcmHelper {
	final Context context;
	final String strSenderID;

	public GcmHelper(Context context, String strSenderID) {
		this.context = context.getApplicationContext();
		this.strSenderID = strSenderID;
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences("GcmHelper", Context.MODE_PRIVATE);
	}

	/** The id kept so far ("" before the first registration ends); registers when there is none. */
	public String getRegisterationID() {
		String strID = prefs().getString("registration_id", "");
		if (strID.length() == 0)
			new Thread() {
				@Override
				public void run() {
					try {
						String strNew = GoogleCloudMessaging.getInstance(context).register(strSenderID);
						prefs().edit().putString("registration_id", strNew).commit();
					} catch (Exception e) {
					}
				}
			}.start();
		return strID;
	}
}
