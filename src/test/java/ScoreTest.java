/*
 * Checks who is paid how much when a hand ends, and which fans calculateScore names. Some tests
 * play whole hands through the game thread and read the totals. Others build a lone seat and call
 * calculateScore directly with chosen flags.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Winning, the fans and the payments.
 */
public class ScoreTest extends Table {
	static final String PINS = pairs('p');
	static final String SOUS = pairs('s');
	/** Sixteen tiles of seat 1 that wait on 6m and 9m */
	static final String WAIT = "7m8m1m1m1m2m2m2m3m3m3m4m4m4m5z5z";
	/** Sixteen tiles of seat 1 that win nothing here */
	static final String REST = "1m2m3m4m5m6m7m8m9m1m2m3m4m6z7z5z";

	/** A seat holding these tiles after its first discard */
	static MeldPlayer seat(String hand) throws Exception {
		start();
		MeldPlayer p = new MeldPlayer();
		p.handTiles.append(tiles(hand));
		MeldPlayer.sortHand(p.handTiles);
		// Marked as having discarded, so no first-turn fan applies unless a test clears the flag.
		p.hasDiscarded = true;
		return p;
	}

	static Tile t(String tile) {
		return (Tile) tiles(tile).firstElement();
	}

	/** The fans of seat 2's self-drawn win in a hand that seat 1 deals */
	static String drawn(String hand) throws Exception {
		// The flags as win passes them are: position 2 counted from the dealer, 东 prevailing, no
		// streak, and not the dealer. The tile did not come from the dealer, the win is
		// self-drawn, and it is neither a first-turn nor an empty-wall win.
		return fans(seat(hand).calculateScore(2, 1, 0, false, false, true, false, false));
	}

	/** The fans of seat 2's win on seat 3's discard of the tile */
	static String won(MeldPlayer p, String tile) {
		p.currentTile = t(tile);
		return fans(p.calculateScore(2, 1, 0, false, false, false, false, false));
	}

	/** Asserts that the fans hold each of the names */
	static void has(String fans, String names) {
		String[] each = names.split(" ");
		for (int i = 0; i < each.length; i++)
			assertTrue(fans, (" " + fans).indexOf(" " + each[i] + " ") >= 0);
	}

	static void lacks(String fans, String name) {
		assertFalse(fans, (" " + fans).indexOf(" " + name + " ") >= 0);
	}

	@Test
	public void seatOneWinsOnADiscardThroughTheResultScreens() throws Exception {
		// Seat 1 throws 6z and wins on seat 2's 9m. Only the thrower pays, and the winning dealer
		// keeps the deal with streak 1.
		deal(WAIT + "6z", PINS, SOUS, PINS, "9m");
		press(FIRE);
		press(FIRE);
		assertEquals(9, MahjongCanvas.screenState);
		press(FIRE);
		assertEquals(2, MahjongCanvas.screenState);
		int total = MahjongCanvas2.sumScores(result());
		has(fans(result()), "庄家一番 门清一番 混一色四番");
		press('1');
		assertEquals(5, MahjongCanvas.screenState);
		press(FIRE);
		assertEquals(2, MahjongCanvas.screenState);
		press(RIGHT);
		assertEquals(3, MahjongCanvas.screenState);
		assertArrayEquals(new int[] {total, -total, 0, 0}, game.scores);
		press(RIGHT);
		assertEquals(1, game.getDealer());
		assertEquals(1, game.streak);
	}

