/*
 * Asks whether to quit the game. onCreate shows the layout with no title and sends the OK, Cancel
 * and app1 views to onClick. onClick always dismisses first, then finishes the activity for OK or
 * opens the more-games URL from resources for app1; Cancel only dismisses.
 */
package velnerel.game.closing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import velnerel.game.ms3.Google.en.R;

/** Asks before quitting: Quit ends the game, Resume goes on, a game icon opens more games. */
public class QuitDialogWithIcons extends Dialog implements View.OnClickListener {
	final Activity activity;

	public QuitDialogWithIcons(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ms_quit_dialog);
		findViewById(R.id.OK).setOnClickListener(this);
		findViewById(R.id.Cancel).setOnClickListener(this);
		findViewById(R.id.app1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.OK)
			activity.finish();
		else if (v.getId() == R.id.app1)
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_games_url))));
	}
}
