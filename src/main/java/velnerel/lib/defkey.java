package velnerel.lib;

public class defkey {
	public static final int FONT_SIZE = 18;
	/** Half the side of the square a finger covers, in logical units. */
	public static final int FINGER_POINT_SIZE = 10;
	/** 1 T store, 2/5/6 LG U+, 3 olleh, 4 Google Play, 7 Samsung Apps */
	public static int TargetMarket = 4;
}
