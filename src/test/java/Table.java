import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MJGame once in the headless emulator, as a player starts it, and plays it through keys.
 */
public class Table {
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static MJGame game;
	static MahjongCanvas canvas;
	/** The first screen shown, how long it was shown, and the table's screen after it */
	static Object splash;
	static long splashMillis;
	static int firstScreen;

	/**
	 * Starts the MIDlet and waits through the splash.
	 */
	static synchronized void start() throws Exception {
		if (game != null)
			return;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MJGame"});
		game = (MJGame) MIDletBridge.getCurrentMIDlet();
		long begin = System.currentTimeMillis();
		while (!(Display.getDisplay(game).getCurrent() instanceof MahjongCanvas)) {
			if (splash == null)
				splash = Display.getDisplay(game).getCurrent();
			Thread.sleep(10);
		}
		splashMillis = System.currentTimeMillis() - begin;
		firstScreen = MahjongCanvas.screenState;
		canvas = (MahjongCanvas) Display.getDisplay(game).getCurrent();
	}

	/**
	 * Presses a key on the table and waits until the game has taken it in.
	 */
	static void press(int key) {
		canvas.keyPressed(key);
		settle();
	}

	/** The thread that runs the method of MJGame, or null */
	static Thread inside(String method) {
		Iterator it = Thread.getAllStackTraces().entrySet().iterator();
		while (it.hasNext()) {
			java.util.Map.Entry e = (java.util.Map.Entry) it.next();
			StackTraceElement[] stack = (StackTraceElement[]) e.getValue();
			for (int i = 0; i < stack.length; i++) {
				if (stack[i].getMethodName().equals(method) && stack[i].getClassName().equals("MJGame"))
					return (Thread) e.getKey();
			}
		}
		return null;
	}

	/** Whether the hand's thread waits for seat 1 */
	static boolean parked() {
		Thread t = inside("await");
		return t != null && t.getState() == Thread.State.WAITING;
	}

	/** Whether a hand's thread runs */
	static boolean playing() {
		return inside("run") != null;
	}

	/**
	 * Waits until seat 1 is asked, or the hand is over.
	 */
	static void settle() {
		while (answered() || (playing() ? !parked() : MahjongCanvas.screenState == 1))
			sleep(10);
	}

	/** Whether seat 1's answer waits to be taken; the lock makes the game's changes visible here */
	static boolean answered() {
		synchronized (game) {
			return game.action != 0;
		}
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Ends any hand as a draw and starts a new game: the portrait choice.
	 */
	static void restart() throws Exception {
		start();
		settle();
		while (playing()) {
			game.wall.removeAllElements();
			if (MahjongCanvas.screenState != 1 || canvas.paused) {
				canvas.paused = false;
				MahjongCanvas.screenState = 1;
			} else if (hand(0).size() % 3 == 2) {
				canvas.resetMenu();
				canvas.selectLastTile();
				canvas.keyPressed(FIRE);
			} else {
				game.pass();
			}
			settle();
		}
		game.onRestart();
	}

	/**
	 * A new game's first hand, at seat 1's first turn.
	 */
	static void newGame() throws Exception {
		restart();
		canvas.keyPressed(FIRE);
		while (!parked())
			sleep(10);
	}

	/** Seat s's hand, 0-based */
	static TileList hand(int s) {
		return game.getHands()[s];
	}

	/** Seat s's melds, 0-based */
	static Vector melds(int s) {
		return MeldPlayer.meldGroups[s];
	}

	/**
	 * Tiles from rank and suit pairs: m, p and s the suits, z the honours (1z 东 to 7z 白).
	 */
	static TileList tiles(String s) {
		TileList list = new TileList();
		for (int i = 0; i < s.length(); i += 2) {
			int code = ("mpsz".indexOf(s.charAt(i + 1))) * 9 + s.charAt(i) - '1';
			list.addElement(new Tile(code * 4));
		}
		return list;
	}

	/** A tile in the same notation */
	static String name(Tile t) {
		return t.rank + "mpsz".substring(t.suit - 1, t.suit);
	}

	/** The tiles of a list, in the same notation */
	static String names(Vector list) {
		String s = "";
		for (int i = 0; i < list.size(); i++)
			s += name((Tile) list.elementAt(i));
		return s;
	}

	/** Pairs of the first eight ranks of a suit: a hand that claims and wins nothing here */
	static String pairs(char suit) {
		String s = "";
		for (int r = 1; r <= 8; r++)
			s += "" + r + suit + r + suit;
		return s;
	}

	/**
	 * A new game whose seats hold these hands and whose wall holds these tiles, at seat 1's first
	 * turn; seat 1's last tile is its draw and is highlighted.
	 */
	static void deal(String s1, String s2, String s3, String s4, String wall) throws Exception {
		newGame();
		String[] hands = {s1.substring(0, s1.length() - 2), s2, s3, s4};
		for (int s = 0; s < 4; s++) {
			hand(s).removeAllElements();
			hand(s).append(tiles(hands[s]));
			MeldPlayer.sortHand(hand(s));
			game.getFlowers()[s].removeAllElements();
		}
		hand(0).append(tiles(s1.substring(s1.length() - 2)));
		game.wall.removeAllElements();
		game.wall.append(tiles(wall));
		canvas.resetMenu();
		canvas.selectLastTile();
	}

	/** The colour at x, y of what the table shows */
	static int pixel(int x, int y) {
		Image image = Image.createImage(MJGame.screenWidth, MJGame.screenHeight);
		canvas.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Moves seat 1's highlight to the first tile of that name */
	static void select(String tile) {
		while (!flags().equals(tile))
			press(RIGHT);
	}

	/** The fans the result screen lists */
	static TileList result() throws Exception {
		Field f = MahjongCanvas.class.getDeclaredField("fans");
		f.setAccessible(true);
		return (TileList) f.get(canvas);
	}

	/** The names of a list of fans, each followed by a space */
	static String fans(Vector list) {
		String s = "";
		for (int i = 0; i < list.size(); i++)
			s += ((Hashtable) list.elementAt(i)).get("name") + " ";
		return s;
	}

	/** Seat 1's highlighted tiles */
	static String flags() {
		String s = "";
		for (int i = 0; i < hand(0).size(); i++) {
			if (((Tile) hand(0).elementAt(i)).flagged)
				s += name((Tile) hand(0).elementAt(i));
		}
		return s;
	}
}
