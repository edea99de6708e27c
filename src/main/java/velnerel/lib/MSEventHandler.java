package velnerel.lib;

/** Gets the choice a question window ends with. */
public interface MSEventHandler {
	void onResult(int nResult);
}
