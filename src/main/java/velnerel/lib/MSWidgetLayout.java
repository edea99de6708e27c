package velnerel.lib;

import android.content.Context;
import android.view.View;

/** An Android view laid over the game, and its own layout parameters. */
public abstract class MSWidgetLayout extends android.view.ViewGroup.LayoutParams {
	public View instance = null;

	public MSWidgetLayout(int width, int height) {
		super(width, height);
	}

	/** Creates instance. */
	public abstract void getNewInstance(Context context);

	public abstract void OnCreate();
}
