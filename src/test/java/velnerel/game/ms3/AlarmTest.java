/*
 * Robolectric tests of the game's scheduled alarms. RegisterAlarm keeps an entry in preferences
 * and sets an alarm, a boot broadcast sets stored alarms again, and the alarm's intent opens
 * AlarmPopup, which notifies, sounds or vibrates, and starts the game or closes.
 */
package velnerel.game.ms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import velnerel.game.ms3.Google.en.MainActivity;
import velnerel.game.ms3.Google.en.R;
import velnerel.lib.GameView;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	Application app;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Library code that reads this static context, such as MSDRMFile.open, then finds the test
		// application.
		GameView.mContext = app;
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Both notification flags on, so the popup stays open; the last test turns the second flag
		// off.
		GcmIntentService.setNotificationType(app, true, true);
	}

	/** The popup the alarm of RID opens, with the activity started. */
	ActivityController<AlarmPopup> fire() throws Exception {
		// peek leaves the alarm scheduled, so fire can be called twice for the same alarm, as the
		// cancel test does.
		Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		// setup runs create, start and resume, so the popup's views exist when a test looks them
		// up.
		return Robolectric.buildActivity(AlarmPopup.class, intent).setup();
	}

	@Test
	public void registerStoresAndSetsAnAlarmAndAPastTimeClearsIt() throws Exception {
		long t = System.currentTimeMillis();
		AlarmStarter.RegisterAlarm(app, 5, "Title", "Text", 60);
		JSONObject json = new JSONObject(app.getSharedPreferences("MS3ALARM", 0).getString("ID=5", ""));
		assertEquals("Text", json.getString(AlarmPopup.JSON_MSG));
		ShadowAlarmManager.ScheduledAlarm a = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		// 60 seconds is 60000 ms after t; the 5000 ms margin allows for the time between reading
		// the clock and scheduling.
		assertTrue(Math.abs(a.triggerAtTime - t - 60000) < 5000);
		// A negative delay removes both the stored entry and the alarm.
		AlarmStarter.RegisterAlarm(app, 5, "Title", "Text", -1);
		assertFalse(app.getSharedPreferences("MS3ALARM", 0).contains("ID=5"));
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void bootSetsTheStoredAlarmsAgain() throws Exception {
		AlarmStarter.RegisterAlarm(app, 7, "Title", "Text", 600);
		// With the schedule emptied, any alarm found after the broadcast can only come from the
		// stored entry.
		alarms.getScheduledAlarms().clear();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		// The broadcast receiver runs on the main looper, which moves only when idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void theAlarmOpensThePopupWhoseOkBringsTheGameToTheFront() throws Exception {
		// With no game view, OK is expected to start MainActivity.
		MainActivity.mGameView = null;
		AlarmStarter.RegisterAlarm(app, 9, "Turns", "Come back", 60);
		AlarmPopup popup = fire().get();
		assertEquals("Turns", ((TextView) popup.findViewById(R.id.title)).getText().toString());
		assertEquals("Come back", ((TextView) popup.findViewById(R.id.text)).getText().toString());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		popup.findViewById(R.id.dialogButtonOK).performClick();
		Intent i = shadowOf(popup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(popup.isFinishing());
	}

	@Test
	public void cancelClosesAndTheTenSecondsCloseIt() throws Exception {
		AlarmStarter.RegisterAlarm(app, 9, "Turns", "Come back", 60);
		AlarmPopup popup = fire().get();
		popup.findViewById(R.id.dialogButtonCancel).performClick();
		assertTrue(popup.isFinishing());
		popup = fire().get();
		// Nine seconds leave the popup open and two more, eleven in all, close it, so it closes
		// itself between those marks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(popup.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void soundOrVibrationByRingerMode() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		AlarmStarter.RegisterAlarm(app, 9, "Turns", "Come back", 60);
		fire();
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// playedMP is a private static list in GameView; clearing it makes the count below reflect
		// only this firing.
		java.lang.reflect.Field f = GameView.class.getDeclaredField("playedMP");
		f.setAccessible(true);
		((java.util.List<?>) f.get(null)).clear();
		// Every data source reports a 1000 ms length, so setting a source on a media player does
		// not fail under Robolectric.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		fire();
		assertEquals(1, ((java.util.List<?>) f.get(null)).size());
	}

	@Test
	public void aCategoryTurnedOffClosesThePopupAtOnce() throws Exception {
		GcmIntentService.setNotificationType(app, true, false);
		AlarmStarter.RegisterAlarm(app, 9, "Turns", "Come back", 60);
		// With the second flag off, the popup is already finishing by the end of setup.
		assertTrue(fire().get().isFinishing());
	}
}
