/*
 * Holds build-wide settings for this edition as static fields: language and licensing switches,
 * the client version, game state codes, in-app item prices and product codes, ad network IDs, a
 * main colour and the server address.
 */
package velnerel.game.ms3.Google.en;

public class def {

	// #### 국가별 / 본사별 구분 ####
	static final boolean	bDoArmAuthentication	= false;		// true: 아머안듄 유료버전 인증, false: 구글 플레이 라이센스 유무
	static final String 	strDefaultLanguage		= "ko";
	static final String 	strAvailLanguage		= "ko";
	static String			strExpiredAt			= "2012-09-28";	// 유료버전 사용만료 일자 //

	//// ### 클라이언트 버전
	public static int 		nClientVersion			= 1;

	/**
	 * Shifting 3 left by 16 puts the value in the upper half-word, 196608, which is above every
	 * other state code in this class.
	 */
	final static int		GAME_BATTLENET          = (3<<16);

	//// ## IAP 가격 리스트
	final static int[] nPriceCashItem = {	0, 1000, 3000, 1000, 1000, 
		1000, 1000, 1000, 1000, 1000,
		1000, 3000, 10000, 100000, 2000};

	static final String		strCodeCashItem[] 
	                                         = {"GeneralItem",
		"ms3_e001",
		"ms3_e002",
		"ms3_e003",
		"ms3_e004",
		"ms3_e005",
		"ms3_e006",
		"ms3_e007",
		"ms3_e008",
		"ms3_e009",
		"ms3_e010",
		"ms3_e011",
		"ms3_e012",
		"ms3_e013",
		"ms3_adsfree"};

	/**
	 * Same layout as strCodeCashItem: slots 0 to 7 hold the same codes, and slots 8 to 14 hold the
	 * asiadigi codes instead.
	 */
	static final String		strCodeCashItem4AsiaDigi[] 
	                                                 = {"GeneralItem",
		"ms3_e001",
		"ms3_e002",
		"ms3_e003",
		"ms3_e004",
		"ms3_e005",
		"ms3_e006",
		"ms3_e007",
		"ms3_asiadigi_e005",
		"ms3_asiadigi_e006",
		"ms3_asiadigi_e001",
		"ms3_asiadigi_e002",
		"ms3_asiadigi_e003",
		"ms3_asiadigi_e004",
		"ms3_asiadigi_adsfree"};

	final static int GAME_FRONT1        = 257;
	final static int GAME_FRONT3        = 259;

	/**
	 * The menu and help states are powers of two (512, 1024, 2048, 8192), and HELPDETAIL is
	 * HELPLIST plus 1, so both carry the 2048 bit.
	 */
	final static int GAME_MENU          = 512;
	final static int GAME_OPTION        = 1024;
	final static int GAME_HELPLIST      = 2048;
	final static int GAME_HELPDETAIL    = 2049;
	final static int GAME_QWINDOW       = 8192;
	final static int GAME_SHOWRATE      = 409;		// 평점주기 //

	static final String Chartboost_AppID 			= "YOUR_CHARTBOOST_APP_ID";
	static final String Chartboost_Signature 		= "YOUR_CHARTBOOST_APP_SIGNATURE";

	public static final String GP_ProjectNumber 		= "YOUR_GP_PROJECT_NUMBER";

	//// ### 광고 정보 //
	public static String Admob_BannerUnitID			= "YOUR_ADMOB_BANNER_UNIT_ID";
	public static String Admob_FullScreenUnitID	= "YOUR_ADMOB_FULLSCREEN_UNIT_ID";

	public static String VungleID	= "YOUR_VUNGLE_APP_ID";
	public static String UnityAdsID	= "YOUR_UNITY_ADS_GAME_ID";
	public static String AdColonyID	= "YOUR_ADCOLONY_APP_ID";
	public static String AdColonyZoneID	= "YOUR_ADCOLONY_ZONE_ID";
	public static String DirectTap_AppID	= "YOUR_DIRECTTAP_APP_ID";
	
	final static int MAIN_RGB = 0x0ff942b;

	/** The game server's address; the start and the tests point it at their server. */
	public static String strServerURL = "http://localhost:8765/ms3";
}
