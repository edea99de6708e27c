/*
 * Checks for and opens a kakaolink: address that carries a message, a link and app fields. getLink
 * wraps a Context, isAvailableIntent asks the package manager about that address, and
 * openKakaoAppLink builds the query and starts a view intent with it.
 */
package velnerel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/** Builds the kakaolink: intent that hands a message with an app link to KakaoTalk. */
public class KakaoLink {
	/**
	 * Every query is appended to this address, and the availability check uses the same Uri, so
	 * both agree on which app answers.
	 */
	static final String BASE = "kakaolink://sendurl";
	Context context;

	KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/** True when an installed app takes kakaolink: intents. */
	public boolean isAvailableIntent() {
		return context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(BASE)),
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	public void openKakaoAppLink(Activity activity, String strUrl, String strMessage, String strAppId, String strAppVer,
			String strAppName, String strEncoding, ArrayList<Map<String, String>> metaInfoArray) {
		try {
			JSONArray meta = new JSONArray();
			// Each map becomes one JSON object, so a single {"k":"v"} entry gives the array
			// [{"k":"v"}].
			for (Map<String, String> m : metaInfoArray)
				meta.put(new JSONObject(m));
			// Each value is URL-encoded with the caller's charset name; an unknown name throws,
			// and any exception ends the call without starting an activity.
			String str = BASE + "?msg=" + URLEncoder.encode(strMessage, strEncoding)
					+ "&url=" + URLEncoder.encode(strUrl, strEncoding)
					+ "&appid=" + URLEncoder.encode(strAppId, strEncoding)
					+ "&appver=" + URLEncoder.encode(strAppVer, strEncoding)
					+ "&appname=" + URLEncoder.encode(strAppName, strEncoding)
					+ "&type=app&metainfo=" + URLEncoder.encode("{\"metainfo\":" + meta + "}", strEncoding);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
		} catch (Exception e) {
		}
	}
}
