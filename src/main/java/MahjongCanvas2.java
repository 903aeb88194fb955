/*
 * Scores a won mahjong hand and shows a timed splash screen before the game starts. calculateScore
 * adds situational fans to scoreList, splits the hand by kind and lets tryDecompose enumerate
 * every split of the suited tiles into pungs and runs; at each complete split evaluateHand scores
 * pattern fans into a fresh list and keeps the highest total in bestScores, which is appended to
 * the result. The claim methods (addPung, addSequence, addKong, addConcealedKong) fill the meld
 * lists that scoring reads. The MIDlet constructor decrypts the embedded byte array with an RC4
 * key derived by SHA-1, checks a SHA-1 digest, and takes 20 integers and a splash image from it.
 * run repaints the splash in 64 ms frames until 2048 ms are counted, then raises unlockLevel and
 * starts the game; timeMillis, loadResource and getActiveDisplayable give 0 or null until then.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 麻将游戏画布类，处理游戏渲染、计分和状态管理。
 */
public class MahjongCanvas2 extends Canvas implements GameConstants, Runnable {
	protected int turnCount;
	/** 手牌列表 */
	protected TileList handTiles;
	/** 花牌列表 */
	protected TileList flowers;
	/** 当前分数列表 */
	private TileList scoreList;
	/** 当前牌 */
	protected Tile currentTile;
	protected int discardCount;
	/** 最后添加的牌 */
	protected Tile lastAddedTile;
	/**
	 * While false, calculateScore adds HEAVENLY_READY.
	 */
	protected boolean hasDiscarded;
	/** 是否抢杠 */
	protected boolean robsKong;
	/** 刻子列表 */
	protected TileList pungs;
	/** 声明的牌列表 */
	protected TileList claimedTiles;
	/** 杠牌数 */
	protected int kongCount;
	/** 顺子列表 */
	protected TileList sequences;
	/**
	 * Holds one representative tile per concealed kong. Scoring counts each entry as a concealed
	 * pung and as three wind or dragon tiles.
	 */
	protected TileList concealedKongs;
	/** 是否已杠牌 */
	protected boolean kongDeclared;
	protected TileList reserveTiles;
	/* 番种索引 */
	private static final int DEALER = 0;
	private static final int ROBBING_KONG = 1;
	private static final int CONCEALED_SELF_DRAWN = 2;
	private static final int CONCEALED = 3;
	private static final int SELF_DRAWN = 4;
	private static final int ALL_SIMPLES = 5;
	private static final int KONG_REPLACEMENT = 6;
	private static final int LAST_TILE = 7;
	private static final int ALL_MELDED = 8;
	private static final int HALF_FLUSH = 9;
	private static final int FULL_FLUSH = 10;
	private static final int ALL_HONORS = 11;
	private static final int HEAVENLY_HAND = 12;
	private static final int HEAVENLY_READY = 13;
	private static final int LITTLE_FOUR_WINDS = 14;
	private static final int BIG_FOUR_WINDS = 15;
	private static final int WIND = 16;
	private static final int LITTLE_THREE_DRAGONS = 17;
	private static final int BIG_THREE_DRAGONS = 18;
	private static final int RED_DRAGON = 19;
	private static final int GREEN_DRAGON = 20;
	private static final int WHITE_DRAGON = 21;
	private static final int FLOWER_SET = 22;
	private static final int FLOWER = 23;
	private static final int TWO_FLOWERS = 24;
	private static final int ONE_DOUBLE_RUN = 25;
	private static final int TWO_DOUBLE_RUNS = 26;
	private static final int TERMINALS_AND_HONORS = 27;
	private static final int ALL_TERMINALS = 28;
	private static final int MIXED_OUTSIDE_HAND = 29;
	private static final int PURE_OUTSIDE_HAND = 30;
	private static final int TRIPLE_RUN = 31;
	private static final int TRIPLE_PUNG = 32;
	private static final int STRAIGHT = 33;
	private static final int THREE_CONCEALED_PUNGS = 34;
	private static final int FOUR_CONCEALED_PUNGS = 35;
	private static final int FIVE_CONCEALED_PUNGS = 36;
	private static final int ALL_PUNGS = 37;
	/** 各番种的番数 */
	private static final int[] fanValues = new int[] {1, 1, 3, 1, 1, 1, 1, 1, 2, 4, 8, 8, 16, 8, 8, 16, 1, 4, 8, 1, 1, 1, 2, 1, 2, 1, 2, 4, 8, 2, 4, 1, 1, 1, 2, 6, 8, 4};
	/** 各番种的名称 */
	public static final String[] scoreNames = new String[] {
		"庄家一番", "抢杠一番", "门清自摸三番", "门清一番", "自摸一番", "断么九一番",
		"杠上开花一番", "海底捞月一番", "全求人两番", "混一色四番", "清一色八番", "字一色八番", "天胡十六番", "天听八番", "小四喜八番", "大四喜十六番", "风一番",
		"小三元四番", "大三元八番", "红中一番", "青發一番", "白板一番", "花一色两番", "花一番", "花两番", "一杯口一番", "二杯口二番",
		"混老头四番", "清老头八番", "混全带么两番", "纯全带么四番", "三色同順一番", "三色同刻一番", "一条龙一番", "三暗刻两番",
		"四暗刻六番", "五暗刻八番", "碰碰胡四番"
	};
	/** 配对的牌 */
	private Tile pairTile;
	/** 各花色存在标记 */
	private boolean[] suitPresence;
	/** 字牌刻子列表 */
	private TileList honorPungs;
	/** 刻子栈（分解时临时使用） */
	private TileList pungStack;
	/** 顺子列表（临时） */
	private TileList sequenceStack;
	/** 最佳分数列表 */
	private TileList bestScores;
	/** 字符串数组 */
	private static String[] decodedStrings = new String[20];
	/** 加密的内嵌数据 */
	private static byte[] data = new byte[] {
		2, -57, -115, -2, 28, 21, 51, -118, 20, -55, -118, -49, 42, 123, 112, 19,
		125, 107, 26, -125, -113, 57, 28, 23, -51, -92, 24, -51, 101, -15, -127, 35,
		20, 108, 66, -14, 76, 50, 64, 28, -93, 116, -82, -28, 76, 20, 78, 68,
		40, -10, 107, 117, 81, 125, 113, 53, 121, -78, 47, -36, -7, 117, 93, 26,
		31, 72, 34, 86, -42, 1, 32, 28, -92, 79, 47, -18, 37, 87, 15, 120,
		25, 61, 104, 27, 90, -90, 115, -12, 80, -120, 123, 84, -24, 15, -88, 48,
		62, 52, 48, 66, -5, -7, -108, -77, -20, 83, -56, 64, 96, 5, 12, -12,
		75, 25, 114, 53, 15, 32, 121, 84, -93, -73, 23, -83, 127, 8, 127, -104,
		-40, 39, 92, 52, 26, -46, -105, 40, 2, 30, -60, 0, -78, 77, -39, -44,
		81, 18, 91, 101, -49, -126, -91, 58, 49, -115, 125, -65, -30, -58, -74, 57,
		104, 108, 115, 86, -114, 25, -72, 101, -100, -69, 8, 81, -94, 120, 101, 108,
		84, -105, 35, -62, -58, 15, -32, 58, 60, -120, -85, 63, -72, 102, -111, 21,
		-31, 77, 67, 104, 6, 93, 114, -113, 34, -59, 117, 104, -87, -88, -44, -7,
		-55, 3, 71, -86, 102, 52, 54, -111, -62, -105, -66, 1, 47, 24, 88, 20,
		-103, -94, 37, -48, 53, -13, -5, -94, -69, 38, -101, -4, -101, -104, -37, -43,
		-1, 108, -117, -35, 78, 56, 75, 90, 121, -9, -22, 83, 127, -118, -96, -50,
		-102, -123, 75, -91, -7, -74, 68, 67, -25, -105, 117, 119, 46, 31, 107, -69,
		123, -66, -53, -122, 48, -8, 120, -87, -42, 124, 95, -62, -65, -11, 66, -49,
		37, 28, -66, -44, -100, 72, -8, -111, 42, -66, -18, -46, 15, 68, -100, -99,
		-78, -31, 114, 76, -35, -63, -46, -30, 52, 108, 85, -15, 89, 38, -34, 74,
		120, -77, -73, -46, 92, 98, 52, -91, 36, -47, 38, 63, -8, -97, -6, -10,
		-71, -10, -61, -13, 124, 6, -80, -107, 23, 55, -79, 59, -4, -104, 126, 82,
		-62, 89, 64, -122, 62, 38, 54, 13, 94, 100, -71, -119, 35, -25, 0, -9,
		14, 116, -27, 24, -66, -7, 3, 47, 96, -105, 110, 97, -75, 97, -93, 31,
		69, 113, -14, 57, -119, -15, 79, -116, 8, -118, 40, -80, -5, -52, -13, -124,
		-99, 125, 40, -43, 111, -80, 92, -113, 10, -42, 55, 113, 20, -122, 53, -2,
		-70, 38, -98, -1, -58, 118, 47, -40, 34, 84, -89, 37, 57, 118, 118, -47,
		83, -101, 113, 71, -86, -126, 32, -112, -95, 98, 117, -37, 119, 73, -38, -59,
		-69, -49, 98, 23, -54, -62, -87, 84, 63, -121, -38, 120, 124, -56, 65, 44,
		83, -10, 117, 8, 14, 4, 1, 87, 0, 92, -89, -32, 69, 1, -41, 23,
		-47, 7, -56, -67, -43, 84, -18, 76, -98, -5, 39, -109, 90, -70, 10, -106,
		-85, 42, 37, -40, 37, 38, -114, 104, 79, 59, 5, 93, -55, -119, 117, 30,
		61, -104, 54, -92, 20, -111, 69, -128, 21, 40, -86, 36, 6, -111, 52, -115,
		-31, -122, 66, -56, -7, -8, 85, 7, -33, 47, -120, 70, 99, 122, 124, 52,
		-99, 11, -54, 52, -84, 56, 31, 121, -128, 35, 15, 102, 105, 50, -22, -118,
		-51, 62, 15, -39, 47, -21, -29, 52, 12, -88, 40, 2, -60, -2, 79, -128,
		54, 116, 116, 57, -92, 93, 104, 19, -61, -103, 126, -103, 66, 80, -83, 51,
		-29, 91, -38, 71, -121, -76, -31, 52, -105, -13, -99, -117, -50, -40, 26, 127,
		94, 72, -44, 42, -6, -49, -4, -14, 37, 125, -99, -95, 116, -107, -55, -52,
		8, 12, 125, -61, 32, 83, -113, 92, -89, -116, -35, -126, -97, 83, 121, -11,
		-29, 125, 67, 116, 75, 103, 103, -68, -103, -55, 33, 83, -102, 61, -26, 3,
		53, 25, -57, 44, 61, 23, -72, 71, 30, 64, 99, 81, -111, -8, 51, 58,
		8, -57, -121, 50, -121, 112, -34, 50, 56, 33, 76, -4, -47, 9, 23, 23,
		-108, 74, -57, -105, -107, -57, -120, -1, 77, -121, 101, -17, 85, -52, 30, -14,
		-46, -39, -90, 75, 115, 94, -96, -39, -62, -43, 82, -8, 111, -76, -99, 55,
		67, -96, -118, 42, -39, 24, 61, -45, 59, -115, 41, -115, -119, -8, 7, 44,
		-20, 82, -29, -112, -47, -100, -99, 48, 16, 21, 110, 67, -88, 32, -123, 50,
		-13, 122, -21, -103, 1, 93, -105, 22, 44, -60, 90, -86, -54, 56, 62, -5,
		27, 91, 116, 67, 65, 82, 123, -95, -25, -118, 76, 49, 67, -126, 113, -27,
		64, -96, 60, 83, 27, 3, -41, 98, -26, 85, -61, 117, -7, -113, 67, 35,
		-34, 75, -123, 70, -79, -17, -5, 56, -100, 123, 107, -3, 41, 87, 38, -36,
		105, -54, 118, 79, 93, 83, 113, 125, -3, 62, -55, -58, -113, -41, -128, -87,
		-5, 48, 7, 3, -92, -92, -29, 111, 3, 81, -46, -56, -31, -18, 103, -47,
		122, -12, 79, 85, -86, -50, 124, 43, 78, -111, 99, -41, -91, 28, 67, -114,
		98, 78, -98, 32, -47, -86, -127, -118, 108, -109, 5, 113, -47, -79, -3, -74,
		-89, 89, -5, -56, -117, -107, 52, 58, -75, 0, 18, -11, 42, -56, -23, 88,
		3, 75, -105, 36, -4, 5, 67, 116, 68, 119, -114, -70, 112, -126, 122, -66,
		-55, -17, 11, 102, -45, -88, 22, -102, 116, -83, 51, -62, -91, -40, -85, -88,
		120, 12, 110, 105, 87, -4, -64, 66, 47, -82, -17, -104, -82, 73, -115, 59,
		-101, -4, -127, -24, 2, 117, 61, 40, -105, 90, 115, -108, -76, 120, 90, -125,
		4, -26, -128, -128, -3, 20, -87, -28, -31, 30, 29, -90, 85, -36, -61, -82,
		99, 44, 103, -80, -22, -90, 66, -108, 123, 95, 74, 90, 64, -90, -75, 114,
		-20, 89, 6, 45, 63, -72, 120, -66, -75, -84, 96, -122, -13, 20, -52, -19,
		-52, -63, 87, -115, 91, -46, 22, -100, -127, -81, 56, -5, 32, -18, -93, 19,
		109, -114, -86, 117, 69, -91, -97, -27, 99, 78, 61, 54, -53, 31, 2, -71,
		-128, -55, -124, -32, 31, -125, -55, -10, 97, -128, 97, 17, 13, -41, 67, -122,
		-66, -3, 86, 93, 116, -93, -40, -116, -106, -7, 119, 122, -25, 67, -116, -49,
		57, 14, 7, 89, -20, 45, 83, -46, -119, 61, -11
	};
	/** 绘制计数 */
	private int paintCount = 0;
	/** 帧间隔时间 */
	private int frameInterval;
	/** 总时间 */
	private long totalTime;
	/** 经过时间 */
	private static long elapsedTime;
	/** 主程序 */
	private static MIDlet midlet;
	/** 启动图像 */
	private Image splashImage;
	/** 魔数 */
	private byte magic = 2;
	/** RC4算法状态 */
	private final byte[] rc4State = new byte[256];
	/** RC4索引i */
	private int rc4Index;
	/** RC4索引j */
	private int rc4Sum;
	/** SHA-1算法H0 */
	private int sha1H0;
	/** SHA-1算法H1 */
	private int sha1H1;
	/** SHA-1算法H2 */
	private int sha1H2;
	/** SHA-1算法H3 */
	private int sha1H3;
	/** SHA-1算法H4 */
	private int sha1H4;
	/** SHA-1已处理位数 */
	private long sha1ByteCount;
	/** SHA-1缓冲区长度 */
	private int sha1BufferLen;
	/** SHA-1缓冲区 */
	private byte[] sha1Buffer;
	/** SHA-1消息扩展字数组 */
	private int[] sha1Words;
	/** 解锁级别 */
	private static int unlockLevel;
	/* 完整性校验值 */
	private static int checkValue0 = 2080603819;
	/**
	 * The isCheckValid methods compare checkValue10, checkValue1 and checkValue4 against
	 * hashString of decodedStrings entries 10, 1 and 4, minus elapsedTime.
	 */
	private static long checkValue1 = -136150828;
	private static int checkValue2 = 318171201;
	private static long checkValue3 = -624049017;
	private static int checkValue4 = -1340881207;
	private static long checkValue5 = -1597112596;
	private static int checkValue6 = 408513641;
	private static long checkValue7 = 1610905478;
	private static int checkValue8 = 1788025160;
	private static long checkValue9 = 2041371898;
	private static int checkValue10 = 333655046;
	private static long checkValue11 = -745015639;
	private static int checkValue12 = 2094005527;
	private static long checkValue13 = 1955452754;
	private static int checkValue14 = -136150828;
	private static long checkValue15 = -108681091;
	private static int checkValue16 = -745015639;
	private static long checkValue17 = -380046988;
	private static int checkValue18 = -1597112596;
	private static long checkValue19 = -126577053;
	
