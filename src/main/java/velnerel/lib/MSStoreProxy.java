/*
 * Carries one store purchase's details and reports its completion to a server link through
 * MSNetwork.
 */
package velnerel.lib;

public class MSStoreProxy {
	public MSNetwork NL = null;
	public String strItemName = "";
	public String strPID;
	public String strLink = null;
	public int nType;
	public int nPrice;
	public boolean bSuccess = false;
	
	public Object objParam;

	public void onItemPurchaseComplete(String jsonstring, String sig) {
		try {
			// JSON and signature are hex-encoded and appended as query parameters; any exception
			// is dropped.
			NL.getURL(strLink+"&JSON="+MSNetwork.HexEncode(jsonstring)+"&SIG="+MSNetwork.HexEncode(sig));
		} catch(Exception e) {}
	}

	public void onClose(boolean bOnlyStoreFront) {
		if(!bOnlyStoreFront)
			NL.resetTimeout();
	}
}
