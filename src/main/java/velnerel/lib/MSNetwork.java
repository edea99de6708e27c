package velnerel.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game server's client: each call is an HTTP GET of the server's address followed by the
 * query, and the answer an MSTextFile document in the server's byte encoding.
 */
public class MSNetwork {
	public static final int TIMEOUT = 10000;
	String strServer, strUUID;
	public int nLastError = 0; // 0 none, 1 no answer, 2 bad answer
	public long tLastAccess = 0;
	boolean bConnected = false;

	public MSNetwork(String strServer, String strUUID) {
		this.strServer = strServer;
		this.strUUID = strUUID;
	}

	/** The answer to strQuery ("?UUID=...&CMD=..."), or null with nLastError set. */
	public MSTextFile getURL(String strQuery) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(strServer + strQuery).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				nLastError = 2;
				return null;
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;)
				body.write(buf, 0, n);
			is.close();
			MSTextFile txt = new MSTextFile();
			txt.read(new ByteArrayInputStream(body.toByteArray()), body.size(), true, true);
			nLastError = 0;
			bConnected = true;
			resetTimeout();
			return txt;
		} catch (Exception e) {
			nLastError = 1;
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/** Ends the session; with bNotify the server is told so, off the calling (main) thread. */
	public void disconnect(boolean bNotify) {
		if (bConnected && bNotify)
			new Thread() {
				@Override
				public void run() {
					getURL("?UUID=" + strUUID + "&CMD=bye");
					bConnected = false;
				}
			}.start();
		bConnected = false;
	}

	public void resetTimeout() {
		tLastAccess = System.currentTimeMillis();
	}

	/** This installation's id, made once and kept. */
	public static String UUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("MSNetwork", 0);
		String str = sp.getString("UUID", null);
		if (str == null) {
			str = java.util.UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("UUID", str).commit();
		}
		return str;
	}

	/** "AB" gives "4142": the UTF-8 bytes in hex. */
	public static String HexEncode(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : str.getBytes("UTF-8"))
				sb.append(String.format("%02X", b & 0xFF));
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/** Swaps the byte order: 0x01020304 gives 0x04030201. */
	public static int htonl(int n) {
		return Integer.reverseBytes(n);
	}

	/** Undoes the server's encoding: byte i of an answer was XORed with (0x5A + 31 * i) & 0xFF. */
	public static void DecryptBuffer(byte[] data, int nOffset, int nLength) {
		for (int i = 0; i < nLength; i++)
			data[nOffset + i] ^= (0x5A + 31 * i) & 0xFF;
	}
}