	@Test
	public void seatOneWinsOnItsOwnDrawAndEachOtherSeatPays() throws Exception {
		deal(WAIT + "6z", PINS, SOUS, PINS, "1z2z3z9m");
		// Moving the deal to seat 4 drops the dealer fan, and on a self-drawn win each of the
		// three others pays total. The deal then passes from 4, wraps to 1, and the wind moves
		// from 东 to 南.
		game.dealer = 4;
		press(FIRE);
		press(FIRE);
		assertEquals(9, MahjongCanvas.screenState);
		press(FIRE);
		int total = MahjongCanvas2.sumScores(result());
		has(fans(result()), "门清自摸三番");
		lacks(fans(result()), "庄家一番");
		assertArrayEquals(new int[] {3 * total, -total, -total, -total}, game.scores);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, game.getDealer());
		assertEquals(2, game.getPrevailingWind());
		assertEquals(0, game.streak);
	}

	@Test
	public void computerSeatsWinOnADiscardOrTheirOwnDraw() throws Exception {
		// Seat 2 waits on 1z. First it wins on seat 1's 1z; in the second hand it draws 1z and
		// takes total from each seat. A non-dealer winner moves the deal from 1 to 2.
		String waits = "1s1s1s2s2s2s3s3s3s4s4s4s5s5s5s1z";
		deal(REST + "1z", waits, PINS, PINS, "");
		press(FIRE);
		assertEquals(2, MahjongCanvas.screenState);
		assertTrue(game.scores[1] > 0 && game.scores[0] == -game.scores[1]);

		deal(REST + "7m", waits, PINS, PINS, "1z");
		press(FIRE);
		assertEquals(2, MahjongCanvas.screenState);
		int total = MahjongCanvas2.sumScores(result());
		assertArrayEquals(new int[] {-total, 3 * total, -total, -total}, game.scores);
		press(RIGHT);
		press(RIGHT);
		assertEquals(2, game.getDealer());
		assertEquals(0, game.streak);
	}

	@Test
	public void aDrawnHandGoesStraightToTheResult() throws Exception {
		// Seat 1 pungs seat 2's 1z and discards. The empty wall then ends the hand with an empty
		// fan list.
		deal("1z1z1m2m3m4m5m6m7m8m9m1m2m3m4m6z7z", PINS, SOUS, PINS, "1z");
		press(FIRE);
		press(FIRE);
		assertEquals(1, melds(0).size());
		press(FIRE);
		assertEquals(2, MahjongCanvas.screenState);
		assertEquals(0, result().size());
	}

	@Test
	public void theFlagsOfAWinAddTheirFans() throws Exception {
		String hand = "2m3m4m6m7m8m3p4p5p6s7s8s2s3s4s5p";
		MeldPlayer p = seat(hand + "5p");
		// Flags: position 1, streak 2, dealer, self-drawn, first-turn and empty-wall all set.
		String f = fans(p.calculateScore(1, 1, 2, true, false, true, true, true));
		has(f, "庄家一番 连2拉2 门清自摸三番 海底捞月一番 天胡十六番");
		lacks(f, "天听八番");
		lacks(f, "杠上开花一番");

		// A win on the dealer's 5p, after declaring a kong and robbing a kong, before any discard.
		p = seat(hand);
		p.kongDeclared = true;
		p.robsKong = true;
		p.hasDiscarded = false;
		p.currentTile = t("5p");
		f = fans(p.calculateScore(2, 1, 0, false, true, false, false, false));
		has(f, "庄家一番 抢杠一番 门清一番 杠上开花一番 天听八番");
		lacks(f, "天胡十六番");

		// The exposed pung makes the hand not concealed, so its self-drawn win scores the plain
		// self-drawn fan that the concealed hand lacks.
		p = seat("2m3m4m6m7m8m3p4p5p2s3s4s5p5p");
		p.addPung(t("9s"), tiles("9s9s"));
		f = drawn("2m3m4m6m7m8m3p4p5p6s7s8s2s3s4s5p5p");
		lacks(f, "自摸一番");
		has(fans(p.calculateScore(2, 1, 0, false, false, true, false, false)), "自摸一番");

		// Flowers take wall indices 136-143, with rank (index - 136) / 2 + 1. So {136} is one
		// rank-1 flower, {136, 137} is two of rank 1, and 136, 138, 140, 142 give ranks 1 to 4.
		int[][] flowers = {{136}, {136, 137}, {136, 138, 140, 142}};
		String[] names = {"1花一番", "双1花两番", "花一色两番"};
		for (int i = 0; i < 3; i++) {
			p = seat(hand);
			for (int j = 0; j < flowers[i].length; j++)
				p.flowers.addElement(new Tile(flowers[i][j]));
			has(won(p, "5p"), names[i]);
		}
	}

	@Test
	public void specialHandsScoreTheirFans() throws Exception {
		has(drawn("1m2m3m2m3m4m4m5m6m7m8m9m7m8m9m5m5m"), "清一色八番");
		has(drawn("1m2m3m4m5m6m7m8m9m2m3m4m1z1z1z5z5z"), "混一色四番 一条龙一番");
		has(drawn("1z1z1z2z2z2z3z3z3z5z5z5z6z6z6z7z7z"), "字一色八番");
		has(drawn("1m1m1m5p5p5p9s9s9s3m3m3m7p7p7p2s2s"), "碰碰胡四番");
		has(drawn("1m1m1m5p5p5p9s9s9s2m3m4m6p7p8p5s5s"), "三暗刻两番");
		has(drawn("5z5z5z6z6z6z7z7z1m2m3m4p5p6p7s8s9s"), "小三元四番");
		has(drawn("1z1z1z2z2z2z3z3z3z4z4z4z5m5m6p7p8p"), "大四喜十六番");
		has(drawn("2m3m4m2p3p4p2s3s4s6m7m8m6s7s8s9p9p"), "三色同順一番");
		has(drawn("2m3m4m2m3m4m6p7p8p3s4s5s7s8s9s5p5p"), "一杯口一番");
		has(drawn("1m1m1m9m9m9m1p1p1p9p9p9p1s1s1s9s9s"), "清老头八番");
		has(drawn("1m2m3m7p8p9p1s1s1s1z1z1z9m9m9m2z2z"), "混全带么两番");
		// Swapping the 1m2m3m run for 4m5m6m leaves a group with no rank 1, rank 9 or honour tile.
		lacks(drawn("4m5m6m7p8p9p1s1s1s1z1z1z9m9m9m2z2z"), "混全带么两番");
		lacks(drawn("1m2m3m4m4m4m7p8p9p1p1p5s5s5s7s8s9s"), "纯全带么四番");

		// Five exposed melds leave a single 5p in hand, and the win comes on a discarded 5p.
		MeldPlayer p = seat("5p");
		p.addPung(t("1m"), tiles("1m1m"));
		p.addPung(t("9p"), tiles("9p9p"));
		p.addPung(t("3s"), tiles("3s3s"));
		p.addSequence(t("2m"), tiles("3m4m"));
		p.addSequence(t("6s"), tiles("7s8s"));
		has(won(p, "5p"), "全求人两番");
	}

	@Test
	public void onlyACompleteHandWins() throws Exception {
		MeldPlayer p = seat("");
		// Seventeen tiles as five groups and a pair win. Breaking the 1p2p3p run, or sixteen tiles
		// with two pairs, does not.
		assertTrue(p.isCompleteHand(tiles("1m2m3m4m5m6m7m8m9m1p2p3p5s5s1z1z1z"), null));
		assertFalse(p.isCompleteHand(tiles("1m2m3m4m5m6m7m8m9m1p2p4p5s5s1z1z1z"), null));
		assertFalse(p.isCompleteHand(tiles("1m2m3m4m5m6m7m8m9m1p2p3p5z5z1z1z"), null));
	}
}
