/*
 * Stand-in for the game server (not rebuilt): a plain HTTP server on 127.0.0.1 that lets the
 * project's client (BattleNet) run. It keeps one nation per UUID in memory and computes every
 * page from the request and the nation's state.
 *
 * Protocol
 * Request: GET <url>[/...]?UUID=<id>&CMD=<command>[&P=<param>][&JSON=<hex>&SIG=<hex>], values
 *   URL-encoded; JSON and SIG are the UTF-8 bytes of a text in upper-case hex, two digits a byte.
 * Answer: 200 with Content-Length; body = UTF-8 document, byte i XORed with (0x5A + 31 * i) & 0xFF.
 *   A missing UUID or an unknown command gets 400.
 * Document: lines separated by ';' (never a real newline); a literal ';' is "&#59&", '/' may be
 *   "&#47&"; no '<' in texts. A series of scenes: header "<N+a+b+...>;" then body lines "...;".
 *   <1+nType+nSirTitle+nLand+nFarm+nTown+nBarrack+nMarket+nCastle+lPopulation+lArmy+lGold+ldGold
 *      +lRice+ldRice+nRoyalty+nMorale+nNF+nGen+nUsedTurn+nLeftTurn+tServerMs+nSecToFullTurns>
 *      line: the nation's name. In every answer except to bye.
 *   <2+hint> a page in rich text, its first line the title: &F<n>& colour (15 white, 12 yellow, 11 red,
 *      10 green, 8 grey), &C& centre the rest, &m<key>&<label>& menu button for page <key>;
 *      a button's closing '&' opens the next command: "&m1&A&m2&B&F15& more text".
 *      hint: 1 kingdom, 2 other page, 3 build form, 4 battle.
 *   <3+mode+c0+u0+m0+...+c4+u4+m4> build form, mode 1 construct / 0 disband; per Farm, Town,
 *      Barrack, Market, Castle: count, amount per turn, bar maximum. Line: the form's title.
 *   <20> battle report lines; &e<tactic>[성공]& or &e<event>& at a line's start announces a picture.
 *   <30> news lines.   <90> message lines.   <70+price> store item: product id, name.
 *   <4096+icon+edge+endTurn+tmStart+tmEnd> .. <4100+...> info buttons: title, help line.
 * Commands:
 *   login (P = client mode): creates the nation if new; 1, kingdom page (hint 1), news, info.
 *   <number>: page. 2010 kingdom; 2020 build form; 2030 disband form; 2040 war (1 turn: 1, 20,
 *      kingdom hint 4, 30); 2050 store; 2051/2052 70 and the store; 777 notice; 1000-1003, 1005,
 *      1101, 1103, 1105 figure help; any other number "Unknown command".
 *   build (P = "f,t,b,m,c" new counts) / disband (P = "f,t,b,m"): ceil(|change| / per turn) turns
 *      each (Farm 20, Town 10, Barrack 10, Market 10, Castle 1); answer 1, kingdom page, 90 ("Not
 *      enough turns.", "Not enough land." refuse with the form again). Town never below 10.
 *   buy (P = product id, JSON, SIG): records the receipt; ms3_e001 adds 10000 gold; 1, 90, store.
 *   bye: an empty document.
 * Turns: 30 at start, one more every 5 minutes up to 60; each turn spent adds ldGold, ldRice
 *   and nBarrack soldiers.
 */
package velnerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class GameServer
{
	static final int TURN_MAX = 60;
	static final long TURN_MS = 5 * 60 * 1000L;
	static final int[] PER_TURN = {20, 10, 10, 10, 1};
	static final String[] TITLE = {"Commoner", "Knight", "Baron", "Viscount", "Count", "Marquis", "Duke"};
	static final String[] ENEMY = {"Ardan", "Belmor", "Cresh", "Dunval", "Eskar", "Forlin"};
	static final String[] TACTIC = {"낙뢰", "매복", "수계", "야습", "유인", "일기", "전쟁", "직궁", "천변", "허병", "혼란", "화계"};
	static final String[] TACTIC_EN = {"Lightning strike", "Ambush", "Flood attack", "Night raid", "Lure",
		"Duel", "Open battle", "Volley", "Weather change", "Feint", "Confusion", "Fire attack"};
	static final String[] EVENT = {"Chieftain", "Hakim", "Vassel", "King", "Premier", "Emperor"};
	static final String[] EVENT_EN = {"A chieftain of the hill tribes swears loyalty.", "The wise Hakim praises your plan.",
		"A vassal sends his congratulations.", "The king hears of your deeds.", "The premier sends his envoy.",
		"The emperor takes note of your name."};
	static final String[] PRODUCT_ID = {"ms3_e001", "ms3_adsfree"};
	static final String[] PRODUCT_NAME = {"Gold chest", "Remove ads"};
	static final int[] PRODUCT_PRICE = {1000, 3000};

	public static class Nation
	{
		public String strUUID, strName;
		public int nType = 0, nSirTitle = 1, nLand = 1000, nFarm = 300, nTown = 200, nBarrack = 100, nMarket = 100, nCastle = 3;
		public long lPopulation = 12000, lArmy = 1500, lGold = 5000, ldGold, lRice = 8000, ldRice;
		public int nRoyalty = 70, nMorale = 90, nNF = 100, nGen = 4, nUsedTurn = 0, nLeftTurn = 30;
		public long tCreated, tLastTurn;
		public int nBattles, nPurchases;
		public String strLastJSON, strLastSIG;
		public List<String> news = new ArrayList<String>();

		void figures()
		{
			ldGold = nMarket * 8L + nTown * 4L - lArmy / 10;
			ldRice = nFarm * 10L - lPopulation / 10;
		}

		/** One turn comes back every TURN_MS since the last count, up to TURN_MAX. */
		void refill(long tNow)
		{
			long n = (tNow - tLastTurn) / TURN_MS;
			if(nLeftTurn + n >= TURN_MAX) {
				nLeftTurn = Math.max(nLeftTurn, TURN_MAX);
				tLastTurn = tNow;
			} else {
				nLeftTurn += n;
				tLastTurn += n * TURN_MS;
			}
		}

		long secToFull(long tNow)
		{
			return nLeftTurn >= TURN_MAX ? 0 : ((TURN_MAX - nLeftTurn) * TURN_MS - (tNow - tLastTurn) + 999) / 1000;
		}

		/** Turns spent bring the per-turn gold and rice, and the barracks train soldiers. */
		void spend(int nTurns)
		{
			figures();
			nLeftTurn -= nTurns;
			nUsedTurn += nTurns;
			lGold = Math.max(0, lGold + ldGold * nTurns);
			lRice = Math.max(0, lRice + ldRice * nTurns);
			lArmy += (long)nBarrack * nTurns;
		}
	}

	HttpServer server;
	Map<String, Nation> nations = new HashMap<String, Nation>();
	public volatile int nByes = 0;

	public static GameServer start(int nPort) throws IOException
	{
		GameServer gs = new GameServer();
		gs.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), nPort), 0);
		gs.server.createContext("/ms3", gs::serve);
		gs.server.start();
		return gs;
	}

	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ms3";
	}

	public void stop()
	{
		server.stop(0);
	}

	public synchronized Nation nation(String strUUID)
	{
		return nations.get(strUUID);
	}

	void serve(HttpExchange ex) throws IOException
	{
		String strDoc;
		try {
			strDoc = answer(query(ex.getRequestURI().getRawQuery()));
		} catch(IllegalArgumentException e) {
			strDoc = null;
		}
		byte[] body = strDoc == null ? new byte[0] : strDoc.getBytes(StandardCharsets.UTF_8);
		for(int i=0; i<body.length; ++i) body[i] ^= (byte)((0x5A + 31 * i) & 0xFF);
		ex.sendResponseHeaders(strDoc == null ? 400 : 200, body.length == 0 ? -1 : body.length);
		if(body.length > 0) ex.getResponseBody().write(body);
		ex.close();
	}

	static Map<String, String> query(String strQuery) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		if(strQuery == null) return q;
		for(String strPair : strQuery.split("&")) {
			int i = strPair.indexOf('=');
			if(i < 0) continue;
			q.put(URLDecoder.decode(strPair.substring(0, i), "UTF-8"), URLDecoder.decode(strPair.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	/** The document for a request, or null for a bad request (400). */
	synchronized String answer(Map<String, String> q)
	{
		String strUUID = q.get("UUID"), strCmd = q.get("CMD"), strP = q.get("P");
		if(strUUID == null || strUUID.isEmpty() || strCmd == null) return null;
		if(strCmd.equals("bye")) {
			nByes++;
			return "";
		}
		long tNow = System.currentTimeMillis();
		Nation n = nations.get(strUUID);
		if(n == null) {
			n = new Nation();
			n.strUUID = strUUID;
			n.strName = "Kingdom of " + strUUID.substring(0, Math.min(4, strUUID.length()));
			n.tCreated = n.tLastTurn = tNow;
			nations.put(strUUID, n);
		}
		n.refill(tNow);
		StringBuilder sb = new StringBuilder();
		if(strCmd.equals("login")) {
			kingdom(sb, n, 1);
			List<String> lines = new ArrayList<String>();
			lines.add("&F12&Welcome to the " + esc(n.strName) + "!&F15&");
			lines.addAll(n.news);
			scene(sb, "30", lines.toArray(new String[0]));
			info(sb, n, tNow);
		} else if(strCmd.equals("build") || strCmd.equals("disband")) {
			order(sb, n, strP, strCmd.equals("build"));
		} else if(strCmd.equals("buy")) {
			buy(sb, n, strP, q.get("JSON"), q.get("SIG"));
		} else if(strCmd.matches("-?[0-9]{1,9}")) {
			page(sb, n, Integer.parseInt(strCmd), tNow);
		} else {
			return null;
		}
		n.figures();
		String strHead = "1+" + n.nType + "+" + n.nSirTitle + "+" + n.nLand + "+" + n.nFarm + "+" + n.nTown + "+" + n.nBarrack
			+ "+" + n.nMarket + "+" + n.nCastle + "+" + n.lPopulation + "+" + n.lArmy + "+" + n.lGold + "+" + n.ldGold
			+ "+" + n.lRice + "+" + n.ldRice + "+" + n.nRoyalty + "+" + n.nMorale + "+" + n.nNF + "+" + n.nGen
			+ "+" + n.nUsedTurn + "+" + n.nLeftTurn + "+" + tNow + "+" + n.secToFull(tNow);
		StringBuilder doc = new StringBuilder();
		scene(doc, strHead, esc(n.strName));
		return doc.append(sb).toString();
	}

	void page(StringBuilder sb, Nation n, int nPage, long tNow)
	{
		switch(nPage) {
		case 2010: kingdom(sb, n, 1); break;
		case 2020: form(sb, n, true); break;
		case 2030: form(sb, n, false); break;
		case 2040: war(sb, n); break;
		case 2050: store(sb, n); break;
		case 2051:
		case 2052:
			int i = nPage - 2051;
			scene(sb, "70+" + PRODUCT_PRICE[i], PRODUCT_ID[i], PRODUCT_NAME[i]);
			store(sb, n);
			break;
		case 777:
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'");
			fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
			scene(sb, "2+0", title("Notice"), "Server time: " + fmt.format(new Date(tNow)) + ".",
				"One turn comes back every 5 minutes, up to " + TURN_MAX + ".",
				"The festival ends at " + fmt.format(new Date(n.tCreated + 3600 * 1000L)) + ".", "&m2010&Back&F15&");
			break;
		default:
			if(!help(sb, n, nPage)) scene(sb, "2+0", title("Unknown command"), "There is no page " + nPage + ".", "&m2010&Back&F15&");
		}
	}

	void kingdom(StringBuilder sb, Nation n, int nHint)
	{
		n.figures();
		scene(sb, "2+" + nHint, title(esc(n.strName)),
			"&C&&F8&Ruled by a " + TITLE[Math.max(0, Math.min(n.nSirTitle, TITLE.length - 1))] + "&F15&",
			"Land &F12&" + n.nLand + "&F15& acres, " + free(n) + " free. Castles: " + n.nCastle + ".",
			"Farms " + n.nFarm + ", towns " + n.nTown + ", barracks " + n.nBarrack + ", markets " + n.nMarket + ".",
			"Population " + n.lPopulation + ", army " + n.lArmy + ", heroes " + n.nGen + ".",
			"Gold " + n.lGold + " (" + signed(n.ldGold) + " a turn), rice " + n.lRice + " (" + signed(n.ldRice) + " a turn).",
			"Popularity " + level(n.nRoyalty, 60) + ", morale " + level(n.nMorale, 100) + ", fame " + n.nNF + ".",
			"Turns left &F12&" + n.nLeftTurn + "&F15& of " + TURN_MAX + ", used " + n.nUsedTurn + ".",
			"&m2020&Build&m2030&Disband&m2040&War&m2050&Store&F15&");
	}

	void form(StringBuilder sb, Nation n, boolean bBuild)
	{
		int[] cur = new int[] {n.nFarm, n.nTown, n.nBarrack, n.nMarket, n.nCastle};
		StringBuilder strHead = new StringBuilder(bBuild ? "3+1" : "3+0");
		for(int i=0; i<5; ++i) {
			int nMax = bBuild ? (i == 4 ? n.nLand / 100 : n.nLand) : cur[i];
			strHead.append('+').append(cur[i]).append('+').append(PER_TURN[i]).append('+').append(nMax);
		}
		String strTitle = bBuild ? "Construction" : "Disband";
		scene(sb, strHead.toString(), strTitle);
		scene(sb, "2+3", title(strTitle),
			"Every 20 farms, 10 towns, 10 barracks, 10 markets" + (bBuild ? " or 1 castle" : "") + " take one turn.",
			bBuild ? "Land " + n.nLand + " acres, " + free(n) + " free, castles up to " + n.nLand / 100 + "."
				: "Towns never go below 10.",
			"Turns left: &F12&" + n.nLeftTurn + "&F15&.", "&m2010&Back&F15&");
	}

	void order(StringBuilder sb, Nation n, String strP, boolean bBuild)
	{
		int nRows = bBuild ? 5 : 4;
		int[] cur = new int[] {n.nFarm, n.nTown, n.nBarrack, n.nMarket, n.nCastle}, want = cur.clone();
		String strError = null;
		String[] parts = strP == null ? new String[0] : strP.split(",");
		try {
			if(parts.length != nRows) throw new NumberFormatException();
			for(int i=0; i<nRows; ++i) {
				want[i] = Integer.parseInt(parts[i].trim());
				if(want[i] < 0 || (!bBuild && want[i] > cur[i])) throw new NumberFormatException();
			}
		} catch(NumberFormatException e) {
			strError = "Bad order.";
		}
		long lTurns = 0;
		if(strError == null) {
			if((long)want[0] + want[1] + want[2] + want[3] > n.nLand || want[4] > Math.max(cur[4], n.nLand / 100)) strError = "Not enough land.";
			else if(want[1] < 10) strError = "Towns never go below 10.";
			else {
				for(int i=0; i<5; ++i) lTurns += (Math.abs((long)want[i] - cur[i]) + PER_TURN[i] - 1) / PER_TURN[i];
				if(lTurns > n.nLeftTurn) strError = "Not enough turns.";
			}
		}
		if(strError != null) {
			form(sb, n, bBuild);
			scene(sb, "90", strError);
			return;
		}
		n.nFarm = want[0]; n.nTown = want[1]; n.nBarrack = want[2]; n.nMarket = want[3]; n.nCastle = want[4];
		n.spend((int)lTurns);
		kingdom(sb, n, 1);
		scene(sb, "90", (bBuild ? "Construction done." : "Disband done.") + " Turns used: " + lTurns + ".");
	}

	void war(StringBuilder sb, Nation n)
	{
		if(n.nLeftTurn < 1 || n.lArmy < 100) {
			kingdom(sb, n, 1);
			scene(sb, "90", n.nLeftTurn < 1 ? "Not enough turns." : "The army is too small for war.");
			return;
		}
		Random rnd = new Random(n.strUUID.hashCode() * 1000003L + n.nBattles++);
		n.spend(1);
		String strEnemy = "the lord of " + ENEMY[rnd.nextInt(ENEMY.length)];
		long a0 = n.lArmy, e0 = a0 * (50 + rnd.nextInt(71)) / 100 + 50, a = a0, e = e0;
		int nEnemyMorale = 50 + rnd.nextInt(51), t = rnd.nextInt(TACTIC.length);
		boolean bTactic = rnd.nextInt(100) < 30 + n.nMorale / 4;
		List<String> rep = new ArrayList<String>();
		rep.add("&F12&War against " + strEnemy + ".&F15&");
		rep.add("Our army: " + a0 + " soldiers, morale " + n.nMorale + ".");
		rep.add("The enemy: " + e0 + " soldiers, morale " + nEnemyMorale + ".");
		rep.add("&e" + TACTIC[t] + (bTactic ? "성공&&F10&" + TACTIC_EN[t] + " succeeded!" : "&&F11&" + TACTIC_EN[t] + " failed.") + "&F15&");
		int nRounds = 2 + rnd.nextInt(4);
		for(int i=1; i<=nRounds; ++i) {
			long lossE = Math.min(e, a * (5 + rnd.nextInt(6)) * (n.nMorale + 50) * (bTactic ? 3 : 2) / 28000);
			long lossA = Math.min(a, e * (5 + rnd.nextInt(6)) * (nEnemyMorale + 50) / 14000);
			a -= lossA;
			e -= lossE;
			rep.add("Round " + i + ": we lose " + lossA + ", the enemy loses " + lossE + ".");
		}
		boolean bWin = a > e;
		int nLand;
		long lGold;
		if(bWin) {
			nLand = 10 + rnd.nextInt(41);
			lGold = e0 / 2;
			n.nMorale = Math.min(100, n.nMorale + 5);
			n.nNF += 10;
			rep.add("&F10&Victory! We take " + nLand + " acres and " + lGold + " gold.&F15&");
		} else {
			nLand = -Math.min(5 + rnd.nextInt(21), free(n));
			lGold = -(n.lGold / 10);
			n.nMorale = Math.max(0, n.nMorale - 5);
			n.nNF = Math.max(0, n.nNF - 5);
			rep.add("&F11&Defeat. We lose " + -nLand + " acres and " + -lGold + " gold.&F15&");
		}
		n.lArmy = a;
		n.nLand += nLand;
		n.lGold += lGold;
		if(rnd.nextInt(2) == 0) {
			int i = rnd.nextInt(EVENT.length);
			n.nNF += 5;
			rep.add("&e" + EVENT[i] + "&&F12&" + EVENT_EN[i] + " Fame +5.&F15&");
		}
		rep.add("Army now " + n.lArmy + ", morale " + n.nMorale + ", fame " + n.nNF + ".");
		String strNews = (bWin ? "&F10&Victory" : "&F11&Defeat") + "&F15& against " + strEnemy + ": land " + (nLand >= 0 ? "+" : "") + nLand + ".";
		n.news.add(strNews);
		if(n.news.size() > 5) n.news.remove(0);
		scene(sb, "20", rep.toArray(new String[0]));
		kingdom(sb, n, 4);
		scene(sb, "30", strNews);
	}

	void store(StringBuilder sb, Nation n)
	{
		scene(sb, "2+2", title("Store"),
			"&m2051&Gold chest&F15& 10000 gold for the treasury (" + PRODUCT_PRICE[0] + ").",
			"&m2052&Remove ads&F15& no more ads (" + PRODUCT_PRICE[1] + ").",
			"Purchases so far: " + n.nPurchases + ".", "&m2010&Back&F15&");
	}

	void buy(StringBuilder sb, Nation n, String strP, String strJSON, String strSIG)
	{
		int i = 0;
		while(i < PRODUCT_ID.length && !PRODUCT_ID[i].equals(strP)) ++i;
		String strText = unhex(strJSON);
		if(i == PRODUCT_ID.length) scene(sb, "90", "Unknown product.");
		else if(strText == null || strText.isEmpty()) scene(sb, "90", "No receipt.");
		else {
			n.strLastJSON = strText;
			n.strLastSIG = strSIG == null ? "" : unhex(strSIG);
			n.nPurchases++;
			if(i == 0) n.lGold += 10000;
			scene(sb, "90", "Purchase recorded: " + PRODUCT_NAME[i] + ".");
		}
		store(sb, n);
	}

	void info(StringBuilder sb, Nation n, long tNow)
	{
		long tStart = n.tCreated / 1000 - 60, tEnd = n.tCreated / 1000 + 3600;
		if(n.nUsedTurn < 10) scene(sb, "4096+0+10+10+0+0", "Peace", "No lord attacks a new kingdom before it has used 10 turns.");
		if(tNow / 1000 < tEnd) scene(sb, "4097+0+12+0+" + tStart + "+" + tEnd, "Festival", "The people celebrate your new kingdom for an hour.");
	}

	boolean help(StringBuilder sb, Nation n, int nPage)
	{
		String[] h;
		switch(nPage) {
		case 1000: h = new String[] {"Population", "" + n.lPopulation, "Every ten people eat one rice a turn, so keep enough farms."}; break;
		case 1001: h = new String[] {"Popularity", level(n.nRoyalty, 60), n.nRoyalty < 60 ? "Below 60 the people grow restless." : "The people are content."}; break;
		case 1002: h = new String[] {"Army", "" + n.lArmy, "Barracks train " + n.nBarrack + " soldiers a turn. Every ten soldiers cost one gold a turn."}; break;
		case 1003: h = new String[] {"Morale", level(n.nMorale, 100), n.nMorale < 100 ? "Morale is below 100: win battles to raise it." : "The soldiers are eager to fight."}; break;
		case 1005: h = new String[] {"Heroes", "" + n.nGen, "Heroes lead the army. Fame is now " + n.nNF + "."}; break;
		case 1101: h = new String[] {"Castles", n.nCastle + " of " + n.nLand / 100, "Every 100 acres of land can hold one castle: take land in war."}; break;
		case 1103: h = new String[] {"Gold change", signed(n.ldGold), "Markets bring 8 gold and towns 4 a turn: build markets when it falls."}; break;
		case 1105: h = new String[] {"Rice change", signed(n.ldRice), "Farms bring 10 rice a turn: build farms when it falls."}; break;
		default: return false;
		}
		scene(sb, "2+2", title(h[0]), "Now: " + h[1], h[2], "&m2010&Back&F15&");
		return true;
	}

	static String title(String str)
	{
		return "&C&&F12&" + str + "&F15&";
	}

	static int free(Nation n)
	{
		return Math.max(0, n.nLand - n.nFarm - n.nTown - n.nBarrack - n.nMarket);
	}

	static String signed(long l)
	{
		return l >= 0 ? "&F10&+" + l + "&F15&" : "&F11&" + l + "&F15&";
	}

	static String level(int n, int nWarn)
	{
		return (n < nWarn ? "&F11&" : "&F10&") + n + "&F15&";
	}

	/** Makes a text from the request safe in a document. */
	static String esc(String str)
	{
		return str.replace("&", "+").replace(";", "&#59&").replace("<", "(").replace("\r", " ").replace("\n", " ");
	}

	static void scene(StringBuilder sb, String strHead, String... lines)
	{
		sb.append('<').append(strHead).append(">;");
		for(String str : lines) sb.append(str).append(';');
	}

	/** The text of upper- or lower-case hex UTF-8 bytes, or null when it is not hex. */
	static String unhex(String str)
	{
		if(str == null || str.length() % 2 != 0) return null;
		byte[] b = new byte[str.length() / 2];
		for(int i=0; i<b.length; ++i) {
			int hi = Character.digit(str.charAt(2 * i), 16), lo = Character.digit(str.charAt(2 * i + 1), 16);
			if(hi < 0 || lo < 0) return null;
			b[i] = (byte)(hi * 16 + lo);
		}
		return new String(b, StandardCharsets.UTF_8);
	}
}
