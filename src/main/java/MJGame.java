import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the splash, then deals and plays the hands of seat 1 against three computer
 * seats.
 */
public class MJGame extends MIDlet implements Runnable {
	/** Width and height of the full-screen canvas */
	static int screenWidth = 176;
	static int screenHeight = 220;

	/** Each seat's running total */
	int[] scores = new int[4];
	/** The dealer seat, 1-4 */
	int dealer = 1;
	/** The dealer's consecutive deals kept */
	int streak;
	/** The hand's number in this game */
	String label = "";

	/* seat 1's answers */
	private static final int DISCARD = 1;
	private static final int WIN = 2;
	private static final int KONG = 3;
	private static final int PUNG = 4;
	private static final int CHOW = 5;
	private static final int PASS = 6;

	private MahjongCanvas2 splash;
	private MahjongCanvas canvas;
	private MeldPlayer[] seats;
	/** The wall; draws come from the front, replacements from the back */
	TileList wall = new TileList();
	/** The prevailing wind, 1-4 */
	private int wind = 1;
	private int handCount;
	/** The seat whose turn it is, 0-3 */
	private int turn;
	/** The last hand's winner, 1-4, or 0 for a drawn hand */
	private int lastWinner;
	/** The tiles seat 1 was offered to kong */
	private TileList kongs = new TileList();
	int action;
	private Tile actionTile;
	private Tile[] actionOption;

