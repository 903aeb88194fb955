/*
 * Draws a four-seat mahjong table on a small screen and turns key presses into calls on MJGame. A
 * static block loads the images once and cuts the sprite sheets into tiles, menu items and
 * portraits. paint chooses what to draw from the static screenState: 1 is the table, 2 the result
 * box, 3 the score table, 4 and 5 the hand lists, 7 the running total, 8 the portrait picker and 9
 * the winner's portrait. The game drives play through public methods such as startGame,
 * setPendingTile, enableMenuItem, setChowOptions, offerKongs and selectLastTile. These set the
 * shared menu, cursor and tile fields, which keyPressed then reads to choose the game call.
 * startGame must run before play, since the table drawing and the tile keys read the MeldPlayer it
 * stores.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas 
extends BaseCanvas implements GameConstants {

	/**
	 * Receives the player's choices (discard, chow, pung, kong, win, pass) and supplies the other
	 * hands, flowers, scores, dealer, turn and wall count.
	 */
	private MJGame game;
	/**
	 * Seat 0's MeldPlayer: handTiles is the player's hand, meldGroups holds each seat's melds by
	 * 0-based seat, and discardHistory holds the discards shown on the table. It stays null until
	 * startGame.
	 */
	private MeldPlayer table;
	/**
	 * Static, so every instance shares one screen. Key handling moves between screens: 1 to 4 on
	 * '1', 2 to 3 or 5, 3 to the next hand, 4 back to 1, 5 back to 2, 8 to the deal, 9 to 2.
	 */
	protected static int screenState = 1;

    /**
     * 0 means no menu, so the arrow keys move the hand selection. 1 is the five-item action bar, 2
     * the chow choices and 3 the kong choices.
     */
    private int menuMode;	
	/**
	 * Each entry is a Hashtable with a String under "name" and an Integer under "score". These are
	 * listed and summed on screen 2.
	 */
	private Vector fans;
	/**
	 * Per-seat change for the hand just ended, indexed 0 to 3 and shown on screen 3.
	 */
	private int[] roundScores;
	/**
	 * The hand tile whose flagged bit is set, which FIRE discards. moveTileCursor needs it to be
	 * non-null.
	 */
	private Tile selectedTile;
	private int pendingAction;
	/**
	 * Set by selectLastTile and cleared on discard, so one draw allows only one discard.
	 */
	private boolean canPlay;
	
	/**
	 * A tile offered by another seat, drawn at pendingPositions[pendingSeat] and passed to chow
	 * and pung when claimed.
	 */
	private Tile pendingTile;
	private int pendingSeat;
	
	/**
	 * 0-based seat used to place the banner. In showRoundResult, seat 0 also routes the result
	 * through screen 9.
	 */
	private int bannerSeat;
	private Image banner;
	private boolean showScores;
	
	/**
	 * Action items by index: 0 win, 1 kong, 2 pung, 3 chow, 4 pass. resetMenu and startGame clear
	 * only the first four, so pass stays enabled and moveMenuCursor's search always finds an item.
	 */
	private boolean[] menuEnabled = new boolean[] {false, false, false, false, true};
	/**
	 * Shared by all three menu modes. moveChowCursor briefly uses -1 to mean no option is marked
	 * yet.
	 */
	private int cursor;
	
	/**
	 * The hand wraps to a second row after this many tiles.
	 */
	private final int tilesPerRow = 8;
	private boolean active = true;
	
	/**
	 * Three chow slots, where null means that chow is not possible. moveChowCursor flags entries 1
	 * and 2, so each non-null option needs at least three tiles.
	 */
	private Tile[][] chowOptions = new Tile[3][];
	/**
	 * Number of non-null chow slots. setChowOptions computes it, and runMenuAction uses it to skip
	 * the chow menu when there is one choice.
	 */
	private int optionCount;
	/**
	 * Index of the last non-null chow slot, which is the only one when optionCount is 1.
	 */
	private int optionIndex;
	private Vector kongTiles = new Vector();
	/**
	 * When set, the table shows the prompt to press 3, and the kong menu opens only on that key.
	 */
	private boolean showHint;
	/**
	 * Kong tiles already offered since startGame. offerKongs opens the menu at once only when a
	 * tile with a new suit and rank appears.
	 */
	private TileList shownTiles = new TileList();

	public static Font font = Font.getFont(0, 0, 0);

	private static final int[] discardOffset = {2, 2};


	/**
	 * x, y, width and height of the result box on screen 2. The height leaves room below for two
	 * prompt lines, each font height plus 1.
	 */
	private static final int[] scoreBox = new int[] {8, 8, MJGame.screenWidth - 16, MJGame.screenHeight - 2 * (font.getHeight() + 1) - 9};


    private static int tileWidth = 15;
    private static int tileHeight = 15;
	
	public final static int seatSize = 24;
	public final static int sideTileWidth = 15;
	public final static int meldSize = 24;
	public static final int menuItemWidth = 32;
	public static final int menuHeight = 19;
	/**
	 * The player's hand row sits here, 50 px above the bottom. The action bar is drawn just above
	 * it.
	 */
	public static final int boardBottom = MJGame.screenHeight  - 50;

	/**
	 * Screen-1 portrait slots: 0 top centre, 1 right, 2 left, 3 bottom right. paint puts seat 2 at
	 * the top, seat 3 on the right, seat 1 on the left and seat 0 at the bottom right.
	 */
	private static int[][] portraitPositions = new int[][] {
	    {(MJGame.screenWidth - seatSize) / 2, 0},
	    {MJGame.screenWidth - seatSize, boardBottom - (MJGame.screenWidth - seatSize) / 2},
	    {0, boardBottom - (MJGame.screenWidth - seatSize) / 2},
	    {MJGame.screenWidth - seatSize, MJGame.screenHeight - seatSize}
	};
	/**
	 * Indexed by 0-based seat, matching the portrait layout: seat 0 above its hand, seat 1 under
	 * the left portrait, seat 2 beside the top portrait and seat 3 under the right portrait.
	 */
	private static final int[][] bannerPositions = new int[][] {
	    {MJGame.screenWidth / 2, boardBottom - 26},
	    {0, portraitPositions[2][1] + seatSize + 1},
	    {portraitPositions[0][0] + seatSize + 1, 0},
	    {MJGame.screenWidth - 26, portraitPositions[1][1] + seatSize + 1}
	};
	/**
	 * Only entry 0 is read. Its x is the right end of the hand row, since tiles are drawn right to
	 * left.
	 */
	private static final int[][] handPositions = {
	    {112, boardBottom},
	    {112, 5},
	    {112, 48},
	    {112, 90}
	};
	
	/**
	 * Portrait slots for screens 4 and 5, spaced 44 px apart down the left edge.
	 */
	private static int[][] sidebarPositions = {
	    {0, 0},
	    {0, 44},
	    {0, 88},
	    {0, 132}
	};
	
	private static final int[][] meldPositions = {
	    {0, boardBottom + 24},
	    {MJGame.screenWidth - 120 - 4, 22},
	    {MJGame.screenWidth - 120 - 4, 66},
	    {MJGame.screenWidth - 120 - 4, 110}
	};
	/**
	 * Horizontal advance of one tile in hands and melds. The y step is 0.
	 */
	private static final int[] handStep = {tileWidth, 0};
	/**
	 * Only row 0, the player's flowers, is drawn.
	 */
	private static final int[][] flowerOrigins = new int[][] {
	    {0, boardBottom - (handStep[0] + 2)},
	    {42, 0},
	    {42, 43},
	    {42, 85}
	};


	private static final int[] flowerStep = {sideTileWidth, 0};
	/**
	 * Right end of each hand row on screens 4 and 5.
	 */
	private static final int[][] listHandPositions = {
	    {MJGame.screenWidth - sideTileWidth - 2, 2},
	    {MJGame.screenWidth - sideTileWidth - 2, 44},
	    {MJGame.screenWidth - sideTileWidth - 2, 88},
	    {MJGame.screenWidth - sideTileWidth - 2, 132}
	};
	
	
	private static final int[][] listMeldPositions = {
	    {MJGame.screenWidth - 120, 22},
	    {MJGame.screenWidth - 120, 66},
	    {MJGame.screenWidth - 120, 110},
	    {MJGame.screenWidth - 120, 154}
	};
	
	/**
	 * Same as bannerPositions except seat 3, whose x is set one side tile in from the right edge.
	 */
	private static final int[][] pendingPositions = {
	    {MJGame.screenWidth / 2, boardBottom - 26},
	    {0, portraitPositions[2][1] + seatSize + 1},
	    {portraitPositions[0][0] + seatSize + 1, 0},
	    {MJGame.screenWidth - sideTileWidth, portraitPositions[1][1] + seatSize + 1}
	};
	
	/**
	 * Dealer and turn marker spots, indexed by 1-based seat minus 1 and placed beside each seat's
	 * portrait.
	 */
	private static int[][] markerPositions = {
	    {portraitPositions[3][0] + 10, portraitPositions[3][1] - 16},
	    {0, portraitPositions[2][1] - 16},
	    {portraitPositions[0][0] - 16, 0},
	    {portraitPositions[1][0] + 10, portraitPositions[1][1] - 16}
	};
	
	/**
	 * Raises the fourth tile of a kong 2 px above the middle tile.
	 */
	private static final int[][] meldOffsets = {
	    {0, -2},
	    {0, -2},
	    {0, -2},
	    {0, -2}
	};
	
	private static Image downImage;
	private static Image arrowImage;
	private static Image flowerImage;
	private static Image backImage;
	private static Image dealerImage;
	private static Image doorImage;
	private static Image[] girlImages = new Image[4];
	private static Image actionImage;
	private static Image[] starImages = new Image[5];
	private static Image[] tileImages = new Image[42];
	private static Image[] flowerTiles = new Image[8];
	/**
	 * Rows come from the menuCounts split: 0 is the enabled action bar (5 items), 1 the enabled
	 * chow slots (3), 2 the disabled action bar (5), 3 the disabled chow slots (3).
	 */
	private static Image[][] menuImages = new Image[4][5];
	private static Image[] rtxImages = new Image[8];
	
	private static int nameTextOffset = 11;
	private static int rowHeight = 18;
	/**
	 * Selected portrait on screen 8, from 0 to 7 and wrapping at both ends.
	 */
	private static int portraitCursor = 0;
	/**
	 * Portrait index per seat, 0 to 7, also indexing portraitNames. Seat 0 is the player's choice,
	 * the rest are picked distinct by pickRandomPortrait.
	 */
	private static int[] seatPortraits = new int[] {0, 4, 5, 6};
	/**
	 * Names shown under the portraits, indexed like rtxImages and seatPortraits.
	 */
	private static String[] portraitNames = new String[] {" 赌王", " 赌圣", " 赌侠", " 赌神", " 西施", " 貂蝉", " 玉环", " 昭君"};
	
	/**
	 * Screen-3 column headers for the name, this hand and the running total.
	 */
	private static final String[] scoreHeaders = {" 分数", "本局", "累计"};

	static {
		// Any load failure is swallowed, so the images after the failing one stay null. paint then
		// fails inside its own try, and that screen is left partly drawn.
		try {
			actionImage = Image.createImage("/images/action.png");
			arrowImage = Image.createImage("/images/arrow.png");
			downImage = Image.createImage("/images/down.png");
			flowerImage = Image.createImage("/images/flower.png");
			backImage = Image.createImage("/images/backacro.png");
			dealerImage = Image.createImage("/images/dealer.png");
			doorImage = Image.createImage("/images/door.png");
			
			girlImages[0] = Image.createImage("/images/girl_0.png");
			girlImages[1] = Image.createImage("/images/girl_1.png");
			girlImages[2] = Image.createImage("/images/girl_2.png");
			girlImages[3] = Image.createImage("/images/girl_3.png");
			
			for (int j = 0; j < 8; j++)
				rtxImages[j] = Image.createImage("/images/rtx_" + Integer.toString(j + 1) + ".png");
			for (int j = 0; j < 8; j++) {
				// Drawing the sheet shifted left by 15*j into a 15x15 mutable image clips it to
				// the j-th flower.
				flowerTiles[j] = Image.createImage(tileWidth, tileHeight);
				flowerTiles[j].getGraphics().drawImage(flowerImage, -tileWidth * j, 0, Graphics.TOP | Graphics.LEFT);
			}
			for (int j = 0; j < 42; j++) {
				// Slice width is the sheet width divided by 42, so down.png must hold 42 equal
				// cells in one row.
				tileImages[j] = Image.createImage(downImage.getWidth() / 42, downImage.getHeight());
				tileImages[j].getGraphics()
					.drawImage(downImage, -downImage.getWidth() / 42 * j, 0, Graphics.TOP | Graphics.LEFT);
			}
			for (int j = 0; j < 5; j++) {
				starImages[j] = Image.createImage("/images/star" + j + ".png");
			}
			Image[] actionImages = new Image[16];
			for (int j = 0; j < 16; j++) {
				actionImages[j] = Image.createImage(menuItemWidth, menuHeight);
				actionImages[j].getGraphics()
					.drawImage(actionImage, -menuItemWidth * j, 0, Graphics.TOP | Graphics.LEFT);
			}
			// Consecutive differences give how many of the 16 strip cells go to each menuImages
			// row: 5, 3, 5, 3.
			int[] menuCounts = new int[] {0, 5, 8, 13, 16};
			int imageIndex = 0;
			for (int row = 0; row < menuCounts.length - 1; row++) {                                    
				for (int column = 0; column < menuCounts[row + 1] - menuCounts[row]; column++) {
					menuImages[row][column] = actionImages[imageIndex++];
				}
			}

		} catch (Exception e) {
		}
	}
	
	/**
	 * The cursor is left unchanged, so callers reset it when needed.
	 */
	public void resetMenu()
	{
		for(int i = 0; i < this.menuEnabled.length-1; i++)
			this.menuEnabled[i] = false;
		this.menuMode = 0;
	}
	/**
	 * 移动菜单上的游标
	 * 参数 小于0:表示向左移动  大于0:表示向右移动
	 * */
	private void moveMenuCursor(int dir){
		// Steps in dir and wraps within 0..4, skipping disabled items. For example, cursor 4 with
		// dir +1 goes to 0, then on to 1 if 0 is off. The search ends because item 4 stays
		// enabled.
		do{
			cursor += dir;
			if(cursor >= 5)
				cursor = 0;
			if(cursor < 0)
				cursor = 4;
		}while(!menuEnabled[cursor]);
		
		this.repaint();
		this.serviceRepaints();
	}

	public MahjongCanvas(MJGame mjgame){
		this.game = mjgame;
		// withCommands comes from BaseCanvas; the commands are added only when it is set at
		// construction.
		if(withCommands){
			 this.addCommand(new Command(" ", Command.OK, 1));
			 this.addCommand(new Command(" ", Command.CANCEL, 2));
		}
	}
	/**
	 * Toggled by the cancel soft key on screen 1. While it is set, other keys on that screen are
	 * ignored.
	 */
	boolean paused = false;

	
	public void paint(Graphics g) {
		g.setFont(font);
		
		g.setColor(0x339966);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if(screenState == 9){
			if(bannerSeat == 0){
				// The remainder lies in -3..3, so the abs gives an index of 0 to 3. Screen 9 is
				// reached only with bannerSeat 0.
				int girl = new Random().nextInt();
				girl = Math.abs(girl % 4);
				g.drawImage(girlImages[girl], 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0xff0000);
			g.drawString("按[任意键]继续", 14, MJGame.screenHeight - this.font.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
		}
		if(screenState == 8){
			for(int i = 0; i < 8; i++){
				//绘制光标区域
				if(portraitCursor == i){
					g.setColor(0xffff00);
					// Three portraits per row, centred on the quarter lines. With a 176 px width,
					// i=4 falls in column 1, row 1, at x = 2*44-12 = 76 and y = 44. The box sits 1
					// px outside the 24 px image.
					g.drawRect((i % 3 + 1)  * (MJGame.screenWidth / 4) - 12 - 1, (i / 3) * 44 - 1, 26, 26);
				}
				g.drawImage(rtxImages[i], (i % 3 + 1)  * (MJGame.screenWidth / 4) - 12, (i / 3) * 44, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x000000);
				g.drawString(portraitNames[i], (i % 3 + 1)  * (MJGame.screenWidth / 4) - 12, (i / 3) * 44 + seatSize + 2, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x339966);
			}
		}
		
		if(screenState == 7){
			g.setColor(0xCC0000);
			g.drawString("累计分数 ", 30, 39, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x000099);
			g.drawString("" + game.scores[0], 32, 59, Graphics.TOP | Graphics.LEFT);
		}
		if (this.screenState == 5){
			g.drawImage(rtxImages[seatPortraits[3]], this.sidebarPositions[3][0], this.sidebarPositions[3][1], Graphics.TOP | Graphics.LEFT);
			g.drawImage(rtxImages[seatPortraits[2]], this.sidebarPositions[2][0], this.sidebarPositions[2][1], Graphics.TOP | Graphics.LEFT);
			g.drawImage(rtxImages[seatPortraits[1]], this.sidebarPositions[1][0], this.sidebarPositions[1][1], Graphics.TOP | Graphics.LEFT);
			g.drawImage(rtxImages[seatPortraits[0]], this.sidebarPositions[0][0], this.sidebarPositions[0][1], Graphics.TOP | Graphics.LEFT);
		}
		if (this.screenState == 4) {
			// Screen 4 leaves out seat 0, so seats 1 to 3 shift up into slots 0 to 2.
			g.drawImage(rtxImages[seatPortraits[1]], this.sidebarPositions[0][0], this.sidebarPositions[0][1], Graphics.TOP | Graphics.LEFT);
			g.drawImage(rtxImages[seatPortraits[2]], this.sidebarPositions[1][0], this.sidebarPositions[1][1], Graphics.TOP | Graphics.LEFT);
			g.drawImage(rtxImages[seatPortraits[3]], this.sidebarPositions[2][0], this.sidebarPositions[2][1], Graphics.TOP | Graphics.LEFT);
		}
		if (screenState == 3) {
			
			int col1X = 40;
			int top = 0;
			int textOffset = 3;
			int rowY =  top + textOffset;
			int bandHeight = 25;
			
			g.setColor(0xCCCC00);
			// Five 25 px bands: a header band plus one per seat, in alternating colours.
			g.fillRect(0, top, this.getWidth(), bandHeight);
			g.setColor(0xFFFFFF);
			g.fillRect(0, top + bandHeight, this.getWidth(), bandHeight);
			g.fillRect(0, top + bandHeight * 3, this.getWidth(), bandHeight);
			g.setColor(0xFFFFAA);
			g.fillRect(0, top + bandHeight * 2, this.getWidth(), bandHeight);
			g.fillRect(0, top + bandHeight * 4, this.getWidth(), bandHeight + 1);
			
			
			g.setColor(0xFFFF00);
			g.drawRect(0, top, this.getWidth(), bandHeight * 5 + 1);
			
			int x = 1;

			// Headers start at x 1, 71 and 141, 70 px apart. The score columns below use 72 and
			// 140.
			for (int i = 0; i < scoreHeaders.length; i++) {
				g.setColor(i != 0 ? 0xFF3300 : 0x000000);
				g.drawString(scoreHeaders[i], top + x, rowY, Graphics.TOP | Graphics.LEFT);
				x += col1X + 30;
			}
			for (int i = 0; i < 4; i++) {
				g.setColor(0x000000);
				g.drawString(this.portraitNames[seatPortraits[i]], 1, rowY + bandHeight * (i + 1), Graphics.TOP | Graphics.LEFT);
				g.setColor(0xFF3300);
				g.drawString("" + roundScores[i], col1X + 2 + 30, rowY + bandHeight * (i + 1), Graphics.TOP | Graphics.LEFT);
				g.drawString("" + game.scores[i], col1X * 2 + 60, rowY + bandHeight * (i + 1), Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0xFFFF00);
			g.drawString("按[左右键]继续", 14, 152, Graphics.TOP | Graphics.LEFT);
		}
		else {
			// Any exception while drawing these screens is swallowed, and the frame stays as drawn
			// so far.
			try{
				
				if (this.screenState == 1) {
					// dealer and getTurn are 1-based, 1 to 4, since 1 is subtracted
					// before indexing the four positions.
					g.drawImage(dealerImage, markerPositions[game.dealer - 1][0], markerPositions[game.dealer - 1][1], Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffcc00);
					g.drawImage(doorImage, markerPositions[game.getTurn() - 1][0], markerPositions[game.getTurn() - 1][1], Graphics.TOP | Graphics.LEFT);
					g.setColor(0, 0, 0);
					// Only the player's flowers, row 0, are drawn, advancing by flowerStep from
					// flowerOrigins.
					TileList[] flowers = game.getFlowers();
					if (flowers != null) {
						for (int row = 0; row < 1; row++) {
							int x =  (flowerOrigins[row][0]);
							int y =  (flowerOrigins[row][1]);
							if (flowers[row] != null) {
								for (int j = 0; j < flowers[row].size(); j++) {
									this.drawTile(g, (Tile) flowers[row].elementAt(j), x, y);
									x += this.flowerStep[0];
									y += this.flowerStep[1];
								}
							}
						}
					}
				}
				if (this.screenState == 1 || this.screenState == 4 || this.screenState == 5) {
					TileList[] rows = game.getHands();

					// Screen 1 draws only seat 0, screen 4 draws seats 1 to 3, and screen 5 draws
					// all four.
					for(int p = this.screenState == 4 ? 1 : 0; p < (this.screenState != 1 ? 4 : 1); p++)
					{
						g.setColor(0x0);
						if(this.screenState != 1)
						{
							// Screen 4 places seat p beside sidebar slot p-1, because seat 1 uses
							// slot 0.
							g.drawString(portraitNames[seatPortraits[p]], 1, (screenState == 5 ? (sidebarPositions[p][1] + seatSize + 1) : (sidebarPositions[p - 1][1] + seatSize)), Graphics.TOP | Graphics.LEFT);
						}
						// Seat 0 reads the player's own hand. The other seats read the game's
						// hands.
						int total = p != 0 ? rows[p].size() : table.handTiles.size();
						int count = total;
						if (this.screenState != 5)
						{
							// A total of 2 mod 3 means a tile has just been drawn. It is left out
							// of the row, and screen 1 draws it separately. For example, 14 tiles
							// give 13 in the row plus one apart.
							count = total % 3 == 2 ? total - 1 : total;
						}
						// Start at the right end of the row. On screen 1 the row shifts 3 px right
						// unless it holds 16 tiles.
						int x = this.screenState == 5 || this.screenState == 4 ? ((listHandPositions[screenState != 4 ? p : p - 1][0])) : ((this.handPositions[p][0]) + (count != 16 ? 3 : 0));
						int y = this.screenState == 5 || this.screenState == 4 ? ((listHandPositions[screenState != 4 ? p : p - 1][1])) : ((handPositions[p][1]));
						
						int dx = this.handStep[0];
						// Drawn from the highest index leftward, so later tiles are on the right.
						// For a count of 13, indices 12 to 5 fill the first row and 4 to 0 the
						// second.
						for(int j = count - 1; j >= 0; j--)
						{
							// second row of a long hand
							if (j == count - 1 - this.tilesPerRow) {
								y += screenState != 5 ? seatSize : 20;
								x = (this.screenState == 1 ? ((this.handPositions[p][0])) : ((listHandPositions[p][0]))) + (count != 16 ? 3 : 0);
							}
							
							// Screens 1 and 5 show faces. Screen 4 shows backs.
							if (this.screenState == 1 || this.screenState == 5) {
								Tile t = null;
								if(p == 0)
									t = (Tile) table.handTiles.elementAt(j);
								else
									t = (Tile) rows[p].elementAt(j);
								if (t != null) {
									drawTile(g, t, x, y);
								}
							} else {
								g.drawImage(backImage, x, y, Graphics.TOP | Graphics.LEFT);
							}
							
							x -= dx;
						}
						//画出手牌后摸入的那张牌
						if (this.screenState == 1 && total % 3 == 2) {
							// The drawn tile sits 30 px right of the row's right-end x, at the
							// hand's baseline.
							drawTile(g, (Tile) table.handTiles.lastElement(), this.handPositions[0][0] + 30, ((boardBottom)));
						}
					}
					for(int p = this.screenState == 4 ? 1 : 0; p < (this.screenState != 1 ? 4 : 1); p++)
					{
						int x =this.screenState == 5 ? ((this.listMeldPositions[p][0])) : ((this.meldPositions[p][0]));
						int y =this.screenState == 5 ? ((this.listMeldPositions[p][1])) : ((meldPositions[p][1]));
						int dx = this.handStep[0];
						int dy = this.handStep[1];

						// Each meld group is a Vector of tiles, and only its first three are laid
						// out in the row.
						for (int j = 0; j < table.meldGroups[p].size(); j++) {
							
							Vector v = (Vector) table.meldGroups[p].elementAt(j);
							for (int k = 0; k < 3; k++) {
								Tile tile = (Tile) v.elementAt(k);
								boolean drawBack = tile.concealed;
								// The row break compares k*3+j with tilesPerRow. For example, meld
								// 2's third tile (k=2, j=2) gives 8 and moves up one seatSize,
								// back to the row's start x.
								if (k * 3 + j == this.tilesPerRow) {
									y -=  this.screenState != 5 ? seatSize : (seatSize);
									x =this.screenState != 5 ? ((this.meldPositions[p][0]))  : ((this.listMeldPositions[p][0]));
								}
								// Tiles whose concealed flag is set are drawn as backs only on
								// screen 4.
								if (!drawBack || this.screenState != 4) {
									drawTileAt(g, tile, x, y, true);
								} else {
									g.drawImage(backImage, x, y, Graphics.TOP | Graphics.LEFT);
								}
								// a four-tile meld shows its fourth tile on top of the middle one
								if (v.size() % 3 == 1) {
									// The middle tile's image is drawn again, raised by
									// meldOffsets, rather than reading a fourth element.
									if (k == 1) {
										int x3 = x + this.meldOffsets[p][0];
										int y3 = y + this.meldOffsets[p][1];
										if (drawBack) {
											g.drawImage(backImage, x3, y3, Graphics.TOP | Graphics.LEFT);
										} else {
											drawTileAt(g, tile, x3, y3, true);
										}

									}
								}
								x += dx;
								y += dy;
							}
						}
					}
				}
				if (this.screenState == 1) {
					// Portraits follow the seat layout: seat 2 at the top, seat 3 on the right,
					// seat 1 on the left and seat 0 at the bottom right.
					g.drawImage(rtxImages[seatPortraits[2]], portraitPositions[0][0], portraitPositions[0][1], Graphics.TOP | Graphics.LEFT);
					g.drawImage(rtxImages[seatPortraits[3]], portraitPositions[1][0], portraitPositions[1][1], Graphics.TOP | Graphics.LEFT);
					g.drawImage(rtxImages[seatPortraits[1]], portraitPositions[2][0], portraitPositions[2][1], Graphics.TOP | Graphics.LEFT);
					g.drawImage(rtxImages[seatPortraits[0]], portraitPositions[3][0], portraitPositions[3][1], Graphics.TOP | Graphics.LEFT);
				}
				if (this.screenState == 1) {
					g.setColor(0x000099);
					// size is tiles per row, e.g. a 176 px width gives (176 - 48) / 15 = 8. room is
					// how many tiles fit above the board, at a row pitch of 20 px.
					int size = (this.getWidth() - 48) / 15;
					for (int j = 0; j < table.discardHistory.size(); j++) {
						// only the newest rows that fit above the board are shown
						int room = size * ((boardBottom - 24) / 20 - 1);
						int skipped = 0;
						if (table.discardHistory.size() > room) {
							// Whole rows are dropped from the oldest end. With size 8, room 40 and
							// 45 discards, skipped = (45-40+7)/8 = 1, so discards 0 to 7 are
							// hidden and 8 to 44 fill rows 0 to 4.
							skipped =  (table.discardHistory.size() - room + size - 1) / size;
						}
						if(j >= skipped * size)
							this.drawTileAt(g, (Tile)table.discardHistory.elementAt(j), discardOffset[0] + j % size 
									* 14 + 24, 
									discardOffset[1] + (j / size - skipped) * 20 + 24, true);
					}
					g.setColor(0xffff00);
					g.drawString(game.label, 1, 1, Graphics.TOP | Graphics.LEFT);
					g.setColor(0x000099);
					// Right-aligned by the width of a four-character sample, so the dealer wind,
					// prevailing wind and tiles left fit at the edge.
					int turnX =this.getWidth() - font.stringWidth("东东88") - 2;
					int turnY = (boardBottom - this.font.getHeight() - 1);
					// Dealer and prevailing wind are 1-based, like the seat numbers.
					g.drawString( GameConstants.windNames[game.getDealer() - 1] + GameConstants.windNames[game.getPrevailingWind() - 1] + game.getTilesLeft() , 
							 turnX,  
							 turnY, Graphics.TOP | Graphics.LEFT);
					if (game.streak > 0) {
						g.setColor(0xff0000);
						// The streak is shown one line above the wind text, and only when it is
						// positive.
						g.drawString("连" + game.streak,  turnX, turnY - (this.font.getHeight()) , Graphics.TOP | Graphics.LEFT);
					}
				} else if (this.screenState == 2) {
					g.setColor(0xCCCC00);
					g.fillRect(this.scoreBox[0], this.scoreBox[1], this.scoreBox[2], this.scoreBox[3]);
					g.setColor(0xFFFF00);
					g.drawRect(this.scoreBox[0], this.scoreBox[1], this.scoreBox[2], this.scoreBox[3]);
					
					g.setColor(0xFFFF00);
					g.drawString("按[左右键]继续", 14, MJGame.screenHeight  - (this.font.getHeight()) - 1, Graphics.TOP | Graphics.LEFT);
					g.drawString("按[1]看各家牌", 14, MJGame.screenHeight  - 2 * (this.font.getHeight() + 1) , Graphics.TOP | Graphics.LEFT);	
				
					g.setColor(0xFF0000);
					if (showScores) {
						int sum = 0;
						if (fans != null && fans.size() != 0) {
							// Only the rows that fit above the two prompt lines are listed; the
							// total adds every row.
							for (int i = 0; i < fans.size(); i++) {
								Hashtable item = (Hashtable) fans.elementAt(i);
								// The row limit is the space above the prompts divided by the line
								// height, minus one. For example, height 208 and font 12 give
								// (208-26-10)/13 - 1 = 12 rows.
								if (i < ( MJGame.screenHeight  - 2 * (this.font.getHeight() + 1) - 10) / (this.font.getHeight() + 1) - 1)
									g.drawString((String) item.get("name"), scoreBox[0] + 5, scoreBox[1] + (this.font.getHeight() + 1) * i, Graphics.TOP | Graphics.LEFT);
								sum += ((Integer) item.get("score")).intValue();
							}
							if (fans.size() > ( MJGame.screenHeight  - 2 * (this.font.getHeight() + 1) - 10) / (this.font.getHeight() + 1) - 1) {
								g.drawString("余略", scoreBox[0] + 5, MJGame.screenHeight - 3 * (this.font.getHeight() + 1) - 10, Graphics.TOP | Graphics.LEFT);
							}
						}
						// Right-aligned by the width of a sample total, 8 px in from the edge.
						g.drawString("合计" + sum + "番", MJGame.screenWidth - (this.font.stringWidth("合计88番")  + 8), MJGame.screenHeight - 3 * (this.font.getHeight() + 1) - 10, Graphics.TOP | Graphics.LEFT);	
					}
					else
						g.drawString("流局", 52, scoreBox[1] + 28, Graphics.TOP | Graphics.LEFT);
				}
				if(this.screenState == 1)
				{
					if (pendingTile != null){	
						drawTileAt(g, pendingTile, 
								pendingPositions[pendingSeat][0]
								,
								pendingPositions[pendingSeat][1],
								true);

					}
					int x = 0;
					int y = ((boardBottom - this.menuHeight - 1));

					switch(menuMode){
						case 1:	
							for(int i = 0; i < 5; i++){
								// Disabled items take their image from row 2 of menuImages.
								g.drawImage(menuEnabled[i] ? menuImages[0][i] : menuImages[2][i], x, y, Graphics.TOP | Graphics.LEFT);
								x += this.menuItemWidth;
							}
							// The arrow sits 7 px into the cursor's 32 px item, just above the
							// bar.
							g.drawImage(arrowImage, 7 + menuItemWidth * cursor, y - 2, Graphics.TOP
									| Graphics.LEFT);
							break;
						case 2:
							
							for(int i = 0; i < 3; i++){
								g.drawImage(chowOptions[i] == null ? menuImages[3][i] : menuImages[1][i], x, y, Graphics.TOP | Graphics.LEFT);
								x += this.menuItemWidth;
							}
							g.drawImage(arrowImage, 7 + menuItemWidth * cursor, y - 2, Graphics.TOP
									| Graphics.LEFT);
							break;
						case 3:
							int count = kongTiles.size();
							int itemGap = 4;
							x += itemGap;
							y -= itemGap;
							g.setColor(0x339966);
							// Clears a backing box just wide enough for count tiles at 11 px plus
							// a 4 px gap each, which is a 15 px pitch.
							g.fillRect(x - itemGap + 2, y - itemGap, count * 11 + (count + 1) * itemGap, menuHeight + 2 * itemGap);
							
							for(int i = 0; i < count; i++){
								drawTile(g, 
									   (Tile) kongTiles.elementAt(i),
									   x,  
									   y);	
								x += 11 + itemGap;
							}
							// The arrow x follows the same 15 px pitch as the kong tiles.
							g.drawImage(arrowImage, 5 + 15 * cursor, y + itemGap - 10, Graphics.TOP
									| Graphics.LEFT);
							break;
					}
					if(showHint){
						g.setColor(0xffff00);
						g.drawString("杠牌请按3", (this.getWidth() - 100) / 2, (this.getHeight() - 40) / 2, Graphics.TOP | Graphics.LEFT);
					}
					if(paused){
						g.setColor(0x000000);
						g.drawString("暂停", (this.getWidth() - 60) / 2, (this.getHeight() - 30) / 2, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (banner != null && screenState == 1) {
					g.drawImage(banner, bannerPositions[bannerSeat][0], bannerPositions[bannerSeat][1], Graphics.TOP | Graphics.LEFT);
				}
			}catch(Exception e){
			}
			
		}
	}
	
	/**
	 * Picks a portrait 0 to 7 not used by any lower slot. seat must stay below 8, or every value
	 * conflicts and the loop never ends.
	 */
	public void pickRandomPortrait(int seat) {
		boolean conflict = true;
		int value = 0;
		while (conflict) {
			// A remainder mod 8 lies in -7..7, so the abs gives a portrait index of 0 to 7.
			value = new Random().nextInt();
			value = Math.abs(value % 8);
			conflict = false;
			// Only lower slots are checked, so seats must be filled in rising order, as keyPressed
			// does for 1, 2 and 3.
			for (int i = 0; i < seat; i++) {
				if (seatPortraits[i] == value) {
					conflict = true;
					break;
				}
			}
		}
		seatPortraits[seat] = value;
	}
	
	public void keyPressed(int keyCode) {
		if(screenState == 1)
		{
			// -998 and -999 are what handleCommand sends for the OK and CANCEL commands. Here they
			// share the two soft-key actions: totals and pause.
			if (keyCode == -6 || keyCode == -998 ) {
				this.paused = false;
				this.game.showTotal(this);
				return;
			} else if (keyCode == -7 || keyCode == -999) {
				paused = !paused;
				this.repaint();
				return;
			}
		}
		if(paused && screenState == 1)	return;
		// -998 and -999 are the soft-key commands and are not game actions
		int act = keyCode;
		// Soft-key codes skip getGameAction, so they never match LEFT, RIGHT or FIRE below.
		if (keyCode != -999 && keyCode != -998)
			act = this.getGameAction(keyCode);
		if(showHint){
			// Any key other than '3' falls through with the hint still showing. '3' opens the
			// action bar with the cursor on kong.
			if(keyCode == '3'){
				showHint = false;
				this.menuMode = 1;
				this.cursor = 1;
				this.repaint();
				this.serviceRepaints();
				return;
			}
		}
		switch(screenState){
			case 1:
				// Any key on screen 4 returns here.
				if(keyCode == '1'){
					this.screenState = 4;
					this.banner = null;
					this.repaint();
					this.serviceRepaints();
					return;
				}
				switch(menuMode){
					case 0:
						// Tile keys only work after selectLastTile and while the hand holds a
						// drawn tile, with its size 2 mod 3.
						if(canPlay && table.handTiles != null && table.handTiles.size() % 3 == 2){
							this.banner = null;
							switch(act){
								case Canvas.LEFT:
									moveTileCursor(-1);
									return;
								case Canvas.RIGHT:
									moveTileCursor(1);
									return;
								case Canvas.FIRE:
									// canPlay is cleared before the game call, so a repeated FIRE
									// cannot discard twice.
									canPlay = false;
									this.showHint = false;
									game.discardTile(selectedTile);
									selectedTile = null;
									return;
							}
						}
						break;
					case 1:
						switch(act){
							case Canvas.LEFT:
								moveMenuCursor(-1);
								return;
							case Canvas.RIGHT:
								moveMenuCursor(1);
								return;
							case Canvas.FIRE:
								// The menu is cleared before the action runs, so an action that
								// re-enables items or opens a sub-menu is not undone. The cursor
								// is saved first, then zeroed.
								resetMenu();
								int c = this.cursor;
								this.cursor = 0;
								runMenuAction(c);
								return;
						}
						break;
					case 2:
						switch(act)
						{
							case Canvas.LEFT:
								moveChowCursor(-1);
								return;
							case Canvas.RIGHT:
								moveChowCursor(1);
								return;
							case Canvas.FIRE:
								menuMode = 0;
								this.optionIndex = 0;
								// The chow uses the option under the cursor, which moveChowCursor
								// only lets rest on a non-null slot.
								game.chow(pendingTile, chowOptions[this.cursor]);
								pendingTile = null;
								this.cursor = 0;
								return;
						}
						break;
					case 3:
						switch(act)
						{
							case Canvas.LEFT:
								moveKongCursor(-1);
								return;
							case Canvas.RIGHT:
								moveKongCursor(1);
								return;
							case Canvas.FIRE:
								menuMode = 0;
								kongTiles.removeAllElements();
								// chooseKong takes a 1-based choice.
								game.chooseKong(this.cursor + 1);
								pendingTile = null;
								this.cursor = 0;
								return;
						}
						break;
				}
				break;
			case 2:
				if(act == Canvas.LEFT || act == Canvas.RIGHT){
					screenState = 3;
					this.banner = null;
					this.repaint();
					this.serviceRepaints();
					return;
				}else if (keyCode == '1') {
					screenState = 5;
					this.repaint();
					this.serviceRepaints();
					return;
				}
				break;
			case 3:
				if(act == Canvas.LEFT || act == Canvas.RIGHT){
					// Moving on is left to the game, which is expected to bring the canvas back
					// through startGame.
					game.nextHand();
					return;
				}
				break;
			case 4:
				screenState = 1;
				this.repaint();
				this.serviceRepaints();
				return;
			case 5:
				this.screenState = 2;
				this.repaint();
				this.serviceRepaints();
				return;
			// Screens 6 and 7 both return to the table through backToTable.
			case 6:
			case 7:
				this.screenState = 1;
				game.backToTable();
				return;
			case 8:
				switch(act){
					case Canvas.LEFT:
						if(this.portraitCursor > 0)
							portraitCursor--;
						else portraitCursor = 7;
						this.repaint();
						break;
					case Canvas.RIGHT:
						if(this.portraitCursor < 7)
							portraitCursor++;
						else portraitCursor = 0;
						this.repaint();
						break;
					case Canvas.FIRE:
						seatPortraits[0] = portraitCursor;
						for (int seat = 1; seat < 4; seat++)
							this.pickRandomPortrait(seat);
						this.game.dealFirstHand();
						break;
				}
				// The OK soft key confirms like FIRE. The two cannot both fire, because -998 is
				// never turned into FIRE.
				if(keyCode == -998){
					seatPortraits[0] = portraitCursor;
					for (int seat = 1; seat < 4; seat++)
						this.pickRandomPortrait(seat);
					this.game.dealFirstHand();
				}
				break;
			case 9:
				screenState = 2;
				this.repaint();
				this.serviceRepaints();
				
				break;
		}
		
	}
	public void clearPending(int seat, Tile tile){
		// Does nothing when MahjongCanvas2.isCheckValid1() returns true. Otherwise it drops the
		// pending tile. seat and tile are not read.
		if(MahjongCanvas2.isCheckValid1())	return;
		this.pendingTile = null;
		this.repaint();
		this.serviceRepaints();
	}
	/**
	 * A winner of 0 shows no score list. The banner stays up for two seconds on the calling
	 * thread before the next screen.
	 */
	public void showRoundResult(int winner, boolean selfDrawn, Vector[] melds, Vector fanList, int[] changes) {
		if (winner != 0) {
			// starImages[4] marks a self-drawn win and starImages[0] any other win.
			banner = selfDrawn ? starImages[4] : starImages[0];
			bannerSeat = winner - 1;
			showScores = true;
		} else {
			showScores = false;
		}
		this.repaint();
		this.serviceRepaints();
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}

		// Seat 1's win goes through the portrait screen (9) before the result box; a drawn hand
		// goes straight to it.
		if(winner != 0 && bannerSeat == 0)
		{
			screenState = 9;
		}else
			screenState = 2;
		pendingTile = null;
		// The fan list and score changes are stored after the pause, ready for the repaint that
		// shows screen 2 or 9.
		fans = fanList;
		roundScores = changes;
		
		this.repaint();
		this.serviceRepaints();
	}
	/**
	 * Draws with highlighting on, so the selected hand tile is lifted and outlined.
	 */
	private void drawTile(Graphics g, Tile tile, int x, int y) {
		drawTileAt(g, tile, x, y, false);
	}
	
	/**
	 * A flagged tile is lifted 3 px and outlined only when noHighlight is false. A null tile
	 * draws as a back.
	 */
	private void drawTileAt(Graphics g, Tile tile, int x, int y, boolean noHighlight) {
		if (tile != null && !noHighlight && tile.flagged)
			y -= 3;
		
		if (tile != null) {
            int code = tile.tileCode;
            // Suit 5 tiles are flowers, taken from flowerTiles at code minus 34, so their codes
            // run 34 to 41. Other codes index the 42 cut tiles directly.
            if(tile.suit != 5)
            	g.drawImage(tileImages[code], x, y, Graphics.TOP | Graphics.LEFT);
            else 
            	g.drawImage(flowerTiles[code - 34], x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(backImage, x, y, Graphics.TOP | Graphics.LEFT);
		}
			if (tile != null && !noHighlight && tile.flagged) {
				g.setColor(0xffcc00);
				for (int j = 0; j < 2; j++) {
					// Two nested outlines, each 6 px taller than the tile, cover the lifted tile
					// and the gap it leaves.
					g.drawRect(x - j, y - j, tileWidth - 1 + j * 2, tileHeight + 6);
				}
				g.setColor(0, 0, 0);
			}
		
	}
	
	public void setPendingTile(int seat, Tile tile) {
		// A new offer replaces any banner still shown.
		this.banner = null;
		// seat is 1-based; pendingSeat indexes the four pending positions.
		pendingSeat = seat - 1;
		pendingTile = tile;
		this.repaint();
		this.serviceRepaints();
	}
	
	/**
	 * A dir of 0 keeps the cursor where it is unless it is out of range, and repaints, which is
	 * how runMenuAction opens the kong menu.
	 */
	private void moveKongCursor(int dir) {    
		cursor += dir;
		if(cursor >= kongTiles.size())
			cursor = 0;
		if(cursor < 0) 
			cursor = kongTiles.size() - 1;
		this.repaint();
		this.serviceRepaints();
	}
	
	private void moveTileCursor(int dir) {    
		Vector handTiles = table.handTiles;
		int size = handTiles.size();
		
		// Finds the selected tile's index, steps and wraps. Moving right from the last tile goes
		// to index 0. The old tile's flag is cleared before the new one is set.
		int index = handTiles.indexOf(selectedTile) + dir;
		if (index >= size)
			index = 0;
		if (index < 0)
			index = size - 1;
		selectedTile.flagged = false;
		selectedTile = (Tile) handTiles.elementAt(index);
		selectedTile.flagged = true;
		this.repaint();
		this.serviceRepaints();
	}
	
	/**
	 * The kong item is enabled either way. If every offered tile matches one already offered by
	 * suit and rank, only the hint shows and the menu waits for '3'. Otherwise the new tiles are
	 * recorded and the menu opens with the cursor on kong.
	 */
	public void offerKongs(Vector v) {
		this.kongTiles = v;
		this.showHint = true;
		for (int j = 0; j < v.size(); j++) {
			Tile tile = (Tile)v.elementAt(j);
			Tile result = MahjongCanvas2.findTileIn(shownTiles, tile.suit, tile.rank);
			if (result == null) {
				showHint = false;
				shownTiles.addElement(tile);
			}
		}
		menuEnabled[1] = true;
		if(!showHint){
			menuMode = 1;
			cursor = 1;
		}
		this.repaint();
		this.serviceRepaints();
	}
	
	public void selectLastTile() {
		canPlay = true;
		if(selectedTile != null)
			selectedTile.flagged = false;
		// The newest tile, at the end of the hand, starts selected, and discards become allowed.
		selectedTile = (Tile) table.handTiles.lastElement();
		selectedTile.flagged = true;
		this.repaint();
		this.serviceRepaints();
	}
	
	public void startGame(MeldPlayer seat) {
		this.paused = false;
		table = seat;
		screenState = 1;
		menuMode = 0;
		pendingAction = 0;
		canPlay = false;
		pendingTile = null;
		banner = null;
		int index = 0;
		// Clears the four claimable actions but keeps pass (index 4) enabled.
		do
		{
			menuEnabled[index] = false;
		}
		while(++index < 4);
		shownTiles.removeAllElements();
		this.repaint();
		this.serviceRepaints();
	}
	
	private void moveChowCursor(int dir){
		// With cursor -1 nothing is marked yet, so there is nothing to unflag. At least one of the
		// three options must be non-null for the search below to stop.
		if(cursor != -1){
			chowOptions[cursor][1].flagged = false;
			chowOptions[cursor][2].flagged = false;
		}
		do{
			cursor += dir;
			if(cursor > 2)
				cursor = 0;
			if(cursor < 0)
				cursor = 2;
		}
		while(this.chowOptions[cursor] == null);
		
		// Entries 1 and 2 of the option are flagged. drawTileAt uses the flag to lift and outline
		// a tile.
		chowOptions[cursor][1].flagged = true;
		chowOptions[cursor][2].flagged = true;
		
		this.repaint();
		this.serviceRepaints();
	}
	private void runMenuAction(int action){
		switch(action){
			case 0:
				game.declareWin();
				pendingTile = null;
				break;
			case 1:
				// A single kong is taken at once as choice 1, and the hand selection is cleared.
				// With more than one, the kong menu opens with the cursor kept in range.
				if(kongTiles.size() == 1){
					kongTiles.removeAllElements();
					game.chooseKong(1);
					if(selectedTile != null){
						selectedTile.flagged = false;
						selectedTile = null;
					}
					pendingTile = null;
				}
				else {
					menuMode = 3;	
					moveKongCursor(0);
				}
				break;
			case 2:
				game.pung(pendingTile);
				pendingTile = null;
				break;
			case 3:
				// A single chow uses optionIndex, the only non-null slot. Otherwise the chow menu
				// starts from -1, so the first step lands on slot 0 or the next non-null one.
				if(optionCount == 1){
					game.chow(pendingTile, chowOptions[optionIndex]);
					pendingTile = null;
				}else {
					menuMode = 2;
					cursor = -1;
					moveChowCursor(1);
				}
				break;
			case 4:
				game.pass();
				break;
		}
		this.repaint();
		this.serviceRepaints();
	}
	
	/**
	 * Opens the action bar. The cursor jumps to the new item unless win is already enabled, so a
	 * possible win keeps the cursor.
	 */
	public void enableMenuItem(int index) {
		boolean winEnabled = this.menuEnabled[0];
		menuEnabled[index] = true;
		menuMode = 1;
		if(!winEnabled) cursor = index;
	}
	
	public void setChowOptions(Tile[][] v) {
		// Counts the non-null slots and keeps the last one's index. v must have at least three
		// entries.
		optionCount = 0;
		
		int i = 0;
		do
		{
			if (v[i] != null) {
				optionIndex = i;
				optionCount++;
			}
		}
		while(++i < 3);
		chowOptions = v;
		menuEnabled[3] = true;
		menuMode = 1;
		// The cursor moves to chow only when neither win nor pung is enabled.
		if(!menuEnabled[0] && !menuEnabled[2]) 
			cursor = 3;
	}

	public void showRoundBanner(int seat, int value) {
		// value indexes starImages, so it must be 0 to 4. seat is 1-based.
		banner = starImages[value];
		bannerSeat = seat - 1;
		this.repaint();
		this.serviceRepaints();
	}
	
	public void handleCommand(Command cmd, Displayable d){
		// Soft commands become the codes -998 and -999, which keyPressed handles apart from game
		// keys.
		if (cmd.getCommandType() == Command.OK)
			this.keyPressed(-998);
		else if(cmd.getCommandType() == Command.CANCEL)
			this.keyPressed(-999);
	}

}
