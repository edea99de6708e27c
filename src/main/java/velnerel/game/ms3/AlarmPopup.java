/*
 * Shows a popup, which can appear over the lock screen, for a message that AlarmStarter schedules
 * or GcmIntentService pushes, both passing a JSON string in the "json" extra. onCreate parses that
 * string and hands it to showDialog. showDialog checks the user's category preference, plays a
 * sound or vibration, and posts a status-bar notification when MainActivity.mGameView is null. It
 * then fills the alarm layout. Bad or missing data, or a disabled category, makes the activity
 * finish at once; otherwise it finishes itself after ten seconds or when a button is pressed.
 */
package velnerel.game.ms3;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import velnerel.game.ms3.Google.en.MainActivity;
import velnerel.game.ms3.Google.en.R;
import velnerel.lib.GameView;

import org.json.JSONObject;

public class AlarmPopup extends Activity 
{
	public static final String JSON_RID = "RID";
	public static final String JSON_ICON = "icon";
	public static final String JSON_SOUND = "sound";
	public static final String JSON_TITLE = "title";
	public static final String JSON_MSG = "message";
	public static final String JSON_WHEN = "When";
	
	/**
	 * RID is the request code, so each alarm id gets its own PendingIntent. Rebuilding it with the
	 * same RID matches the one already scheduled even if the JSON differs, because PendingIntent
	 * matching ignores extras; AlarmStarter relies on this to cancel. FLAG_ACTIVITY_NEW_TASK is
	 * needed because the intent is fired from outside an activity.
	 */
	public static PendingIntent buildIntent(Context context, int RID, JSONObject json){
		return PendingIntent.getActivity(context, RID,
			new Intent(context, AlarmPopup.class)
				.putExtra("json", json.toString())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			, PendingIntent.FLAG_ONE_SHOT);
	}	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // The window feature and the theme must be set before super.onCreate and before any
	    // content is set, or they have no effect.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// When the keyguard is up, the full-screen theme is used so the popup covers the lock
		// screen.
		if (km != null && km.inKeyguardRestrictedInputMode()) {
	        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		}

	    // These flags let the window show over and dismiss the keyguard, wake the screen, keep it
	    // on while the popup is open, and dim what lies behind.
	    getWindow().addFlags(0
		    	| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON             
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND
			);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		super.onCreate(savedInstanceState);
		Bundle bundle= getIntent().getExtras();

		try{
			// Any failure ends the activity before the auto-close timer is posted: no extras,
			// unparsable JSON, a missing key, or the exception showDialog throws for a disabled
			// category.
			showDialog(new JSONObject(bundle.getString("json")));
		}
		catch(Exception e){
			finish();
			return;
		}
		
		// Close automatically after 10 seconds
		new Handler().postDelayed(new Runnable(){
			@Override	
			public void run() {
				finish();
			}
	    }, 10000);
	}
    
    void showDialog(JSONObject json) throws Exception{
    	// Read
    	final int idIcon = json.getInt(JSON_ICON);
    	final int idEffect = json.getInt(JSON_SOUND);
    	final String strTitle = json.getString(JSON_TITLE);
    	final String strText = json.getString(JSON_MSG);
    	
    	// Check Mail
    	if(GcmIntentService.IsEnabled(this, idIcon != R.drawable.app_icon) == false)
    		throw new Exception();
    	
    	// Sound
    	doEffect(idEffect);
    	
    	// Notify
    	if(MainActivity.mGameView == null)
    		showNotification(idIcon, strTitle, strText);
    	
    	// UI build
        setContentView(R.layout.alarm);
	    // title
        ((TextView)findViewById(R.id.title)).setText(strTitle);
	    // text
        ((TextView)findViewById(R.id.text)).setText(strText);
        // image
        ImageView image = (ImageView)findViewById(R.id.image);
        if(image != null) image.setImageResource(idIcon);
        // ok
        Button onOK = (Button)findViewById(R.id.dialogButtonOK);
        if(onOK != null)
        	onOK.setOnClickListener(new  View.OnClickListener(){
        		@Override
        		public void onClick(View v)
        		{
        			// mNotificationManager stays null when no notification was posted. The tag and
        			// id match the notify call in showNotification, so only this popup's
        			// notification is removed.
        			if(mNotificationManager != null)
        				mNotificationManager.cancel(strText, idIcon);
        			
        			startActivity(new Intent(AlarmPopup.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        			finish();
        		}
    		});
        // cancel
        Button onCancel = (Button)findViewById(R.id.dialogButtonCancel);
        if(onCancel != null)
        	onCancel.setOnClickListener(new  View.OnClickListener(){
        		@Override
        		public void onClick(View v)
        		{
        			finish();
        		}
    		});
  	}
    
	/**
	 * Set lazily by showNotification and left null otherwise; the OK handler uses that null to
	 * skip cancelling.
	 */
	NotificationManager mNotificationManager;
	
    void showNotification(int idIcon, String strTitle, String strText){
		if (mNotificationManager == null)
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	  	
	  	Intent intent = new Intent(this, MainActivity.class);
	  	// Request code 0 with no flags, so every notification shares one PendingIntent that opens
	  	// MainActivity.
	  	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
	  
	  	NotificationCompat.Builder mBuilder =
	  	        new NotificationCompat.Builder(this)
	  	        .setSmallIcon(idIcon)
	  	        .setContentTitle(strTitle)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(strText))
	  	        .setContentText(strText);
	  		
		mBuilder.setContentIntent(contentIntent);
	  	Notification mNote = mBuilder.build();
	  	
	    /* Send the notification. */
	  	mNotificationManager.notify(strText, idIcon, mNote);
	}
	
	/**
	 * Chooses the effect from the ringer mode: vibrate mode plays a pattern, normal mode plays the
	 * sound at 100, and silent mode does nothing. Exceptions are swallowed so a missing service
	 * never stops the popup.
	 */
	void doEffect(int idEffect){
		// Play sound
		final AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		try{
			switch(am.getRingerMode()){
			case AudioManager.RINGER_MODE_VIBRATE:
			     // The pattern alternates off and on times in milliseconds: wait 0, buzz 300,
			     // pause 100, buzz 200, pause 100, buzz 100. The -1 below means it plays once.
			     long[] pattern = {0, 300, 100, 200, 100,  100};
			     vibrator.vibrate(pattern, -1);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				GameView.playEffect(this, idEffect, 100);
				break;
			}
		}
		catch(Exception e){
		}
	}

}