	protected void startApp() {
		if (splash == null) {
			splash = new MahjongCanvas2(this);
			// The splash counts only the frames in which it is shown: its thread starts once the
			// display has shown it.
			Display.getDisplay(this).callSerially(new Runnable() {
				public void run() {
					splash.startThread();
				}
			});
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Called after the splash: creates the table and the seats.
	 */
	public void onStartGame() {
		canvas = new MahjongCanvas(this);
		seats = new MeldPlayer[4];
	}

	/**
	 * A new game: scores zero, 东 prevails, seat 1 deals; shows the portrait choice.
	 */
	public void onRestart() {
		scores = new int[4];
		wind = 1;
		dealer = 1;
		streak = 0;
		handCount = 0;
		MahjongCanvas.screenState = 8;
		Display.getDisplay(this).setCurrent(canvas);
		canvas.repaint();
	}

	/**
	 * After the portrait choice: deals the first hand.
	 */
	public void dealFirstHand() {
		startHand();
	}

	/**
	 * After the score table: moves the deal on unless the dealer won or the hand was drawn, and
	 * deals the next hand.
	 */
	public void nextHand() {
		if (lastWinner == 0 || lastWinner == dealer) {
			streak++;
		} else {
			streak = 0;
			if (++dealer > 4) {
				dealer = 1;
				wind = wind % 4 + 1;
			}
		}
		startHand();
	}

	/**
	 * Shuffles the wall, deals 16 tiles to each seat and a 17th to the dealer, and starts play.
	 */
	private void startHand() {
		label = "第" + (++handCount) + "局";
		for (int i = 0; i < 4; i++) {
			seats[i] = new MeldPlayer();
			MeldPlayer.meldGroups[i] = new Vector();
		}
		MeldPlayer.discardHistory = new TileList();
		Random random = new Random();
		wall = new TileList();
		for (int i = 0; i < 144; i++)
			wall.insertElementAt(new Tile(i), random.nextInt(i + 1));
		turn = dealer - 1;
		for (int i = 0; i < 4; i++) {
			MeldPlayer p = seats[(turn + i) % 4];
			for (int j = 0; j < 16; j++)
				draw(p, false);
			MeldPlayer.sortHand(p.handTiles);
		}
		draw(seats[turn], false);
		action = 0;
		canvas.startGame(seats[0]);
		new Thread(this).start();
	}

	/**
	 * Draws a tile for the seat, from the back for a replacement; a flower goes to its flowers
	 * and is replaced from the back. Null when the wall is empty.
	 */
	private Tile draw(MeldPlayer p, boolean back) {
		while (wall.size() > 0) {
			Tile t = (Tile) wall.elementAt(back ? wall.size() - 1 : 0);
			wall.removeElementAt(back ? wall.size() - 1 : 0);
			p.addDrawnTile(t);
			if (!t.isBonus())
				return t;
			back = true;
		}
		return null;
	}

	/**
	 * Plays the hand: each seat draws and discards in turn, and the others may claim the discard.
	 */
	public void run() {
		boolean drawNext = false;
		boolean claimed = false;
		while (true) {
			if (drawNext && draw(seats[turn], false) == null) {
				end(0, false, new TileList(), new int[4]);
				return;
			}
			Tile tile = takeTurn(claimed);
			if (tile == null)
				return;
			int c = claim(tile);
			if (c == 1)
				return;
			if (c == 0) {
				canvas.clearPending(turn + 1, tile);
				turn = (turn + 1) % 4;
			}
			drawNext = c == 0;
			claimed = c == 2;
		}
	}

	/**
	 * The seat whose turn it is wins, kongs or discards; after a pung or chow it only discards.
	 * Returns the discard, or null when the hand ended.
	 */
	private Tile takeTurn(boolean claimed) {
		MeldPlayer p = seats[turn];
		while (true) {
			boolean win = !claimed && p.canWin(null);
			TileList options = claimed ? new TileList() : p.kongOptions();
			int a;
			Tile tile;
			if (turn == 0) {
				action = 0;
				kongs = options;
				canvas.resetMenu();
				canvas.selectLastTile();
				if (options.size() > 0)
					canvas.offerKongs(options.copy());
				if (win)
					canvas.enableMenuItem(0);
				canvas.repaint();
				do {
					a = await();
				} while (a == PASS);
				tile = actionTile;
			} else {
				a = win ? WIN : options.size() > 0 ? KONG : DISCARD;
				tile = a == KONG ? (Tile) options.firstElement() : p.chooseDiscard();
			}
			if (a == WIN) {
				win(turn, null, -1);
				return null;
			}
			if (a == DISCARD) {
				discard(tile);
				return tile;
			}
			if (!kong(turn, tile, false))
				return null;
			claimed = false;
		}
	}

	/**
	 * The seat whose turn it is discards the tile onto the table.
	 */
	private void discard(Tile tile) {
		MeldPlayer p = seats[turn];
		p.removeFromHand(tile);
		MeldPlayer.sortHand(p.handTiles);
		p.hasDiscarded = true;
		p.kongDeclared = false;
		tile.flagged = false;
		MeldPlayer.discardHistory.addElement(tile);
		canvas.setPendingTile(turn + 1, tile);
		if (turn != 0)
			pause();
	}

	/**
	 * A short pause after a computer seat's discard; it lasts while the table is paused or not
	 * shown.
	 */
	private void pause() {
		do {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
			}
		} while (canvas.paused || MahjongCanvas.screenState != 1);
	}

	/**
	 * Offers the discard to the other seats: a win beats a pung or kong, which beats a chow (seat
	 * 1's alone, from the seat before it); of two wins, the seat that plays sooner. Returns 0 when
	 * nobody takes it, 1 when the hand ended, 2 after a pung or chow, 3 after a kong.
	 */
	private int claim(Tile tile) {
		int from = turn;
		int best = 0;
		for (int d = 1; d < 4; d++) {
			if ((from + d) % 4 != 0)
				best = Math.max(best, rank((from + d) % 4, tile, false));
		}
		for (int r = 3; r > 0; r--) {
			for (int d = 1; d < 4; d++) {
				int s = (from + d) % 4;
				MeldPlayer p = seats[s];
				if (rank(s, tile, d == 1) != r)
					continue;
				int a = s == 0 ? ask(tile, best, d == 1) : r == 3 ? WIN : p.matching(tile).size() == 3 ? KONG : PUNG;
				if (a == PASS)
					continue;
				if (a == WIN) {
					win(s, tile, from);
					return 1;
				}
				if (a == KONG)
					return kong(s, tile, true) ? 3 : 1;
				TileList group = new TileList();
				if (a == PUNG) {
					group.addElement(p.matching(tile).elementAt(0));
					group.addElement(p.matching(tile).elementAt(1));
					p.addPung(tile, group);
				} else {
					group.addElement(actionOption[1]);
					group.addElement(actionOption[2]);
					p.addSequence(tile, group);
				}
				take(s, tile, group);
				canvas.showRoundBanner(s + 1, a == PUNG ? 2 : 3);
				turn = s;
				return 2;
			}
		}
		return 0;
	}

	/**
	 * How seat s can claim the tile: 3 win, 2 pung or kong, 1 chow, 0 not at all.
	 */
	private int rank(int s, Tile tile, boolean next) {
		if (seats[s].canWin(tile))
			return 3;
		if (seats[s].matching(tile).size() >= 2)
			return 2;
		return s == 0 && next && chows(tile) != null ? 1 : 0;
	}

	/**
	 * Seat 1's chow options on the tile, or null when there is none.
	 */
	private Tile[][] chows(Tile tile) {
		Tile[][] options = seats[0].getChowOptions(tile);
		return options[0] != null || options[1] != null || options[2] != null ? options : null;
	}

	/**
	 * Opens seat 1's menu on the discard with the claims that no computer seat's claim outranks,
	 * and waits for the answer.
	 */
	private int ask(Tile tile, int best, boolean next) {
		int held = seats[0].matching(tile).size();
		Tile[][] options = best <= 1 && next ? chows(tile) : null;
		action = 0;
		canvas.resetMenu();
		if (options != null)
			canvas.setChowOptions(options);
		if (best <= 2 && held >= 2)
			canvas.enableMenuItem(2);
		if (best <= 2 && held == 3) {
			kongs = new TileList();
			kongs.addElement(tile);
			canvas.offerKongs(kongs.copy());
		}
		if (seats[0].canWin(tile))
			canvas.enableMenuItem(0);
		canvas.repaint();
		return await();
	}

	/**
	 * Seat s kongs the tile: a discard it holds three of, four in its hand, or the fourth of its
	 * pung; then it draws a replacement. False when the hand ended.
	 */
	private boolean kong(int s, Tile tile, boolean discarded) {
		MeldPlayer p = seats[s];
		TileList group = p.matching(tile);
		if (discarded) {
			p.addKong(tile, group);
			take(s, tile, group);
		} else if (group.size() == 4) {
			for (int i = 0; i < 4; i++)
				((Tile) group.elementAt(i)).concealed = true;
			p.addConcealedKong(group);
			take(s, null, group);
		} else {
			p.declareKong(tile);
			if (rob(s, tile))
				return false;
			for (int i = 0; i < MeldPlayer.meldGroups[s].size(); i++) {
				Vector meld = (Vector) MeldPlayer.meldGroups[s].elementAt(i);
				if (((Tile) meld.firstElement()).sameTileCode(tile))
					meld.addElement(tile);
			}
		}
		canvas.showRoundBanner(s + 1, 1);
		turn = s;
		if (draw(p, true) != null)
			return true;
		end(0, false, new TileList(), new int[4]);
		return false;
	}

	/**
	 * A seat that can win on the tile that seat s adds to its pung may rob it. True when one did.
	 */
	private boolean rob(int s, Tile tile) {
		for (int d = 1; d < 4; d++) {
			int w = (s + d) % 4;
			if (!seats[w].canWin(tile))
				continue;
			if (w == 0) {
				action = 0;
				canvas.resetMenu();
				canvas.enableMenuItem(0);
				canvas.repaint();
				if (await() != WIN)
					continue;
			}
			seats[w].robsKong = true;
			win(w, tile, s);
			return true;
		}
		return false;
	}

	/**
	 * Lays the claimed tile (null for a concealed kong) and the group from the hand as a meld of
	 * seat s.
	 */
	private void take(int s, Tile tile, TileList group) {
		TileList meld = group.copy();
		if (tile != null)
			meld.addElement(tile);
		MeldPlayer.sortHand(meld);
		MeldPlayer.meldGroups[s].addElement(meld);
		MeldPlayer.discardHistory.removeElement(tile);
	}

	/**
	 * Seat w wins on the tile thrown by seat from, or on its own draw when the tile is null, and
	 * is paid the total of its fans.
	 */
	private void win(int w, Tile tile, int from) {
		MeldPlayer p = seats[w];
		int dealerIndex = dealer - 1;
		boolean self = tile == null;
		p.currentTile = tile;
		MeldPlayer.discardHistory.removeElement(tile);
		TileList fans = p.calculateScore((w - dealerIndex + 4) % 4 + 1, wind, streak, w == dealerIndex,
				from == dealerIndex, self, self && w == dealerIndex && !p.hasDiscarded, self && wall.size() == 0);
		int total = MahjongCanvas2.sumScores(fans);
		int[] change = new int[4];
		for (int i = 0; i < 4; i++) {
			if (i != w && (self || i == from)) {
				change[i] -= total;
				change[w] += total;
			}
		}
		end(w + 1, self, fans, change);
	}

	/**
	 * Ends the hand: adds the changes to the totals and shows the result.
	 */
	private void end(int winner, boolean self, Vector fans, int[] change) {
		for (int i = 0; i < 4; i++)
			scores[i] += change[i];
		lastWinner = winner;
		canvas.showRoundResult(winner, self, MeldPlayer.meldGroups, fans, change);
	}

	/**
	 * Records seat 1's answer for the hand's thread.
	 */
	private synchronized void answer(int a, Tile tile, Tile[] option) {
		action = a;
		actionTile = tile;
		actionOption = option;
		notifyAll();
	}

	/**
	 * Waits for seat 1's answer.
	 */
	private synchronized int await() {
		while (action == 0) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		int a = action;
		action = 0;
		return a;
	}

	/** Seat 1 discards the tile. */
	public void discardTile(Tile tile) {
		answer(DISCARD, tile, null);
	}

	/** Seat 1 declares a win. */
	public void declareWin() {
		answer(WIN, null, null);
	}

	/** Seat 1 kongs with its n-th offered tile, 1-based. */
	public void chooseKong(int n) {
		answer(KONG, (Tile) kongs.elementAt(n - 1), null);
	}

	/** Seat 1 pungs the discard. */
	public void pung(Tile tile) {
		answer(PUNG, tile, null);
	}

	/** Seat 1 chows the discard with one of its options. */
	public void chow(Tile tile, Tile[] option) {
		answer(CHOW, tile, option);
	}

	/** Seat 1 passes. */
	public void pass() {
		answer(PASS, null, null);
	}

	/**
	 * The left soft key on the table: shows the running total on that canvas.
	 */
	public void showTotal(Displayable d) {
		MahjongCanvas.screenState = 7;
		canvas.repaint();
	}

	/**
	 * Back from screen 6 or 7: the table again where the hand stands.
	 */
	public void backToTable() {
		canvas.repaint();
	}

	/** The dealer seat, 1-4 */
	public int getDealer() {
		return dealer;
	}

	/** The prevailing wind, 1-4 */
	public int getPrevailingWind() {
		return wind;
	}

	/** The tiles left in the wall */
	public int getTilesLeft() {
		return wall.size();
	}

	/** The seat whose turn it is, 1-4 */
	public int getTurn() {
		return turn + 1;
	}

	/** The four hands */
	public TileList[] getHands() {
		TileList[] rows = new TileList[4];
		for (int i = 0; i < 4; i++)
			rows[i] = seats[i].handTiles;
		return rows;
	}

	/** The four seats' flowers */
	public TileList[] getFlowers() {
		TileList[] rows = new TileList[4];
		for (int i = 0; i < 4; i++)
			rows[i] = seats[i].flowers;
		return rows;
	}
}