	/**
	 * 移除指定点数的前两张牌，保留其余牌
	 */
	private static TileList removePair(TileList tiles, int rank) {
		// Matches on rank only, whatever the suit, and builds a new list, so the input is left as
		// it was. With fewer than two matches it removes only those it finds: ranks [2,2,2,5] with
		// rank 2 give [2,5], and [3,4] with rank 2 give [3,4] unchanged.
		TileList result = new TileList();
		int removed = 0;

		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (removed < 2 && tile.rank == rank) {
				removed++;
				continue;
			}
			result.addElement(tile);
		}

		return result;
	}
	
	/**
	 * 检查花色存在
	 */
	private boolean[] suitsPresent(TileList tiles) {
		// Kinds 1-3 set slots 0-2, and kinds 4-10 all set slot 3, the honour flag. Kinds above 10
		// set nothing.
		boolean[] present = new boolean[4];

		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (tile.kind <= 3) {
				present[tile.kind - 1] = true;
			} else if (tile.kind <= 10) {
				present[3] = true;
			}
		}

		return present;
	}
	
	/**
	 * 检查偶数或奇数序号的牌是否恰好四张
	 */
	private boolean splitsEvenOdd(TileList tiles) {
		// Flowers are split by wallIndex parity. The result is true when exactly four of them
		// share a parity; for example, wallIndex 0, 2, 4, 6 give evenCount 4 and FLOWER_SET.
		int evenCount = 0,oddCount=0;

		for (int i = 0; i < tiles.size(); i++) {
			if (((Tile) tiles.elementAt(i)).wallIndex % 2 == 0) {
				evenCount++;
			}else{
				oddCount++;
			}
		}

		return evenCount==4 || oddCount==4;
	}
	
	/**
	 * 获取组成顺子的选择
	 */
	protected Tile[][] getChowOptions(Tile tile) {
		// Slot 0 holds a run with the tile on top, slot 1 with the tile in the middle, and slot 2
		// with the tile at the bottom. A slot stays null when a partner is missing. currentTile is
		// set even for null or honour tiles, which later scoring reads. For rank 5, slot 0 needs 3
		// and 4, slot 1 needs 4 and 6, and slot 2 needs 6 and 7.
		Tile[][] options = new Tile[3][];
		currentTile = tile;

		if (tile == null) {
			return options;
		} else if (tile.suit > 3) {
			return options;
		}

		int suit = tile.suit;
		int rank = tile.rank;
		TileList group = filterSameKind(handTiles, tile);
		// findTileIn returns null for ranks outside 1-9. So for rank 1 the lower slots stay empty,
		// and for rank 9 the upper ones do.
		Tile lower2 = findTileIn(group, suit, rank - 2);
		Tile lower1 = findTileIn(group, suit, rank - 1);
		Tile upper1 = findTileIn(group, suit, rank + 1);
		Tile upper2 = findTileIn(group, suit, rank + 2);

		if (lower2 != null && lower1 != null) {
			options[0] = new Tile[] {tile, lower2, lower1};
		}

		if (lower1 != null && upper1 != null) {
			options[1] = new Tile[] {tile, lower1, upper1};
		}

		if (upper1 != null && upper2 != null) {
			options[2] = new Tile[] {tile, upper1, upper2};
		}

		return options;
	}
	
	/**
	 * 将摸到的牌添加到手牌
	 */
	protected void addDrawnTile(Tile tile) {
		// Bonus tiles go only to flowers, so they never enter the decomposition. lastAddedTile
		// records the tile in either case.
		if (tile.isBonus()) {
			flowers.addElement(tile);
		} else {
			handTiles.addElement(tile);
		}

		lastAddedTile = tile;
	}
	
	/**
	 * 找到序号最小的牌
	 */
	protected Tile earliestTile(Tile first, Tile second, Tile third) {
		// Ties keep the earlier argument, because the comparisons are strict.
		Tile earliest = first;
		if (second.wallIndex < earliest.wallIndex) {
			earliest = second;
		}
		if (third.wallIndex < earliest.wallIndex) {
			earliest = third;
		}

		return earliest;
	}
	
	/**
	 * 声明杠
	 */
	protected void declareKong(Tile tile) {
		// Removes only the single tile given and records no meld. kongDeclared later earns
		// KONG_REPLACEMENT.
		kongDeclared = true;
		kongCount += 1;
		handTiles.removeElement(tile);
	}
	
	/**
	 * 计算并更新最佳分数
	 */
	private void evaluateHand() {
		// addScore always writes to scoreList, so the caller's list is set aside and each
		// arrangement is scored into a fresh list. The caller's list is restored at the end.
		TileList savedScores = scoreList;
		scoreList = new TileList();
		
		// Each list holds one representative tile per set, so these counts are counts of sets, not
		// of tiles.
		TileList allPungs = pungs.copy().append(honorPungs).append(pungStack).append(concealedKongs);
		TileList allRuns = sequenceStack.copy().append(sequences);
		
		int[] pungCounts = countTiles(allPungs);
		int[] runCounts = countTiles(allRuns);
		
		// A code seen at least twice in runCounts earns ONE_DOUBLE_RUN; two such codes earn
		// TWO_DOUBLE_RUNS.
		int doubleRuns = countDoubleRuns(runCounts);
		if (doubleRuns == 1) {
			addScore(ONE_DOUBLE_RUN);
		} else if (doubleRuns == 2) {
			addScore(TWO_DOUBLE_RUNS);
		}
		
		// With no runs the hand earns TERMINALS_AND_HONORS or ALL_TERMINALS, otherwise
		// MIXED_OUTSIDE_HAND or PURE_OUTSIDE_HAND.
		// Honours present selects the lower value of each pair.
		if (allSetsHoldTerminals(allRuns, allPungs)) {
			if (allRuns.size() == 0) {
				if (suitPresence[3]) {
					addScore(TERMINALS_AND_HONORS);
				} else {
					addScore(ALL_TERMINALS);
				}
			} else if (suitPresence[3]) {
				addScore(MIXED_OUTSIDE_HAND);
			} else {
				addScore(PURE_OUTSIDE_HAND);
			}
		}
		
		// The same position in all three suits of runCounts earns TRIPLE_RUN. The same test on
		// pungCounts earns TRIPLE_PUNG.
		if (inAllThreeSuits(runCounts)) {
			addScore(TRIPLE_RUN);
		}
		
		if (inAllThreeSuits(pungCounts)) {
			addScore(TRIPLE_PUNG);
		}
		
		// Positions 0, 3 and 6 of one suit together earn STRAIGHT.
		if (hasThreeSequence(runCounts)) {
			addScore(STRAIGHT);
		}
		
		// The count starts from honorPungs, pungStack and concealedKongs. A currentTile that is not
		// the pair tile removes one, unless it falls inside a run in sequenceStack.
		int concealedPungs = honorPungs.size() + pungStack.size() + concealedKongs.size();
		// pairTile must already be set by calculateScore, or this reads null. Example: one honour
		// pung, two stacked pungs and no kongs give 3. If currentTile is not the pair and lies in
		// no run, the count drops to 2, and THREE_CONCEALED_PUNGS is lost.
		if (currentTile != null && pairTile.tileCode != currentTile.tileCode) {
			concealedPungs = concealedPungs - 1;
			for (int i = 0; i < sequenceStack.size(); i++) {
				Tile tile = (Tile) sequenceStack.elementAt(i);
				// A run entry with tileCode t covers the codes t, t+1 and t+2.
				if (currentTile.tileCode >= tile.tileCode && currentTile.tileCode < tile.tileCode + 3) {
					concealedPungs = concealedPungs + 1;
					break;
				}
			}
		}
		
		// Counts of 3, 4 and 5 earn THREE_CONCEALED_PUNGS, FOUR_CONCEALED_PUNGS and
		// FIVE_CONCEALED_PUNGS; any other count adds nothing.
		switch (concealedPungs) {
		case 3:
			addScore(THREE_CONCEALED_PUNGS);
			break;
		case 4:
			addScore(FOUR_CONCEALED_PUNGS);
			break;
		case 5:
			addScore(FIVE_CONCEALED_PUNGS);
			break;
		}
		
		// The test counts exposed runs as well as stacked runs, so any run blocks ALL_PUNGS.
		if (allRuns.size() == 0) {
			addScore(ALL_PUNGS);
		}
		
		// The comparison is strict, so on a tie the earlier arrangement stays. bestScores starts
		// empty with a total of 0.
		if (sumScores(scoreList) > sumScores(bestScores)) {
			bestScores = scoreList;
		}
		
		scoreList = savedScores;
	}
	
	/**
	 * 创建分数记录
	 */
	public static Hashtable makeScoreEntry(String name, int score) {
		// Scoring lists hold these Hashtables, not tiles. sumScores reads the Integer stored under
		// "score".
		Hashtable entry = new Hashtable();
		entry.put("name", name);
		entry.put("score", new Integer(score));
		return entry;
	}
	
	/**
	 * 添加碰牌
	 */
	protected void addPung(Tile tile, TileList group) {
		// Records one tile for the pung in both pungs and claimedTiles, then takes the group's
		// tiles out of the hand.
		pungs.addElement(tile);
		claimedTiles.addElement(tile);
		removeTiles(group);
	}
	
	/**
	 * 检查是否无幺九牌，且附加列表中无点数为7的牌
	 */
	private boolean isNoTerminalsOrSeven(TileList tiles, TileList extra) {
		// calculateScore passes sequences as extra, so a run entry of rank 7 blocks ALL_SIMPLES
		// even when the tiles list has no terminal.
		for (int i = 0; i < tiles.size(); i++) {
			if (((Tile) tiles.elementAt(i)).isTerminal()) {
				return false;
			}
		}
		
		for (int j = 0; j < extra.size(); j++) {
			if (((Tile) extra.elementAt(j)).rank == 7) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 从手牌中移除牌
	 */
	protected void removeFromHand(Tile tile) {
		handTiles.removeElement(tile);
	}
	
	/**
	 * 检查牌列表是否包含特定牌
	 */
	private boolean hasTile(TileList tiles, int suit, int rank) {
		// Checks suit and rank. Only the first match matters.
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (tile.suit == suit && tile.rank == rank) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 计算特定等级的牌数
	 */
	private int countRank(TileList tiles, int rank) {
		// Ignores suit. calculateScore uses this to count flowers whose rank equals the round
		// wind.
		int count = 0;

		for (int i = 0; i < tiles.size(); i++) {
			if (((Tile) tiles.elementAt(i)).rank == rank) {
				count++;
			}
		}

		return count;
	}
	
	/**
	 * 从牌列表中筛选特定种类的牌
	 */
	protected TileList filterSameKind(TileList tiles, Tile tile) {
		// Keeps the tiles for which Tile.sameKind holds against the given tile, in their original
		// order.
		TileList result = new TileList();

		for (int i = 0; i < tiles.size(); i++) {
			Tile t = (Tile) tiles.elementAt(i);

			if (t.sameKind(tile)) {
				result.addElement(t);
			}
		}

		return result;
	}
	
	/**
	 * 统计三元牌数量（每组副露计3张）
	 */
	private int countDragonTiles(TileList tiles, TileList group1, TileList group2) {
		// Each dragon meld entry counts as 3, and each dragon loose in the hand counts as 1. Two
		// melded dragon pungs plus a dragon pair in hand give 6 + 2 = 8, which is
		// LITTLE_THREE_DRAGONS; three dragon pungs give 9.
		int total = countDragonMeldTiles(group1) + countDragonMeldTiles(group2);

		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (tile.suit == 4 && tile.rank >= 5) {
				total = total + 1;
			}
		}

		return total;
	}
	
	/**
	 * 添加顺子
	 */
	protected void addSequence(Tile tile, TileList group) {
		// group must hold at least two tiles. The run is stored as whichever of the three tiles
		// has the lowest wallIndex.
		sequences.addElement(earliestTile(tile, (Tile) group.firstElement(), (Tile) group.elementAt(1)));
		removeTiles(group);
	}
	
	/**
	 * 按种类分割牌列表
	 */
	protected static TileList[] splitByKind(TileList tiles) {
		// Slot kind-1 collects each tile, so a kind outside 1-10 throws
		// ArrayIndexOutOfBoundsException. Slots 0-2 hold suits and slots 3-9 hold honours.
		TileList[] groups = new TileList[10];
		int index = 0;

		do {
			groups[index] = new TileList();
		} while (++index < 10);

		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			groups[tile.kind - 1].addElement(tile);
		}

		return groups;
	}
	
	/**
	 * 检查是否为完整手
	 */
	protected boolean isCompleteHand(TileList tiles, Tile tile) {
		// First pass: each kind must hold a multiple of three tiles, except exactly one kind
		// holding two more. For example, 14 tiles split 5, 3, 3, 3 pass. Then each suit group must
		// decompose through canCompleteHand. Honour groups need only pass the count test.
		TileList[] groups = splitByKind(tiles);
		int pairCount = 0;
		int kindIndex = 0;

		while (true) {
			int remainder = groups[kindIndex].size() % 3;

			if (remainder == 2) {
				pairCount++;

				if (pairCount > 1) {
					return false;
				}
			} else if (remainder != 0) {
				return false;
			}

			if (++kindIndex >= 10) {
				if (pairCount == 0) {
					return false;
				}

				int suitIndex = 0;
				while (true) {
					if (!canCompleteHand(groups[suitIndex])) {
						return false;
					}

					if (++suitIndex >= 3) {
						return true;
					}
				}
			}
		}
	}
	
	/**
	 * 检查是否满足全带幺条件
	 */
	private boolean allSetsHoldTerminals(TileList allRuns, TileList allPungs) {
		// Reads pairTile, so this must run after calculateScore has chosen the pair.
		if (!pairTile.isHonor() && !pairTile.isTerminal()) {
			return false;
		}
		
		for (int i = 0; i < allRuns.size(); i++) {
			Tile tile = (Tile) allRuns.elementAt(i);
			// Every run must start at rank 1 or 7, so that it holds a terminal.
			if (tile.rank != 1 && tile.rank != 7) {
				return false;
			}
		}
		
		// Every triplet must be a terminal or an honour.
		for (int j = 0; j < allPungs.size(); j++) {
			if (!((Tile) allPungs.elementAt(j)).isTerminal()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 统计出现至少两次的牌种数
	 */
	private int countDoubleRuns(int[] counts) {
		// Counts distinct codes, so a run code seen three times still counts once.
		int suits = 0;
		int index = 0;
		
		do {
			if (counts[index] >= 2) {
				suits++;
			}
		} while (++index < 27);
		
		return suits;
	}
	
	/**
	 * 去除起始的三牌组
	 */
	protected static TileList removeLeadingTriplet(TileList tiles) {
		// Expects a sorted list. It drops the head and up to two following copies of it.
		// [5,5,5,6,7,8] gives [6,7,8], but [5,5,6,7,8,9] gives [6,7,8,9], which callers reject by
		// its size not being a multiple of 3.
		TileList copy = tiles.copy();
		Tile first = (Tile) copy.firstElement();

		copy.removeElementAt(0);

		if (copy.size() > 0 && ((Tile) copy.firstElement()).sameTileCode(first)) {
			copy.removeElementAt(0);

			if (copy.size() > 0 && ((Tile) copy.firstElement()).sameTileCode(first)) {
				copy.removeElementAt(0);
			}
		}

		return copy;
	}
	
	/**
	 * 检查牌是否被声明
	 */
	protected boolean isClaimed(Tile tile) {
		// Compares by tile code, so any claimed tile with the same code counts as a match.
		for (int i = 0; i < claimedTiles.size(); i++) {
			if (tile.sameTileCode((Tile) claimedTiles.elementAt(i))) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 构造函数
	 */
	public MahjongCanvas2() {
		// Creates the meld, flower and scratch lists that scoring clears and fills.
		flowers = new TileList();
		pungs = new TileList();
		claimedTiles = new TileList();
		sequences = new TileList();
		concealedKongs = new TileList();
		suitPresence = new boolean[4];
		honorPungs = new TileList();
		pungStack = new TileList();
		sequenceStack = new TileList();
		bestScores = new TileList();
	}
	
	/**
	 * 尝试分解手牌
	 */
	private boolean tryDecompose(TileList first, TileList second, TileList third) {
		// Works only on the first non-empty list, and tries its leading tile as a pung and then as
		// a run. Unlike canFormMelds, both branches always run, so every arrangement reaches
		// evaluateHand. The result is true if any branch emptied all three lists.
		boolean found = false;
		boolean foundAlt = false;
		
		if (first.size() + second.size() + third.size() == 0) {
			evaluateHand();
			return true;
		} else if (first.size() % 3 != 0 || second.size() % 3 != 0 || third.size() % 3 != 0) {
			return false;
		} else {
			if (first.size() > 0) {
				TileList reduced = removeLeadingTriplet(first);
				if (reduced.size() % 3 == 0) {
					// Pushes and pops must stay balanced, since evaluateHand reads pungStack and
					// sequenceStack at each leaf.
					pungStack.addElement(first.firstElement());
					found = tryDecompose(reduced, second, third);
					// Vector.removeElement removes the first equal entry, which undoes the push
					// made above.
					pungStack.removeElement(pungStack.lastElement());
				}
				
				TileList reducedRun = removeRunFromFirst(first);
				if (reducedRun.size() % 3 == 0) {
					sequenceStack.addElement(first.firstElement());
					foundAlt = tryDecompose(reducedRun, second, third);
					sequenceStack.removeElementAt(sequenceStack.size() - 1);
				}
			} else if (second.size() > 0) {
				TileList reduced = removeLeadingTriplet(second);
				if (reduced.size() % 3 == 0) {
					pungStack.addElement(second.firstElement());
					found = tryDecompose(first, reduced, third);
					pungStack.removeElement(pungStack.lastElement());
				}
				
				TileList reducedRun = removeRunFromFirst(second);
				if (reducedRun.size() % 3 == 0) {
					sequenceStack.addElement(second.firstElement());
					foundAlt = tryDecompose(first, reducedRun, third);
					sequenceStack.removeElementAt(sequenceStack.size() - 1);
				}
			} else if (third.size() > 0) {
				TileList reduced = removeLeadingTriplet(third);
				if (reduced.size() % 3 == 0) {
					pungStack.addElement(third.firstElement());
					found = tryDecompose(first, second, reduced);
					pungStack.removeElement(pungStack.lastElement());
				}
				
				TileList reducedRun = removeRunFromFirst(third);
				if (reducedRun.size() % 3 == 0) {
					sequenceStack.addElement(third.firstElement());
					foundAlt = tryDecompose(first, second, reducedRun);
					sequenceStack.removeElementAt(sequenceStack.size() - 1);
				}
			}
		}
		
		return found || foundAlt;
	}
	
	/**
	 * 查找手牌中的牌
	 */
	protected Tile findTile(int suit, int rank) {
		return findTileIn(handTiles, suit, rank);
	}
	
	/**
	 * 查找指定牌列表中的牌
	 */
	protected static Tile findTileIn(TileList tiles, int suit, int rank) {
		// A rank outside 1-9 returns null without scanning, which lets callers probe rank-2 and
		// rank+2 without bounds checks.
		if (rank >= 1 && rank <= 9) {
			for (int i = 0; i < tiles.size(); i++) {
				Tile tile = (Tile) tiles.elementAt(i);
				if (tile.suit == suit && tile.rank == rank) {
					return tile;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * 移除牌
	 */
	protected void removeTiles(TileList tiles) {
		// Delegates to TileList.removeAll over handTiles.
		handTiles.removeAll(tiles);
	}
	
	/**
	 * 检查三种花色是否有相同点数位置的牌
	 */
	private boolean inAllThreeSuits(int[] counts) {
		// Index i, i+9 and i+18 hold the same rank position in suits one, two and three. For
		// example, codes 2, 11 and 20 all present give true.
		int index = 0;
		do {
			if (counts[index] > 0 && counts[index + 9] > 0 && counts[index + 18] > 0) {
				return true;
			}
		} while (++index < 9);
		
		return false;
	}
	
	/**
	 * 添加杠牌
	 */
	protected void addKong(Tile tile, TileList group) {
		// An exposed kong is recorded in pungs, so it scores as a pung. kongDeclared later earns
		// KONG_REPLACEMENT.
		kongDeclared = true;
		pungs.addElement(tile);
		kongCount += 1;
		removeTiles(group);
	}
	
	/**
	 * 添加暗杠组
	 */
	protected void addConcealedKong(TileList group) {
		// Stores the group's first tile as the kong's entry, then removes all of the group from
		// the hand.
		kongDeclared = true;
		kongCount += 1;
		concealedKongs.addElement(group.firstElement());
		removeTiles(group);
	}
	
	/**
	 * 计算分数
	 */
	public TileList calculateScore(int seatWind, int roundWind, int streak, 
			boolean dealerWins, boolean dealerDiscarded, boolean selfDrawn, 
			boolean dealerFirstDraw, boolean lastWallTile) {
		
		// These lists are shared with tryDecompose and evaluateHand. Clearing them keeps the
		// previous call's best arrangement and stacked sets from leaking into this one.
		honorPungs.removeAllElements();
		pungStack.removeAllElements();
		sequenceStack.removeAllElements();
		bestScores.removeAllElements();
		scoreList = new TileList();
		
		// When not self-drawn, currentTile joins the hand before sorting, so the decomposition sees
		// it.
		if (!selfDrawn) {
			MeldPlayer.insertSorted(handTiles, currentTile);
		}
		// removeLeadingTriplet and removeRunFromFirst expect the tiles sorted by rank.
		MeldPlayer.sortHand(handTiles);
		
		if (dealerWins || (!selfDrawn && dealerDiscarded)) {
			addScore(DEALER);
			if (streak > 0) {
				// A streak of n adds an entry worth 2n. For example, streak 3 gives "连3拉3" worth
				// 6.
				scoreList.addElement(makeScoreEntry("连" + streak + "拉" + streak, streak * 2));
			}
		}
		
		if (robsKong) {
			addScore(ROBBING_KONG);
		}
		// With no pungs or sequences recorded, a self-drawn win earns CONCEALED_SELF_DRAWN and any
		// other CONCEALED. A self-drawn win with melds earns SELF_DRAWN.
		if (pungs.size() + sequences.size() == 0) {
			if (selfDrawn) {
				addScore(CONCEALED_SELF_DRAWN);
			} else {
				addScore(CONCEALED);
			}
		} else if (selfDrawn) {
			addScore(SELF_DRAWN);
		}
		
		// The result has loose hand tiles plus one entry per meld, which is enough to detect which
		// suits appear.
		TileList allTiles = handTiles.copy().append(pungs).append(sequences).append(concealedKongs);
		suitPresence = suitsPresent(allTiles);
		// Honours, terminals, or a rank 7 entry in sequences block ALL_SIMPLES.
		if (!suitPresence[3] && isNoTerminalsOrSeven(allTiles, sequences)) {
			addScore(ALL_SIMPLES);
		}
		
		if (kongDeclared) {
			addScore(KONG_REPLACEMENT);
		}
		if (lastWallTile) {
			addScore(LAST_TILE);
		}
		// All melds exposed leaves only the pair in the hand.
		if (handTiles.size() == 2) {
			addScore(ALL_MELDED);
		}
		// countSuitsUsed reads suitPresence set above and counts only suits 1-3. One suit earns
		// HALF_FLUSH with honours or FULL_FLUSH without; none earns ALL_HONORS.
		if (countSuitsUsed() == 1) {
			if (suitPresence[3]) {
				addScore(HALF_FLUSH);
			} else {
				addScore(FULL_FLUSH);
			}
		}
		if (countSuitsUsed() == 0) {
			addScore(ALL_HONORS);
		}
		
		if (dealerFirstDraw) {
			addScore(HEAVENLY_HAND);
		}
		if (!hasDiscarded) {
			addScore(HEAVENLY_READY);
		}
		
		TileList[] groups = splitByKind(handTiles);
		int pairKind = 0;
		// Indices 3-9 are the honour kinds 4-10. A group of exactly two marks the pair; any other
		// non-empty group adds its first tile to honorPungs. pairKind stays 0 when no honour
		// pair exists.
		int kindIndex = 3;
		
		do {
			// A group of two becomes the pair. If more than one honour group has two tiles, the
			// last one wins.
			if (groups[kindIndex].size() == 2) {
				pairKind = kindIndex;
				pairTile = (Tile) groups[kindIndex].firstElement();
			} else if (groups[kindIndex].size() > 0) {
				honorPungs.addElement(groups[kindIndex].firstElement());
			}
		} while (++kindIndex < 10);
		
		TileList meldTiles = pungs.copy().append(concealedKongs).append(honorPungs);
		int winds = countWindTiles(handTiles, pungs, concealedKongs);
		
		// Three wind melds plus a wind pair give 9 + 2 = 11 for LITTLE_FOUR_WINDS. Four wind melds
		// give 12 for BIG_FOUR_WINDS.
		if (winds == 11) {
			addScore(LITTLE_FOUR_WINDS);
		} else if (winds == 12) {
			addScore(BIG_FOUR_WINDS);
		} else {
			// Only melds and honour pungs count for the winds here, not the pair. windNames is
			// indexed by wind value minus 1.
			boolean hasSeatWind = hasTile(meldTiles, 4, seatWind);
			boolean hasRoundWind = hasTile(meldTiles, 4, roundWind);
			
			if (hasSeatWind) {
				String s = windNames[seatWind - 1];
				// When seat and round wind match, one pung earns 2 fans under a single entry
				// instead of two 1-fan entries.
				if (seatWind == roundWind) {
					scoreList.addElement(makeScoreEntry(s + "风" + s + "两番", 2));
				} else {
					scoreList.addElement(makeScoreEntry(s + "风一番", 1));
					if (hasRoundWind) {
						scoreList.addElement(makeScoreEntry(windNames[roundWind - 1] + "风一番", 1));
					}
				}
			} else if (hasRoundWind) {
				scoreList.addElement(makeScoreEntry(windNames[roundWind - 1] + "风一番", 1));
			}
		}
		
		// The sums 8 and 9 follow the same per-meld counting as the winds.
		int dragons = countDragonTiles(handTiles, pungs, concealedKongs);
		if (dragons == 8) {
			addScore(LITTLE_THREE_DRAGONS);
		} else if (dragons == 9) {
			addScore(BIG_THREE_DRAGONS);
		} else {
			if (hasTile(meldTiles, 4, 5)) {
				addScore(RED_DRAGON);
			}
			if (hasTile(meldTiles, 4, 6)) {
				addScore(GREEN_DRAGON);
			}
			if (hasTile(meldTiles, 4, 7)) {
				addScore(WHITE_DRAGON);
			}
		}
		
		// Counts the flowers whose rank equals roundWind.
		int windFlowers = countRank(flowers, roundWind);
		// A full flower set scores 2. Holding both round-wind flowers adds 1 more. Without the
		// set, one round-wind flower earns 1 and two earn 2.
		if (splitsEvenOdd(flowers)) {
			addScore(FLOWER_SET);
			if (windFlowers == 2) {
				scoreList.addElement(makeScoreEntry("" + roundWind + scoreNames[FLOWER], 1));
			}
		} else if (windFlowers == 1) {
			scoreList.addElement(makeScoreEntry("" + roundWind + scoreNames[FLOWER], 1));
		} else if (windFlowers == 2) {
			scoreList.addElement(makeScoreEntry("双" + roundWind + "花两番", 2));
		}
		

		// With no honour pair, the pair must sit in the one suit whose size leaves remainder 2.
		// Each rank 1-9 is tried as that pair, and the rest is decomposed, so every pair choice
		// competes for bestScores.
		if (pairKind == 0) {
			int suitIdx = 0;
			do {
				if (groups[suitIdx].size() % 3 == 2) {
					TileList pairGroup = groups[suitIdx];

					int rankIdx = 1;
					do {
						groups[suitIdx] = removePair(groups[suitIdx], rankIdx);
						if (groups[suitIdx].size() % 3 == 0) {
							pairTile = findTileIn(pairGroup, suitIdx + 1, rankIdx);
							tryDecompose(groups[0], groups[1], groups[2]);
						}

						// The stacks are cleared after each pair try, so sets recorded under one
						// choice of pair never reach the next.
						sequenceStack.removeAllElements();
						pungStack.removeAllElements();

						// removePair returned a new list. Putting the saved group back lets the
						// next rank start from the full suit.
						groups[suitIdx] = pairGroup;
					} while (++rankIdx <= 9);

					break;
				}
			} while (++suitIdx < 3);
		} else {
			// An honour pair was found, so the suits must split into sets with no pair.
			tryDecompose(groups[0], groups[1], groups[2]);
		}
		
		// Situational fans come first, followed by the best pattern list found.
		scoreList.append(bestScores);
		return scoreList;
	}
	
	/**
	 * 按番种索引添加计分项
	 */
	private void addScore(int index) {
		// Each fan index indexes both scoreNames and fanValues, which must stay parallel at 38
		// entries.
		scoreList.addElement(makeScoreEntry(scoreNames[index], fanValues[index]));
	}
	
	/**
	 * 检查是否可以组成面子
	 */
	protected boolean canFormMelds(TileList tiles) {
		// Returns as soon as one split works. A run is tried only when the pung branch fails, so
		// this answers yes or no without enumerating arrangements.
		if (tiles.size() == 0) {
			return true;
		} else {
			boolean found = false;

			TileList reduced = removeLeadingTriplet(tiles);
			if (reduced.size() % 3 == 0) {
				found = canFormMelds(reduced);
			}

			if (!found) {
				TileList reducedRun = removeRunFromFirst(tiles);
				if (reducedRun.size() % 3 == 0) {
					found = canFormMelds(reducedRun);
				}
			}

			return found;
		}
	}
	
	/**
	 * 计算使用的花色数
	 */
	private int countSuitsUsed() {
		// Honours in slot 3 are left out, so an all-honour hand gives 0.
		return (suitPresence[0] ? 1 : 0) + (suitPresence[1] ? 1 : 0) + (suitPresence[2] ? 1 : 0);
	}
	
	/**
	 * 移除第一张牌开始的顺子
	 */
	protected static TileList removeRunFromFirst(TileList tiles) {
		// Expects a sorted list. It drops the head, then scans from the start and removes the
		// first tile of each next rank, stopping at a gap. [3,3,4,5] gives [3]. [2,4,5] meets rank
		// 4 while wanting 3 and returns [4,5]; its size, 2, makes callers reject it.
		TileList copy = tiles.copy();
		int nextRank = ((Tile) tiles.firstElement()).rank + 1;
		copy.removeElementAt(0);

		int removed = 0;
		for (int i = 0; i < tiles.size() && removed < 2; i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (tile.rank == nextRank) {
				nextRank++;
				removed++;
				copy.removeElement(tile);
			} else if (tile.rank > nextRank) {
				return copy;
			}
		}

		return copy;
	}
	
	/**
	 * 检查同一花色是否有一条龙
	 */
	private boolean hasThreeSequence(int[] counts) {
		// For each suit s, checks the slots s*9, s*9+3 and s*9+6.
		int index = 0;
		do {
			if (counts[index * 9] > 0 && counts[index * 9 + 3] > 0 && counts[index * 9 + 6] > 0) {
				return true;
			}
		} while (++index < 3);
		
		return false;
	}
	
	/**
	 * 检查是否可以完成胡牌
	 */
	protected boolean canCompleteHand(TileList tiles) {
		// A size with remainder 2 must contain the pair, so each rank is tried as the pair.
		// [1,1,2,3,4] succeeds with rank 1, leaving [2,3,4]. Any other size is passed to
		// canFormMelds as it is.
		if (tiles.size() % 3 == 2) {
			int rank = 1;
			do {
				TileList rest = removePair(tiles, rank);
				if (rest.size() % 3 == 0 && canFormMelds(rest)) {
					return true;
				}
			} while (++rank <= 9);

			return false;
		} else {
			return canFormMelds(tiles);
		}
	}
	
	/**
	 * 统计风牌数量（每组副露计3张）
	 */
	private int countWindTiles(TileList tiles, TileList group1, TileList group2) {
		// Honour ranks below 5 are winds. Each wind meld counts as 3, and each wind loose in the
		// hand counts as 1.
		int total = countWindMeldTiles(group1) + countWindMeldTiles(group2);
		
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (tile.suit == 4 && tile.rank < 5) {
				total = total + 1;
			}
		}
		
		return total;
	}
	
	/**
	 * 计算列表总分
	 */
	public static int sumScores(TileList list) {
		// Each entry must carry an Integer under "score", or the cast or unboxing fails.
		int total = 0;
		for (int i = 0; i < list.size(); i++) {
			total += ((Integer) ((Hashtable) list.elementAt(i)).get("score")).intValue();
		}
		return total;
	}
	
	/**
	 * 统计牌数量
	 */
	private int[] countTiles(TileList tiles) {
		// Only suits 1-3 are counted, and their tileCode is used directly as an index into 27
		// slots.
		int[] counts = new int[27];
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (tile.suit <= 3) {
				counts[tile.tileCode]++;
			}
		}
		return counts;
	}
	
	/**
	 * 统计风牌刻子的牌数（每组计3张）
	 */
	private int countWindMeldTiles(TileList tiles) {
		int total = 0;
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (tile.suit == 4 && tile.rank < 5) {
				total = total + 3;
			}
		}
		return total;
	}
	
	/**
	 * 统计三元牌刻子的牌数（每组计3张）
	 */
	private int countDragonMeldTiles(TileList tiles) {
		int total = 0;
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (tile.suit == 4 && tile.rank >= 5) {
				total = total + 3;
			}
		}
		return total;
	}
	
	/**
	 * 初始化RC4算法
	 */
	private void rc4Init(byte[] key) {
		// The standard RC4 key schedule. j adds the signed byte values and is masked to 0-255.
		// Resetting both indices makes rc4Crypt start at the beginning of the keystream.
		for (int k = 0; k < 256; k++) {
			rc4State[k] = (byte) k;
		}

		int j = 0;
		for (int k = 0; k < 256; k++) {
			j = j + rc4State[k] + key[k % key.length] & 255;
			byte tmp = rc4State[k];
			rc4State[k] = rc4State[j];
			rc4State[j] = tmp;
		}

		rc4Index = 0;
		rc4Sum = 0;
	}
	
	/**
	 * 计算字符串的哈希值
	 */
	private static final int hashString(String s) {
		// Starts at 147 and, for each byte from last to first, multiplies by 147 and XORs in the
		// byte. For the single byte 65: 147*147 = 21609, and 21609 ^ 65 = 21544.
		byte[] bytes = s.getBytes();
		int hash = 147;

		try {
			int length = bytes.length;

			while (length > 0) {
				hash = hash * 147 ^ bytes[--length];
			}
		} catch (Exception e) {}

		return hash;
	}
	
	/**
	 * 获取当前时间戳（毫秒）
	 */
	public static long timeMillis() {
		// Gives 0 until run has raised unlockLevel.
		return unlockLevel >= 1 ? System.currentTimeMillis() : 0L;
	}
	
	/**
	 * 加载资源文件
	 */
	public static InputStream loadResource(Class type, String name) {
		// With no class given, the name is made absolute and resolved through String's class.
		// Before unlock, the result is null.
		if (unlockLevel >= 1) {
			if (type != null) {
				return type.getResourceAsStream(name);
			} else {
				if (!name.startsWith("/")) {
					name = "/" + name;
				}
				return "".getClass().getResourceAsStream(name);
			}
		}
		
		return null;
	}
	
	/**
	 * 解码字符串
	 */
	private String unscrambleString(String text) {
		// Each char c at position k becomes (c - 1) XOR k. For example, char 100 at position 3
		// becomes 99 ^ 3 = 96.
		char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);

		int offset = 0;
		for (int k = 0; k < chars.length; k++) {
			chars[k] = (char) (chars[k] - 1 ^ offset++);
		}

		return new String(chars);
	}
	
	/**
	 * RC4加密/解密
	 */
	private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		// Continues the keystream from the saved indices, so consecutive calls act as one long
		// stream.
		int index = this.rc4Index;
		int sum = this.rc4Sum;
		
		for (int k = 0; k < len; k++) {
			index = index + 1 & 255;
			sum = sum + rc4State[index] & 255;
			byte tmp = rc4State[index];
			rc4State[index] = rc4State[sum];
			rc4State[sum] = tmp;
			dst[dstOff + k] = (byte) (src[srcOff + k] ^ rc4State[rc4State[index] + rc4State[sum] & 255]);
		}
		
		rc4Index = index;
		rc4Sum = sum;
	}
	
	/**
	 * 重置SHA-1算法
	 */
	private final void sha1Reset() {
		// Loads the SHA-1 initial chaining values and fresh buffers. This must precede sha1Update,
		// because sha1Finish discards the buffers.
		sha1H0 = 1732584193;
		sha1H1 = -271733879;
		sha1H2 = -1732584194;
		sha1H3 = 271733878;
		sha1H4 = 0;
		sha1ByteCount = 0L;
		sha1BufferLen = 0;
		sha1H4 = -1009589776;
		sha1Buffer = new byte[64];
		sha1Words = new int[80];
	}
	
	/**
	 * 写整数到字节数组
	 */
	private static void writeInt(byte[] out, int offset, int value) {
		// Big-endian: the most significant byte comes first.
		out[offset] = (byte) (value >>> 24);
		out[offset + 1] = (byte) (value >>> 16);
		out[offset + 2] = (byte) (value >>> 8);
		out[offset + 3] = (byte) value;
	}
	
	/**
	 * SHA-1处理数据块
	 */
	private void sha1Block(byte[] block, int offset) {
		int a, b, c, d, e;
		int[] w = sha1Words;

		// 初始化前16个字
		int t = 0;
		while (t < 16) {
			// The first byte is not masked, because the shift by 24 pushes its sign-extension bits
			// out of the int.
			w[t] = block[offset] << 24
				| (block[offset + 1] & 0xff) << 16
				| (block[offset + 2] & 0xff) << 8
				| block[offset + 3] & 0xff;
			t++;
			offset += 4;
		}

		// 扩展剩余字
		for (int i = 16; i < 80; i++) {
			// The SHA-1 message schedule: each new word is the XOR of four earlier words rotated
			// left by 1.
			int x = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
			w[i] = x << 1 | x >>> 31;
		}

		// 初始化工作变量
		a = sha1H0;
		b = sha1H1;
		c = sha1H2;
		d = sha1H3;
		e = sha1H4;

		// 执行SHA-1压缩函数
		int round;
		for (round = 0; round < 20; round++) {
			int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[round] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; round < 40; round++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[round] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; round < 60; round++) {
			// The majority function of rounds 40-59.
			int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[round] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; round < 80; round++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[round] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		sha1H0 += a;
		sha1H1 += b;
		sha1H2 += c;
		sha1H3 += d;
		sha1H4 += e;
		// Counts bits, not bytes: each 64-byte block adds 512.
		sha1ByteCount += 512;
	}
	
	/**
	 * 完成SHA-1哈希计算
	 */
	private final void sha1Finish(byte[] out, int offset) {
		byte[] buf = sha1Buffer;

		if (buf != null) {
			int pos = sha1BufferLen;
			// Total message length in bits is the full blocks' bits plus the buffered bytes times
			// 8. For 23 buffered bytes and no full block, that gives 184.
			long bits = sha1ByteCount + (pos << 3);

			buf[pos++] = -128;

			// If the marker leaves fewer than 8 bytes for the length, this block is padded and
			// processed, and the length goes into an extra block.
			if (pos > 56) {
				while (pos < 64) {
					buf[pos++] = 0;
				}
				sha1Block(buf, 0);
				pos = 0;
			}

			while (pos < 56) {
				buf[pos++] = 0;
			}

			writeInt(buf, 56, (int) (bits >> 32));
			writeInt(buf, 60, (int) bits);
			sha1Block(buf, 0);

			// Dropping the buffers makes a second call only re-emit the final state. A new hash
			// needs sha1Reset.
			sha1Buffer = null;
			sha1Words = null;
		}

		writeInt(out, offset, sha1H0);
		writeInt(out, offset + 4, sha1H1);
		writeInt(out, offset + 8, sha1H2);
		writeInt(out, offset + 12, sha1H3);
		writeInt(out, offset + 16, sha1H4);
	}
	
	/**
	 * 获取SHA-1哈希值
	 */
	private final byte[] sha1Digest() {
		byte[] digest = new byte[20];
		sha1Finish(digest, 0);
		return digest;
	}
	
	/**
	 * 更新SHA-1哈希
	 */
	private final void sha1Update(byte[] in, int offset, int length) {
		// Tops up a partly filled buffer first. If the input is too short to fill it, the bytes
		// fall through to the append below.
		if (sha1BufferLen > 0) {
			int fill = 64 - sha1BufferLen;

			if (length >= fill) {
				System.arraycopy(in, offset, sha1Buffer, sha1BufferLen, fill);
				sha1Block(sha1Buffer, 0);
				sha1BufferLen = 0;
				offset += fill;
				length -= fill;
			}
		}

		while (length >= 64) {
			sha1Block(in, offset);
			offset += 64;
			length -= 64;
		}

		System.arraycopy(in, offset, sha1Buffer, sha1BufferLen, length);
		sha1BufferLen += length;
	}
	
	/**
	 * 获取活动显示对象
	 */
	public static Displayable getActiveDisplayable() {
		// Returns null while the display shows nothing or before unlock.
		return Display.getDisplay(midlet).getCurrent() == null ? null : (unlockLevel < 1 ? null : Display.getDisplay(midlet).getCurrent());
	}
	
	/**
	 * 启用开始
	 */
	private void enableStart() {
		// unlockLevel is static, so this affects every caller of the unlock-gated methods.
		this.unlockLevel += 1;
	}
	
	/**
	 * 从数组读取整数
	 */
	private static int readInt(byte[] in, int offset) {
		// Big-endian read of four bytes, each masked so that sign bits do not spread.
		return
			(in[offset] & 0xff) << 24 | (in[offset + 1] & 0xff) << 16
			| (in[offset + 2] & 0xff) << 8 | in[offset + 3] & 0xff;
	}
	
	/**
	 * 解密资源
	 */
	private byte[] decryptResource(byte[] key, byte[] encrypted) {
		byte[] plain;
		byte[] decrypted;

		int length = encrypted.length;

		// Byte 0 must equal magic. Bytes 1-7 hashed with the key give the 20-byte RC4 key, and
		// bytes 8 onward are decrypted. The minimum of 36 bytes covers 8 header bytes, 8 size and
		// marker bytes, and 20 digest bytes.
		if (length >= 36 && encrypted[0] == magic) {
			sha1Reset();
			sha1Update(encrypted, 1, 7);
			sha1Update(key, 0, key.length);

			rc4Init(sha1Digest());
			plain = new byte[length - 8];
			rc4Crypt(encrypted, 8, plain, 0, length - 8);

			// The last 20 plaintext bytes must equal SHA-1 over the 8 header bytes and the
			// plaintext before them. For a 100-byte input, the digest sits at plain[72..92) and
			// covers 8 + 72 bytes.
			sha1Reset();
			sha1Update(encrypted, 0, 8);
			sha1Update(plain, 0, length - 28);
			byte[] check = sha1Digest();

			for (int i = 0; i < 20; i++) {
				if (check[i] != plain[length - 28 + i]) {
					throw new IllegalArgumentException();
				}
			}

			// The first plaintext int is the output size, and the second must be -1. The payload
			// is plain[8..length-28), which is length-36 bytes, so a size smaller than that makes
			// arraycopy throw.
			int size = readInt(plain, 0);
			int marker = readInt(plain, 4);
			decrypted = new byte[size];

			if (marker == -1) {
				System.arraycopy(plain, 8, decrypted, 0, length - 36);
			} else {
				throw new IllegalArgumentException();
			}

			return decrypted;
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * 解密内嵌数据，失败时返回null
	 */
	private byte[] loadData() {
		// Builds a 16-byte key from two unscrambled 8-character literals. Any failure, including a
		// failed digest check, yields null.
		try {
			byte[] keyMaterial = new byte[16];
			byte[] prefix = this.unscrambleString("ee;6575e").getBytes();
			System.arraycopy(prefix, 0, keyMaterial, 0, 8);
			prefix = this.unscrambleString("b9d34b2c").getBytes();
			System.arraycopy(prefix, 0, keyMaterial, 8, 8);
			return decryptResource(keyMaterial, data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 初始化资源
	 */
	private void initResources() {
		try {

			// A null result makes the reads below throw, which ends the MIDlet in the catch block.
			data = loadData();

			int offset = 0;
			// The first 80 bytes hold 20 big-endian ints, stored as decimal strings. paint later
			// unscrambles them one at a time.
			for (int i = 0; i < decodedStrings.length; i++) {
				int length = (data[offset] & 0xff) << 24
					| (data[offset + 1] & 0xff) << 16
					| (data[offset + 2] & 0xff) << 8
					| data[offset + 3] & 0xff;
				decodedStrings[i] = "" + length;
				offset = offset + 4;
			}

			// The image starts right after the 20 ints at byte 80. The decrypted array is then
			// released.
			splashImage = Image.createImage(data, 80, data.length - 80);
			data = null;

			if (splashImage == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			data = null;
			midlet.notifyDestroyed();
		}
	}
	
	/**
	 * 绘制带黑色描边的白色文字
	 */
	private static final void DrawEffect(Graphics g, String s, int x, int y) {
		// Four black copies shifted by one pixel form an outline under the white text. Anchor 20
		// is TOP|LEFT.
		g.setColor(0);
		g.drawString(s, x, y - 1, 20);
		g.drawString(s, x - 1, y, 20);
		g.drawString(s, x + 1, y, 20);
		g.drawString(s, x, y + 1, 20);
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, 20);
	}

	/**
	 * 开始游戏
	 */
	public void startGame() throws Exception {
		((MJGame) midlet).onStartGame();
		((MJGame) midlet).onRestart();
	}
	
	/**
	 * 每帧更新回调，目前无操作
	 */
	private void tick() {
	}
	
	/**
	 * 64 ms frames up to 2048 ms give 32 frames of splash. elapsedTime is static and reset here.
	 */
	public MahjongCanvas2(MIDlet app) {
		this.frameInterval = 64;
		this.totalTime = 2048L;
		this.elapsedTime = 0L;

		midlet = app;
		// This runs before the canvas is shown, and may already end the MIDlet on failure.
		initResources();
		(this).setFullScreenMode(true);
		
		Display.getDisplay(midlet).setCurrent(this);
	}
	
	/**
	 * 运行
	 */
	public void run() {
		long frameStartTime;
		int sleepTime;

		// 画布未显示时不计时
		while (elapsedTime < totalTime) {
			// While hidden, the loop neither sleeps nor advances elapsedTime, so only shown frames
			// count.
			if(!(this).isShown()) {
				continue;
			}

			frameStartTime = System.currentTimeMillis();
			tick();
			(this).repaint();
			(this).serviceRepaints();

			// The time spent on the frame. Only the rest of the 64 ms is slept.
			sleepTime = (int) (System.currentTimeMillis() - frameStartTime);
			if (sleepTime < frameInterval) {
				try {
					Thread.sleep(frameInterval - sleepTime);
				} catch (Exception e) {}
			}

			// Advances by the nominal interval, not the measured time, so the loop always runs 32
			// shown frames and leaves elapsedTime at 2048.
			elapsedTime += frameInterval;
		}

		// Unlock must come before startGame, so that the gated methods work once the game starts.
		enableStart();
		try {
			startGame();
		} catch (Exception e) {}
	}
	
	/**
	 * 启动线程
	 */
	public void startThread() {
		// run must execute on its own thread, because it blocks in sleep and serviceRepaints.
		new Thread(this).start();
	}
	
	/**
	 * 绘制方法
	 */
	public void paint(Graphics g) {
		// Each paint before unlock unscrambles one more decodedStrings entry, so all 20 are done
		// after 20 paints. Anchor 3 is HCENTER|VCENTER. After unlock, paint draws nothing.
		if (unlockLevel < 1) {
			if (paintCount < decodedStrings.length) {
				decodedStrings[paintCount] = unscrambleString(decodedStrings[paintCount]);
				paintCount++;
			}

			g.setColor(0);
			g.fillRect(0, 0, (this).getWidth(), (this).getHeight());
			g.setColor(0xffffff);

			if (splashImage != null) {
				g.drawImage(splashImage, (this).getWidth() / 2, (this).getHeight() / 2, 3);
			}
		}
	}

	/**
	 * 比较校验值10与第10个字符串的哈希是否不一致
	 */
	public static boolean isCheckValid0() {
		// Returns true when the values differ. The result depends on entry 10 having been
		// unscrambled by paint and on elapsedTime, which is 2048 after the splash.
		return checkValue10 != hashString(decodedStrings[10]) - elapsedTime;
	}

	/**
	 * 比较校验值1与第1个字符串的哈希是否不一致
	 */
	public static boolean isCheckValid1() {
		return checkValue1 != hashString(decodedStrings[1]) - elapsedTime;
	}

	/**
	 * 比较校验值4与第4个字符串的哈希是否不一致
	 */
	public static boolean isCheckValid2() {
		return checkValue4 != hashString(decodedStrings[4]) - elapsedTime;
	}
}
