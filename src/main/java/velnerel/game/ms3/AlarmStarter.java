/*
 * Schedules local alarms that open AlarmPopup at a set time and keeps them across reboots.
 * RegisterAlarm stores each alarm as JSON in the "MS3ALARM" preferences under the key "ID=<RID>",
 * then calls startAlarm. startAlarm sets an RTC_WAKEUP alarm through AlarmPopup.buildIntent, or
 * calls clearAlarm when the time has already passed. Alarms set through AlarmManager are cleared
 * at reboot, so on BOOT_COMPLETED restartAlarm replays every stored entry. RID 0 is neither stored
 * nor scheduled.
 */
package velnerel.game.ms3;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import velnerel.game.ms3.Google.en.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmStarter extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
			restartAlarm(context);
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Local notification data	
	static final String strPref = "MS3ALARM";
	
	/**
	 * Only keys with the "ID=" prefix are replayed. An entry whose JSON fails to parse is logged
	 * and skipped, so the other entries are still scheduled.
	 */
	void restartAlarm(Context context)
	{
		SharedPreferences info = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
		Map<String,?> values = info.getAll();
		Set<String> keys = values.keySet();
		
		//Use the keys here
		for(String key : keys)
			try {
				if(key.startsWith("ID="))
					startAlarm(context, new JSONObject(info.getString(key, "")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Cancels the scheduled alarm for RID and removes its stored entry; it does nothing if no
	 * entry exists.
	 */
	static void clearAlarm(Context context, int RID){
		SharedPreferences info=context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
		String strKey = "ID=" + RID;
		if(info.contains(strKey) == false)
			return;
		try {
			JSONObject json = new JSONObject(info.getString(strKey, ""));
			PendingIntent pi = AlarmPopup.buildIntent(context, RID, json);	
			// Clear last Postpone Alarm Info. 
			AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarms.cancel(pi); // Cancel alarm last
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The entry is removed even when its JSON could not be parsed, so a corrupt entry does not
		// linger.
		SharedPreferences.Editor editor = info.edit();
		editor.remove("ID=" + RID);
		editor.apply();
	}
	
	/**
	 * JSON without an RID, or with RID 0, is ignored. A missing "When" key throws JSONException to
	 * the caller.
	 */
	public static void startAlarm(Context context, JSONObject json) throws JSONException
	{
		if(json.isNull(AlarmPopup.JSON_RID) == false)
		{
			int			RID = json.getInt(AlarmPopup.JSON_RID);
			long	tWhen = json.getLong(AlarmPopup.JSON_WHEN);
			
			if(RID != 0){
				Calendar cal = Calendar.getInstance();
				
				// A time already passed is removed rather than fired. For example, an entry
				// replayed at boot whose When lies one minute in the past is dropped.
				if(cal.getTimeInMillis() > tWhen)
					clearAlarm(context, RID);
				
				else
				{
			    	PendingIntent pi = AlarmPopup.buildIntent(context, RID, json);	
		 	        // Clear last Postpone Alarm Info. 
		 	        AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		 	        // Cancelling first makes registering the same RID again replace the earlier
		 	        // alarm instead of adding a second one.
		 	        alarms.cancel(pi); // Cancel alarm last
			    	
			        // Add next Postpone Alarm call.
		 	        alarms.set(AlarmManager.RTC_WAKEUP, tWhen, pi);
				}
			}
		}
	}

	
	public static void	RegisterAlarm(Context context, int RID, String strTitle, String strMsg, int tSecAfter){
		// Uses the turn icon and the fx_drum sound by default.
		RegisterAlarm(context, RID, strTitle, strMsg, tSecAfter, R.drawable.turn, R.raw.fx_drum);
	}
	
	public static void	RegisterAlarm(Context context, int RID, String strTitle, String strMsg, int tSecAfter, int idIcon, int idSound){
		if(RID != 0){
			SharedPreferences info=context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit=info.edit();
			
			JSONObject json = new JSONObject();
			try {
				json.put(AlarmPopup.JSON_RID, RID);
				json.put(AlarmPopup.JSON_TITLE, strTitle);
				json.put(AlarmPopup.JSON_MSG, strMsg);
				// tSecAfter * 1000 is computed in int before it is added to the long clock, so
				// tSecAfter must stay below about 2,147,483 seconds for the offset to stay
				// correct.
				json.put(AlarmPopup.JSON_WHEN, Calendar.getInstance().getTimeInMillis() + tSecAfter * 1000);
				json.put(AlarmPopup.JSON_ICON, idIcon);
				json.put(AlarmPopup.JSON_SOUND, idSound);
				edit.putString("ID=" + RID, json.toString());
				// The entry is committed before scheduling so that a reboot can replay it.
				// startAlarm may remove it again at once when tSecAfter is negative.
				edit.commit();
				startAlarm(context, json);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Every nonzero registration clears all of this app's notifications, including those
			// AlarmPopup posted.
			mNotificationManager.cancelAll();
		}
	}
	

}
