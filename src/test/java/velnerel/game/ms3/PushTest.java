/*
 * Checks how push messages become popups. deliver() sends a GCM receive broadcast to this package
 * and idles the main looper so the manifest's receiver starts GcmIntentService. It then runs the
 * service's handler directly and returns the activity it started, or null. setNotificationType
 * decides which kinds of message open AlarmPopup, which gets its title, message and icon as JSON.
 */
package velnerel.game.ms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.game.ms3.Google.en.MainActivity;
import velnerel.game.ms3.Google.en.R;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * collapse_key holds the message kind and text holds the body; the intent goes only to this
	 * package.
	 */
	Intent push(String strKey, String strText) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName())
				.putExtra("collapse_key", strKey).putExtra("text", strText);
	}

	/** GCM's ordered broadcast: the manifest's receiver hands it on to the service. */
	Intent deliver(Intent intent) {
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// The receiver must hand the push to GcmIntentService and not to another service.
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aMessageOpensThePopupWhenItsCategoryIsOn() throws Exception {
		GcmIntentService.setNotificationType(app, true, true);
		// The body is written with a literal backslash-n; for Mail it splits into a leading field,
		// a title and a message, and the popup gets the mail icon.
		Intent popup = deliver(push("Mail", "0\\nLetter\\nA lord writes to you"));
		assertEquals(AlarmPopup.class.getName(), popup.getComponent().getClassName());
		JSONObject json = new JSONObject(popup.getStringExtra("json"));
		assertEquals("Letter", json.getString(AlarmPopup.JSON_TITLE));
		assertEquals("A lord writes to you", json.getString(AlarmPopup.JSON_MSG));
		assertEquals(R.drawable.mail_icon, json.getInt(AlarmPopup.JSON_ICON));
		// A plain War message becomes the popup's message and gets the app icon.
		json = new JSONObject(deliver(push("War", "Your castle is under attack")).getStringExtra("json"));
		assertEquals(R.drawable.app_icon, json.getInt(AlarmPopup.JSON_ICON));
		assertEquals("Your castle is under attack", json.getString(AlarmPopup.JSON_MSG));
	}

	@Test
	public void nothingOpensWhenItsCategoryIsOff() throws Exception {
		// Turning off only the first flag stops War messages: no activity is started.
		GcmIntentService.setNotificationType(app, false, true);
		assertNull(deliver(push("War", "Your castle is under attack")));
	}

	@Test
	public void theRegistrationIdIsThereAfterStart() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		long t = System.currentTimeMillis();
		// Registration runs in the background, so the preferences are checked every 20 ms for up
		// to 5 s.
		while (app.getSharedPreferences("GcmHelper", 0).getString("registration_id", "").isEmpty() && System.currentTimeMillis() - t < 5000)
			Thread.sleep(20);
		assertFalse(app.getSharedPreferences("GcmHelper", 0).getString("registration_id", "").isEmpty());
	}
}
