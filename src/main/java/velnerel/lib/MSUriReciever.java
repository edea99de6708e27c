package velnerel.lib;

import android.net.Uri;

/** Gets the picture a gallery or camera pick ends with, or null when the camera was cancelled. */
public interface MSUriReciever {
	void onReceive(Uri uri);
}
