/*
 * Receives a yes-or-no outcome, such as whether an ad banner loaded.
 */
package velnerel.lib;

public interface SimpleCallBack {
	void onResult(boolean bResult);
}
