package velnerel.game.ms3.Google.en;

public class Misc {
	/** 1234567 gives "1,234,567"; with bSign a gain gets its "+": "+15". */
	public static String MakeTitleNumber(long n, boolean bSign) {
		return String.format((bSign && n > 0) ? "+%,d" : "%,d", n);
	}
}
