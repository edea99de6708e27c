package velnerel.game.ms3.Google.en;

import velnerel.lib.MSTextFile;

/** The nation's figures as the game server last sent them (scene 1 of an answer). */
public class NationInfo {
	static int nType, nSirTitle, nLand, nFarm, nTown, nBarrack, nMarket, nCastle;
	static long lPopulation, lArmy, lGold, ldGold, lRice, ldRice;
	static int nRoyalty, nMorale, nNF, nGen, nUsedTurn, nLeftTurn;
	static int nSecToFullTurns;
	/** server time minus this device's time */
	static long lTimeDiff = 0;

	/** Reads the scene the text file stands at, in the order the server writes the figures. */
	static void read(MSTextFile txt) {
		int i = 0;
		nType = txt.getIntArg(i++);
		nSirTitle = txt.getIntArg(i++);
		nLand = txt.getIntArg(i++);
		nFarm = txt.getIntArg(i++);
		nTown = txt.getIntArg(i++);
		nBarrack = txt.getIntArg(i++);
		nMarket = txt.getIntArg(i++);
		nCastle = txt.getIntArg(i++);
		lPopulation = txt.getLongArg(i++);
		lArmy = txt.getLongArg(i++);
		lGold = txt.getLongArg(i++);
		ldGold = txt.getLongArg(i++);
		lRice = txt.getLongArg(i++);
		ldRice = txt.getLongArg(i++);
		nRoyalty = txt.getIntArg(i++);
		nMorale = txt.getIntArg(i++);
		nNF = txt.getIntArg(i++);
		nGen = txt.getIntArg(i++);
		nUsedTurn = txt.getIntArg(i++);
		nLeftTurn = txt.getIntArg(i++);
		lTimeDiff = txt.getLongArg(i++) - System.currentTimeMillis();
		nSecToFullTurns = txt.getIntArg(i);
	}

	/** The server's time now, in ms. */
	public static long getServerTime() {
		return System.currentTimeMillis() + lTimeDiff;
	}
}
