/*
 * Drives whole hands through the game thread with scripted tiles and key presses, then checks
 * melds, the discards left on the table, seat 1's hand and its highlighted tile. In these deals
 * seat 1 holds seventeen tiles and discards the last one first, and each computer seat throws the
 * tile it draws. So each FIRE either discards or accepts the claim just offered.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * Pung, chow, kong and pass, for seat 1 and the computer seats.
 */
public class ClaimTest extends Table {
	static final String PINS = pairs('p');
	static final String SOUS = pairs('s');
	/** Fourteen pins that win nothing with a triplet */
	static final String PAIRS = "1p1p2p2p4p4p5p5p7p7p8p8p9p9p";
	/** Fourteen tiles of seat 1 that win nothing here */
	static final String REST = "1m2m3m4m5m6m7m8m9m1m2m3m4m6z";

	/** Seat s's n-th meld */
	static String meld(int s, int n) {
		// On failure the message lists the hand, the table's discards, the wall and the screen, so
		// a stalled hand can be traced.
		assertTrue("hand " + names(hand(s)) + ", discards " + names(MeldPlayer.discardHistory) + ", wall "
				+ names(game.wall) + ", screen " + MahjongCanvas.screenState, melds(s).size() > n);
		return names((Vector) melds(s).elementAt(n));
	}

	@Test
	public void pungTakesTheDiscardAndSeatOneDiscardsNext() throws Exception {
		// Seat 1 throws 7z, then seat 2 draws and throws 1z. Seat 1 holds two 1z, so the second
		// FIRE pungs. take removes 1z from the table, leaving 7z, and 17 - 1 - 2 = 14 tiles stay
		// in hand.
		deal("1z1z" + REST + "7z", PINS, SOUS, PINS, "1z2z3z4z5z");
		press(FIRE);
		press(FIRE);
		assertEquals("1z1z1z", meld(0, 0));
		assertEquals("7z", names(MeldPlayer.discardHistory));
		assertEquals(0xffc800, pixel(93, 149));
		assertEquals(14, hand(0).size());
		assertEquals("6z", flags());
		// After a pung seat 1 discards without drawing, and then seats 2-4 throw 2z, 3z and 4z in
		// order.
		press(FIRE);
		assertEquals("7z6z2z3z4z", names(MeldPlayer.discardHistory));
	}

	@Test
	public void chowTakesTheOnlyRunAtOnceOrOpensTheChoice() throws Exception {
		// Only seat 4's 4m can be chowed, since seat 1 plays right after seat 4. 2m3m is the only
		// run, so one FIRE takes it at once.
		deal("2m3m7m7m8m8m9m9m9p9p9s9s5z5z6z7z1m", PINS, SOUS, PINS, "4m2z4m");
		press(FIRE);
		assertEquals("1m4m2z4m", names(MeldPlayer.discardHistory));
		press(FIRE);
		assertEquals("2m3m4m", meld(0, 0));
		assertEquals("1m4m2z", names(MeldPlayer.discardHistory));

		// Here 4m fits 2m3m, 3m5m and 5m6m, so a choice opens and RIGHT moves from the first run
		// to the second.
		deal("2m3m5m6m7m7m8m9m9p9p9s9s5z5z6z7z1m", PINS, SOUS, PINS, "1z2z4m");
		press(FIRE);
		press(FIRE);
		assertEquals("2m3m", flags());
		press(RIGHT);
		assertEquals("3m5m", flags());
		press(FIRE);
		assertEquals("3m4m5m", meld(0, 0));
		assertEquals("2m6m7m7m8m9m9p9p9s9s5z5z6z7z", names(hand(0)));
	}

	@Test
	public void kongsOnADiscardConcealedAndAddedDrawFromTheBack() throws Exception {
		// After the kong on seat 2's 1z, the replacement comes from the wall's back, 9m, so 17 - 1
		// - 3 + 1 = 14 tiles stay in hand.
		deal("1z1z1z1m2m3m4m5m6m7m8m9m9p9s6z7z5z", PINS, SOUS, PINS, "1z9m");
		press(FIRE);
		press(FIRE);
		assertEquals("1z1z1z1z", meld(0, 0));
		assertEquals("9m", name((Tile) hand(0).lastElement()));
		assertEquals(14, hand(0).size());

		// Seat 1 draws the fourth 5z itself, so the kong is concealed.
		deal("5z5z5z1m2m3m4m5m6m7m8m9m9p9s6z7z1z", PINS, SOUS, PINS, "2z3z4z5z9m");
		press(FIRE);
		press(FIRE);
		assertEquals("5z5z5z5z", meld(0, 0));
		assertTrue(((Tile) ((Vector) melds(0).firstElement()).elementAt(3)).concealed);
		assertEquals("9m", name((Tile) hand(0).lastElement()));

		// Seat 1 pungs 1z, discards 6z, and later draws the last 1z, which is added to the pung.
		deal("1z1z" + REST + "7z", PINS, SOUS, PINS, "1z2z3z4z1z9m");
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals("1z1z1z1z", meld(0, 0));
		assertEquals("9m", name((Tile) hand(0).lastElement()));
	}

