package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.CtrlBase;
import velnerel.lib.IntroVelnerel;
import velnerel.stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void introThenMainMenu() throws Exception {
		Device d = new Device();
		d.launch("http://127.0.0.1:9/none");
		d.frame();
		MS3 app = (MS3) MainActivity.mGameView;
		assertEquals(257, app.nGameState);
		assertTrue(app.dlg.getChildByID(257) instanceof IntroVelnerel);
		assertTrue(new File(app.getContext().getFilesDir(), "MS3cfg").exists());
		for (int i = 0; i < 80; i++)
			d.frame();
		assertEquals(512, app.nGameState);
		StringBuilder sb = new StringBuilder();
		for (CtrlBase c = app.mvMenu.child; c != null; c = c.next)
			sb.append(c.strTitle).append('/');
		assertEquals("Battle Net/Help/Options/Notice/Community/More/", sb.toString());
		System.out.println(d.report());
	}
}
