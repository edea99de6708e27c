/*
 * Robolectric tests of GameView's static UI calls: toasts, wait dialogs, message boxes, the wait
 * cursor, the kakaolink fallback, store and web links, the soft keyboard, gallery and camera
 * picks, and sharing. Most calls act only after a frame, so each is followed by one before the
 * check.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velnerel.lib.GameView;
import velnerel.lib.MSUriReciever;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Starts non-null, so the camera test can tell a delivered null from no callback at all.
	 */
	Uri received = Uri.EMPTY;

	/** The media scanner the camera intent's file goes through on Android before 11. */
	public static class MediaScan extends android.content.ContentProvider {
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Any provider call gets a fixed content Uri in EXTRA_STREAM, so the camera path gets
			// an image address without a real media store.
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	static String message() {
		// Text of the newest dialog's standard message view.
		return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void messagesDialogsAndWaitCursor() throws Exception {
		Game g = new Game();
		GameView.showBriefMsg("Saved");
		g.d.frame();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		GameView.showWaitDialog(true);
		g.d.frame();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		GameView.showWaitDialog(false);
		g.d.frame();
		// removeDialog (Robolectric lets go of the dialog without dismissing it)
		assertEquals(null, shadowOf((MainActivity) g.app.getContext()).getDialogById(2));
		GameView.showMessageBox("Hello");
		g.d.frame();
		assertEquals("Hello", message());
		GameView.showWaitCursor(true);
		// The cursor flag changes at once, with no frame needed.
		assertTrue(GameView.bDrawWaitCursor);
		GameView.showWaitCursor(false);
		// Under Robolectric no app takes kakaolink: intents, so kakaoLink shows an information
		// dialog instead and its text lands in resMsg.
		GameView.kakaoLink("Come and play");
		g.d.frame();
		// the info dialog is reused; Robolectric prepares a dialog only when it makes it
		assertEquals("카카오톡이 설치되지 않았습니다.", velnerel.lib.ArmActivity.resMsg);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storeLinksPagesKeyboardAndPicturePicks() throws Exception {
		Game g = new Game();
		MainActivity a = (MainActivity) g.app.getContext();
		GameView.goSearch();
		g.d.frame();
		assertEquals("market://search?q=pub:EXAMPLEGAMES", shadowOf(a).getNextStartedActivity().getDataString());
		GameView.goDownload("velnerel.game.ms3.Google");
		g.d.frame();
		assertEquals("market://details?id=velnerel.game.ms3.Google", shadowOf(a).getNextStartedActivity().getDataString());
		GameView.goURL("http://example.com/page");
		g.d.frame();
		assertEquals("http://example.com/page", shadowOf(a).getNextStartedActivity().getDataString());
		GameView.showKeyboard(null);
		g.d.frame();
		// The shadow input manager records whether the soft keyboard was shown.
		assertTrue(shadowOf((android.view.inputmethod.InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		MSUriReciever rcv = new MSUriReciever() {
			@Override
			public void onReceive(Uri uri) {
				received = uri;
			}
		};
		GameView.openGallery(rcv);
		g.d.frame();
		// The pick is started for a result, so the answer below goes through the activity's result
		// path to the receiver.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// RESULT_OK with data hands the data Uri to the receiver unchanged.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
		assertEquals("content://pictures/1", received.toString());
		// Registered before takePicture, so any provider call it makes reaches this stub.
		org.robolectric.Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		GameView.takePicture(rcv);
		g.d.frame();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera result gives the receiver null.
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, new Intent());
		assertEquals(null, received);
	}

	@Test
	public void shareOpensAChooser() throws Exception {
		Game g = new Game();
		g.tapItem(g.app.mvMenu, 1200);
		// Item 1060 of submenu 1200 shares through a system chooser whose EXTRA_INTENT is the
		// SEND.
		g.tapItem(g.app.mvMenu, 1060);
		Intent i = shadowOf((MainActivity) g.app.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