	@Test
	public void severalKongsOpenAChoiceAndARepeatedOfferShowsTheHint() throws Exception {
		// LEFT declines the first kong offer, so 17 tiles stay and 9p is discarded. The next draw,
		// 6z, gives two kong choices.
		deal("5z5z5z6z6z6z1m2m3m4m5m6m7m8m9m9p7z", PINS, SOUS, PINS, "2z3z4z5z1z3z4z6z9m9s");
		press(FIRE);
		press(LEFT);
		press(FIRE);
		assertEquals(17, hand(0).size());
		select("9p");
		press(FIRE);

		press(FIRE);
		press(RIGHT);
		press(FIRE);
		assertEquals("6z6z6z6z", meld(0, 0));
		assertEquals("9s", flags());
		press(RIGHT);
		assertEquals("1m", flags());
		press('3');
		press(FIRE);
		assertEquals("5z5z5z5z", meld(0, 1));
	}

	@Test
	public void passLetsPlayGoOn() throws Exception {
		deal("1z1z" + REST + "7z", PINS, SOUS, PINS, "1z2z3z4z");
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		assertEquals(0, melds(0).size());
		assertEquals("7z1z2z3z", names(MeldPlayer.discardHistory));
		assertEquals(17, hand(0).size());
	}

	@Test
	public void aWinOutranksAPungAndAPungOutranksAChow() throws Exception {
		// Seat 3 wins on seat 2's 1z, which outranks seat 1's pung, so no meld forms and only seat
		// 2 pays.
		deal("1z1z" + REST + "7z", PINS, "1z1s1s1s2s2s2s3s3s3s4s4s4s5s5s5s", PINS, "1z");
		press(FIRE);
		assertEquals(2, MahjongCanvas.screenState);
		assertEquals(0, melds(0).size());
		assertTrue(game.scores[2] > 0 && game.scores[1] == -game.scores[2]);

		// Seat 2's pung of seat 4's 4m outranks seat 1's chow.
		deal("2m3m7m7m8m8m9m9m9p9p9s9s5z5z6z7z1m", "4m4m" + PAIRS, SOUS, SOUS, "1z2z4m");
		press(FIRE);
		assertEquals("4m4m4m", meld(1, 0));
		assertEquals(0, melds(0).size());
	}

	@Test
	public void computerSeatsPungAndKongAndShowTheirMelds() throws Exception {
		// Each tile name takes two characters, so the first 26 characters hold 13 tiles.
		String sous = SOUS.substring(0, 26);
		// Seat 2 pungs seat 1's 9m, and seat 3, holding three 5z, kongs the 5z it draws. Later
		// seat 4 kongs seat 1's 7m and seat 2 adds 9m to its pung.
		deal("7m1m2m3m4m5m6m8m1m2m3m9p9s9s6z7z9m", "9m9m" + PAIRS, "5z5z5z" + sous, "7m7m7m" + sous,
				"5z2z3z6z9m2z4z1z");
		press(FIRE);
		assertEquals("9m9m9m", meld(1, 0));
		assertEquals("5z5z5z5z", meld(2, 0));
		press('1');
		assertEquals(0x285aaa, pixel(53, 67));
		assertEquals(0xfafaf0, pixel(53, 23));
		press(FIRE);

		select("7m");
		press(FIRE);
		assertEquals("7m7m7m7m", meld(3, 0));
		press(FIRE);
		assertEquals("9m9m9m9m", meld(1, 0));
	}

	@Test
	public void seatOneRobsAnAddedKong() throws Exception {
		// Seat 2 pungs seat 1's 9m and later adds the fourth 9m. Seat 1 waits on 9m, so it robs
		// the kong and only seat 2 pays.
		deal("7m8m1m1m1m2m2m2m3m3m3m4m4m4m5z5z9m", "9m9m" + PAIRS, SOUS, SOUS, "1z2z3z9m");
		press(FIRE);
		press(FIRE);
		assertEquals("9m9m9m", meld(1, 0));
		press(FIRE);
		assertEquals(9, MahjongCanvas.screenState);
		assertTrue(fans(result()).indexOf("抢杠一番") >= 0);
		assertTrue(game.scores[0] > 0 && game.scores[1] == -game.scores[0]);
	}
}
