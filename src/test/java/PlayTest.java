/*
 * Checks the start of a game and plain turns of drawing and discarding. It covers the splash and
 * portrait screens, the deal and the highlighted tile. It also covers flowers, a wall that runs
 * out, and the keys that switch screens or pause the computer seats.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Starting the game and playing a hand of draws and discards.
 */
public class PlayTest extends Table {
	static final String PINS = pairs('p');
	static final String SOUS = pairs('s');

	@Test
	public void splashThenPortraitChoiceWithChecksInForce() throws Exception {
		start();
		assertEquals(MahjongCanvas2.class, splash.getClass());
		assertTrue(splashMillis > 1500);
		// The portrait choice, screen 8, is the first screen after a splash that lasts over 1.5 s.
		assertEquals(8, firstScreen);
		assertTrue(MahjongCanvas2.timeMillis() != 0);
		assertFalse(MahjongCanvas2.isCheckValid1());
	}

	@Test
	public void portraitChoiceWrapsAndDealsTheFirstHand() throws Exception {
		restart();
		assertEquals(0xffff00, pixel(31, 9));
		press(LEFT);
		assertEquals(0xffff00, pixel(75, 97));
		assertEquals(0x339966, pixel(31, 9));
		press(RIGHT);
		press(RIGHT);
		assertEquals(0xffff00, pixel(75, 9));
		press(FIRE);

		Field f = MahjongCanvas.class.getDeclaredField("seatPortraits");
		f.setAccessible(true);
		int[] portraits = (int[]) f.get(null);
		assertEquals(1, portraits[0]);
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < i; j++)
				assertTrue(portraits[i] != portraits[j]);
		// Each flower drawn in the deal is replaced from the wall. So the wall holds 144, less the
		// 65 tiles dealt (16 per seat plus the dealer's 17th), less one per flower.
		int flowers = 0;
		for (int s = 0; s < 4; s++) {
			assertEquals(s == 0 ? 17 : 16, hand(s).size());
			for (int i = 0; i < hand(s).size(); i++)
				assertFalse(((Tile) hand(s).elementAt(i)).isBonus());
			flowers += game.getFlowers()[s].size();
		}
		assertEquals(144 - 65 - flowers, game.getTilesLeft());
		assertEquals(1, game.getDealer());
		assertEquals(1, game.getTurn());
		assertEquals("第1局", game.label);
	}

	@Test
	public void seatOneDiscardsAndTheOthersPlayInTurn() throws Exception {
		deal("1m2m3m4m5m6m7m8m9m1m2m3m4m5m6m6z7z", PINS, SOUS, PINS, "1z2z3z4z5m");
		// The dealer's last tile starts highlighted; RIGHT wraps from it to the first tile and
		// LEFT goes back.
		assertEquals("7z", flags());
		press(RIGHT);
		assertEquals("1m", flags());
		press(LEFT);
		press(LEFT);
		assertEquals("6z", flags());
		press(FIRE);

		// Seats 2-4 each throw the tile they draw, then seat 1 draws 4z. The new tile stays last
		// while the rest of the hand is sorted.
		assertEquals("6z1z2z3z", names(MeldPlayer.discardHistory));
		assertEquals(17, hand(0).size());
		assertEquals("1m1m2m2m3m3m4m4m5m5m6m6m7m8m9m7z4z", names(hand(0)));
		assertEquals("4z", flags());
		assertEquals(1, game.getTurn());
		assertEquals(0xf0c800, pixel(162 + 8, 180 + 8));
	}

	@Test
	public void aFlowerIsSetAsideAndReplacedFromTheBack() throws Exception {
		deal("1m2m3m4m5m6m7m8m9m1m2m3m4m5m6m6z7z", PINS, SOUS, PINS, "1z2z3z");
		// The next front tile is a flower with wall index 137. Seat 1 sets it aside and draws its
		// replacement from the back, 9m, leaving only 1m.
		game.wall.addElement(new Tile(137));
		game.wall.append(tiles("1m9m"));
		press(FIRE);

		assertEquals(1, game.getFlowers()[0].size());
		assertEquals(137, ((Tile) game.getFlowers()[0].firstElement()).wallIndex);
		assertEquals("9m", name((Tile) hand(0).lastElement()));
		assertEquals("1m", names(game.wall));
	}

	@Test
	public void anEmptyWallDrawsTheHandAndTheDealerKeepsTheDeal() throws Exception {
		deal("1m2m3m4m5m6m7m8m9m1m2m3m4m5m6m6z7z", PINS, SOUS, PINS, "1z2z3z");
		// Only three wall tiles remain for seats 2-4, so seat 1's draw finds the wall empty and
		// the hand is drawn with no payments.
		press(FIRE);
		assertEquals(2, MahjongCanvas.screenState);
		assertArrayEquals(new int[4], game.scores);
		press(RIGHT);
		assertEquals(3, MahjongCanvas.screenState);
		// With no winner the dealer keeps the deal, so the streak becomes 1 and the wind stays.
		press(RIGHT);

		assertEquals("第2局", game.label);
		assertEquals(1, game.streak);
		assertEquals(1, game.getDealer());
		assertEquals(1, game.getPrevailingWind());
		assertEquals(1, MahjongCanvas.screenState);
	}

	@Test
	public void keyOneAndTheSoftKeysShowOtherScreensAndPause() throws Exception {
		deal("1m2m3m4m5m6m7m8m9m1m2m3m4m5m6m6z7z", PINS, SOUS, PINS, "1z2z3z4z");
		press('1');
		assertEquals(4, MahjongCanvas.screenState);
		press(FIRE);
		assertEquals(1, MahjongCanvas.screenState);
		assertEquals(17, hand(0).size());

		// keyPressed is called directly so the next key can pause the computer seats mid-hand.
		// While paused, the game thread keeps sleeping after seat 2's discard, leaving two
		// discards; after resuming, all four are down.
		canvas.keyPressed(FIRE);
		canvas.keyPressed(-7);
		assertTrue(canvas.paused);
		sleep(1500);
		assertEquals(2, MeldPlayer.discardHistory.size());
		canvas.keyPressed(-7);
		settle();
		assertEquals(4, MeldPlayer.discardHistory.size());

		press(-6);
		assertEquals(7, MahjongCanvas.screenState);
		press(FIRE);
		assertEquals(1, MahjongCanvas.screenState);
		assertEquals(17, hand(0).size());
	}
}
