/*
 * Runs a whole phone racing-and-puzzle game on one full-screen canvas. run loops while busy: at
 * most once per frameDelay milliseconds it calls updateState and then repaints, and both
 * updateState and paint switch on the screen id at the top of the buttonStates stack. setTop
 * replaces the base screen, push and pop stack overlays on it, and transitionScreen builds a
 * screen's sprites, images and text on entry and frees them on exit. Almost all state is public
 * static and shared by these methods, SaveData, Texts and GameUtil. Key callbacks set bits in
 * keysDown, which updateKeys turns into per-frame press edges that each screen tests with bit
 * masks.
 */
package unnamed;

import com.MainMidlet;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Texts, TextConfig {

    /**
     * Owning MIDlet, stored by the constructor; the shown code reaches the platform through
     * MainMidlet.instance and MainMidlet.exit rather than through this field.
     */
    public static MainMidlet midlet;
    /**
     * Request object used only by screen 90: created on entry with the argument "012", released on
     * exit, and polled each frame through its status field, where the shown checks treat 2 as
     * success and 1 as failure.
     */
    public static Engine engine;
    /**
     * Minimum milliseconds between frames in run, so 80 allows at most 12.5 updates a second.
     * Stored frame counts such as SaveData.bestTimes and raceBestTime are multiplied by it before
     * GameUtil.splitTime formats them.
     */
    public static long frameDelay = 80L;
    /**
     * Screen stack of five ids, allocated in initDefaults. Slot 0 is the base screen that setTop
     * replaces; push fills higher slots with overlays, and levelIndex marks the top, the only
     * screen that updateState and paint handle each frame.
     */
    public static int[] buttonStates;
    /**
     * Index of the top of buttonStates, 0 to 4: setTop acts only while it is 0, pushEntry stops at
     * 4 and pop stops at 0.
     */
    public static int levelIndex;
    /**
     * Id of the base screen that the last setTop replaced; after startGame it is -1.
     */
    public static int pageIndex;
    /**
     * Bank loaded from /sp.bin for the splash screen 0 and dropped when that screen exits.
     */
    public static AnimationBank animator;
    /**
     * Main bank loaded from /game.bin on entering screen 1 and kept for the rest of the run. Every
     * later Animation is built from one of its actor numbers, and several screens call
     * releaseImages or releaseImagesFor on it before loading their own images.
     */
    public static AnimationBank gameBank;
    /**
     * Splash sequences on screen 0: cursorSprite plays first, then loadingDialog; updateState
     * nulls each as it finishes, and paint draws whichever one is still set.
     */
    public static Animation cursorSprite;
    public static Animation loadingDialog;
    /**
     * Full-screen background actor for the main menu, results and puzzle screens, built and
     * released with them.
     */
    public static Animation backdrop;
    /**
     * Main sprite of most screens. Each entry branch of transitionScreen replaces it with a new
     * actor and most exit branches release it, so its action numbers mean something different on
     * every screen, and code must read it only while the screen that built it is on top.
     */
    public static Animation cursor;
    /**
     * Panel sprite of the overlays 31, 40, 41, 75 and 81; on the volume screen 40 its action
     * equals the volume step.
     */
    public static Animation boardSprite;
    /**
     * Menu item sprite on screens 10 and 21, where setPart picks the item's artwork and the action
     * is the menu's phase (0 idle, 1 confirming, 2 moving); screens 13 and 31 reuse it as a plain
     * panel.
     */
    public static Animation infoPanel;
    /**
     * Short arrow animation created on each menu or car-selection move; paint plays it and nulls
     * it when it ends, so at most one is alive.
     */
    public static Animation popup;
    public static Animation bottomSprite;
    /**
     * Pip and marker sprite: upgrade pips on screens 11 and 31, stage markers on the map screen
     * 13.
     */
    public static Animation carSprites;
    /**
     * Highlighted marker: the current stage on the map, the selected upgrade on screen 31 and the
     * cursor on the puzzle screens 71 and 72.
     */
    public static Animation footerSprite;
    /**
     * Group highlight on the map, drawn once the first stage of a group of three is won.
     */
    public static Animation highlight;
    /**
     * Waving sprite of the scrolling story layout and of the ending's last step; updated in paint
     * with a looping advance.
     */
    public static Animation flagSprite;
    /**
     * Story sprites of screens 18 and 32: panelU and middleSprite show the speaker chosen by each
     * story triple's type and index, and lowerSprite is the text panel, whose action 14 or 15
     * follows the speaker type.
     */
    public static Animation panelU;
    public static Animation middleSprite;
    public static Animation resultBanner;
    public static Animation lowerSprite;
    /**
     * Finishing-position badge on the results screen.
     */
    public static Animation badgeSprite;
    /**
     * Record icon on the results screen, blinked by paint when the race time equals the stored
     * best.
     */
    public static Animation iconSprite;
    /**
     * Left and right page arrows on the community, puzzle list and more-games screens; paint
     * advances them in a loop.
     */
    public static Animation footerA;
    public static Animation footerB;
    /**
     * Marker drawn at the centre of the held piece on the puzzle screens.
     */
    public static Animation mapMarker;
    /**
     * Hint button drawn on tray slot 9 of the puzzle board; its action changes after 50 idle
     * frames.
     */
    public static Animation extraSprite;
    /**
     * Left and right label or button sprites on many screens. On screen 1 they are also the two
     * choice buttons whose press animations gate the move to the intro.
     */
    public static Animation cancelButton;
    public static Animation bottomBar;
    /**
     * Back label in the bottom-right corner of the car selection, race menu and map screens.
     */
    public static Animation backButton;
    /**
     * Row status icon in the rewards list, action 2 for rewards not yet earned and 3 for earned
     * ones.
     */
    public static Animation helpButton;
    /**
     * Strip of 6-pixel-wide glyphs for GameUtil.drawNumber and drawDigits; glyph numbers above 9,
     * such as 12, 14, 15 and separator + 10, pick extra symbols from the same strip.
     */
    public static Image digitImage;
    /**
     * Number glyphs drawn at 8 pixels per digit over the puzzle thumbnails.
     */
    public static Image overlayImage;
    /**
     * Tile sheet for drawFrame's 8-pixel corners and 26-pixel edges and for drawCursor's small
     * arrow at source (44, 25).
     */
    public static Image frameImage;
    /**
     * Coin and bonus icons loaded once on screen 1 and drawn beside gold amounts and reward
     * numbers.
     */
    public static Image coinIcon;
    public static Image bonusIcon;
    /**
     * Current background strip, tiled by drawBackground and by the scrolling story layouts;
     * imageWidth and imageHeight are cached on every load because the tiling loops step by them
     * and take remainders with them.
     */
    public static Image image;
    public static int imageWidth;
    public static int imageHeight;
    /**
     * One preview image per Texts.gameNames entry on screen 80, loaded from /moregame0, /moregame1
     * and so on and dropped on exit.
     */
    public static Image[] carImages;
    /**
     * Race built on entering the loader 100, updated on the race screen 20 and released on
     * entering the main menu, the map or the results screen.
     */
    public static RaceTrack raceTrack;
    /**
     * On the race screen, counts updates in sub-state 1 from 0, reset when the race is entered
     * from the loader. Update 0 may open the shield prompt, update 1 may show tip 9, and update 50
     * zeroes raceTrack.raceFrames.
     */
    public static int gameState;
    /**
     * Counter raised at the end of every updateState call, paused or not; paint uses it for
     * blinking (frame % 4, frame % 8), bobbing through sineTable and scrolling backgrounds 4
     * pixels a frame.
     */
    public static int frame;
    /**
     * Music file last chosen; kept together with cursorRow so resuming from pause can call
     * setSound again with the same pair.
     */
    public static String fileName;
    /**
     * Second argument passed with fileName to every GameUtil.setSound call; the shown calls use 1
     * or -1.
     */
    public static int cursorRow;
    /**
     * Volume step 0 to 5, an index into TextConfig.tabStops; step 0 means sound off.
     */
    public static int cursorCol;
    /**
     * Pending action code rather than a timer: a screen sets it above 0, and on the next frame the
     * same screen acts on it and clears it. Meanwhile paint draws the message box on every screen
     * but the splash, so that box is shown for one frame before any slow transition runs.
     */
    public static int messageTimer;
    /**
     * True while a reward panel is open on screen 30 or 32; confirm applies the reward through
     * applyReward and clears it.
     */
    public static boolean levelWon;
    /**
     * Shared dialog-open flag: each screen gives it its own box (a notice, a yes/no question or a
     * purchase), and while it is set that screen ignores its other keys.
     */
    public static boolean pauseRequest;
    /**
     * Race sub-state: 1 runs the race and checks for tips, 2 shows a tip with the race frozen, 3
     * keeps the race running and waits for any key before the results; 0 or other values leave the
     * race screen idle.
     */
    public static int frameCount;
    /**
     * Race outcome read by the results screen to pick win scoring, the banner and the music.
     */
    public static boolean raceWon;
    /**
     * Set on the results screen when stage 8 is won before any puzzle exists, sending the game to
     * the ending screen 32 instead of the race menu.
     */
    public static boolean dirty;
    public static int[] scores;
    public static int raceBestTime;
    public static boolean[] optionFlags;
    public static int finishPlace;
    /**
     * Result figures for screen 30: raceScore from placing and stars, levelBonus for matching the
     * stored best time, and rewardTotal, their sum, which is added to gold.
     */
    public static int raceScore;
    public static int levelBonus;
    public static int rewardTotal;
    /**
     * Set when the player spends a shield at the race's opening prompt; SaveData.shieldCount drops
     * by one at the same moment.
     */
    public static boolean shieldActive;
    /**
     * Read from Texts.levelHasExtras when the story screen 18 opens: true selects the
     * scrolling-background layout with the bobbing cursor and flagSprite, false the static layout
     * with speaker sprites.
     */
    public static boolean hasAlternate;
    /**
     * Eight vertical offsets indexed by frame % 8 for a -2 to +2 pixel bob; e.g. frame 10 reads
     * sineTable[2] = 2, so a sprite placed at y 160 is drawn at 162.
     */
    public static final int[] sineTable = {0, 1, 2, 1, 0, -1, -2, -1};
    /**
     * Typewriter counter on story pages: updateState adds one per frame, and paint reveals that
     * many characters counted across the lines of the current page.
     */
    public static int angle;
    /**
     * On story pages, set by paint once the page's last line is fully revealed; updateState
     * accepts the confirm key only then and clears it when the next page starts.
     */
    public static boolean gameOver;
    /**
     * Row of Texts.stageStories being told. A row is a run of triples (speaker type, speaker
     * index, text); lineIndex picks the triple, charIndex the page of its wrapped text in
     * bodyLines. The intro reuses lineIndex and charIndex over Texts.introPages, which holds pairs
     * instead of triples.
     */
    public static int chapterIndex;
    public static int lineIndex;
    public static int charIndex;
    public static String[] bodyLines;
    /**
     * On the intro screen, frames spent on the current text page; the page turns when it reaches
     * 24, about 1.9 seconds at 80 ms per frame.
     */
    public static int menuIndex;
    /**
     * Selected item on the main menu 10 and the pause menu 21; it wraps within 0 to fieldY - 1,
     * and on the main menu 64 + menuCount names the part shown.
     */
    public static int menuCount;
    /**
     * Selected item on the race menu 12, wrapping within 0 to fieldY - 1.
     */
    public static int fieldX;
    /**
     * Item count of the current menu, set on entry: 9 on screen 10, 4 on 12, 5 on 21 and 3 on 31.
     * Every wrap-around uses fieldY - 1 as the last item, so a screen that forgets to set it wraps
     * with another screen's count.
     */
    public static int fieldY;
    /**
     * Upgrade row 0 to 2 on screen 31; the race menu resets it to 0 before pushing that screen.
     */
    public static int upgradeIndex;
    /**
     * Selected entry (0 gold, 1 shield) and entry count on the shop overlay 81.
     */
    public static int animFrame;
    public static int animLimit;
    /**
     * progressLevel as it was when car selection opened; the race menu compares it with the
     * current car to decide whether progress must restart at stage 0.
     */
    public static int currentSlot;
    /**
     * True while the map's stage-start animation plays; the map ignores keys until it ends.
     */
    public static boolean animating;
    /**
     * Search radius for map moves: only stages closer than 60 in |dx| + |dy| can be reached with
     * one key press.
     */
    public static int maxDistance = 60;
    /**
     * Loader progress, 0 to 100, one step per frame.
     */
    public static int cursorTimer;
    public static int[] costLimits;
    public static boolean hasFocus;
    /**
     * True when this race was the stage's first win, so its Texts.stagePoints were added to
     * SaveData.rewardPoints and the results screen shows the points line.
     */
    public static boolean hasInput;
    /**
     * Step of the ending sequence on screen 32; each step either types story text or waits until
     * the cursor animation reaches its last frame.
     */
    public static int scrollX;
    /**
     * Page (0 crown rewards, 1 puzzle rewards) and first visible row of the five-row list on
     * screen 75.
     */
    public static int rewardsPage;
    public static int listOffset;
    /**
     * Number of stages with SaveData.crownWon set, counted over the 12 stages; the nth crown earns
     * Texts.rewardsA[n - 1], and list rows at or beyond the count show as not yet earned.
     */
    public static int crownCount;
    /**
     * Page of the community overlay 60: 0 menu, 1 number entry, 2 link page, 3 exchange rules.
     */
    public static int communityPage;
    /**
     * Unlocked stages per group of three, four groups, filled on entering screen 60 and shown as
     * n/3 on its rules page.
     */
    public static int[] exchangeCounts;
    /**
     * Entry shown on the more-games overlay 80, wrapping over Texts.gameNames.
     */
    public static int imagePage;
    /**
     * On screen 90, dropTimer is the request step and dropSpeed the request kind: 0 uploads the
     * typed number, 1 to 3 are orders whose effects are applied when enough messages succeed.
     */
    public static int dropTimer;
    public static int dropSpeed;
    /**
     * On the notices 52, 54 and 55, true once a purchase has completed; only the back label is
     * then drawn.
     */
    public static boolean isMoving;
    /**
     * On the shop dialog, true after a shield was bought, which blocks a second purchase until the
     * dialog is reopened.
     */
    public static boolean canBuy;
    /**
     * Wrapped text shared by several screens: the restart question, the help text, community
     * pages, game names, the shield prompt and level hints.
     */
    public static String[] dialogLines;
    /**
     * First visible help line; it stays within 0 to dialogLines.length - lineSpacing.
     */
    public static int helpIndex;
    /**
     * Wrapped description of each of the three upgrades, rebuilt on every entry to screen 31.
     */
    public static String[][] slotLabels;
    /**
     * Wrapped text of the race tip currently shown; charIndex pages through it lineCellSize lines
     * at a time.
     */
    public static String[] notifyText;
    /**
     * Help lines visible at once on screen 41.
     */
    public static int lineSpacing;
    /**
     * Wrapped notice text for 52, 54 and 55, with infoX holding the y of its first line, computed
     * so the block is vertically centred.
     */
    public static String[] infoLines;
    public static int infoX;
    /**
     * Wrapped text of the shop dialog, with answerIndex the y of its first line, centred the same
     * way as infoLines.
     */
    public static String[] answerList;
    public static int answerIndex;
    /**
     * Full-size piece images (/p0 to /p8) drawn at 25 pixels per cell and small ones (/xp0 to
     * /xp8) at 8 pixels per cell for the tray and thumbnails.
     */
    public static Image[] pieceImages;
    public static Image[] frameMasks;
    /**
     * Per orientation 0 to 7, the transform value handed as the last argument of
     * GameUtil.drawImage when a piece image is drawn in that orientation.
     */
    public static final int[] pieceRotations = {0, 5, 3, 6, 2, 7, 1, 4};
    /**
     * Nine base piece shapes as 0/1 grids, rows first, indexed by piece id; their filled cells
     * total 40 (4 + 5 + 3 + 4 + 4 + 5 + 5 + 5 + 5), exactly the 5 by 8 board.
     */
    public static final int[][][] pieceShapes = {
            /* 0 */ {{1, 1}, {1, 1}},
            /* 1 */ {{1, 0, 0}, {1, 1, 0}, {0, 1, 1}},
            /* 2 */ {{1, 0}, {1, 1}},
            /* 3 */ {{1, 1, 1, 1}},
            /* 4 */ {{1, 0}, {1, 0}, {1, 1}},
            /* 5 */ {{1, 1, 0, 0}, {0, 1, 1, 1}},
            /* 6 */ {{1, 1, 1}, {1, 0, 1}},
            /* 7 */ {{0, 1, 0}, {1, 1, 1}, {0, 1, 0}},
            /* 8 */ {{0, 0, 1, 0}, {1, 1, 1, 1}},
    };
    /**
     * All orientations of all pieces, indexed [orientation][piece][row][column]; built by
     * buildRotations on entering screens 70, 71 or 72 and set to null when those screens exit.
     */
    public static int[][][][] pieceShapes2;
    /**
     * Puzzle board, 5 rows by 8 columns; 0 is empty, otherwise the cell holds piece id + 1.
     */
    public static int[][] board;
    /**
     * Per-piece board origin (top-left cell, may be negative while held), state in pieceCounts (0
     * in the tray, 1 placed, 2 held) and orientation 0 to 7 in pieceRotation.
     */
    public static int[] pieceX;
    public static int[] pieceY;
    public static int[] pieceCounts;
    public static int[] pieceRotation;
    /**
     * Piece currently held, or -1 when none is.
     */
    public static int selectedPiece;
    /**
     * Puzzle cursor: on the board (cursorArea 0) it is column cursorCol2 and row cursorRow2; in
     * the tray (cursorArea 1) cursorCol2 is a slot index into cellXs and cellYs.
     */
    public static int cursorCol2;
    public static int cursorRow2;
    public static int cursorArea;
    public static int idleFrames;
    /**
     * Phase of the puzzle screens. On 71: 0 playing, 1 complete, 2 new puzzle saved, 3 duplicate,
     * 4 reward panel; on 72: 0 fragment found, 1 placing, 2 placed, 3 hint text.
     */
    public static int hintCount;
    /**
     * Saved puzzle that a completed board duplicates, shown 1-based in the duplicate message.
     */
    public static int duplicateIndex;
    /**
     * Page of the puzzle list, six thumbnails per page.
     */
    public static int puzzlePage;
    /**
     * Centres of the six thumbnails on a puzzle list page, two columns by three rows.
     */
    public static final int[] buttonXs2 = {75, 165, 75, 165, 75, 165};
    public static final int[] buttonYs = {70, 70, 135, 135, 200, 200};
    /**
     * Target of the fragment tutorial: piece id, its orientation and its board column and row,
     * read from Texts.fragmentLayout on entering screen 72.
     */
    public static int curPieceIndex;
    public static int curShapeIndex;
    public static int curCol;
    public static int curRow;
    /**
     * On screen 72, the index into Texts.fragmentOrder of the fragment being placed; earlier
     * entries are drawn as already placed.
     */
    public static int bonusCount;
    /**
     * Intro text lines that fit in a 54-pixel box at fontHeight + 2 pixels per line; e.g.
     * fontHeight 12 gives 54 / 14 = 3 lines, and labelYs then centres the 12 spare pixels, giving
     * y 118 + 6 = 124.
     */
    public static final int cellSize = (54 / (fontHeight + 2));
    /**
     * Text origins of the two intro card layouts, chosen by the card index in Texts.introPages.
     */
    public static final int[] listX = {36, 76};
    public static final int[] labelYs = {118 + (54 - cellSize * (fontHeight + 2)) / 2, 118 + (54 - cellSize * (fontHeight + 2)) / 2};
    /**
     * y of the up and down arrow popups on the menus.
     */
    public static final int[] arrowY = {180, 225};
    /**
     * x of up to 12 upgrade pips, 13 pixels apart, on car selection.
     */
    public static final int[] cardX = {90, 103, 116, 129, 142, 155, 168, 181, 194, 207, 220, 233};
    /**
     * y of the three upgrade pip rows on car selection.
     */
    public static final int[] barYs = {255, 275, 295};
    /**
     * Arrow popup positions on car selection: arrowX[0] and arrowX[2] with arrowOffset[1] are the
     * left and right arrows; arrowX[1] with arrowOffset[0] and arrowOffset[2] the up and down
     * arrows of the three-column layout.
     */
    public static final int[] arrowX = {60, 123, 187};
    public static final int[] arrowOffset = {84, 133, 182};
    public static final int smallCellSize = (130 / (fontHeight + 2));
    /**
     * Pip positions on the upgrade screen 31: eight columns 13 pixels apart and one row per
     * upgrade.
     */
    public static final int[] gridX = {103, 116, 129, 142, 155, 168, 181, 194};
    public static final int[] gridY = {107, 137, 167};
    /**
     * Both arrays hold the same two y values, 260 and 288, used as text rows on the map, upgrade
     * and shop screens.
     */
    public static final int[] nameYs = {260, 288};
    public static final int[] choiceYs = {101, 136, 171};
    public static final int[] nameXs = {260, 288};
    /**
     * Story lines per page in a 50-pixel box at fontHeight + 2 pixels per line; e.g. fontHeight 14
     * gives 50 / 16 = 3 lines and bigCellY = 253 + (50 - 48) / 2 = 254.
     */
    public static final int bigCellSize = (50 / (fontHeight + 2));
    public static final int bigCellY = 253 + (50 - bigCellSize * (fontHeight + 2)) / 2;
    /**
     * Race tip lines per page in a 75-pixel box; e.g. fontHeight 14 gives 75 / 16 = 4 lines
     * starting at 52 + 11 / 2 = 57.
     */
    public static final int lineCellSize = (75 / (fontHeight + 2));
    public static final int lineCellY = 52 + (75 - lineCellSize * (fontHeight + 2)) / 2;
    /**
     * Centre x and row y of the four figures on the results screen (time, race score, bonus,
     * total); gridLeftXs holds the y values.
     */
    public static final int[] resultXs = {160, 160, 160, 160, 160, 160};
    public static final int[] gridLeftXs = {146, 170, 194, 218};
    /**
     * Ten tray slots in two rows of five, 44 pixels apart; slots 0 to 8 hold the pieces with the
     * same ids and slot 9 is the hint button.
     */
    public static final int[] cellXs = {32, 76, 120, 164, 208, 32, 76, 120, 164, 208};
    public static final int[] cellYs = {205, 205, 205, 205, 205, 250, 250, 250, 250, 250};
    /**
     * x of the two page arrows on the puzzle list.
     */
    public static final int[] buttonXs = {30, 210};
    /**
     * x of the status icon, the number and the reward text in each rewards list row.
     */
    public static final int[] listItemX = {56, 78, 155};
    /**
     * y of the scroll arrows on the rewards list.
     */
    public static final int[] arrowRowY = {105, 230};
    /**
     * y of the four rows of the reward panel.
     */
    public static final int[] rowY = {115, 150, 185, 205};
    /**
     * x of the left and right page arrows on the community and more-games screens; both arrays
     * hold x values.
     */
    public static final int[] lowerXs = {15, 225};
    public static final int[] lowerYs = {15, 225};
    /**
     * Time of the last frame start in run, compared with now to keep frames at least frameDelay
     * apart.
     */
    public static long lastFrameTime;
    public static long now = 0L;
    public static long tickMillis = 1000L;
    /**
     * Frame rate in thousandths of frames per second, recomputed each frame by run.
     */
    public long fps;

    /**
     * The run loop continues while this is true; the exit screen 200 clears it.
     */
    public static boolean busy;
    /**
     * Game pause flag, set by pause and hideNotify and cleared by resume; while it is set
     * updateState checks only for the resume key.
     */
    public static boolean paused;
    /**
     * True between hideNotify and showNotify; run skips frames and keyPressed ignores keys
     * meanwhile.
     */
    public static boolean hidden;
    /**
     * Bits of keys held now, set by keyPressed and cleared by keyReleased; keysPrevious is the
     * value at the last updateKeys, keysPressed the bits that went down since then, keyHoldFrames
     * how long any key has been held.
     */
    public static int keysDown;
    public static int keysPrevious;
    public static int keysPressed;
    public static int keyHoldFrames;

    /**
     * Stores the MIDlet and resets input and loop flags; arrays, screen size and the first screen
     * are set up later by startGame, on the thread that runs run.
     */
    public GameCanvas(MainMidlet midlet) {
        GameCanvas.midlet = midlet;
        initDefaults();
    }

    /**
     * Allocates the five-slot screen stack and clears pause, hide and key state; busy starts true
     * so the loop in run keeps going until the exit screen clears it.
     */
    private void initDefaults() {
        buttonStates = new int[5];
        busy = true;
        paused = false;
        hidden = false;
        keysDown = 0;
        keysPrevious = 0;
        keysPressed = 0;
        keyHoldFrames = 0;
    }

    /**
     * Called once at the top of run. setTop(-1) runs screen 0's exit branch, which only nulls
     * fields, and parks -1 in the base slot; setTop(0) then exits -1, which transitionScreen
     * ignores, and enters the splash screen.
     */
    private void startGame() {
        GameUtil.useListener = false;

        initArrays();
        setTop(-1);
        setTop(0);
    }

    /**
     * Resets the game-wide counters, allocates the per-piece arrays sized by pieceShapes (nine
     * entries) and the 5 by 8 board, and fixes the screen at 240 by 320, the size every clip and
     * fill in paint assumes.
     */
    private void initArrays() {
        gameState = 0;
        frame = 0;
        menuIndex = 0;
        pauseRequest = false;
        messageTimer = 0;
        slotLabels = new String[3][];
        optionFlags = new boolean[]{false, false, false};
        costLimits = new int[3];
        pieceImages = new Image[pieceShapes.length];
        frameMasks = new Image[pieceShapes.length];
        board = new int[5][8];
        pieceX = new int[pieceShapes.length];
        pieceY = new int[pieceShapes.length];
        pieceCounts = new int[pieceShapes.length];
        pieceRotation = new int[pieceShapes.length];
        frameCount = 0;
        communityPage = 0;

        GameUtil.screenWidth = 240;
        GameUtil.screenHeight = 320;
        GameUtil.viewWidth = 240;
        GameUtil.viewHeight = 320;
    }

	// Per-frame logic for the screen on top of the state stack.
	private void updateState() {
		// Key edges come first: every branch below reads keysPressed, which holds only the keys
		// that went down since the last frame.
		updateKeys();
		// While paused only the resume check runs. The splash screen resumes at once; elsewhere
		// key bit 64 (code 7) resumes and first restarts the last music with setSound(fileName,
		// cursorRow).
		if (isPaused()) {
			switch (buttonStates[levelIndex]) {
			case 0:
				resume();
				break;
			default:
				if (isKeyPressed(64)) {
					GameUtil.setSound(fileName, cursorRow);
					resume();
				}
				break;
			}
		} else {
			// One case per screen id on top of the stack; ids without a case do nothing this
			// frame.
			switch (buttonStates[levelIndex]) {
			// Splash: cursorSprite plays once, then loadingDialog; when both are done messageTimer
			// is set, so paint shows the bottom text for a frame before the next frame runs
			// setTop(1) and its loading.
			case 0:
				if (messageTimer > 0) {
					setTop(1);
					messageTimer = 0;
				} else if (cursorSprite != null) {
					if (cursorSprite.advance(false)) {
						cursorSprite = null;
					}
				} else if (loadingDialog != null) {
					if (loadingDialog.advance(false)) {
						loadingDialog = null;
						messageTimer = 1;
					}
				} else {
					messageTimer = 1;
				}
				break;
			// Sound choice. Key bit 32 turns sound on at volume step 3 and starts cancelButton's
			// action 4; bit 64 turns it off at step 0 and starts bottomBar's action 5. Once either
			// action is running, keys are no longer read, and setTop(2) follows when it finishes.
			case 1:
				if (cancelButton.getAction() == 4) {
					if (cancelButton.advance(false)) {
						setTop(2);
					}
				} else if (bottomBar.getAction() == 5) {
					if (bottomBar.advance(false)) {
						setTop(2);
					}
				} else if (isKeyPressed(32)) {
					GameUtil.soundEnabled = true;
					cursorCol = 3;
					GameUtil.volume = TextConfig.tabStops[cursorCol];
					cancelButton.setAction(4);
					cursor.setAction(3);
				} else if (isKeyPressed(64)) {
					GameUtil.soundEnabled = false;
					cursorCol = 0;
					GameUtil.volume = TextConfig.tabStops[cursorCol];
					bottomBar.setAction(5);
					cursor.setAction(3);
				}
				cursor.advance(false);
				break;
			// Intro driven by cursor's action: 0 opening animation, 1 paged text, 4 closing
			// animation, 5 waiting for any key. Jumping to 5 with any key (mask 1048575) is
			// allowed only when SaveData.introUnseen is false.
			case 2:
				switch (cursor.getAction()) {
				case 0:
					if (cursor.advance(false)) {
						lineIndex = 0;
						charIndex = 0;
						// Texts.introPages holds pairs: the even entry is the card layout index
						// read by paint, the odd entry is the text, so lineIndex * 2 + 1 is the
						// text of pair lineIndex; 157 is the wrap width in pixels.
						bodyLines = wrapText(TextConfig.font, new String[] { Texts.introPages[lineIndex * 2 + 1] }, 157);
						cursor.setAction(1);
					} else if (isKeyPressed(1048575) && !SaveData.introUnseen) {
						cursor.setAction(5);
					}
					break;
				case 1:
					cursor.advance(true);
					if (menuIndex == 24) {
						menuIndex = 0;
						// A page holds cellSize lines, so the last page index is
						// (lines-1)/cellSize. The text advances one page every 24 frames.
						if (charIndex == (bodyLines.length - 1) / cellSize) {
							// The last pair starts at introPages.length - 2; e.g. with 6 entries
							// lineIndex 2 covers entries 4 and 5 and is the last, so the closing
							// animation starts instead of loading another pair.
							if (lineIndex * 2 >= Texts.introPages.length - 2) {
								cursor.setAction(4);
							} else {
								lineIndex++;
								bodyLines = wrapText(TextConfig.font, new String[] { Texts.introPages[lineIndex * 2 + 1] }, 157);
								charIndex = 0;
							}
						} else {
							charIndex++;
						}
					}
					menuIndex++;
					if (!SaveData.introUnseen && isKeyPressed(1048575)) {
						cursor.setAction(5);
					}
					break;
				case 4:
					if (cursor.advance(false)) {
						cursor.setAction(5);
					} else if (!SaveData.introUnseen && isKeyPressed(1048575)) {
						cursor.setAction(5);
					}
					break;
				// Any key on the final frame marks the intro as seen, so later starts may skip it,
				// and opens the main menu.
				case 5:
					cursor.advance(true);
					if (isKeyPressed(1048575)) {
						SaveData.introUnseen = false;
						setTop(10);
					}
					break;
				default:
					break;
				}
				break;
			// Main menu. messageTimer codes chosen by items run one frame late so the message box
			// is painted before loading: 1 opens car selection, 2 the puzzle list. While
			// pauseRequest is set, only confirm or key 32 closes the puzzle notice.
			case 10:
				if (messageTimer > 0) {
					switch (messageTimer) {
					case 1:
						setTop(11);
						break;
					case 2:
						setTop(70);
						break;
					default:
						break;
					}
					messageTimer = 0;
				} else if (pauseRequest) {
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						pauseRequest = false;
					}
				} else {
					// infoPanel's action is the menu phase. When a confirm animation (action 1)
					// ends, the selected item runs; when a move animation (action 2) ends, the
					// newly selected item's part is shown and the panel goes back to idle.
					if (infoPanel.advance(false)) {
						switch (infoPanel.getAction()) {
						case 1:
							switch (menuCount) {
							case 0:
								// A negative saved progressLevel is raised to the first car before
								// car selection uses it as an index into carsOwned.
								if (SaveData.progressLevel < 0) {
									SaveData.progressLevel = 0;
								}
								messageTimer = 1;
								break;
							case 1:
								// The puzzle list opens only when at least one puzzle is saved;
								// otherwise pauseRequest opens the locked notice.
								if (SaveData.puzzleCount > 0) {
									messageTimer = 2;
								} else {
									pauseRequest = true;
									infoPanel.setPart(65, true, true, false);
								}
								break;
							case 2:
								// Items that push an overlay first put the panel back to idle,
								// because the menu stays built beneath the overlay and continues
								// from this state after the pop.
								infoPanel.setAction(0);
								push(75);
								break;
							case 3:
								infoPanel.setAction(0);
								push(60);
								break;
							case 4:
								// Item 4 asks the platform to open a web page; a
								// ConnectionNotFoundException is printed and the menu stays as it
								// is.
								infoPanel.setAction(0);
								try {
									MainMidlet.instance
											.platformRequest("http://games.example/g/s?aid=g_cp_adver&series=N73");
								} catch (ConnectionNotFoundException ex) {
									ex.printStackTrace();
								}
								break;
							case 5:
								infoPanel.setAction(0);
								push(80);
								break;
							case 6:
								infoPanel.setAction(0);
								push(40);
								break;
							case 7:
								infoPanel.setAction(0);
								push(41);
								break;
							case 8:
								// Item 8 replaces the menu with screen 200, which clears busy so
								// run ends and calls MainMidlet.exit.
								setTop(200);
								break;
							default:
								break;
							}
							break;
						case 2:
							switch (menuCount) {
							case 0:
								infoPanel.setPart(64, true, true, true);
								break;
							case 1:
								infoPanel.setPart(65, true, true, true);
								break;
							case 2:
								infoPanel.setPart(66, true, true, true);
								break;
							case 3:
								infoPanel.setPart(67, true, true, true);
								break;
							case 4:
								infoPanel.setPart(68, true, true, true);
								break;
							case 5:
								infoPanel.setPart(69, true, true, true);
								break;
							case 6:
								infoPanel.setPart(70, true, true, true);
								break;
							case 7:
								infoPanel.setPart(71, true, true, true);
								break;
							case 8:
								infoPanel.setPart(72, true, true, true);
								break;
							default:
								break;
							}
							infoPanel.setAction(0);
							break;
						default:
							break;
						}
					}
					// Masks 4097 ('2' or code 1) and 262146 ('8' or code 2) move the selection.
					// From idle, the current item's part is set again and action 2 starts;
					// menuCount moves with wrap over fieldY items, e.g. from 0 back to 8 on the
					// nine-item menu, and an arrow popup plays at arrowY.
					if (isKeyPressed(4097)
							|| isKeyPressed(262146)) {
						switch (infoPanel.getAction()) {
						case 0:
							switch (menuCount) {
							case 0:
								infoPanel.setPart(64, true, true, true);
								break;
							case 1:
								infoPanel.setPart(65, true, true, true);
								break;
							case 2:
								infoPanel.setPart(66, true, true, true);
								break;
							case 3:
								infoPanel.setPart(67, true, true, true);
								break;
							case 4:
								infoPanel.setPart(68, true, true, true);
								break;
							case 5:
								infoPanel.setPart(69, true, true, true);
								break;
							case 6:
								infoPanel.setPart(70, true, true, true);
								break;
							case 7:
								infoPanel.setPart(71, true, true, true);
								break;
							case 8:
								infoPanel.setPart(72, true, true, true);
								break;
							default:
								break;
							}
							infoPanel.setAction(2);
							if (isKeyPressed(4097)) {
								menuCount--;
								if (menuCount < 0) {
									menuCount = fieldY - 1;
								}
								popup = new Animation(gameBank, 62, true);
								popup.setAction(0);
								popup.setPosition(120, arrowY[0]);
							} else if (isKeyPressed(262146)) {
								menuCount++;
								if (menuCount > fieldY - 1) {
									menuCount = 0;
								}
								popup = new Animation(gameBank, 62, true);
								popup.setAction(1);
								popup.setPosition(120, arrowY[1]);
							}
							break;
						// Presses during a running move animation only change menuCount; the part
						// for the final item is set when the animation ends.
						case 2:
							if (isKeyPressed(4097)) {
								menuCount--;
								if (menuCount < 0) {
									menuCount = fieldY - 1;
								}
							} else if (isKeyPressed(262146)) {
								menuCount++;
								if (menuCount > fieldY - 1) {
									menuCount = 0;
								}
							}
							break;
						default:
							break;
						}
					} else if (isKeyPressed(32784)
							|| isKeyPressed(32)) {
						// Confirm is taken only while idle, so a confirm pressed during a move or
						// during another confirm is dropped.
						switch (infoPanel.getAction()) {
						case 0:
							infoPanel.setAction(1);
							break;
						default:
							break;
						}
					}
				}
				break;
			// Car selection in two layouts chosen by Texts.carColumns: with 3 columns,
			// progressLevel 0 to 8 is a 3 by 3 grid; otherwise it is one of 3 cars. An owned car's
			// action plays once and is then replaced by the action 12 higher, which loops; an
			// unowned car shows action 9 plus its row.
			case 11:
				if (Texts.carColumns == 3) {
					if (cursor.getAction() == (0 + SaveData.progressLevel)) {
						if (cursor.advance(false)) {
							cursor.setAction(12 + SaveData.progressLevel);
						}
					} else {
						cursor.advance(true);
					}
					if (isKeyPressed(16388)) {
						// 16388 ('4' or code 3) jumps to the start of the previous row: e.g. from
						// 7, first 7 - 1 = 6, then 6 - 3 = 3. Going above the first row wraps to
						// 6, the start of the last row.
						SaveData.progressLevel -= SaveData.progressLevel % Texts.carColumns;
						SaveData.progressLevel -= Texts.carColumns;
						if (SaveData.progressLevel < 0) {
							SaveData.progressLevel = Texts.carColumns * 2;
						}
						if (SaveData.carsOwned[SaveData.progressLevel]) {
							cursor.setAction(0 + SaveData.progressLevel);
						} else {
							cursor.setAction(9 + SaveData.progressLevel / Texts.carColumns);
						}
						cursor.setFrame(0);
						popup = new Animation(gameBank, 62, true);
						popup.setAction(2);
						popup.setPosition(arrowX[0], arrowOffset[1]);
					} else if (isKeyPressed(65544)) {
						// 65544 ('6' or code 4) jumps to the start of the next row and wraps past
						// 8 to 0; e.g. from 7: 6 + 3 = 9, so 0.
						SaveData.progressLevel -= SaveData.progressLevel % Texts.carColumns;
						SaveData.progressLevel += Texts.carColumns;
						if (SaveData.progressLevel > Texts.carColumns * 3 - 1) {
							SaveData.progressLevel = 0;
						}
						if (SaveData.carsOwned[SaveData.progressLevel]) {
							cursor.setAction(0 + SaveData.progressLevel);
						} else {
							cursor.setAction(9 + SaveData.progressLevel / Texts.carColumns);
						}
						cursor.setFrame(0);
						popup = new Animation(gameBank, 62, true);
						popup.setAction(3);
						popup.setPosition(arrowX[2], arrowOffset[1]);
					} else if (isKeyPressed(4097)) {
						// Steps back inside a row; if that crossed into the previous row (the new
						// column is carColumns - 1), the step is undone, so the selection never
						// leaves its row. From 3, the value 2 has column 2 and is turned back into
						// 3.
						if (SaveData.progressLevel > 0) {
							SaveData.progressLevel--;
							if (SaveData.progressLevel % 3 == Texts.carColumns - 1) {
								SaveData.progressLevel++;
							} else {
								if (SaveData.carsOwned[SaveData.progressLevel]) {
									cursor.setAction(0 + SaveData.progressLevel);
								} else {
									cursor.setAction(9 + SaveData.progressLevel
											/ Texts.carColumns);
								}
								cursor.setFrame(0);
								popup = new Animation(gameBank, 62, true);
								popup.setAction(0);
								popup.setPosition(arrowX[1], arrowOffset[0]);
							}
						}
					} else if (isKeyPressed(262146)) {
						// Steps forward inside a row; landing on column 0 means the row was left,
						// so the step is undone. From 8, 9 % 3 is 0 and the value returns to 8.
						if (SaveData.progressLevel < Texts.carColumns * 3) {
							SaveData.progressLevel++;
							if (SaveData.progressLevel % 3 == 0) {
								SaveData.progressLevel--;
							} else {
								if (SaveData.carsOwned[SaveData.progressLevel]) {
									cursor.setAction(0 + SaveData.progressLevel);
								} else {
									cursor.setAction(9 + SaveData.progressLevel
											/ Texts.carColumns);
								}
								cursor.setFrame(0);
								popup = new Animation(gameBank, 62, true);
								popup.setAction(1);
								popup.setPosition(arrowX[1], arrowOffset[2]);
							}
						}
					} else if (isKeyPressed(32784)
							|| isKeyPressed(32)) {
						// Confirm works only on an owned car. The first time (stageCleared[0]
						// still false) stage 0 is marked cleared and the map opens directly; later
						// the race menu 12 comes first.
						if (SaveData.carsOwned[SaveData.progressLevel]) {
							if (SaveData.stageCleared[0]) {
								setTop(12);
							} else {
								SaveData.stageCleared[0] = true;
								setTop(13);
							}
						}
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						// Back stops the selection music, restarts the first menu track and
						// returns to the main menu.
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						setTop(10);
					}
				} else {
					// Three-car layout: each car owns three actions, progressLevel * 3 for the
					// once-through one and 12 more for its loop, while the locked artwork is
					// action 9 plus the car index. Left and right wrap over cars 0 to 2.
					if (cursor.getAction() == (0 + SaveData.progressLevel * 3)) {
						if (cursor.advance(false)) {
							cursor.setAction(12 + SaveData.progressLevel * 3);
						}
					} else {
						cursor.advance(true);
					}
					if (isKeyPressed(16388)) {
						SaveData.progressLevel--;
						if (SaveData.progressLevel < 0) {
							SaveData.progressLevel = 2;
						}
						if (SaveData.carsOwned[SaveData.progressLevel]) {
							cursor.setAction(0 + SaveData.progressLevel * 3);
						} else {
							cursor.setAction(9 + SaveData.progressLevel);
						}
						cursor.setFrame(0);
						popup = new Animation(gameBank, 62, true);
						popup.setAction(2);
						popup.setPosition(arrowX[0], arrowOffset[1]);
					} else if (isKeyPressed(65544)) {
						SaveData.progressLevel++;
						if (SaveData.progressLevel > 2) {
							SaveData.progressLevel = 0;
						}
						if (SaveData.carsOwned[SaveData.progressLevel]) {
							cursor.setAction(0 + SaveData.progressLevel * 3);
						} else {
							cursor.setAction(9 + SaveData.progressLevel);
						}
						cursor.setFrame(0);
						popup = new Animation(gameBank, 62, true);
						popup.setAction(3);
						popup.setPosition(arrowX[2], arrowOffset[1]);
					} else if (isKeyPressed(32784)
							|| isKeyPressed(32)) {
						if (SaveData.carsOwned[SaveData.progressLevel]) {
							System.out.println("UserFile.car_type="
									+ SaveData.progressLevel);
							if (SaveData.stageCleared[0]) {
								setTop(12);
							} else {
								SaveData.stageCleared[0] = true;
								setTop(13);
							}
						}
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						setTop(10);
					}
				}
				break;
			// Race menu. messageTimer 1 opens the map, first resetting progressTime to stage 0 if
			// another car was picked since car selection opened, then deriving progressStars =
			// progressTime / 3 and progressScore = progressTime % 3 (stage 7 gives 2 and 1). Code
			// 2 returns to car selection.
			case 12:
				if (messageTimer > 0) {
					switch (messageTimer) {
					case 1:
						if (currentSlot != SaveData.progressLevel) {
							SaveData.progressTime = 0;
						}
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
						setTop(13);
						break;
					case 2:
						setTop(11);
						break;
					default:
						break;
					}
					messageTimer = 0;
				} else if (pauseRequest) {
					// Restart question: key 32 resets and saves progress, then returns to the main
					// menu with its music; key 64 only closes the question.
					if (isKeyPressed(32)) {
						pauseRequest = false;
						SaveData.resetProgress();
						SaveData.saveProgress();
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						setTop(10);
					} else if (isKeyPressed(64)) {
						pauseRequest = false;
					}
				} else {
					if (isKeyPressed(4097)) {
						fieldX--;
						if (fieldX < 0) {
							fieldX = fieldY - 1;
						}
					} else if (isKeyPressed(262146)) {
						fieldX++;
						if (fieldX > fieldY - 1) {
							fieldX = 0;
						}
					} else if (isKeyPressed(32784)
							|| isKeyPressed(32)) {
						// Items: 0 map, 1 upgrades (starting at row 0), 2 shop, 3 restart
						// question. Upgrades and shop are pushed, so this menu keeps its objects
						// underneath.
						switch (fieldX) {
						case 0:
							messageTimer = 1;
							break;
						case 1:
							upgradeIndex = 0;
							push(31);
							break;
						case 2:
							push(81);
							break;
						case 3:
							pauseRequest = true;
							break;
						default:
							break;
						}
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						messageTimer = 2;
					}
				}
				break;
			// Stage map. While the start animation plays (animating) keys are ignored; when it
			// ends the loader 100 runs if the stage is unlocked, otherwise its story screen 18.
			case 13:
				if (pauseRequest) {
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						pauseRequest = false;
					}
				} else if (animating) {
					if (footerSprite.advance(false)) {
						if (SaveData.stageUnlocked[SaveData.progressTime]) {
							setTop(100);
						} else {
							setTop(18);
						}
					}
				} else if (isKeyPressed(4097)
						|| isKeyDown(4097)) {
					// Moving up: among cleared stages drawn higher (smaller stageMapY) than the
					// current one, the nearest by |dx| + |dy| is chosen, and it must be closer
					// than maxDistance. E.g. from (100, 150), a stage at (110, 120) is 40 away and
					// qualifies, one at (160, 100) is 110 away and does not. With no candidate the
					// selection stays; isKeyDown lets a held key repeat.
					int winner = maxDistance;
					int recordDist = -1;
					for (int i = 0; i < 12; i++) {
						if (SaveData.stageCleared[i]
								&& Texts.stageMapY[i] < Texts.stageMapY[SaveData.progressTime]
								&& Math.abs(Texts.stageMapX[i] - Texts.stageMapX[SaveData.progressTime])
										+ Math.abs(Texts.stageMapY[i] - Texts.stageMapY[SaveData.progressTime]) < winner) {
							winner = Math.abs(Texts.stageMapX[i] - Texts.stageMapX[SaveData.progressTime])
									+ Math.abs(Texts.stageMapY[i] - Texts.stageMapY[SaveData.progressTime]);
							recordDist = i;
						}
					}
					if (recordDist != -1) {
						SaveData.progressTime = recordDist;
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
					}
					footerSprite.setDelay(0);
				} else if (isKeyPressed(262146)
						|| isKeyDown(262146)) {
					// Same search for cleared stages drawn lower (larger stageMapY).
					int winner = maxDistance;
					int recordDist = -1;
					for (int i = 0; i < 12; i++) {
						if (SaveData.stageCleared[i]
								&& Texts.stageMapY[i] > Texts.stageMapY[SaveData.progressTime]
								&& Math.abs(Texts.stageMapX[i] - Texts.stageMapX[SaveData.progressTime])
										+ Math.abs(Texts.stageMapY[i] - Texts.stageMapY[SaveData.progressTime]) < winner) {
							winner = Math.abs(Texts.stageMapX[i] - Texts.stageMapX[SaveData.progressTime])
									+ Math.abs(Texts.stageMapY[i] - Texts.stageMapY[SaveData.progressTime]);
							recordDist = i;
						}
					}
					if (recordDist != -1) {
						SaveData.progressTime = recordDist;
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
					}
					footerSprite.setDelay(0);
				} else if (isKeyPressed(16388)
						|| isKeyDown(16388)) {
					// Same search for cleared stages to the left (smaller stageMapX).
					int winner = maxDistance;
					int recordDist = -1;
					for (int i = 0; i < 12; i++) {
						if (SaveData.stageCleared[i]
								&& Texts.stageMapX[i] < Texts.stageMapX[SaveData.progressTime]
								&& Math.abs(Texts.stageMapX[i] - Texts.stageMapX[SaveData.progressTime])
										+ Math.abs(Texts.stageMapY[i] - Texts.stageMapY[SaveData.progressTime]) < winner) {
							winner = Math.abs(Texts.stageMapX[i] - Texts.stageMapX[SaveData.progressTime])
									+ Math.abs(Texts.stageMapY[i] - Texts.stageMapY[SaveData.progressTime]);
							recordDist = i;
						}
					}
					if (recordDist != -1) {
						SaveData.progressTime = recordDist;
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
					}
					footerSprite.setDelay(0);
				} else if (isKeyPressed(65544)
						|| isKeyDown(65544)) {
					// Same search for cleared stages to the right (larger stageMapX).
					int winner = maxDistance;
					int recordDist = -1;
					for (int i = 0; i < 12; i++) {
						if (SaveData.stageCleared[i]
								&& Texts.stageMapX[i] > Texts.stageMapX[SaveData.progressTime]
								&& Math.abs(Texts.stageMapX[i] - Texts.stageMapX[SaveData.progressTime])
										+ Math.abs(Texts.stageMapY[i] - Texts.stageMapY[SaveData.progressTime]) < winner) {
							winner = Math.abs(Texts.stageMapX[i] - Texts.stageMapX[SaveData.progressTime])
									+ Math.abs(Texts.stageMapY[i] - Texts.stageMapY[SaveData.progressTime]);
							recordDist = i;
						}
					}
					if (recordDist != -1) {
						SaveData.progressTime = recordDist;
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
					}
					footerSprite.setDelay(0);
				} else if (isKeyPressed(32784)
						|| isKeyPressed(32)) {
					// Once musicOn is set (the results screen sets it on every win) while soundOn
					// is still false, the unlock notice 52 is pushed instead of starting a stage.
					if (SaveData.musicOn && !SaveData.soundOn) {
						push(52);
					} else if ((SaveData.progressTime == 9 && Texts.carNames.length == 3 && SaveData.progressLevel != 1)
							|| (SaveData.progressTime == 10 && Texts.carNames.length == 3 && SaveData.progressLevel != 2)
							|| (SaveData.progressTime == 9 && Texts.carNames.length == 9 && (SaveData.progressLevel < 3 || SaveData.progressLevel >= 6))
							|| (SaveData.progressTime == 10 && Texts.carNames.length == 9 && SaveData.progressLevel < 6)) {
						pauseRequest = true;
					} else {
						// Start animation: action 14 when both a crown and a win are recorded for
						// the stage, otherwise 5, plus 6 when stageKinds for it is not 1.
						animating = true;
						if (SaveData.crownWon[SaveData.progressTime]
								&& SaveData.stageWon[SaveData.progressTime]) {
							footerSprite.setAction(14);
						} else {
							footerSprite.setAction(5 + (Texts.stageKinds[SaveData.progressTime] == 1 ? 0
									: 6));
						}
					}
				} else if (isKeyPressed(64)
						|| isKeyPressed(128)) {
					setTop(12);
				}
				break;
			// Stage story. messageTimer opens the loader. While pauseRequest is set, the box
			// offers to unlock the stage for 50000 gold: key 32 pays if gold suffices and
			// otherwise pushes the gold purchase 55 with the box still open; key 64 returns to the
			// map.
			case 18:
				if (messageTimer > 0) {
					setTop(100);
					messageTimer = 0;
				} else if (pauseRequest) {
					if (isKeyPressed(32)) {
						if (SaveData.gold >= 50000) {
							SaveData.gold -= 50000;
							// chapterIndex was set to progressTime on entry, so this unlocks the
							// stage whose story is being told.
							SaveData.stageUnlocked[chapterIndex] = true;
							messageTimer = 1;
							pauseRequest = false;
						} else {
							push(55);
						}
					} else if (isKeyPressed(64)) {
						setTop(13);
						pauseRequest = false;
					}
				} else if (gameOver && isKeyPressed(32784)) {
					// Confirm is read only after paint set gameOver. On the last page of the last
					// triple (which starts at stageStories[chapterIndex].length - 3), stage 10
					// asks for payment and every other stage unlocks for free; otherwise the next
					// page or triple starts, with angle back at 0.
					if (charIndex == (bodyLines.length - 1) / bigCellSize) {
						if (lineIndex * 3 >= Texts.stageStories[chapterIndex].length - 3) {
							if (SaveData.progressTime == 10) {
								pauseRequest = true;
							} else {
								SaveData.stageUnlocked[chapterIndex] = true;
								messageTimer = 1;
							}
						} else {
							lineIndex++;
							bodyLines = wrapText(TextConfig.font, new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
							charIndex = 0;
							angle = 0;
							gameOver = false;
						}
					} else {
						charIndex++;
						angle = 0;
						gameOver = false;
					}
				} else {
					// Typewriter tick: one more character revealed each frame.
					angle++;
				}
				break;
			// Race. messageTimer 1 ends it: music stops and the results screen opens; 2 opens the
			// pause menu. While pauseRequest is set, key 32 spends a shield on this race and key
			// 64 declines.
			case 20:
				if (messageTimer > 0) {
					switch (messageTimer) {
					case 1:
						GameUtil.releaseSound();
						hasFocus = false;
						setTop(30);
						break;
					case 2:
						setTop(21);
						break;
					default:
						break;
					}
					messageTimer = 0;
				} else if (pauseRequest) {
					if (isKeyPressed(32)) {
						shieldActive = true;
						SaveData.shieldCount--;
						pauseRequest = false;
					} else if (isKeyPressed(64)) {
						pauseRequest = false;
					}
				} else if (isKeyPressed(32)) {
					// Key 32 opens the pause menu through messageTimer; key 64 pauses in place,
					// which paint shows with the resume box.
					messageTimer = 2;
				} else if (isKeyPressed(64)) {
					pause();
				} else if (!isPaused()) {
					// The race advances only in sub-states 1 and 3; sub-state 2 keeps it frozen
					// while a tip is read.
					switch (frameCount) {
					case 1:
						// The track updates before the checks below so they see this frame's
						// state. The else-if chain fires at most one event per frame: the shield
						// prompt on the first update when shields are owned, or one tip; the tips
						// after tip 9 are marked in tipShown as they show.
						raceTrack.update();
						if (gameState == 0 && SaveData.shieldCount > 0) {
							pauseRequest = true;
						} else if (gameState == 1 && !SaveData.tipShown[9]) {
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[9] }, 200);
							frameCount = 2;
						} else if ((raceTrack.humanPlayer.itemSlot0 >= 0) && (!SaveData.tipShown[raceTrack.humanPlayer.itemSlot0])) {
							// The first item slot's content indexes both tipShown and
							// Texts.raceTips, so item ids double as tip numbers here.
							SaveData.tipShown[raceTrack.humanPlayer.itemSlot0] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[raceTrack.humanPlayer.itemSlot0] }, 200);
							frameCount = 2;
						} else if ((raceTrack.humanPlayer.nitro > 4000) && (!SaveData.tipShown[5])) {
							SaveData.tipShown[5] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[5] }, 200);
							frameCount = 2;
						} else if ((!SaveData.tipShown[6])
								&& ((raceTrack.humanPlayer.boostTime > 0) || (raceTrack.humanPlayer.shieldTime > 0))) {
							SaveData.tipShown[6] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[6] }, 200);
							frameCount = 2;
						} else if ((!SaveData.tipShown[7]) && (raceTrack.humanPlayer.itemSlot1 >= 0)) {
							SaveData.tipShown[7] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[7] }, 200);
							frameCount = 2;
						} else if ((!SaveData.tipShown[8]) && (SaveData.progressTime >= 1)
								&& (raceTrack.humanPlayer.speed > 10)) {
							SaveData.tipShown[8] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[8] }, 200);
							frameCount = 2;
						}
						// When this sub-state reaches its 51st update raceTrack.raceFrames is
						// zeroed, so whatever it held during the first 50 updates is dropped.
						if (gameState == 50) {
							raceTrack.raceFrames = 0;
						}
						gameState++;
						break;
					case 2:
						// Confirm turns the tip page; after the last page, (lines - 1) /
						// lineCellSize, the race resumes. E.g. 5 lines at 3 per page give pages 0
						// and 1.
						if (isKeyPressed(32784)) {
							if (charIndex == (notifyText.length - 1) / lineCellSize) {
								frameCount = 1;
							} else {
								charIndex++;
							}
						}
						break;
					// Finished race: the track keeps updating and any key leads to the results.
					case 3:
						raceTrack.update();
						if (isKeyPressed(1048575)) {
							messageTimer = 1;
						}
						break;
					default:
						break;
					}
				}
				break;
			// Pause menu over the race. Item 0 resumes with setTop(20); the race screen has no
			// exit branch and its entry only rebuilds labels and the shield text, so raceTrack and
			// the race sub-state survive. Items 1 to 3 push rewards, volume and help; item 4 quits
			// to the main menu through messageTimer.
			case 21:
				if (messageTimer > 0) {
					GameUtil.releaseSound();
					fileName = Texts.musicFiles[0];
					cursorRow = 1;
					GameUtil.setSound(fileName, cursorRow);
					setTop(10);
					messageTimer = 0;
				} else {
					if (infoPanel.advance(false)) {
						switch (infoPanel.getAction()) {
						case 1:
							switch (menuCount) {
							case 0:
								setTop(20);
								break;
							case 1:
								infoPanel.setAction(0);
								push(75);
								break;
							case 2:
								infoPanel.setAction(0);
								push(40);
								break;
							case 3:
								infoPanel.setAction(0);
								push(41);
								break;
							case 4:
								messageTimer = 1;
								break;
							default:
								break;
							}
							break;
						case 2:
							switch (menuCount) {
							case 0:
								infoPanel.setPart(73, true, true, true);
								break;
							case 1:
								infoPanel.setPart(66, true, true, true);
								break;
							case 2:
								infoPanel.setPart(70, true, true, true);
								break;
							case 3:
								infoPanel.setPart(71, true, true, true);
								break;
							case 4:
								infoPanel.setPart(74, true, true, true);
								break;
							default:
								break;
							}
							infoPanel.setAction(0);
							break;
						default:
							break;
						}
					}
					if (isKeyPressed(4097)
							|| isKeyPressed(262146)) {
						switch (infoPanel.getAction()) {
						case 0:
							switch (menuCount) {
							case 0:
								infoPanel.setPart(73, true, true, true);
								break;
							case 1:
								infoPanel.setPart(66, true, true, true);
								break;
							case 2:
								infoPanel.setPart(70, true, true, true);
								break;
							case 3:
								infoPanel.setPart(71, true, true, true);
								break;
							case 4:
								infoPanel.setPart(74, true, true, true);
								break;
							default:
								break;
							}
							infoPanel.setAction(2);
							if (isKeyPressed(4097)) {
								menuCount--;
								if (menuCount < 0) {
									menuCount = fieldY - 1;
								}
								popup = new Animation(gameBank, 62, true);
								popup.setAction(0);
								popup.setPosition(120, arrowY[0]);
							} else if (isKeyPressed(262146)) {
								menuCount++;
								if (menuCount > fieldY - 1) {
									menuCount = 0;
								}
								popup = new Animation(gameBank, 62, true);
								popup.setAction(1);
								popup.setPosition(120, arrowY[1]);
							}
							break;
						case 2:
							if (isKeyPressed(4097)) {
								menuCount--;
								if (menuCount < 0) {
									menuCount = fieldY - 1;
								}
							} else if (isKeyPressed(262146)) {
								menuCount++;
								if (menuCount > fieldY - 1) {
									menuCount = 0;
								}
							}
							break;
						default:
							break;
						}
					} else if (isKeyPressed(32784)
							|| isKeyPressed(32)) {
						switch (infoPanel.getAction()) {
						case 0:
							infoPanel.setAction(1);
							break;
						default:
							break;
						}
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						setTop(20);
					}
				}
				break;
			// Results. messageTimer continues: a win moves to the next stage and saves, a loss
			// returns to the race menu. While the crown reward panel is open confirm collects it;
			// otherwise key 32 continues and key 64 opens the community screen.
			case 30:
				if (messageTimer > 0) {
					messageTimer = 0;
					dirty = false;
					if (raceWon) {
						boolean newStage = false;
						// Winning stage 8 before any puzzle exists routes to the ending screen 32
						// below.
						if (SaveData.progressTime == 8 && SaveData.puzzleCount == 0) {
							dirty = true;
						}
						// Progress moves one stage forward, capped at 8 until tutorialDone is set
						// and at 11, the last of 12 stages, after that; e.g. winning stage 8
						// without tutorialDone stays on 8.
						SaveData.progressTime++;
						if (SaveData.progressTime > 8 && !SaveData.tutorialDone) {
							SaveData.progressTime = 8;
						}
						if (SaveData.progressTime > 11) {
							SaveData.progressTime = 11;
						}
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
						// newStage records whether the stage just reached is cleared for the first
						// time; only then, and only while no puzzle is saved, does the fragment
						// tutorial 72 run, with bonusCount = progressTime - 1 fragments drawn as
						// already placed.
						if (!SaveData.stageCleared[SaveData.progressTime]) {
							newStage = true;
							SaveData.stageCleared[SaveData.progressTime] = true;
						}
						// All three save records are written before the next screen is chosen.
						SaveData.savePlayer();
						SaveData.saveProgress();
						SaveData.savePuzzle();
						if (dirty) {
							dirty = false;
							// The ending starts at its first step.
							scrollX = 0;
							setTop(32);
						} else if ((SaveData.puzzleCount == 0) && (newStage)) {
							bonusCount = SaveData.progressTime - 1;
							setTop(72);
						} else {
							setTop(12);
						}
					} else {
						setTop(12);
					}
				}
				if (levelWon) {
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						// The nth crown collected (crownCount) earns rewardsA[n - 1]; applyReward
						// clamps the index to the end of the list.
						applyReward(0, crownCount - 1);
						levelWon = false;
					}
				} else if (isKeyPressed(32)) {
					messageTimer = 1;
				} else if (isKeyPressed(64)) {
					push(60);
				}
				break;
			// Upgrades overlay pushed from the race menu. messageTimer saves and pops with
			// enterPrevious true, so the race menu's entry runs again and restores its own fieldY
			// of 4, which this screen had set to 3.
			case 31:
				if (messageTimer > 0) {
					SaveData.savePlayer();
					SaveData.saveProgress();
					pop(true);
					messageTimer = 0;
				} else if (isKeyPressed(4097)) {
					// Rows wrap over the three upgrades; footerSprite shows action 6 for an odd
					// level and 7 for an even one, matching the half pip paint draws for odd
					// levels.
					upgradeIndex--;
					if (upgradeIndex < 0) {
						upgradeIndex = fieldY - 1;
					}
					if (SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex] % 2 == 1) {
						footerSprite.setAction(6);
					} else {
						footerSprite.setAction(7);
					}
				} else if (isKeyPressed(262146)) {
					upgradeIndex++;
					if (upgradeIndex > fieldY - 1) {
						upgradeIndex = 0;
					}
					if (SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex] % 2 == 1) {
						footerSprite.setAction(6);
					} else {
						footerSprite.setAction(7);
					}
				} else if (isKeyPressed(16388)) {
					// Selling back works only above the level this screen opened with
					// (costLimits), so upgrades bought on earlier visits cannot be sold. The
					// refund is the price of the step undone: e.g. level 5 with base 2 drops to 4
					// and refunds upgradePrices[2].
					if (SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex] > costLimits[upgradeIndex]) {
						SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex]--;
						SaveData.gold += Texts.upgradePrices[
								SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex]
										- Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]];
						if (SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex] % 2 == 1) {
							footerSprite.setAction(6);
						} else {
							footerSprite.setAction(7);
						}
					}
				} else if (isKeyPressed(65544)) {
					// Buying needs a level below the car's maximum and enough gold: the price at
					// index level - base is paid and the level rises by one half-pip step, with
					// action 4 or 5 by the new parity. Too little gold pushes the gold purchase
					// 55.
					if (SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex] < Texts.maxUpgradeLevels[SaveData.progressLevel][upgradeIndex]) {
						if (SaveData.gold >= Texts.upgradePrices[
								SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex]
										- Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]]) {
							SaveData.gold -= Texts.upgradePrices[
									SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex]
											- Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]];
							SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex]++;
							if (SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex] % 2 == 1) {
								footerSprite.setAction(4);
							} else {
								footerSprite.setAction(5);
							}
						} else {
							push(55);
						}
					}
				} else if (isKeyPressed(64)
						|| isKeyPressed(128)) {
					messageTimer = 1;
				}
				break;
			// Ending sequence. Once levelWon is set, confirm grants rewardsB[0] through
			// applyReward and returns to the main menu; no other step runs meanwhile.
			case 32:
				if (levelWon) {
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						applyReward(1, 0);
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						setTop(10);
					}
					break;
				}
				// Text steps (0, 1, 2, 4, 6, 7, 11, 13) type story pages and move on after the
				// last page; the others wait until cursor shows its last frame. The steps run 0,
				// 1, 2, 7, 8, 9, 3, 4, 5, 6, 10, 11, 12, 13, and step 13 ends by opening the
				// reward panel.
				switch (scrollX) {
				case 0:
				case 1:
				case 2:
				case 4:
				case 6:
				case 7:
				case 11:
				case 13:
					if (gameOver && isKeyPressed(32784)) {
						if (charIndex == (bodyLines.length - 1) / bigCellSize) {
							if (lineIndex * 3 >= Texts.stageStories[chapterIndex].length - 3) {
								switch (scrollX) {
								case 0:
									scrollX = 1;
									image = null;
									chapterIndex = 13;
									lineIndex = 0;
									charIndex = 0;
									bodyLines = wrapText(TextConfig.font, new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
									angle = 0;
									gameOver = false;
									break;
								case 1:
									scrollX = 2;
									image = GameUtil.loadImage("/" + Texts.imageNames[5], true);
									imageWidth = image.getWidth();
									imageHeight = image.getHeight();
									chapterIndex = 14;
									lineIndex = 0;
									charIndex = 0;
									bodyLines = wrapText(TextConfig.font, new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
									angle = 0;
									gameOver = false;
									break;
								case 2:
									// Step 2 also pushes the fragment screen 72 with bonusCount 8;
									// that screen pops itself at bonusCount 8, so chapter 17 is
									// told after it closes.
									scrollX = 7;
									cursor = new Animation(gameBank, 91, true);
									cursor.setAction(0);
									cursor.setPosition(120, 160);
									chapterIndex = 17;
									lineIndex = 0;
									charIndex = 0;
									bodyLines = wrapText(TextConfig.font, new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
									angle = 0;
									gameOver = false;
									bonusCount = 8;
									push(72);
									break;
								case 4:
									scrollX = 5;
									cursor.setAction(1);
									break;
								case 6:
									scrollX = 10;
									cursor = new Animation(gameBank, 91, true);
									cursor.setAction(4);
									cursor.setPosition(120, 160);
									break;
								case 7:
									scrollX = 8;
									cursor.setAction(1);
									break;
								case 11:
									scrollX = 12;
									cursor.setAction(5);
									break;
								case 13:
									levelWon = true;
									break;
								default:
									break;
								}
							} else {
								lineIndex++;
								bodyLines = wrapText(TextConfig.font,
										new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
								charIndex = 0;
								angle = 0;
								gameOver = false;
							}
						} else {
							charIndex++;
							angle = 0;
							gameOver = false;
						}
					} else {
						angle++;
					}
					break;
				case 3:
					if (cursor.getFrame() == cursor.getFrameCount() - 1) {
						scrollX = 4;
						cursor.setAction(2);
						chapterIndex = 15;
						lineIndex = 0;
						charIndex = 0;
						bodyLines = wrapText(TextConfig.font,
								new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
						angle = 0;
						gameOver = false;
					}
					break;
				case 5:
					if (cursor.getFrame() == cursor.getFrameCount() - 1) {
						scrollX = 6;
						cursor.setAction(3);
						chapterIndex = 16;
						lineIndex = 0;
						charIndex = 0;
						bodyLines = wrapText(TextConfig.font,
								new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
						angle = 0;
						gameOver = false;
					}
					break;
				case 8:
					if (cursor.getFrame() == cursor.getFrameCount() - 1) {
						scrollX = 9;
						cursor.setAction(3);
					}
					break;
				case 9:
					if (cursor.getFrame() == cursor.getFrameCount() - 1) {
						scrollX = 3;
						cursor = new Animation(gameBank, 90, true);
						cursor.setAction(0);
						cursor.setPosition(120, 160);
					}
					break;
				case 10:
					if (cursor.getFrame() == cursor.getFrameCount() - 1) {
						scrollX = 11;
						cursor.setAction(2);
						chapterIndex = 18;
						lineIndex = 0;
						charIndex = 0;
						bodyLines = wrapText(TextConfig.font,
								new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
						angle = 0;
						gameOver = false;
					}
					break;
				case 12:
					if (cursor.getFrame() == cursor.getFrameCount() - 1) {
						scrollX = 13;
						image = GameUtil.loadImage("/" + Texts.imageNames[4], true);
						imageWidth = image.getWidth();
						imageHeight = image.getHeight();
						chapterIndex = 19;
						lineIndex = 0;
						charIndex = 0;
						bodyLines = wrapText(TextConfig.font,
								new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
						angle = 0;
						gameOver = false;
						// Before the final actor is built, actors 90, 108, 94 and 95 are passed to
						// releaseImagesFor.
						gameBank.releaseImagesFor(new short[] { 90, 108, 94, 95 }, 0,
								true);
						cursor = new Animation(gameBank, 86, true);
						cursor.setAction(0);
						cursor.setPosition(120, 160);
						flagSprite = new Animation(gameBank, 86, true);
						flagSprite.setAction(1);
						flagSprite.setPosition(120, 160);
					}
					break;
				default:
					break;
				}
				break;
			// Volume overlay: steps 0 to 5 map through TextConfig.tabStops; dropping to 0 stops
			// the music and disables sound, leaving 0 enables it again, and each change calls
			// setSound with the current track at the new volume.
			case 40:
				if (isKeyPressed(16388)) {
					if (cursorCol >= 1) {
						cursorCol--;
						GameUtil.volume = TextConfig.tabStops[cursorCol];
						GameUtil.setSound(fileName, cursorRow);
						if (cursorCol == 0) {
							GameUtil.releaseSound();
							GameUtil.soundEnabled = false;
						}
						boardSprite.changeAction(0 + cursorCol);
					}
				} else if (isKeyPressed(65544)) {
					if (cursorCol < 5) {
						if (cursorCol == 0) {
							GameUtil.soundEnabled = true;
						}
						cursorCol++;
						GameUtil.volume = TextConfig.tabStops[cursorCol];
						GameUtil.setSound(fileName, cursorRow);
						boardSprite.changeAction(0 + cursorCol);
					}
				} else if (isKeyPressed(64)
						|| isKeyPressed(128)) {
					popQuietly();
				}
				break;
			// Help overlay. helpIndex stays within 0 to dialogLines.length - lineSpacing, so the
			// last view is full; e.g. 20 lines at 9 per view allow 0 to 11. Held keys repeat
			// through isKeyDown.
			case 41:
				if ((isKeyPressed(4097))
						|| (isKeyDown(4097))) {
					if (helpIndex > 0) {
						helpIndex--;
					}
				} else if ((isKeyPressed(262146))
						|| (isKeyDown(262146))) {
					if (helpIndex < dialogLines.length - lineSpacing) {
						helpIndex++;
					}
				} else if ((isKeyPressed(32))
						|| (isKeyPressed(32784))
						|| (isKeyPressed(64))
						|| (isKeyPressed(128))) {
					popQuietly();
				}
				break;

			// Unlock notice 52. Once soundOn is true only key 64 closes it; before that key 32
			// starts order kind 1 on the request screen 90.
			case 52:
				if (SaveData.soundOn) {
					if (isKeyPressed(64)) {
						popQuietly();
					}
				} else if (isKeyPressed(32)) {
					dropSpeed = 1;
					push(90);
				} else if (isKeyPressed(64)) {
					popQuietly();
				}
				break;
			// Hint offer 54 on the puzzle board: while a hint is active (puzzleCurrent above 0)
			// only closing works; otherwise key 32 starts order kind 2.
			case 54:
				if (SaveData.puzzleCurrent > 0) {
					if (isKeyPressed(64)) {
						popQuietly();
					}
				} else if (isKeyPressed(32)) {
					dropSpeed = 2;
					push(90);
				} else if (isKeyPressed(64)) {
					popQuietly();
				}
				break;
			// Gold purchase 55: key 32 starts order kind 3. After a completed purchase (isMoving),
			// closing also rebuilds the shop dialog's text, so the shop overlay below shows the
			// new gold and shield counts.
			case 55:
				if (isMoving) {
					if (isKeyPressed(64)) {
						answerList = wrapText(
								TextConfig.font,
								new String[] { Texts.purchaseStatusText[0]
										+ "现有金币数量:"
										+ SaveData.gold + " " + "现有无限氮气防护数量:"
										+ SaveData.shieldCount },
								176);
						// Centres the wrapped lines: (320 - 2 * fontHeight - lines * (fontHeight +
						// 1)) / 2; e.g. fontHeight 14 and 6 lines give (320 - 28 - 90) / 2 = 101.
						answerIndex = (320 - TextConfig.fontHeight * 2 - answerList.length
								* (TextConfig.fontHeight + 1)) / 2;
						popQuietly();
					}
				} else if (isKeyPressed(32)) {
					dropSpeed = 3;
					push(90);
				} else if (isKeyPressed(64)) {
					popQuietly();
				}
				break;
			// Community overlay. Each page change rewraps that page's Texts lines into dialogLines
			// at 176 pixels.
			case 60:
				switch (communityPage) {
				case 0:
					if (isKeyPressed(32)) {
						communityPage = 1;
						dialogLines = wrapText(TextConfig.font, Texts.communityInputPage, 176);
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						popQuietly();
					} else if (isKeyPressed(65544)) {
						communityPage = 2;
						dialogLines = wrapText(TextConfig.font, Texts.communityLinkPage, 176);
					}
					break;
				case 1:
					if (isKeyPressed(32)) {
						// An empty number is sent as "0". The upload runs on screen 90 as request
						// kind 0, and the page is switched to 2 now so that it shows when 90 pops.
						if (SaveData.saveBuffer.length() == 0) {
							SaveData.saveBuffer.append("0");
						}
						dropSpeed = 0;
						push(90);
						communityPage = 2;
						dialogLines = wrapText(TextConfig.font, Texts.communityLinkPage, 176);
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						communityPage = 0;
						dialogLines = wrapText(TextConfig.font, Texts.communityMenuPage, 176);
					} else if (isKeyPressed(1024)) {
						// Digit keys append their digit: keyToBit gives '0' to '9' the bits 1024
						// to 524288, one bit per digit.
						SaveData.saveBuffer.append("0");
					} else if (isKeyPressed(2048)) {
						SaveData.saveBuffer.append("1");
					} else if (isKeyPressed(4096)) {
						SaveData.saveBuffer.append("2");
					} else if (isKeyPressed(8192)) {
						SaveData.saveBuffer.append("3");
					} else if (isKeyPressed(16384)) {
						SaveData.saveBuffer.append("4");
					} else if (isKeyPressed(32768)) {
						SaveData.saveBuffer.append("5");
					} else if (isKeyPressed(65536)) {
						SaveData.saveBuffer.append("6");
					} else if (isKeyPressed(131072)) {
						SaveData.saveBuffer.append("7");
					} else if (isKeyPressed(262144)) {
						SaveData.saveBuffer.append("8");
					} else if (isKeyPressed(524288)) {
						SaveData.saveBuffer.append("9");
					} else if ((isKeyPressed(4) || isKeyDown(4))
							&& SaveData.saveBuffer.length() > 0) {
						// Deleting uses bit 4 (code 3) alone rather than the 16388 mask, because
						// bit 16384 is the '4' digit on this page; holding it deletes one
						// character per frame.
						SaveData.saveBuffer
								.deleteCharAt(SaveData.saveBuffer.length() - 1);
					}
					// At most 13 characters are kept, by dropping the character just typed.
					if (SaveData.saveBuffer.length() > 13) {
						SaveData.saveBuffer
								.deleteCharAt(SaveData.saveBuffer.length() - 1);
					}
					break;
				case 2:
					if (isKeyPressed(32)) {
						try {
							// Key 32 on the link page asks the platform to open a web page; a
							// ConnectionNotFoundException is only printed.
							MainMidlet.instance
									.platformRequest("http://games.example/g/s?aid=g_arenaIndex&cid=gamefile");
						} catch (ConnectionNotFoundException ex) {
							ex.printStackTrace();
						}
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						popQuietly();
					} else if (isKeyPressed(16388)) {
						communityPage = 0;
						dialogLines = wrapText(TextConfig.font, Texts.communityMenuPage, 176);
					} else if (isKeyPressed(65544)) {
						communityPage = 3;
						dialogLines = wrapText(TextConfig.font, Texts.communityInfoPage, 176);
					}
					break;
				case 3:
					if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						popQuietly();
					} else if (isKeyPressed(16388)) {
						communityPage = 2;
						dialogLines = wrapText(TextConfig.font, Texts.communityLinkPage, 176);
					}
					break;
				default:
					break;
				}
				break;
			// Puzzle list with six thumbnails per page, so the last page is (puzzleCount - 1) / 6;
			// e.g. 13 puzzles give pages 0 to 2. Turning a page restarts both arrow animations,
			// and key 32 opens an empty board.
			case 70:
				if (isKeyPressed(16388)) {
					if (puzzlePage > 0) {
						footerA.setFrame(0);
						footerB.setFrame(0);
						puzzlePage--;
					}
				} else if (isKeyPressed(65544)) {
					if (puzzlePage < (SaveData.puzzleCount - 1) / buttonXs2.length) {
						footerA.setFrame(0);
						footerB.setFrame(0);
						puzzlePage++;
					}
				} else if (isKeyPressed(32)) {
					setTop(71);
				} else if (isKeyPressed(64)
						|| isKeyPressed(128)) {
					GameUtil.releaseSound();
					fileName = Texts.musicFiles[0];
					cursorRow = 1;
					GameUtil.setSound(fileName, cursorRow);
					setTop(10);
				}
				break;
			// Puzzle board, with hintCount as its phase.
			case 71:
				switch (hintCount) {
				case 0:
					if (pauseRequest) {
						if (isKeyPressed(32784) || isKeyPressed(32)) {
							pauseRequest = false;
						}
						break;
					}
					// The cursor moves between board cells and tray slots by screen position:
					// board cell (c, r) at (20 + 25c, 27 + 25r), tray slot p at (cellXs[p],
					// cellYs[p]). Going up, candidates must lie above and less than 25 pixels to
					// either side, and the nearest vertically wins; tray slots count only while no
					// piece is held.
					if (isKeyPressed(4097)) {
						int shortest = -1;
						int selectedPos = 0;
						int h = 0;
						int v = 0;
						int cursorX;
						int cursorY;
						if (cursorArea == 0) {
							cursorX = 20 + 25 * cursorCol2;
							cursorY = 27 + 25 * cursorRow2;
						} else {
							cursorX = cellXs[cursorCol2];
							cursorY = cellYs[cursorCol2];
						}
						for (int r = 0; r < 5; r++) {
							for (int c = 0; c < 8; c++) {
								if (27 + 25 * r < cursorY
										&& 20 + 25 * c > cursorX - 25
										&& 20 + 25 * c < cursorX + 25
										&& (cursorY - 27 - 25 * r < shortest || shortest == -1)) {
									shortest = cursorY - 27 - 25 * r;
									selectedPos = 0;
									h = c;
									v = r;
								}
							}
						}
						if (selectedPiece == -1) {
							for (int p = 0; p < cellXs.length; p++) {
								if (cellYs[p] < cursorY
										&& cellXs[p] > cursorX - 25
										&& cellXs[p] < cursorX + 25
										&& (cursorY - cellYs[p] < shortest || shortest == -1)) {
									shortest = cursorY - cellYs[p];
									selectedPos = 1;
									h = p;
								}
							}
						}
						// shortest stays -1 when nothing qualifies, so the cursor stays. A board
						// target sets cursorRow2 to its row; a tray target sets cursorCol2 to the
						// slot and cursorRow2 to 0.
						if (shortest > 0) {
							cursorArea = selectedPos;
							cursorCol2 = h;
							cursorRow2 = v;
						}
					} else if (isKeyPressed(262146)) {
						// Moving down: e.g. from board column 3, row 4, at (95, 127), the tray
						// slot at (76, 205) is 19 pixels to the side and qualifies while the one
						// at x 120 is 25 away and does not, so slot 1 is chosen when no piece is
						// held.
						int shortest = -1;
						int selectedPos = 0;
						int h = 0;
						int v = 0;
						int cursorX;
						int cursorY;
						if (cursorArea == 0) {
							cursorX = 20 + 25 * cursorCol2;
							cursorY = 27 + 25 * cursorRow2;
						} else {
							cursorX = cellXs[cursorCol2];
							cursorY = cellYs[cursorCol2];
						}
						for (int r = 0; r < 5; r++) {
							for (int c = 0; c < 8; c++) {
								if (27 + 25 * r > cursorY
										&& 20 + 25 * c > cursorX - 25
										&& 20 + 25 * c < cursorX + 25
										&& (27 + 25 * r - cursorY < shortest || shortest == -1)) {
									shortest = 27 + 25 * r - cursorY;
									selectedPos = 0;
									h = c;
									v = r;
								}
							}
						}
						if (selectedPiece == -1) {
							for (int p = 0; p < cellXs.length; p++) {
								if (cellYs[p] > cursorY
										&& cellXs[p] > cursorX - 25
										&& cellXs[p] < cursorX + 25
										&& (cellYs[p] - cursorY < shortest || shortest == -1)) {
									shortest = cellYs[p] - cursorY;
									selectedPos = 1;
									h = p;
								}
							}
						}
						if (shortest > 0) {
							cursorArea = selectedPos;
							cursorCol2 = h;
							cursorRow2 = v;
						}
					} else if (isKeyPressed(16388)) {
						// Left and right mirror the vertical search: candidates must lie less than
						// 25 pixels above or below, and the nearest horizontally wins.
						int shortest = -1;
						int selectedPos = 0;
						int h = 0;
						int v = 0;
						int cursorX;
						int cursorY;
						if (cursorArea == 0) {
							cursorX = 20 + 25 * cursorCol2;
							cursorY = 27 + 25 * cursorRow2;
						} else {
							cursorX = cellXs[cursorCol2];
							cursorY = cellYs[cursorCol2];
						}
						for (int r = 0; r < 5; r++) {
							for (int c = 0; c < 8; c++) {
								if (20 + 25 * c < cursorX
										&& 27 + 25 * r > cursorY - 25
										&& 27 + 25 * r < cursorY + 25
										&& (cursorX - 20 - 25 * c < shortest || shortest == -1)) {
									shortest = cursorX - 20 - 25 * c;
									selectedPos = 0;
									h = c;
									v = r;
								}
							}
						}
						if (selectedPiece == -1) {
							for (int p = 0; p < cellXs.length; p++) {
								if (cellXs[p] < cursorX
										&& cellYs[p] > cursorY - 25
										&& cellYs[p] < cursorY + 25
										&& (cursorX - cellXs[p] < shortest || shortest == -1)) {
									shortest = cursorX - cellXs[p];
									selectedPos = 1;
									h = p;
								}
							}
						}
						if (shortest > 0) {
							cursorArea = selectedPos;
							cursorCol2 = h;
							cursorRow2 = v;
						}
					} else if (isKeyPressed(65544)) {
						int shortest = -1;
						int selectedPos = 0;
						int h = 0;
						int v = 0;
						int cursorX;
						int cursorY;
						if (cursorArea == 0) {
							cursorX = 20 + 25 * cursorCol2;
							cursorY = 27 + 25 * cursorRow2;
						} else {
							cursorX = cellXs[cursorCol2];
							cursorY = cellYs[cursorCol2];
						}
						for (int r = 0; r < 5; r++) {
							for (int c = 0; c < 8; c++) {
								if (20 + 25 * c > cursorX
										&& 27 + 25 * r > cursorY - 25
										&& 27 + 25 * r < cursorY + 25
										&& (20 + 25 * c - cursorX < shortest || shortest == -1)) {
									shortest = 20 + 25 * c - cursorX;
									selectedPos = 0;
									h = c;
									v = r;
								}
							}
						}
						if (selectedPiece == -1) {
							for (int p = 0; p < cellXs.length; p++) {
								if (cellXs[p] > cursorX
										&& cellYs[p] > cursorY - 25
										&& cellYs[p] < cursorY + 25
										&& (cellXs[p] - cursorX < shortest || shortest == -1)) {
									shortest = cellXs[p] - cursorX;
									selectedPos = 1;
									h = p;
								}
							}
						}
						if (shortest > 0) {
							cursorArea = selectedPos;
							cursorCol2 = h;
							cursorRow2 = v;
						}
					} else if (!isKeyPressed(256) && !isKeyPressed(512)) {
						// Pressing '#' or '*' (bits 256, 512) returns a held piece to the tray,
						// and the back keys (64, 128) leave for the puzzle list; every other key
						// is handled in this branch.
						if (!isKeyPressed(64) && !isKeyPressed(128)) {
							if (selectedPiece >= 0) {
								// Turning a held piece: '1' steps its orientation back and '3'
								// forward within its group of four (0 to 3 plain, 4 to 7
								// mirrored); each step is a quarter turn in the tables
								// buildRotations makes, and '3' wraps from 3 to 0 and from 7 to 4.
								if (isKeyPressed(2048)) {
									pieceRotation[selectedPiece]--;
									if (pieceRotation[selectedPiece] == -1) {
										pieceRotation[selectedPiece] = 3;
									} else if (pieceRotation[selectedPiece] == 3) {
										pieceRotation[selectedPiece] = 7;
									}
								} else if (isKeyPressed(8192)) {
									pieceRotation[selectedPiece]++;
									if (pieceRotation[selectedPiece] == 4) {
										pieceRotation[selectedPiece] = 0;
									} else if (pieceRotation[selectedPiece] == 8) {
										pieceRotation[selectedPiece] = 4;
									}
								} else if (isKeyPressed(1024)) {
									// '0' mirrors the piece left to right, pairing orientations 0
									// with 4, 1 with 7, 2 with 6 and 3 with 5.
									switch (pieceRotation[selectedPiece]) {
									case 0:
										pieceRotation[selectedPiece] = 4;
										break;
									case 1:
										pieceRotation[selectedPiece] = 7;
										break;
									case 2:
										pieceRotation[selectedPiece] = 6;
										break;
									case 3:
										pieceRotation[selectedPiece] = 5;
										break;
									case 4:
										pieceRotation[selectedPiece] = 0;
										break;
									case 5:
										pieceRotation[selectedPiece] = 3;
										break;
									case 6:
										pieceRotation[selectedPiece] = 2;
										break;
									case 7:
										pieceRotation[selectedPiece] = 1;
										break;
									default:
										break;
									}
								}
								// The held piece is centred on the cursor: its origin is the
								// cursor cell minus half its size, e.g. a 4-wide, 1-tall piece at
								// column 4, row 2 gets origin column 2, row 2. The origin may lie
								// off the board; placement checks each filled cell.
								pieceX[selectedPiece] = cursorCol2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
										/ 2;
								pieceY[selectedPiece] = cursorRow2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
										/ 2;
								if (isKeyPressed(32784)) {
									idleFrames = 0;
									// A placement is valid only if every filled cell lies on the 8
									// by 5 board and on an empty cell. A valid one writes piece id
									// + 1 into those cells; an invalid one sends the piece back to
									// the tray.
									boolean isGood = true;
									for (int row = 0; row < pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length; row++) {
										for (int col = 0; col < pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length; col++) {
											if (pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][row][col] == 1
													&& (pieceX[selectedPiece] + col < 0
															|| pieceX[selectedPiece] + col >= 8
															|| pieceY[selectedPiece] + row < 0
															|| pieceY[selectedPiece] + row >= 5
															|| board[pieceY[selectedPiece] + row][pieceX[selectedPiece] + col] != 0)) {
												isGood = false;
											}
										}
									}
									if (isGood) {
										for (int row = 0; row < pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length; row++) {
											for (int col = 0; col < pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length; col++) {
												if (pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][row][col] == 1) {
													board[pieceY[selectedPiece] + row][pieceX[selectedPiece] + col] = selectedPiece + 1;
												}
											}
										}
										pieceCounts[selectedPiece] = 1;
										selectedPiece = -1;
										// The puzzle is complete when all nine pieces are placed;
										// since they cover 40 cells, the board is then full.
										boolean isFinished = true;
										for (int p = 0; p < pieceShapes.length; p++) {
											if (pieceCounts[p] != 1) {
												isFinished = false;
											}
										}
										if (isFinished) {
											hintCount = 1;
											fileName = "win.mid";
											cursorRow = 1;
											GameUtil.setSound(fileName, cursorRow);
										}
									} else {
										pieceCounts[selectedPiece] = 0;
										selectedPiece = -1;
									}
								}
							} else if (isKeyPressed(32784)) {
								idleFrames = 0;
								// Confirm on tray slot 9, the hint button: with no hint active and
								// some known solution unsolved, the hint offer 54 is pushed;
								// otherwise pauseRequest opens a notice box.
								if (cursorArea == 1 && cursorCol2 == 9) {
									if (SaveData.puzzleCurrent == 0) {
										boolean hasUnsolved = false;
										for (int idx = 0; idx < SaveData.puzzleSolved.length; idx++) {
											if (!SaveData.puzzleSolved[idx]) {
												hasUnsolved = true;
											}
										}
										if (hasUnsolved) {
											push(54);
										} else {
											pauseRequest = true;
										}
									} else {
										pauseRequest = true;
									}
								}
								// Picking up: a tray piece is taken when the cursor is on its
								// slot, and the cursor jumps to board cell (4, 2); a placed piece
								// is taken when the cursor is on one of its filled cells, its
								// cells are cleared from the board and the cursor moves to its
								// centre.
								for (int s = 0; s < pieceShapes.length; s++) {
									if (selectedPiece == -1) {
										if (pieceCounts[s] == 0) {
											if (cursorArea == 1 && s == cursorCol2) {
												pieceCounts[s] = 2;
												selectedPiece = s;
												cursorArea = 0;
												cursorCol2 = 4;
												cursorRow2 = 2;
												pieceX[selectedPiece] = cursorCol2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
														/ 2;
												pieceY[selectedPiece] = cursorRow2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
														/ 2;
												break;
											}
										} else if (pieceCounts[s] == 1) {
											for (int row = 0; row < pieceShapes2[pieceRotation[s]][s].length; row++) {
												for (int col = 0; col < pieceShapes2[pieceRotation[s]][s][0].length; col++) {
													if (cursorArea == 0
															&& cursorCol2 == pieceX[s] + col
															&& cursorRow2 == pieceY[s] + row
															&& pieceShapes2[pieceRotation[s]][s][row][col] == 1) {
														pieceCounts[s] = 2;
														selectedPiece = s;
														cursorCol2 = pieceX[selectedPiece] + pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
																/ 2;
														cursorRow2 = pieceY[selectedPiece] + pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
																/ 2;
														for (int row2 = 0; row2 < pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length; row2++) {
															for (int col2 = 0; col2 < pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length; col2++) {
																if (pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][row2][col2] == 1) {
																	board[pieceY[selectedPiece] + row2][pieceX[selectedPiece] + col2] = 0;
																}
															}
														}
														break;
													}
												}
											}
										}
									}
								}
							}
						} else {
							setTop(70);
						}
					} else if (selectedPiece >= 0) {
						pieceCounts[selectedPiece] = 0;
						selectedPiece = -1;
					}
					// idleFrames counts frames since the last confirm on this screen.
					idleFrames++;
					break;
				case 1:
					// Confirm on a completed board records it. First the layout is compared with
					// every saved puzzle under four symmetries: as is, flipped top to bottom (row
					// 4 - r), flipped left to right (column 7 - c) and turned half round (both).
					// Cells hold piece ids, so a match needs the same pieces in the same places.
					if (isKeyPressed(32784)) {
						boolean different = true;
						boolean checkAll = true;
						for (int idx = 0; idx < SaveData.puzzleCount; idx++) {
							boolean same = true;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									if (board[row][col] != SaveData.puzzleGrid[idx][row * 8 + col]) {
										same = false;
									}
								}
							}
							if (same) {
								different = false;
								duplicateIndex = idx;
								break;
							}
							boolean sameFlippedV = true;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									if (board[row][col] != SaveData.puzzleGrid[idx][(4 - row) * 8 + col]) {
										sameFlippedV = false;
									}
								}
							}
							if (sameFlippedV) {
								different = false;
								duplicateIndex = idx;
								break;
							}
							boolean sameFlippedH = true;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									if (board[row][col] != SaveData.puzzleGrid[idx][row * 8 + (7 - col)]) {
										sameFlippedH = false;
									}
								}
							}
							if (sameFlippedH) {
								different = false;
								duplicateIndex = idx;
								break;
							}
							boolean sameRotated = true;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									if (board[row][col] != SaveData.puzzleGrid[idx][(4 - row) * 8 + (7 - col)]) {
										sameRotated = false;
									}
								}
							}
							if (sameRotated) {
								different = false;
								duplicateIndex = idx;
								break;
							}
						}
						// The same four comparisons against Texts.puzzleSolutions decide which
						// known solution, if any, the board matches.
						int solved = -1;
						for (int z = 0; z < Texts.puzzleSolutions.length; z++) {
							boolean availableFlag = true;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									if (board[row][col] != Texts.puzzleSolutions[z][row * 8 + col]) {
										availableFlag = false;
									}
								}
							}
							if (availableFlag) {
								solved = z;
								break;
							}
							boolean flippedV = true;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									if (board[row][col] != Texts.puzzleSolutions[z][(4 - row) * 8 + col]) {
										flippedV = false;
									}
								}
							}
							if (flippedV) {
								solved = z;
								break;
							}
							boolean flippedH = true;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									if (board[row][col] != Texts.puzzleSolutions[z][row * 8 + (7 - col)]) {
										flippedH = false;
									}
								}
							}
							if (flippedH) {
								solved = z;
								break;
							}
							boolean rotated = true;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									if (board[row][col] != Texts.puzzleSolutions[z][(4 - row) * 8 + (7 - col)]) {
										rotated = false;
									}
								}
							}
							if (rotated) {
								solved = z;
								break;
							}
						}
						// A new layout is appended to SaveData.puzzleGrid: 40 board cells, then
						// three values per piece (orientation, column, row) from index 40, so a
						// row needs at least 67 entries. The active hint is cleared and the
						// puzzles saved.
						if (different) {
							SaveData.puzzleCurrent = 0;
							SaveData.puzzleCount++;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									SaveData.puzzleGrid[SaveData.puzzleCount - 1][row * 8 + col] = board[row][col];
								}
							}
							for (int p = 0; p < pieceShapes.length; p++) {
								SaveData.puzzleGrid[SaveData.puzzleCount - 1][40 + p * 3] = pieceRotation[p];
								SaveData.puzzleGrid[SaveData.puzzleCount - 1][40 + p * 3 + 1] = pieceX[p];
								SaveData.puzzleGrid[SaveData.puzzleCount - 1][40 + p * 3 + 2] = pieceY[p];
							}
							SaveData.savePuzzle();
							hintCount = 2;
						} else {
							hintCount = 3;
						}
						// A matched known solution is marked solved even when the layout was a
						// duplicate, which is what lets the hint button stop offering hints once
						// all are solved.
						if (solved >= 0) {
							SaveData.puzzleSolved[solved] = true;
							SaveData.savePuzzle();
						}
					}
					break;
				case 2:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						// A newly saved puzzle goes on to its reward panel.
						hintCount = 4;
					}
					break;
				case 3:
					// A duplicate earns nothing and returns to the main menu with its music.
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						setTop(10);
					}
					break;
				case 4:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						// The nth saved puzzle earns rewardsB[n - 1], clamped by applyReward, and
						// the list reopens.
						applyReward(1, SaveData.puzzleCount - 1);
						SaveData.savePuzzle();
						setTop(70);
					}
					break;
				default:
					break;
				}
				break;
			// Fragment tutorial. Phase 0 shows the found fragment; confirm picks it up at board
			// cell (4, 2). Phase 1 moves and turns it, phase 2 reports it placed and phase 3 shows
			// the level hint.
			case 72:
				switch (hintCount) {
				case 0:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						selectedPiece = curPieceIndex;
						cursorCol2 = 4;
						cursorRow2 = 2;
						pieceX[selectedPiece] = cursorCol2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
								/ 2;
						pieceY[selectedPiece] = cursorRow2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
								/ 2;
						hintCount = 1;
					}
					break;
				case 1:
					// Here the cursor is simply clamped to the board, rows 0 to 4 and columns 0 to
					// 7; the turning keys behave as on the free board.
					if (isKeyPressed(4097)) {
						cursorRow2--;
						if (cursorRow2 < 0) {
							cursorRow2 = 0;
						}
					} else if (isKeyPressed(262146)) {
						cursorRow2++;
						if (cursorRow2 > 4) {
							cursorRow2 = 4;
						}
					} else if (isKeyPressed(16388)) {
						cursorCol2--;
						if (cursorCol2 < 0) {
							cursorCol2 = 0;
						}
					} else if (isKeyPressed(65544)) {
						cursorCol2++;
						if (cursorCol2 > 7) {
							cursorCol2 = 7;
						}
					} else if (isKeyPressed(2048)) {
						pieceRotation[selectedPiece]--;
						if (pieceRotation[selectedPiece] == -1) {
							pieceRotation[selectedPiece] = 3;
						} else if (pieceRotation[selectedPiece] == 3) {
							pieceRotation[selectedPiece] = 7;
						}
					} else if (isKeyPressed(8192)) {
						pieceRotation[selectedPiece]++;
						if (pieceRotation[selectedPiece] == 4) {
							pieceRotation[selectedPiece] = 0;
						} else if (pieceRotation[selectedPiece] == 8) {
							pieceRotation[selectedPiece] = 4;
						}
					} else if (isKeyPressed(1024)) {
						switch (pieceRotation[selectedPiece]) {
						case 0:
							pieceRotation[selectedPiece] = 4;
							break;
						case 1:
							pieceRotation[selectedPiece] = 7;
							break;
						case 2:
							pieceRotation[selectedPiece] = 6;
							break;
						case 3:
							pieceRotation[selectedPiece] = 5;
							break;
						case 4:
							pieceRotation[selectedPiece] = 0;
							break;
						case 5:
							pieceRotation[selectedPiece] = 3;
							break;
						case 6:
							pieceRotation[selectedPiece] = 2;
							break;
						case 7:
							pieceRotation[selectedPiece] = 1;
							break;
						default:
							break;
						}
					}
					pieceX[selectedPiece] = cursorCol2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
							/ 2;
					pieceY[selectedPiece] = cursorRow2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
							/ 2;
					if (isKeyPressed(32784)) {
						boolean isGood = true;
						// The tutorial step is accepted only if the piece sits at the exact target
						// origin and covers every filled cell of the target shape; a target cell
						// outside the held shape, turned to other sides, is not covered.
						if (pieceX[selectedPiece] == curCol
								&& pieceY[selectedPiece] == curRow) {
							for (int row = 0; row < pieceShapes2[curShapeIndex][curPieceIndex].length; row++) {
								for (int col = 0; col < pieceShapes2[curShapeIndex][curPieceIndex][0].length; col++) {
									if (pieceShapes2[curShapeIndex][curPieceIndex][row][col] == 1
											&& (row >= pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
													|| col >= pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
													|| pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][row][col] != 1)) {
										isGood = false;
										break;
									}
								}
							}
						} else {
							isGood = false;
						}
						if (isGood) {
							hintCount = 2;
						}
					}
					break;
				case 2:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						// bonusCount 8 is the value the ending sets before pushing this screen,
						// and then the screen pops back; otherwise a stage whose
						// levelHints[progressTime - 1] is null goes straight to the race menu.
						if (bonusCount == 8) {
							popQuietly();
						} else if (Texts.levelHints[SaveData.progressTime - 1] == null) {
							setTop(12);
						} else {
							hintCount = 3;
						}
					}
					break;
				case 3:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						setTop(12);
					}
					break;
				default:
					break;
				}
				break;
			// Rewards list: 16388 or 65544 switches between the crown page (0) and the puzzle page
			// (1) and starts at its top; scrolling keeps five rows visible, so listOffset stops at
			// length - 5.
			case 75:
				if ((isKeyPressed(16388))
						|| (isKeyPressed(65544))) {
					rewardsPage = 1 - rewardsPage;
					listOffset = 0;
				} else if ((isKeyPressed(4097))
						|| (isKeyDown(4097))) {
					if (listOffset > 0) {
						listOffset--;
					}
				} else if ((isKeyPressed(262146))
						|| (isKeyDown(262146))) {
					switch (rewardsPage) {
					case 0:
						if (listOffset + 5 < Texts.rewardsA.length) {
							listOffset++;
						}
						break;
					case 1:
						if (listOffset + 5 < Texts.rewardsB.length) {
							listOffset++;
						}
						break;
					default:
						break;
					}
				} else if ((isKeyPressed(64))
						|| (isKeyPressed(128))) {
					popQuietly();
				}
				break;
			// More-games overlay: left and right wrap over Texts.gameNames and rewrap the name;
			// key 32 asks the platform to open a download page built with the shown entry's
			// Texts.gameResourceIds value.
			case 80:
				if (isKeyPressed(16388)) {
					imagePage--;
					if (imagePage < 0) {
						imagePage = Texts.gameNames.length - 1;
					}
					dialogLines = wrapText(TextConfig.font, new String[] { Texts.gameNames[imagePage] },
							176);
				} else if (isKeyPressed(65544)) {
					imagePage++;
					if (imagePage > Texts.gameNames.length - 1) {
						imagePage = 0;
					}
					dialogLines = wrapText(TextConfig.font, new String[] { Texts.gameNames[imagePage] },
							176);
				}
				if (isKeyPressed(32)) {
					try {
						MainMidlet.instance
								.platformRequest(
										"http://games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId="
												+ Texts.gameResourceIds[imagePage] + "&chargeMethod=S"
												+ "&feeType=F" + "&brand="
												+ "Nokia" + "&series="
												+ "N73");
					} catch (ConnectionNotFoundException ex) {
						ex.printStackTrace();
					}
				} else if ((isKeyPressed(64))
						|| (isKeyPressed(128))) {
					popQuietly();
				}
				break;
			// Shop overlay. Entry 0 pushes the gold purchase 55; entry 1 opens the shield dialog,
			// where key 32 buys one shield for 30000 gold once per opening (canBuy then stays
			// true), and too little gold pushes 55.
			case 81:
				if (pauseRequest) {
					if (isKeyPressed(32)) {
						if (!canBuy) {
							if (SaveData.gold >= 30000) {
								SaveData.gold -= 30000;
								SaveData.shieldCount++;
								answerList = wrapText(TextConfig.font,
										new String[] { Texts.shieldPurchasedText[0]
												+ "现有无限氮气防护数量:"
												+ SaveData.shieldCount },
										176);
								answerIndex = (320 - TextConfig.fontHeight * 2 - answerList.length
										* (TextConfig.fontHeight + 1)) / 2;
								canBuy = true;
							} else {
								push(55);
							}
						}
					} else if (isKeyPressed(64)) {
						pauseRequest = false;
					}
				} else if (isKeyPressed(4097)) {
					animFrame--;
					if (animFrame < 0) {
						animFrame = animLimit - 1;
					}
				} else if (isKeyPressed(262146)) {
					animFrame++;
					if (animFrame > animLimit - 1) {
						animFrame = 0;
					}
				} else if ((isKeyPressed(32784)) || (isKeyPressed(32))) {
					switch (animFrame) {
					case 0:
						push(55);
						break;
					case 1:
						answerList = wrapText(
								TextConfig.font,
								new String[] { Texts.purchaseStatusText[0]
										+ "现有金币数量:"
										+ SaveData.gold + " " + "现有无限氮气防护数量:"
										+ SaveData.shieldCount },
								176);
						answerIndex = (320 - TextConfig.fontHeight * 2 - answerList.length
								* (TextConfig.fontHeight + 1)) / 2;
						canBuy = false;
						pauseRequest = true;
						break;
					default:
						break;
					}
				} else if ((isKeyPressed(64))
						|| (isKeyPressed(128))) {
					popQuietly();
				}
				break;
			// Request screen pushed over the notices or the community page. dropSpeed picks the
			// request and dropTimer steps through send (0), waiting for engine.status (1), result
			// shown until any key (2 success, 3 failure) and pop (4).
			case 90:
				switch (dropSpeed) {
				case 0:
					switch (dropTimer) {
					case 0:
						// Status is reset before sending, so a result left from an earlier request
						// is not read as this one's.
						engine.status = 0;
						engine.prepareInvite(SaveData.saveBuffer.toString(),
								Integer.toString(SaveData.rewardPoints));
						engine.send();
						dropTimer = 1;
						break;
					case 1:
						if (engine.status == 2) {
							dropTimer = 2;
						} else if (engine.status == 1) {
							dropTimer = 3;
						}
						break;
					case 2:
						if (isKeyPressed(1048575)) {
							dropTimer = 4;
						}
						break;
					case 3:
						if (isKeyPressed(1048575)) {
							dropTimer = 4;
						}
						break;
					case 4:
						popQuietly();
						break;
					default:
						break;
					}
					break;

				case 1:
				case 2:
				case 3:
					switch (dropTimer) {
					case 0:
						engine.status = 0;
						switch (dropSpeed) {
						case 1:
							engine.prepareOrder(2, "01", "01");
							break;
						case 2:
							engine.prepareOrder(2, "16", "02");
							break;
						case 3:
							engine.prepareOrder(2, "06", "03");
							break;
						default:
							break;
						}
						engine.send();
						dropTimer = 1;
						break;
					case 1:
						// A successful order counts one more message of this kind and saves the
						// count. The first success of kind 1 changes the notice below to
						// lockedNotices[1].
						if (engine.status == 2) {
							isMoving = false;
							SaveData.smsSent[dropSpeed]++;
							SaveData.saveSms();
							switch (dropSpeed) {
							case 1:
								if (SaveData.smsSent[1] == 1) {
									infoLines = wrapText(TextConfig.font,
											new String[] { Texts.lockedNotices[1] }, 176);
									infoX = (320 - TextConfig.fontHeight * 2 - infoLines.length
											* (TextConfig.fontHeight + 1))
											/ 2;
								}
								break;
							default:
								break;
							}
							// When the count reaches Texts.smsRequired for the kind, it resets and
							// the purchase takes effect: kind 1 sets soundOn, kind 2 makes the
							// first unsolved solution the active hint, kind 3 adds 50000 gold.
							// infoLines is rebuilt for the notice below, and isMoving leaves it
							// only a back label.
							if (SaveData.smsSent[dropSpeed] >= Texts.smsRequired[dropSpeed]) {
								isMoving = true;
								SaveData.smsSent[dropSpeed] = 0;
								SaveData.saveSms();
								switch (dropSpeed) {
								case 1:
									SaveData.soundOn = true;
									SaveData.savePlayer();
									infoLines = wrapText(TextConfig.font, Texts.unlockTexts, 176);
									infoX = (320 - TextConfig.fontHeight * 2 - infoLines.length
											* (TextConfig.fontHeight + 1))
											/ 2;
									break;
								case 2:
									for (int idx = 0; idx < SaveData.puzzleSolved.length; idx++) {
										if (!SaveData.puzzleSolved[idx]) {
											SaveData.puzzleCurrent = idx;
											break;
										}
									}
									SaveData.savePuzzle();
									infoLines = wrapText(TextConfig.font, Texts.puzzleUnlockTexts, 176);
									infoX = (320 - TextConfig.fontHeight * 2 - infoLines.length
											* (TextConfig.fontHeight + 1))
											/ 2;
									break;
								case 3:
									SaveData.gold += 50000;
									SaveData.savePlayer();
									infoLines = wrapText(
											TextConfig.font,
											new String[] { Texts.goldPurchasedText[0]
													+ "现有金币数量:"
													+ SaveData.gold },
											176);
									infoX = (320 - TextConfig.fontHeight * 2 - infoLines.length
											* (TextConfig.fontHeight + 1))
											/ 2;
									break;
								default:
									break;
								}
							}
							dropTimer = 2;
						} else if (engine.status == 1) {
							dropTimer = 3;
						}
						break;

					case 2:
						if (isKeyPressed(1048575)) {
							// After a success, a count still above 0 means more messages are
							// needed, so any key sends the next one; a count of 0 means the
							// purchase completed and the screen pops.
							if (SaveData.smsSent[dropSpeed] == 0) {
								dropTimer = 4;
							} else {
								dropTimer = 0;
							}
						}
						break;
					case 3:
						if (isKeyPressed(1048575)) {
							dropTimer = 4;
						}
						break;
					case 4:
						popQuietly();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			// Loader: over 100 frames (8 seconds at 80 ms) cursor moves from x 0 to 240, e.g. step
			// 50 puts it at 120, and each step is passed to raceTrack.handleEvent; at step 100 the
			// race starts.
			case 100:
				if (cursorTimer < 100) {
					cursorTimer++;
					cursor.setPosition(cursorTimer * 240 / 100, 228);
					raceTrack.handleEvent(cursorTimer);
				}
				if (cursorTimer >= 100) {
					setTop(20);
				}
				break;

			// Exit: clearing busy ends the loop in run, which then calls MainMidlet.exit.
			case 200:
				busy = false;
				break;
			default:
				break;
			}
			// Runs on every unpaused frame, after the screen's logic.
			GameUtil.restartSound();
		}
		// frame advances paused or not, so blinking and bobbing in paint go on under the pause
		// box.
		frame++;
	}

/**
 * Builds (enter true) or frees (enter false) the objects of one screen. setTop and pushEntry run
 * the old screen's exit before the new one's entry, and buttonStates is written only afterwards,
 * so entry code still sees the previous id. Negative ids are ignored; ids without a branch, or
 * without an exit branch, keep whatever they built.
 */
private void transitionScreen(int screen, boolean enter) {
        if (screen < 0) {
            return;
        }
        switch (screen) {
            case 0:
                if (enter) {
                    animator = AnimationBank.load("/sp.bin", true);
                    animator.loadActorData(null);
                    loadingDialog = new Animation(animator, 0, true);
                    loadingDialog.setAction(0);
                    loadingDialog.setPosition(120, 160);
                    cursorSprite = new Animation(animator, 2, true);
                    cursorSprite.setAction(0);
                    cursorSprite.setPosition(120, 160);
                } else {
                    animator = null;
                    cursorSprite = null;
                    loadingDialog = null;
                }
                break;
            case 1:
                if (enter) {
                    // These images and the main bank stay loaded for the rest of the run; later
                    // screens draw digits, frames, coins and bonus icons from them.
                    digitImage = GameUtil.loadImage("/shuzi", true);
                    frameImage = GameUtil.loadImage("/kuang", true);
                    coinIcon = GameUtil.loadImage("/jinbi", true);
                    bonusIcon = GameUtil.loadImage("/huangguan", true);
                    gameBank = AnimationBank.load("/game.bin", true);
                    gameBank.loadActorData(null);
                    cursor = new Animation(gameBank, 75, true);
                    cursor.setAction(0);
                    cursor.setPosition(120, 160);
                    cancelButton = new Animation(gameBank, 75, true);
                    cancelButton.setAction(1);
                    cancelButton.setPosition(65, 230);
                    bottomBar = new Animation(gameBank, 75, true);
                    bottomBar.setAction(2);
                    bottomBar.setPosition(175, 230);
                    cursorCol = 3;
                    // The sound choice starts with volume step 3 preselected.
                    GameUtil.volume = TextConfig.tabStops[cursorCol];
                } else {
                    cursor.release();
                    cancelButton.release();
                    bottomBar.release();
                    cursor = null;
                    cancelButton = null;
                    bottomBar = null;
                    // Frees the data of actor 75, the actor this screen's three sprites came from.
                    gameBank.releaseActor(75);
                }
                break;
            case 2:
                if (enter) {
                    cursor = new Animation(gameBank, 89, true);
                    cursor.setAction(0);
                    cursor.setPosition(120, 160);
                    lowerSprite = new Animation(gameBank, 89, true);
                    lowerSprite.setPosition(120, 160);
                    // Save data is loaded when the intro starts, before updateState tests
                    // SaveData.introUnseen.
                    SaveData.load();
                } else {
                    cursor.release();
                    lowerSprite.release();
                    cursor = null;
                    lowerSprite = null;
                }
                break;
            case 10:
                if (enter) {
                    // Returning to the main menu disposes of any race and releases the bank's
                    // images before this screen's image and sprites are loaded.
                    if (raceTrack != null) {
                        raceTrack.release();
                        raceTrack = null;
                    }
                    gameBank.releaseImages();
                    // Nine items; menuCount is reset on every entry, so the switch below always
                    // takes case 0.
                    fieldY = 9;
                    menuCount = 0;
                    image = GameUtil.loadImage(new StringBuffer().append("/").append(Texts.imageNames[5]).toString(), true);
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                    backdrop = new Animation(gameBank, 88, true);
                    backdrop.setAction(0);
                    backdrop.setPosition(120, 160);
                    cursor = new Animation(gameBank, 63, true);
                    cursor.setAction(0);
                    cursor.setPosition(120, 160);
                    infoPanel = new Animation(gameBank, 64, true);
                    infoPanel.setPosition(120, 160);
                    switch (menuCount) {
                        case 0:
                            infoPanel.setPart(64, true, true, true);
                            break;
                        case 1:
                            infoPanel.setPart(65, true, true, true);
                            break;
                        case 2:
                            infoPanel.setPart(66, true, true, true);
                            break;
                        case 3:
                            infoPanel.setPart(67, true, true, true);
                            break;
                        case 4:
                            infoPanel.setPart(68, true, true, true);
                            break;
                        case 5:
                            infoPanel.setPart(69, true, true, true);
                            break;
                        case 6:
                            infoPanel.setPart(70, true, true, true);
                            break;
                        case 7:
                            infoPanel.setPart(71, true, true, true);
                            break;
                        case 8:
                            infoPanel.setPart(72, true, true, true);
                            break;
                    }
                    infoPanel.setAction(0);
                    popup = null;
                    pauseRequest = false;
                    fileName = Texts.musicFiles[0];
                    cursorRow = 1;
                } else {
                    cursor.release();
                    infoPanel.release();
                    cursor = null;
                    infoPanel = null;
                    backdrop.release();
                    backdrop = null;
                }
                break;
            case 11:
                if (enter) {
                    // Remembers the car shown on entry; the race menu compares it with the final
                    // choice.
                    currentSlot = SaveData.progressLevel;
                    backButton = new Animation(gameBank, 60, true);
                    backButton.setAction(1);
                    backButton.setPosition(234, 314);
                    cursor = new Animation(gameBank, 85, true);
                    if (Texts.carColumns == 3) {
                        cursor.setPalette(1, true);
                        cursor.setPalette(2, true);
                        cursor.setPalette(0, false);
                    }
                    // Same action choice updateState makes when the selection changes.
                    if (SaveData.carsOwned[SaveData.progressLevel]) {
                        cursor.setAction(0 +
                            (Texts.carColumns == 3 ?
                             SaveData.progressLevel :
                             SaveData.progressLevel * 3));
                    } else {
                        cursor.setAction(9 +
                            SaveData.progressLevel / Texts.carColumns);
                    }
                    cursor.setPosition(120, 160);
                    carSprites = new Animation(gameBank, 82, true);
                    bottomSprite = new Animation(gameBank, 62, true);
                    popup = null;
                    fileName = "dialog.mid";
                    cursorRow = -1;
                    GameUtil.setSound(fileName, cursorRow);
                } else {
                    cursor.release();
                    carSprites.release();
                    bottomSprite.release();
                    cursor = null;
                    carSprites = null;
                    bottomSprite = null;
                }
                break;
            case 12:
                if (enter) {
                    backButton = new Animation(gameBank, 60, true);
                    backButton.setAction(1);
                    backButton.setPosition(234, 314);
                    // Four items on the race menu; the restart question is wrapped to 130 pixels
                    // to fit inside the 160-pixel dialog frame.
                    fieldY = 4;
                    cursor = new Animation(gameBank, 80, true);
                    cursor.setAction(0);
                    cursor.setPosition(120, 160);
                    dialogLines = wrapText(TextConfig.font,
                        Texts.restartConfirmLines, 130);
                    pauseRequest = false;
                } else {
                    cursor.release();
                    cursor = null;
                }
                break;
            case 13:
                if (enter) {
                    // Entering the map cancels any start animation, disposes of a finished race
                    // and its images, and rederives stars and score from progressTime for the map
                    // panel and the background offset.
                    animating = false;
                    if (raceTrack != null) {
                        raceTrack.release();
                        raceTrack = null;
                    }
                    gameBank.releaseImages();
                    backButton = new Animation(gameBank, 60, true);
                    backButton.setAction(1);
                    backButton.setPosition(234, 314);
                    cursor = new Animation(gameBank, 84, true);
                    cursor.setAction(0);
                    cursor.setPosition(120, 160);
                    infoPanel = new Animation(gameBank, 84, true);
                    infoPanel.setPosition(120, 160);
                    carSprites = new Animation(gameBank, 84, true);
                    footerSprite = new Animation(gameBank, 84, true);
                    highlight = new Animation(gameBank, 84, true);
                    SaveData.progressStars = SaveData.progressTime / 3;
                    SaveData.progressScore = SaveData.progressTime % 3;
                    fileName = "dialog.mid";
                    cursorRow = -1;
                    GameUtil.setSound(fileName, cursorRow);
                } else {
                    cursor.release();
                    infoPanel.release();
                    carSprites.release();
                    footerSprite.release();
                    highlight.release();
                    cursor = null;
                    infoPanel = null;
                    carSprites = null;
                    footerSprite = null;
                    highlight = null;
                }
                break;
            case 18:
                if (enter) {
                    // The stage's layout flag and background image index both come from Texts
                    // tables indexed by progressTime.
                    hasAlternate = Texts.levelHasExtras[
                        SaveData.progressTime];
                    image = GameUtil.loadImage(new StringBuffer().append("/").append(Texts.imageNames[Texts.levelImageIndex[SaveData.progressTime]]).toString(), true);
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                    panelU = new Animation(gameBank, 86, true);
                    panelU.setPosition(120, 160);
                    middleSprite = new Animation(gameBank, 86, true);
                    middleSprite.setPosition(120, 160);
                    if (hasAlternate) {
                        cursor = new Animation(gameBank, 86, true);
                        cursor.setAction(0);
                        cursor.setPosition(120, 160);
                        flagSprite = new Animation(gameBank, 86, true);
                        flagSprite.setAction(1);
                        flagSprite.setPosition(120, 160);
                    }
                    // The story starts at the first triple and first page of the stage's chapter
                    // with nothing typed yet.
                    chapterIndex = SaveData.progressTime;
                    lineIndex = 0;
                    charIndex = 0;
                    bodyLines = wrapText(TextConfig.font,
                        new String[] {
                            Texts.stageStories[chapterIndex][lineIndex * 3 + 2] },
                        200);
                    angle = 0;
                    gameOver = false;
                    lowerSprite = new Animation(gameBank, 86, true);
                    lowerSprite.setPosition(120, 160);
                    fileName = "dialog.mid";
                    cursorRow = -1;
                    GameUtil.setSound(fileName, cursorRow);
                } else {
                    if (hasAlternate) {
                        flagSprite.release();
                        flagSprite = null;
                    }
                    panelU.release();
                    middleSprite.release();
                    lowerSprite.release();
                    panelU = null;
                    middleSprite = null;
                    lowerSprite = null;
                }
                break;
            case 20:
                if (enter) {
                    cancelButton = new Animation(gameBank, 60, true);
                    cancelButton.setAction(1);
                    cancelButton.setPosition(6, 314);
                    bottomBar = new Animation(gameBank, 60, true);
                    bottomBar.setAction(0);
                    bottomBar.setPosition(234, 314);
                    // Shield prompt text, built with the current shield count.
                    dialogLines = wrapText(TextConfig.font,
                        new String[] {
                            new StringBuffer()
                                .append("是否在本关使用无限氮气防护？现有无限氮气防护数量:")
                                .append(SaveData.shieldCount).toString()
                        },
                        130);
                    // buttonStates still holds the previous screen here, so music and gameState
                    // restart only when coming from the loader 100, not when resuming from the
                    // pause menu 21.
                    if (buttonStates[levelIndex] == 100) {
                        fileName = Texts.levelMusic[Texts.levelMusicIndex[SaveData.progressTime]];
                        cursorRow = -1;
                        GameUtil.setSound(fileName, cursorRow);
                        gameState = 0;
                    }
                }
                break;
            case 21:
                if (enter) {
                    // Pause menu with five items, starting from the item kept in menuCount.
                    fieldY = 5;
                    fieldX = 0;
                    cursor = new Animation(gameBank, 63, true);
                    cursor.setAction(0);
                    cursor.setPosition(120, 160);
                    infoPanel = new Animation(gameBank, 73, true);
                    infoPanel.setPosition(120, 160);
                    switch (menuCount) {
                        case 0:
                            infoPanel.setPart(73, true, true, true);
                            break;
                        case 1:
                            infoPanel.setPart(66, true, true, true);
                            break;
                        case 2:
                            infoPanel.setPart(70, true, true, true);
                            break;
                        case 3:
                            infoPanel.setPart(71, true, true, true);
                            break;
                        case 4:
                            infoPanel.setPart(74, true, true, true);
                            break;
                    }
                    infoPanel.setAction(0);
                } else {
                    cursor.release();
                    infoPanel.release();
                    cursor = null;
                    infoPanel = null;
                }
                break;
            case 30:
                if (enter) {
                    if (raceTrack != null) {
                        raceTrack.release();
                        raceTrack = null;
                    }
                    gameBank.releaseImages();
                    backdrop = new Animation(gameBank, 88, true);
                    backdrop.setAction(1);
                    backdrop.setPosition(120, 160);
                    cursor = new Animation(gameBank, 83, true);
                    cursor.setAction(0);
                    cursor.setPosition(120, 160);
                    badgeSprite = new Animation(gameBank, 83, true);
                    // finishPlace is taken to start at 1, so finishPlace 1 maps to sequence 2.
                    badgeSprite.setAction(2 + finishPlace - 1);
                    badgeSprite.setPosition(146, 74);
                    resultBanner = new Animation(gameBank, 58, true);
                    resultBanner.setAction(raceWon ? 0 : 1);
                    resultBanner.setPosition(120, 25);
                    iconSprite = new Animation(gameBank, 83, true);
                    iconSprite.setAction(1);
                    cancelButton = new Animation(gameBank, 83, true);
                    cancelButton.setAction(8);
                    cancelButton.setPosition(50, 280);
                    bottomBar = new Animation(gameBank, 83, true);
                    bottomBar.setAction(10);
                    bottomBar.setPosition(190, 280);
                    hasInput = false;
                    raceScore = 0;
                    levelBonus = 0;
                    // On a win, the stage's first win adds its Texts.stagePoints to rewardPoints
                    // once, guarded by unlockedLevels, and every win sets musicOn and stageWon for
                    // the stage.
                    if (raceWon) {
                        // The win score drops by 200 for each finishPlace step and is scaled by 1 +
                        // progressStars. For example, finishPlace 1 with 2 stars gives 1000 × 3 =
                        // 3000.
                        raceScore = (1200 - finishPlace * 200) *
                            (1 + SaveData.progressStars);
                        if (!SaveData.unlockedLevels[
                                SaveData.progressTime]) {
                            SaveData.rewardPoints += Texts.stagePoints[
                                SaveData.progressTime];
                            SaveData.unlockedLevels[
                                SaveData.progressTime] = true;
                            hasInput = true;
                        }
                        SaveData.musicOn = true;
                        SaveData.stageWon[
                            SaveData.progressTime] = true;
                    }
                    // levelBonus is (stage + 1) * 100 when this race's time equals the stored best
                    // for the stage; e.g. stage 4 gives 500.
                    if (raceBestTime ==
                        SaveData.bestTimes[
                            SaveData.progressTime]) {
                        levelBonus = (SaveData.progressTime + 1) * 100;
                    } else {
                        levelBonus = 0;
                    }
                    rewardTotal = raceScore + levelBonus;
                    // The total is added to gold before both saves run. This screen is
                    // also reached on a loss, where raceScore is still 0, so only the level bonus can
                    // be added then.
                    SaveData.gold += rewardTotal;
                    SaveData.savePlayer();
                    SaveData.saveProgress();
                    levelWon = false;
                    // levelWon is set only for a first collection at finishPlace 1, and
                    // crownWon is latched so a replay cannot collect the same bonus again.
                    if (!SaveData.crownWon[
                            SaveData.progressTime] &&
                        finishPlace == 1) {
                        levelWon = true;
                        SaveData.crownWon[
                            SaveData.progressTime] = true;
                    }
                    crownCount = 0;
                    // Counts the collected bonuses across the fixed 12 levels. crownWon
                    // needs at least 12 entries.
                    for (int index = 0; index < 12; index++) {
                        if (SaveData.crownWon[index]) {
                            crownCount++;
                        }
                    }
                    if (raceWon) {
                        fileName = "win.mid";
                        cursorRow = 1;
                        GameUtil.setSound(fileName, cursorRow);
                    } else {
                        // raceScore is cleared on a loss only after it has been used in rewardTotal and
                        // saved. This reset affects only what is displayed.
                        raceScore = 0;
                        fileName = "lose.mid";
                        cursorRow = 1;
                        GameUtil.setSound(fileName, cursorRow);
                    }
                } else {
                    cursor.release();
                    badgeSprite.release();
                    iconSprite.release();
                    cancelButton.release();
                    cursor = null;
                    badgeSprite = null;
                    iconSprite = null;
                    cancelButton = null;
                    bottomBar = null;
                    backdrop.release();
                    backdrop = null;
                }
                break;
            case 31:
                if (enter) {
                    // Three upgrade rows.
                    fieldY = 3;
                    boardSprite = new Animation(gameBank, 82, true);
                    boardSprite.setPosition(120, 160);
                    boardSprite.setAction(0);
                    infoPanel = new Animation(gameBank, 82, true);
                    infoPanel.setPosition(120, 160);
                    carSprites = new Animation(gameBank, 82, true);
                    footerSprite = new Animation(gameBank, 82, true);
                    // An odd upgradeLevels value for the chosen upgrade selects sequence 6, and an even
                    // value selects sequence 7.
                    if (SaveData.upgradeLevels[
                            SaveData.progressLevel][
                            upgradeIndex] %
                        2 ==
                        1) {
                        footerSprite.setAction(6);
                    } else {
                        footerSprite.setAction(7);
                    }
                    bottomBar = new Animation(gameBank, 82, true);
                    bottomBar.setAction(10);
                    bottomBar.setPosition(175, 194);
                    // Each upgrade description is rewrapped at 220 pixels on every entry.
                    for (int index = 0; index < 3; index++) {
                        slotLabels[index] = wrapText(TextConfig.font,
                            new String[] { Texts.upgradeTexts[index] },
                            220);
                    }
                    for (int index = 0; index < 3; index++) {
                        // costLimits keeps a copy of the three upgradeLevels values for the current
                        // progressLevel as they were when the screen opened.
                        costLimits[index] = SaveData.upgradeLevels[
                                SaveData.progressLevel][index];
                    }
                } else {
                    boardSprite.release();
                    infoPanel.release();
                    carSprites.release();
                    footerSprite.release();
                    boardSprite = null;
                    infoPanel = null;
                    carSprites = null;
                    footerSprite = null;
                    bottomBar = null;
                }
                break;
            case 32:
                if (enter) {
                    // The ending opens on chapter 12 over the image at Texts.imageNames[4], and
                    // actors 81, 89, 83, 87 and 88 are passed to releaseImagesFor.
                    image = GameUtil.loadImage(
                        new StringBuffer().append("/").append(Texts.imageNames[4]).toString(), true);
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                    chapterIndex = 12;
                    lineIndex = 0;
                    charIndex = 0;
                    bodyLines = wrapText(TextConfig.font,
                        new String[] {
                            Texts.stageStories[chapterIndex][lineIndex * 3 + 2] },
                        200);
                    angle = 0;
                    gameOver = false;
                    panelU = new Animation(gameBank, 86, true);
                    panelU.setPosition(120, 160);
                    middleSprite = new Animation(gameBank, 86, true);
                    middleSprite.setPosition(120, 160);
                    lowerSprite = new Animation(gameBank, 86, true);
                    lowerSprite.setAction(15);
                    lowerSprite.setPosition(120, 160);
                    gameBank.releaseImagesFor(new short[] {
                        81, 89, 83, 87, 88
                    }, 0, true);
                    fileName = Texts.musicFiles[0];
                    cursorRow = 1;
                    GameUtil.setSound(fileName, cursorRow);
                } else {
                    panelU.release();
                    middleSprite.release();
                    lowerSprite.release();
                    panelU = null;
                    middleSprite = null;
                    lowerSprite = null;
                }
                break;
            case 40:
                if (enter) {
                    boardSprite = new Animation(gameBank, 77, true);
                    boardSprite.setPosition(120, 160);
                    boardSprite.setAction(0 + cursorCol);
                    cancelButton = new Animation(gameBank, 77, true);
                    cancelButton.setAction(6);
                    cancelButton.setPosition(65, 210);
                    bottomBar = new Animation(gameBank, 77, true);
                    bottomBar.setAction(7);
                    bottomBar.setPosition(175, 210);
                } else {
                    gameBank.releaseImagesFor(new short[] { 49 }, 0, true);
                    boardSprite = null;
                    cancelButton = null;
                    bottomBar = null;
                }
                break;
            case 41:
                if (enter) {
                    // Help text is the two Texts arrays joined with one empty string between them,
                    // wrapped at 180 pixels.
                    String[] ss = new String[Texts.helpTextFirst.length + Texts.helpTextSecond.length + 1];
                    System.arraycopy(Texts.helpTextFirst, 0, ss, 0, Texts.helpTextFirst.length);
                    System.arraycopy(new String[] { "" }, 0, ss, Texts.helpTextFirst.length, 1);
                    System.arraycopy(Texts.helpTextSecond, 0, ss,
                        Texts.helpTextFirst.length + 1, Texts.helpTextSecond.length);
                    dialogLines = wrapText(TextConfig.font, ss, 180);
                    // Lines visible at once: 145 / (fontHeight + 1), e.g. 9 at fontHeight 14.
                    lineSpacing = 145 / (TextConfig.fontHeight + 1);
                    helpIndex   = 0;
                    boardSprite = new Animation(gameBank, 78, true);
                    boardSprite.setAction(0);
                    boardSprite.setPosition(120, 160);
                } else {
                    dialogLines = null;
                    boardSprite = null;
                }
                break;
            case 52:
                if (enter) {
                    // The notice depends on progress: already unlocked, one message already sent,
                    // or nothing sent yet.
                    if (SaveData.soundOn) {
                        infoLines = wrapText(TextConfig.font,
                            Texts.unlockedNotice, 176);
                        infoX = (320 - TextConfig.fontHeight * 2 -
                            infoLines.length * (TextConfig.fontHeight + 1)) /
                            2;
                    } else if (SaveData.smsSent[1] == 1) {
                        infoLines = wrapText(TextConfig.font,
                            new String[] { Texts.lockedNotices[1] }, 176);
                        infoX = (320 - TextConfig.fontHeight * 2 -
                            infoLines.length * (TextConfig.fontHeight + 1)) /
                            2;
                    } else {
                        infoLines = wrapText(TextConfig.font,
                            new String[] { Texts.lockedNotices[0] },
                            176);
                        infoX = (320 - TextConfig.fontHeight * 2 -
                            infoLines.length * (TextConfig.fontHeight + 1)) /
                            2;
                    }
                    // Both purchase and back labels are shown until a purchase completes.
                    isMoving = false;
                } else {
                    infoLines = null;
                }
                break;
            case 54:
                if (enter) {
                    infoLines = wrapText(TextConfig.font,
                        Texts.confirmNotice, 176);
                    infoX     = (320 - TextConfig.fontHeight * 2 -
                        infoLines.length * (TextConfig.fontHeight + 1)) /
                        2;
                    isMoving = false;
                } else {
                    infoLines = null;
                }
                break;
            case 55:
                if (enter) {
                    infoLines = wrapText(TextConfig.font,
                        new String[] {
                            new StringBuffer()
                                .append(Texts.purchasePrompts[0])
                                .append("现有金币数量:")
                                .append(SaveData.gold).toString() },
                        176);
                    infoX = (320 - TextConfig.fontHeight * 2 -
                        infoLines.length * (TextConfig.fontHeight + 1)) /
                        2;
                    isMoving = false;
                } else {
                    infoLines = null;
                }
                break;
            case 60:
                if (enter) {
                    communityPage = 0;
                    // Counts unlocked stages in four groups of three (index / 3), shown as n/3 on
                    // the rules page.
                    exchangeCounts = new int[4];
                    for (int index = 0; index < 12; index++) {
                        if (SaveData.unlockedLevels[index]) {
                            exchangeCounts[index / 3]++;
                        }
                    }
                    dialogLines = wrapText(TextConfig.font,
                        Texts.communityMenuPage, 176);
                    footerA = new Animation(gameBank, 62, true);
                    footerA.setAction(5);
                    footerA.setPosition(lowerXs[0], 150);
                    footerB = new Animation(gameBank, 62, true);
                    footerB.setAction(6);
                    footerB.setPosition(lowerXs[1], 150);
                } else {
                    dialogLines = null;
                    footerA = null;
                    footerB = null;
                }
                break;
            case 70:
                if (enter) {
                    // Rotation tables are built on demand here and dropped by the exits of 70, 71
                    // and 72, so moving between those screens rebuilds them each time.
                    if (pieceShapes2 == null) {
                        buildRotations();
                    }
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        // Small images /xp0 to /xp8 draw thumbnails at 8 pixels per cell, and /ps
                        // holds the glyphs for the puzzle numbers.
                        frameMasks[index] = GameUtil.loadImage(new StringBuffer().append("/xp").append(index).toString(),
                            true);
                    }
                    overlayImage = GameUtil.loadImage("/ps", true);
                    backdrop = new Animation(gameBank, 87, true);
                    backdrop.setAction(2);
                    backdrop.setPosition(120, 160);
                    footerA = new Animation(gameBank, 87, true);
                    footerA.setAction(6);
                    footerA.setPosition(buttonXs[0], 131);
                    footerB = new Animation(gameBank, 87, true);
                    footerB.setAction(7);
                    footerB.setPosition(buttonXs[1], 131);
                    cancelButton = new Animation(gameBank, 87, true);
                    cancelButton.setAction(4);
                    cancelButton.setPosition(45, 288);
                    bottomBar = new Animation(gameBank, 87, true);
                    bottomBar.setAction(5);
                    bottomBar.setPosition(195, 288);
                    puzzlePage = 0;
                } else {
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        frameMasks[index] = null;
                    }
                    overlayImage = null;
                    backdrop.release();
                    footerA.release();
                    footerB.release();
                    cancelButton.release();
                    bottomBar.release();
                    backdrop = null;
                    footerA = null;
                    footerB = null;
                    cancelButton = null;
                    bottomBar = null;
                    pieceShapes2 = null;
                }
                break;
            case 71:
                if (enter) {
                    if (pieceShapes2 == null) {
                        buildRotations();
                    }
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        pieceImages[index] = GameUtil.loadImage(new StringBuffer().append("/p").append(index).toString(),
                            true);
                        frameMasks[index] = GameUtil.loadImage(new StringBuffer().append("/xp").append(index).toString(),
                            true);
                    }
                    backdrop = new Animation(gameBank, 87, true);
                    backdrop.setAction(0);
                    backdrop.setPosition(120, 160);
                    footerSprite = new Animation(gameBank, 87, true);
                    footerSprite.setAction(1);
                    mapMarker = new Animation(gameBank, 87, true);
                    mapMarker.setAction(3);
                    extraSprite = new Animation(gameBank, 87, true);
                    extraSprite.setAction(8);
                    extraSprite.setPosition(cellXs[9], cellYs[9]);
                    bottomBar = new Animation(gameBank, 87, true);
                    bottomBar.setAction(5);
                    bottomBar.setPosition(195, 288);
                    // Empty board: every cell cleared, every piece in the tray at orientation 0
                    // with origin (-1, -1), nothing held, and the cursor on tray slot 0.
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 8; col++) {
                            board[row][col] = 0;
                        }
                    }
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        pieceCounts[index] = 0;
                        pieceRotation[index] = 0;
                        pieceX[index] = -1;
                        pieceY[index] = -1;
                    }
                    selectedPiece = -1;
                    cursorCol2 = 0;
                    cursorRow2 = 0;
                    cursorArea = 1;
                    hintCount = 0;
                    duplicateIndex = -1;
                    idleFrames = 0;
                } else {
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        pieceImages[index] = null;
                        frameMasks[index] = null;
                    }
                    backdrop.release();
                    footerSprite.release();
                    mapMarker.release();
                    extraSprite.release();
                    bottomBar.release();
                    backdrop = null;
                    footerSprite = null;
                    mapMarker = null;
                    extraSprite = null;
                    bottomBar = null;
                    pieceShapes2 = null;
                }
                break;
            case 72:
                if (enter) {
                    if (pieceShapes2 == null) {
                        buildRotations();
                    }
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        pieceImages[index] = GameUtil.loadImage(new StringBuffer().append("/p").append(index).toString(),
                            true);
                    }
                    backdrop = new Animation(gameBank, 87, true);
                    backdrop.setAction(0);
                    backdrop.setPosition(120, 160);
                    footerSprite = new Animation(gameBank, 87, true);
                    footerSprite.setAction(1);
                    mapMarker = new Animation(gameBank, 87, true);
                    mapMarker.setAction(3);
                    // A hint text is wrapped only for stages that have one; updateState tests the
                    // same null to skip phase 3.
                    if (Texts.levelHints[SaveData.progressTime - 1] !=
                        null) {
                        dialogLines = wrapText(TextConfig.font,
                            new String[] {
                                Texts.levelHints[SaveData.progressTime - 1] },
                            130);
                    }
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 8; col++) {
                            board[row][col] = 0;
                        }
                    }
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        pieceCounts[index] = 0;
                        pieceRotation[index] = 0;
                        pieceX[index] = -1;
                        pieceY[index] = -1;
                    }
                    selectedPiece = -1;
                    cursorCol2 = 0;
                    cursorRow2 = 0;
                    hintCount = 0;
                    // fragmentOrder gives the piece found at this step, and fragmentLayout holds
                    // three values per piece: orientation, column and row of its target.
                    curPieceIndex = Texts.fragmentOrder[bonusCount];
                    curShapeIndex = Texts.fragmentLayout[curPieceIndex * 3];
                    curCol = Texts.fragmentLayout[curPieceIndex * 3 + 1];
                    curRow = Texts.fragmentLayout[curPieceIndex * 3 + 2];
                } else {
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        pieceImages[index] = null;
                    }
                    pieceShapes2 = null;
                }
                break;
            case 75:
                if (enter) {
                    rewardsPage = 0;
                    listOffset = 0;
                    crownCount = 0;
                    // Crowns are counted again so the crown page marks earned rows.
                    for (int index = 0; index < 12; index++) {
                        if (SaveData.crownWon[index]) {
                            crownCount++;
                        }
                    }
                    boardSprite = new Animation(gameBank, 76, true);
                    boardSprite.setAction(0 + rewardsPage);
                    boardSprite.setPosition(120, 160);
                    helpButton = new Animation(gameBank, 76, true);
                    bottomSprite = new Animation(gameBank, 62, true);
                    bottomBar = new Animation(gameBank, 76, true);
                    bottomBar.setAction(4);
                    bottomBar.setPosition(175, 235);
                } else {
                    boardSprite = null;
                    helpButton = null;
                    bottomSprite = null;
                    bottomBar = null;
                }
                break;
            case 80:
                if (enter) {
                    imagePage = 0;
                    // One preview image per game name.
                    carImages = new Image[Texts.gameNames.length];
                    for (int index = 0; index < carImages.length;
                        index++) {
                        carImages[index] = GameUtil.loadImage(new StringBuffer().append("/moregame").append(index).toString(),
                            true);
                    }
                    dialogLines = wrapText(TextConfig.font,
                        new String[] { Texts.gameNames[imagePage] },
                        176);
                    footerA = new Animation(gameBank, 62, true);
                    footerA.setAction(5);
                    footerA.setPosition(lowerYs[0], 150);
                    footerB = new Animation(gameBank, 62, true);
                    footerB.setAction(6);
                    footerB.setPosition(lowerYs[1], 150);
                } else {
                    for (int index = 0; index < carImages.length;
                        index++) {
                        carImages[index] = null;
                    }
                    carImages = null;
                    dialogLines = null;
                    footerA = null;
                    footerB = null;
                }
                break;
            case 81:
                if (enter) {
                    // Two shop entries: gold and shield.
                    animFrame = 0;
                    animLimit = 2;
                    boardSprite = new Animation(gameBank, 81, true);
                    boardSprite.setAction(0);
                    boardSprite.setPosition(120, 160);
                    bottomBar = new Animation(gameBank, 81, true);
                    bottomBar.setAction(2);
                    bottomBar.setPosition(175, 194);
                } else {
                    boardSprite = null;
                }
                break;
            case 90:
                if (enter) {
                    engine = new Engine("012");
                    dropTimer = 0;
                } else {
                    engine.release();
                    engine = null;
                }
                break;
            case 100:
                if (enter) {
                    // The loader stops music, frees bank images, loads the stage's background and
                    // builds a new race.
                    GameUtil.releaseSound();
                    gameBank.releaseImages();
                    image = GameUtil.loadImage(new StringBuffer().append("/").append(Texts.imageNames[Texts.levelImageIndex[SaveData.progressTime]]).toString(),
                        true);
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                    cursor = new Animation(gameBank, 61, true);
                    cursor.setAction(0);
                    cursor.setPosition(0, 228);
                    cursorTimer = 0;
                    raceTrack = new RaceTrack();
                } else {
                    cursor.release();
                    cursor = null;
                }
                break;
            case 200:
                if (enter) {
                    GameUtil.releaseSound();
                }
                break;
        }
    }


    /**
     * Draws the top screen only, then the pause box and the message box over it. Each frame starts
     * from a black 240 by 320 fill, so overlay screens draw their own full background. paint also
     * advances several animations, so their speed follows the repaint rate.
     */
    public void paint(Graphics graphics) {
        // 1. 初始化画笔参数
        graphics.setFont(TextConfig.font);
        graphics.setColor(0);
        // 2. 设置裁剪区域并清屏（240x320 全屏）
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        // Same screen ids as in updateState; ids without a case stay black.
        switch (buttonStates[levelIndex]) {
            case 0:
                // 启动/加载页
                if (messageTimer > 0) {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(Texts.messageLines[1], 120, 320 - TextConfig.fontHeight - 4, 17);
                } else if (cursorSprite != null) {
                    cursorSprite.paint(graphics);
                } else if (loadingDialog != null) {
                    loadingDialog.paint(graphics);
                }
                break;
            case 1:
                cursor.paint(graphics);
                cancelButton.paint(graphics);
                bottomBar.paint(graphics);
                break;
            case 2:
                // 剧情对话框
                cursor.paint(graphics);
                switch (cursor.getAction()) {
                    case 0:
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("沉睡中的莫西镇，突然……",
                                120, 284 - TextConfig.fontHeight / 2, 17);
                        break;
                    case 1:
                        // introScript holds two entries per line, and the even entry is the card
                        // index. listX and labelYs have only two entries, so the card index must
                        // be 0 or 1.
                        int cardIndex = Integer.parseInt(Texts.introPages[lineIndex * 2]);
                        lowerSprite.setAction(2 + cardIndex);
                        lowerSprite.paint(graphics);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        // Page charIndex shows lines charIndex * cellSize up to the next page
                        // boundary, each fontHeight + 2 pixels below the last.
                        for (int drawI = charIndex * cellSize;
                             drawI < Math.min((charIndex + 1) * cellSize, bodyLines.length);
                             drawI++) {
                            graphics.drawString(bodyLines[drawI],
                                    listX[cardIndex],
                                    labelYs[cardIndex] + (drawI % cellSize) * (TextConfig.fontHeight + 2), 0);
                        }
                        break;
                }
                break;
            case 10:
                backdrop.paint(graphics);
                cursor.paint(graphics);
                infoPanel.paint(graphics);
                // popup plays once and is dropped here when its animation ends.
                if (popup != null) {
                    popup.paint(graphics);
                    if (popup.advance(false)) popup = null;
                }
                // Puzzle-locked notice opened by the main menu's item 1.
                if (pauseRequest) {
                    drawFrame(graphics, 40, 80, 160, 160);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    graphics.drawString(Texts.puzzleLockedLines[0], 120, 133 - TextConfig.fontHeight / 2, 17);
                    graphics.drawString(Texts.puzzleLockedLines[1], 120, 186 - TextConfig.fontHeight / 2, 17);
                    drawCursor(graphics, 185, 225);
                }
                break;
            case 11:
                if (Texts.carColumns == 3) {
                    cursor.setPalette((SaveData.progressLevel) % 3, false);
                }
                cursor.paint(graphics);
                if (Texts.carColumns == 3) {
                    if ((SaveData.progressLevel) % 3 > 0) {
                        bottomSprite.setAction(0);
                        bottomSprite.setPosition(arrowX[1], arrowOffset[0]);
                        bottomSprite.paint(graphics);
                    }
                    if ((SaveData.progressLevel) % 3 < Texts.carColumns - 1) {
                        bottomSprite.setAction(1);
                        bottomSprite.setPosition(arrowX[1], arrowOffset[2]);
                        bottomSprite.paint(graphics);
                    }
                }
                // Pips for an owned car: maxUpgradeLevels / 2 empty pips, upgradeLevels / 2 filled
                // ones and a half pip when the level is odd; e.g. level 5 of maximum 8 shows 4
                // empty, 2 filled and a half at position 2.
                if (SaveData.carsOwned[SaveData.progressLevel]) {
                    for (int ddd = 0; ddd < 3; ddd++) {
                        for (int eee = 0; eee < Texts.maxUpgradeLevels[SaveData.progressLevel][ddd] / 2; eee++) {
                            carSprites.setAction(1);
                            carSprites.setPosition(cardX[eee], barYs[ddd]);
                            carSprites.paint(graphics);
                        }
                        for (int fff = 0; fff < SaveData.upgradeLevels[SaveData.progressLevel][ddd] / 2; fff++) {
                            carSprites.setAction(3);
                            carSprites.setPosition(cardX[fff], barYs[ddd]);
                            carSprites.paint(graphics);
                        }
                        if (SaveData.upgradeLevels[SaveData.progressLevel][ddd] % 2 == 1) {
                            carSprites.setAction(2);
                            carSprites.setPosition(cardX[SaveData.upgradeLevels[SaveData.progressLevel][ddd] / 2], barYs[ddd]);
                            carSprites.paint(graphics);
                        }
                    }
                } else {
                    // A locked car shows five glyph-12 placeholders per row instead of pips.
                    for (int ddd = 0; ddd < 3; ddd++) {
                        for (int eee = 0; eee < 5; eee++) {
                            GameUtil.drawDigits(graphics, cardX[eee], barYs[ddd] - 5, digitImage, 6, new int[]{12}, 0, 0);
                        }
                    }
                }
                if (popup != null) {
                    popup.paint(graphics);
                    if (popup.advance(false)) popup = null;
                }
                backButton.paint(graphics);
                break;
            case 12:
                drawBackground(graphics);
                // The menu art follows the selected item through the action number.
                cursor.setAction(0 + fieldX);
                cursor.paint(graphics);
                // Restart question with yes and no labels over the lower corners.
                if (pauseRequest) {
                    drawFrame(graphics, 40, 80, 160, 160);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    for (int drawi = 0; drawi < dialogLines.length; drawi++) {
                        graphics.drawString(dialogLines[drawi], 55, 95 + drawi * (TextConfig.fontHeight + 2), 0);
                    }
                    graphics.drawString("是", 65, 205, 17);
                    graphics.drawString("否", 175, 205, 17);
                }
                if (!pauseRequest) {
                    backButton.paint(graphics);
                }
                break;
            case 13:
                cursor.paint(graphics);
                infoPanel.setAction(15 + SaveData.progressStars);
                infoPanel.paint(graphics);
                // For each of four groups of three stages, highlight 19 + j is drawn once the
                // group's first stage is won.
                for (int j = 0; j < 4; j++) {
                    if (SaveData.stageWon[j * 3]) {
                        highlight.setAction(19 + j);
                        highlight.setPosition(120, 160);
                        highlight.paint(graphics);
                    }
                }
                // Other stages are drawn only when their lock type allows it (type 0 always, type
                // 1 after tutorialDone). Markers use action 1 uncleared, 2 cleared, 3 won and 13
                // crowned, the first three plus 6 when stageKinds is not 1.
                for (int i = 0; i < 12; i++) {
                    if (i != SaveData.progressTime
                            && (Texts.stageLockTypes[i] == 0 || (Texts.stageLockTypes[i] == 1 && SaveData.tutorialDone))) {
                        if (SaveData.stageCleared[i]) {
                            if (SaveData.stageWon[i]) {
                                if (SaveData.crownWon[i]) {
                                    carSprites.setAction(13);
                                } else {
                                    carSprites.setAction(3 + (Texts.stageKinds[i] == 1 ? 0 : 6));
                                }
                            } else {
                                carSprites.setAction(2 + (Texts.stageKinds[i] == 1 ? 0 : 6));
                            }
                        } else {
                            carSprites.setAction(1 + (Texts.stageKinds[i] == 1 ? 0 : 6));
                        }
                        carSprites.setPosition(Texts.stageMapX[i], Texts.stageMapY[i]);
                        carSprites.paint(graphics);
                    }
                }
                if (animating) {
                    footerSprite.setPosition(Texts.stageMapX[SaveData.progressTime],
                            Texts.stageMapY[SaveData.progressTime]);
                    footerSprite.paint(graphics);
                } else {
                    // The selected stage uses actions 4, 6 or 14 the same way, and only the unwon
                    // action 4 (plus 6) loops.
                    if (SaveData.stageCleared[SaveData.progressTime]
                            && SaveData.stageWon[SaveData.progressTime]) {
                        if (SaveData.crownWon[SaveData.progressTime]) {
                            footerSprite.changeAction(14);
                        } else {
                            footerSprite.changeAction(6 + (Texts.stageKinds[SaveData.progressTime] == 1 ? 0 : 6));
                        }
                    } else {
                        footerSprite.changeAction(4 + (Texts.stageKinds[SaveData.progressTime] == 1 ? 0 : 6));
                    }
                    footerSprite.setPosition(Texts.stageMapX[SaveData.progressTime],
                            Texts.stageMapY[SaveData.progressTime]);
                    footerSprite.paint(graphics);
                    footerSprite.advance(footerSprite.getAction()
                            == 4 + (Texts.stageKinds[SaveData.progressTime] == 1 ? 0 : 6));
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x3D2015);
                graphics.drawString("当前纪录", 70, nameXs[0] - TextConfig.fontHeight / 2, 17);
                // Best time of the selected stage, frames times frameDelay, split by
                // GameUtil.splitTime and drawn centred with separator glyph 10.
                int[] digits7 = GameUtil.splitTime(
                        frameDelay * SaveData.bestTimes[SaveData.progressTime], 2);
                drawNumberRow(graphics, 155, nameXs[0] - 5, digits7, 2, 0, 1);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x3D2015);
                // Goal text uses goalTextParts[1] when the goal is 1 and goalTextParts[0]
                // otherwise, followed by the goal number and parts 2 and 3.
                if (Texts.stageGoals[SaveData.progressTime] == 1) {
                    graphics.drawString(Texts.goalTextParts[1] + Texts.stageGoals[SaveData.progressTime]
                                    + Texts.goalTextParts[2] + Texts.goalTextParts[3],
                            120, nameXs[1] - TextConfig.fontHeight / 2, 17);
                } else {
                    graphics.drawString(Texts.goalTextParts[0] + Texts.stageGoals[SaveData.progressTime]
                                    + Texts.goalTextParts[2] + Texts.goalTextParts[3],
                            120, nameXs[1] - TextConfig.fontHeight / 2, 17);
                }
                if (pauseRequest) {
                    drawFrame(graphics, 40, 80, 160, 160);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    graphics.drawString(Texts.stageConfirmLines[0], 120, 133 - TextConfig.fontHeight / 2, 17);
                    String bossInfo;
                    // Names the required car by the first three characters of the name a third
                    // (stage 9) or two thirds (stage 10) into carNames, matching the car rule in
                    // updateState for both 3 and 9 cars.
                    if (SaveData.progressTime == 9) {
                        bossInfo = Texts.carNames[Texts.carNames.length / 3].substring(0, 3);
                    } else {
                        bossInfo = Texts.carNames[2 * (Texts.carNames.length / 3)].substring(0, 3);
                    }
                    graphics.drawString(bossInfo, 120, 160 - TextConfig.fontHeight / 2, 17);
                    graphics.drawString(Texts.stageConfirmLines[1], 120, 186 - TextConfig.fontHeight / 2, 17);
                    drawCursor(graphics, 185, 225);
                }
                backButton.paint(graphics);
                break;
            case 18:
                // 剧情对话框2
                int textTypeE = Integer.parseInt(Texts.stageStories[chapterIndex][lineIndex * 3]);
                // The triple's first two strings, speaker type and index, are parsed again on
                // every paint.
                int textIndexE = Integer.parseInt(Texts.stageStories[chapterIndex][lineIndex * 3 + 1]);
                // Static layout: type 0 shows a middleSprite action from 20, type 1 a panelU
                // action from 9, types 2 to 5 panelU actions 16 to 19; the text panel uses action
                // 15 for type 0 and 14 otherwise. Speakers animate only while the page is still
                // typing.
                if (!hasAlternate) {
                   drawBackground(graphics);
                   switch (textTypeE) {
                        case 0:
                            middleSprite.changeAction(20 + textIndexE);
                            lowerSprite.setAction(15);
                            middleSprite.paint(graphics);
                            middleSprite.advance(!gameOver);
                            break;
                        case 1:
                            panelU.changeAction(9 + textIndexE);
                            lowerSprite.setAction(14);
                            panelU.paint(graphics);
                            panelU.advance(!gameOver);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            panelU.changeAction(16 + textTypeE - 2);
                            lowerSprite.setAction(14);
                            panelU.paint(graphics);
                            panelU.advance(!gameOver);
                            break;
                    }
                } else {
                    if (image != null) {
                        // The background scrolls 4 pixels a frame: the first tile starts at (frame
                        // * 4) % width - width and tiles repeat until x reaches 240; e.g. width
                        // 200 at frame 10 draws at -160 and 40.
                        for (int bgOffset = (frame * 4) % imageWidth - imageWidth;
                             bgOffset < 240;
                             bgOffset += imageWidth) {
                            graphics.drawImage(image, bgOffset, 160 - imageHeight / 2, 0);
                        }
                    }
                    cursor.setPosition(120, 160 + sineTable[frame % 8]);
                    cursor.paint(graphics);
                    switch (textTypeE) {
                        case 0:
                            middleSprite.changeAction(2 + textIndexE);
                            panelU.changeAction(9);
                            lowerSprite.setAction(15);
                            break;
                        case 1:
                            middleSprite.changeAction(2);
                            panelU.changeAction(9 + textIndexE);
                            lowerSprite.setAction(14);
                            break;
                    }
                    panelU.setPosition(120, 160 + sineTable[frame % 8]);
                    panelU.paint(graphics);
                    panelU.advance(!gameOver);
                    middleSprite.setPosition(120, 160 + sineTable[frame % 8]);
                    middleSprite.paint(graphics);
                    middleSprite.advance(!gameOver);
                    flagSprite.paint(graphics);
                    flagSprite.advance(true);
                }
                lowerSprite.paint(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x351F05);
                // chIdx2 counts the characters of earlier lines on this page. With lines of 10 and
                // 8 characters and angle 14, the first line shows whole and the second shows its
                // first 4 characters.
                int chIdx2 = 0;
                for (int line2 = charIndex * bigCellSize;
                     line2 < Math.min((charIndex + 1) * bigCellSize, bodyLines.length);
                     line2++) {
                    if (angle > chIdx2) {
                        // 1. 当前演出位置在本行范围内 (正在打字中)
                        if (angle < chIdx2 + bodyLines[line2].length()) {
                            // 截取子字符串显示
                            graphics.drawString(bodyLines[line2].substring(0, angle - chIdx2),
                                    20,
                                    bigCellY + (line2 % bigCellSize) * (TextConfig.fontHeight + 2),
                                    0);

                        } else {
                            // 2. 当前演出进度已经超过了这一行 (整行已显示)
                            graphics.drawString(bodyLines[line2], 20,
                                    bigCellY + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
                            // 边界检查：是否是当前页面最后一行
                            if (line2 == Math.min((charIndex + 1) * bigCellSize, bodyLines.length) - 1) {
                                // 标记本页已显示完，可以显示继续图标
                                gameOver = true;
                            }
                        }
                    }
                    // 累加字符计数，准备处理下一行
                    chIdx2 += bodyLines[line2].length();
                }
                if (gameOver && !pauseRequest) {
                    drawCursor(graphics, 220, 298);
                }
                if (pauseRequest) {
                    drawFrame(graphics, 40, 80, 160, 160);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    graphics.drawString(Texts.purchaseLines[0], 120, 106 - TextConfig.fontHeight / 2, 17);
                    // The coin icon sits left of the centred number, shifted by half its 6-pixel
                    // digits: 50000 has 5 digits, so x = 96 - 15 = 81.
                    graphics.drawImage(coinIcon,
                            96 - Integer.toString(50000).length() * 6 / 2,
                            127,
                            0);
                    GameUtil.drawNumber(graphics, 120, 128, digitImage, 6, 50000, 1, 1, 17);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString(Texts.purchaseLines[1], 120, 160 - TextConfig.fontHeight / 2, 17);

                    graphics.drawImage(coinIcon,
                            96 - Integer.toString(SaveData.gold).length() * 6 / 2,
                            180,
                            0);
                    GameUtil.drawNumber(graphics, 120, 181, digitImage, 6, SaveData.gold, 1, 1, 17);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString("是", 65, 205, 17);
                    graphics.drawString("否", 175, 205, 17);
                }
                break;
            case 20:
                // 比赛场景
                raceTrack.paint(graphics);
                cancelButton.paint(graphics);
                bottomBar.paint(graphics);
                // Shield prompt with yes and no labels, drawn over the race.
                if (pauseRequest) {
                    drawFrame(graphics, 40, 80, 160, 160);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    for (int drawi = 0; drawi < dialogLines.length; drawi++) {
                        graphics.drawString(dialogLines[drawi], 55, 95 + drawi * (TextConfig.fontHeight + 2), 0);
                    }
                    graphics.drawString("是", 65, 205, 17);
                    graphics.drawString("否", 175, 205, 17);
                }
                break;
            case 21:
                drawBackground(graphics);
                cursor.paint(graphics);
                infoPanel.paint(graphics);
                if (popup != null) {
                    popup.paint(graphics);
                    if (popup.advance(false)) popup = null;
                }
                break;
            case 30:
                // 比赛结算展示
                backdrop.paint(graphics);
                cursor.paint(graphics);
                resultBanner.paint(graphics);
                resultBanner.advance(false);
                // The bonus icon appears only for first place.
                if (finishPlace == 1) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(bonusIcon, 80, 100, 3);
                }
                badgeSprite.paint(graphics);
                // Race time in frames, times frameDelay, split and centred on the first result
                // row.
                int[] digitsG = GameUtil.splitTime(frameDelay * raceBestTime, 2);
                drawNumberRow(graphics, resultXs[0], gridLeftXs[0], digitsG, 2, 0, 1);
                // The record icon blinks, 4 frames on and 4 off, when the race time equals the
                // stored best.
                if (raceBestTime == SaveData.bestTimes[SaveData.progressTime] && frame % 8 < 4) {
                    iconSprite.setPosition(106, 148);
                    iconSprite.paint(graphics);
                }
                GameUtil.drawNumber(graphics, resultXs[1], gridLeftXs[1], digitImage, 6, raceScore, 1, 1, 17);
                GameUtil.drawNumber(graphics, resultXs[2], gridLeftXs[2], digitImage, 6, levelBonus, 1, 1, 17);
                GameUtil.drawNumber(graphics, resultXs[3], gridLeftXs[3], digitImage, 6, rewardTotal, 1, 1, 17);
                // Points line only when this win added stage points.
                if (hasInput) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    graphics.drawString("QQ积分+" + Texts.stagePoints[SaveData.progressTime],
                            120, 248 - TextConfig.fontHeight / 2, 17);
                }
                cancelButton.paint(graphics);
                bottomBar.paint(graphics);
                // Reward panel for the crown just collected, crownCount - 1 in rewardsA.
                if (levelWon) {
                    drawRewardPanel(graphics, 0, crownCount - 1);
                }
                break;
            case 31:
                drawBackground(graphics);
                boardSprite.paint(graphics);
                GameUtil.drawNumber(graphics, 130, 72, digitImage, 6, SaveData.gold, 1, 1, 17);
                for (int gi = 0; gi < 3; gi++) {
                    for (int gj = 0; gj < Texts.maxUpgradeLevels[SaveData.progressLevel][gi] / 2; gj++) {
                        carSprites.setAction(1);
                        carSprites.setPosition(gridX[gj], gridY[gi]);
                        carSprites.paint(graphics);
                    }
                    for (int gj = 0; gj < SaveData.upgradeLevels[SaveData.progressLevel][gi] / 2; gj++) {
                        carSprites.setAction(3);
                        carSprites.setPosition(gridX[gj], gridY[gi]);
                        carSprites.paint(graphics);
                    }
                    if (SaveData.upgradeLevels[SaveData.progressLevel][gi] % 2 == 1) {
                        carSprites.setAction(2);
                        carSprites.setPosition(gridX[SaveData.upgradeLevels[SaveData.progressLevel][gi] / 2], gridY[gi]);
                        carSprites.paint(graphics);
                    }
                }
                // Marker on the last pip of the selected row, (level - 1) / 2: level 5 gives 2,
                // and level 0 gives 0 because Java division truncates toward zero.
                footerSprite.setPosition(gridX[(SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex] - 1) / 2],
                        gridY[upgradeIndex]);
                footerSprite.paint(graphics);
                footerSprite.advance(false);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x351F05);
                switch (upgradeIndex) {
                    case 0:
                        if (SaveData.upgradeLevels[SaveData.progressLevel][0]
                                < Texts.maxUpgradeLevels[SaveData.progressLevel][0]) {
                            for (int gi = 0; gi < slotLabels[upgradeIndex].length; gi++) {
                                graphics.drawString(slotLabels[upgradeIndex][gi],
                                        120, nameYs[0] - TextConfig.fontHeight / 2 + gi * (TextConfig.fontHeight + 1), 17);
                            }
                            graphics.drawString("升级需要"
                                            + Texts.upgradePrices[SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex]
                                            - Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]] + "金币",
                                    120, nameYs[1] - TextConfig.fontHeight / 2, 17);
                        } else {
                            graphics.drawString("速度已经达到顶级", 120, nameYs[0], 17);
                        }
                        break;
                    case 1:
                        if (SaveData.upgradeLevels[SaveData.progressLevel][1]
                                < Texts.maxUpgradeLevels[SaveData.progressLevel][1]) {
                            for (int gi = 0; gi < slotLabels[upgradeIndex].length; gi++) {
                                graphics.drawString(slotLabels[upgradeIndex][gi],
                                        120, nameYs[0] - TextConfig.fontHeight / 2 + gi * (TextConfig.fontHeight + 1), 17);
                            }
                            graphics.drawString("升级需要"
                                            + Texts.upgradePrices[SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex]
                                            - Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]] + "金币",
                                    120, nameYs[1] - TextConfig.fontHeight / 2, 17);
                        } else {
                            graphics.drawString("加速力已经达到顶级", 120, nameYs[0], 17);
                        }
                        break;
                    case 2:
                        if (SaveData.upgradeLevels[SaveData.progressLevel][2]
                                < Texts.maxUpgradeLevels[SaveData.progressLevel][2]) {
                            for (int gi = 0; gi < slotLabels[upgradeIndex].length; gi++) {
                                graphics.drawString(slotLabels[upgradeIndex][gi],
                                        120, nameYs[0] - TextConfig.fontHeight / 2 + gi * (TextConfig.fontHeight + 1), 17);
                            }
                            graphics.drawString("升级需要"
                                            + Texts.upgradePrices[SaveData.upgradeLevels[SaveData.progressLevel][upgradeIndex]
                                            - Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]] + "金币",
                                    120, nameYs[1] - TextConfig.fontHeight / 2, 17);
                        } else {
                            graphics.drawString("安全性已经达到顶级", 120, nameYs[0], 17);
                        }
                        break;
                }
                bottomBar.paint(graphics);
                break;
            case 32:
                drawBackground(graphics);
                switch (scrollX) {
                    case 4:
                    case 6:
                    case 7:
                    case 11:
                        cursor.paint(graphics);
                        // these states also show the dialogue box below
                    case 0:
                    case 1:
                    case 2:
                        int uncleteE0 = Integer.parseInt(Texts.stageStories[chapterIndex][lineIndex * 3]);
                        int uncleIdxE0 = Integer.parseInt(Texts.stageStories[chapterIndex][lineIndex * 3 + 1]);
                        switch (uncleteE0) {
                            case 0:
                                middleSprite.changeAction(20 + uncleIdxE0);
                                lowerSprite.setAction(15);
                                middleSprite.paint(graphics);
                                middleSprite.advance(!gameOver);
                                break;
                            case 1:
                                panelU.changeAction(9 + uncleIdxE0);
                                lowerSprite.setAction(14);
                                panelU.paint(graphics);
                                panelU.advance(!gameOver);
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                panelU.changeAction(16 + uncleteE0 - 2);
                                lowerSprite.setAction(14);
                                panelU.paint(graphics);
                                panelU.advance(!gameOver);
                                break;
                        }
                        lowerSprite.paint(graphics);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        int chIdxE0 = 0;
                        for (int line2 = charIndex * bigCellSize;
                             line2 < Math.min(
                                (charIndex + 1) * bigCellSize,
                                bodyLines.length);
                             line2++) {
                            if (angle > chIdxE0) {
                                if (angle < chIdxE0 + bodyLines[line2].length()) {
                                    graphics.drawString(bodyLines[line2].substring(
                                                    0, angle - chIdxE0),
                                            20, bigCellY + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
                                } else {
                                    graphics.drawString(bodyLines[line2],
                                            20, bigCellY + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
                                    if (line2 == Math.min((charIndex + 1) * bigCellSize,
                                            bodyLines.length) - 1) {
                                        gameOver = true;
                                    }
                                }
                            }
                            chIdxE0 += bodyLines[line2].length();
                        }
                        if (gameOver) {
                            drawCursor(graphics, 220, 298);
                        }
                        break;
                    case 3:
                    case 5:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                        cursor.paint(graphics);
                        cursor.advance(false);
                        break;
                    case 13:
                        if (image != null) {
                            graphics.drawImage(image,
                                    (frame * 4) % imageWidth, 160, 3);
                            graphics.drawImage(image,
                                    (frame * 4) % imageWidth - imageWidth, 160, 3);
                        }
                        cursor.setPosition(120, 160 + sineTable[frame % 8]);
                        cursor.paint(graphics);
                        int uncleteE13 = Integer.parseInt(Texts.stageStories[chapterIndex][lineIndex * 3]);
                        int uncleIdxE13 = Integer.parseInt(Texts.stageStories[chapterIndex][lineIndex * 3 + 1]);
                        switch (uncleteE13) {
                            case 0:
                                middleSprite.changeAction(2 + uncleIdxE13);
                                panelU.changeAction(9);
                                lowerSprite.setAction(15);
                                break;
                            case 1:
                                middleSprite.changeAction(2);
                                panelU.changeAction(9 + uncleIdxE13);
                                lowerSprite.setAction(14);
                                break;
                        }
                        panelU.setPosition(120, 160 + sineTable[frame % 8]);
                        panelU.paint(graphics);
                        panelU.advance(!gameOver);
                        middleSprite.setPosition(120, 160 + sineTable[frame % 8]);
                        middleSprite.paint(graphics);
                        middleSprite.advance(!gameOver);
                        flagSprite.paint(graphics);
                        flagSprite.advance(true);
                        lowerSprite.paint(graphics);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        int chIdxE13 = 0;
                        for (int line2 = charIndex * bigCellSize;
                             line2 < Math.min(
                                (charIndex + 1) * bigCellSize,
                                bodyLines.length);
                             line2++) {
                            if (angle > chIdxE13) {
                                if (angle < chIdxE13 + bodyLines[line2].length()) {
                                    graphics.drawString(bodyLines[line2].substring(
                                                    0, angle - chIdxE13),
                                            20, bigCellY + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
                                } else {
                                    graphics.drawString(bodyLines[line2],
                                            20, bigCellY + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
                                    if (line2 == Math.min((charIndex + 1) * bigCellSize,
                                            bodyLines.length) - 1) {
                                        gameOver = true;
                                    }
                                }
                            }
                            chIdxE13 += bodyLines[line2].length();
                        }
                        if (gameOver && !levelWon) {
                            drawCursor(graphics, 220, 298);
                        }
                        break;
                }
                if (levelWon) {
                    drawRewardPanel(graphics, 1, 0);
                }
                break;
            case 40:
                drawBackground(graphics);
                boardSprite.paint(graphics);
                boardSprite.advance(false);
                bottomBar.paint(graphics);
                break;
            case 41:
                drawBackground(graphics);
                boardSprite.paint(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x3D2015);
                for (int drawk = helpIndex; drawk < Math.min(dialogLines.length, helpIndex + lineSpacing); drawk++) {
                    graphics.drawString(dialogLines[drawk], 30, 98 + (drawk - helpIndex) * (TextConfig.fontHeight + 1), 0);
                }
                if (dialogLines.length > lineSpacing) {
                    GameUtil.drawOutlinedText(graphics, "按上下键翻页", 120, 260, 0xFFFF00, 0x022441, 17);
                }
                break;
            case 52:
            case 54:
            case 55:
                drawFrame(graphics, 0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x351F05);
                for (int drawi = 0; drawi < infoLines.length; drawi++) {
                    graphics.drawString(infoLines[drawi], 32, infoX + drawi * (TextConfig.fontHeight + 1), 0);
                }
                if (isMoving) {
                    graphics.drawString("返回", 228 - TextConfig.testCharWidth * "返回".length() / 2, 285, 17);
                } else {
                    graphics.drawString("购买", 12 + TextConfig.testCharWidth * "购买".length() / 2, 285, 17);
                    graphics.drawString("返回", 228 - TextConfig.testCharWidth * "返回".length() / 2, 285, 17);
                }
                break;
            case 60:
                drawFrame(graphics, 0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x351F05);
                switch (communityPage) {
                    case 0:
                        graphics.drawString("QQ游戏积分", 120, 60, 17);
                        for (int drawi = 0; drawi < dialogLines.length; drawi++) {
                            graphics.drawString(dialogLines[drawi], 32, 90 + drawi * (TextConfig.fontHeight + 1), 0);
                        }
                        graphics.drawString("QQ游戏积分:" + SaveData.rewardPoints, 120, 200, 17);
                        footerB.paint(graphics);
                        footerB.advance(true);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("免费上传",
                                12 + TextConfig.testCharWidth * "免费上传".length() / 2, 285, 17);
                        graphics.drawString("返回", 228 - TextConfig.testCharWidth * "返回".length() / 2, 285, 17);
                        break;
                    case 1:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("QQ游戏积分上传", 120, 60, 17);
                        for (int drawi = 0; drawi < dialogLines.length; drawi++) {
                            graphics.drawString(dialogLines[drawi], 32, 90 + drawi * (TextConfig.fontHeight + 1), 0);
                        }
                        graphics.drawString("QQ: " + SaveData.saveBuffer.toString() + "_", 120, 200, 17);
                        graphics.drawString("确定",
                                12 + TextConfig.testCharWidth * "确定".length() / 2, 285, 17);
                        graphics.drawString("取消",
                                228 - TextConfig.testCharWidth * "取消".length() / 2, 285, 17);
                        break;
                    case 2:
                        graphics.drawString("QQ手游PK台", 120, 60, 17);
                        for (int drawi = 0; drawi < dialogLines.length; drawi++) {
                            graphics.drawString(dialogLines[drawi], 32, 90 + drawi * (TextConfig.fontHeight + 1), 0);
                        }
                        footerA.paint(graphics);
                        footerA.advance(true);
                        footerB.paint(graphics);
                        footerB.advance(true);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("手游PK台",
                                12 + TextConfig.testCharWidth * "手游PK台".length() / 2, 285, 17);
                        graphics.drawString("返回",
                                228 - TextConfig.testCharWidth * "返回".length() / 2, 285, 17);
                        break;
                    case 3:
                        graphics.drawString("积分兑换规则", 120, 60, 17);
                        for (int drawi = 0; drawi < dialogLines.length; drawi++) {
                            graphics.drawString(dialogLines[drawi], 32, 90 + drawi * (TextConfig.fontHeight + 1), 0);
                        }
                        for (int drawi = 0; drawi < 4; drawi++) {
                            if (drawi == 3 && !SaveData.tutorialDone) {
                                graphics.drawString("????: 0/?", 120, 160 + drawi * (TextConfig.fontHeight + 1), 17);
                            } else {
                                graphics.drawString(Texts.exchangeNames[drawi] + ": " + exchangeCounts[drawi] + "/" + 3, 120, 160 + drawi * (TextConfig.fontHeight + 1), 17);
                            }
                        }
                        footerA.paint(graphics);
                        footerA.advance(true);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("返回",
                                228 - TextConfig.testCharWidth * "返回".length() / 2, 285, 17);
                        break;
                }
                break;
            case 70:
                // 拼图选择
                backdrop.paint(graphics);
                cancelButton.paint(graphics);
                bottomBar.paint(graphics);
                for (int gridK = 0; gridK < buttonXs2.length; gridK++) {
                    // Thumbnail index on page puzzlePage. The loop stops at puzzleCount, so the last
                    // page can show fewer than six thumbnails.
                    int puzzleIdx = puzzlePage * buttonXs2.length + gridK;
                    if (puzzleIdx >= SaveData.puzzleCount) break;
                    for (int gridM = 0; gridM < pieceShapes.length; gridM++) {
                        GameUtil.drawImage(graphics, frameMasks[gridM],
                                buttonXs2[gridK] - 32
                                        + 8 * SaveData.puzzleGrid[puzzleIdx][40 + gridM * 3 + 1],
                                buttonYs[gridK] - 20
                                        + 8 * SaveData.puzzleGrid[puzzleIdx][40 + gridM * 3 + 2],
                                pieceRotations[SaveData.puzzleGrid[puzzleIdx][40 + gridM * 3]]);
                    }
                    GameUtil.drawNumber(graphics, buttonXs2[gridK], buttonYs[gridK] - 12 - 20 - 1,
                            overlayImage, 8, puzzleIdx + 1, 1, 1, 17);
                }
                if (puzzlePage > 0) {
                    footerA.paint(graphics);
                    footerA.advance(true);
                }
                if (puzzlePage < (SaveData.puzzleCount - 1) / buttonXs2.length) {
                    footerB.paint(graphics);
                    footerB.advance(true);
                }
                break;
            case 71:
                // 拼图主游戏
                backdrop.paint(graphics);
                bottomBar.paint(graphics);
                if (idleFrames >= 50) {
                    extraSprite.changeAction(9);
                } else {
                    extraSprite.changeAction(8);
                }
                extraSprite.paint(graphics);
                extraSprite.advance(true);
                if (SaveData.puzzleCurrent > 0) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0xFFFF00);
                    for (int pzI = 0; pzI < pieceShapes.length; pzI++) {
                        curPieceIndex = pzI;
                        curShapeIndex = Texts.puzzleSolutions[SaveData.puzzleCurrent][40 + pzI * 3];
                        curCol = Texts.puzzleSolutions[SaveData.puzzleCurrent][40 + pzI * 3 + 1];
                        curRow = Texts.puzzleSolutions[SaveData.puzzleCurrent][40 + pzI * 3 + 2];
                        for (int pzJ = 0; pzJ < pieceShapes2[curShapeIndex][curPieceIndex].length; pzJ++) {
                            for (int pzK = 0; pzK < pieceShapes2[curShapeIndex][curPieceIndex][0].length; pzK++) {
                                if (pieceShapes2[curShapeIndex][curPieceIndex][pzJ][pzK] == 1) {
                                    if (pzJ == 0
                                            || pieceShapes2[curShapeIndex][curPieceIndex][pzJ - 1][pzK]
                                            != 1) {
                                        graphics.drawLine(20 + 25 * (curCol + pzK), 27 + 25 * (curRow + pzJ),
                                                20 + 25 * (curCol + pzK + 1), 27 + 25 * (curRow + pzJ));
                                    }
                                    if (pzJ >= pieceShapes2[curShapeIndex][curPieceIndex].length - 1
                                            || pieceShapes2[curShapeIndex][curPieceIndex][pzJ + 1][pzK]
                                            != 1) {
                                        graphics.drawLine(20 + 25 * (curCol + pzK), 27 + 25 * (curRow + pzJ + 1),
                                                20 + 25 * (curCol + pzK + 1), 27 + 25 * (curRow + pzJ + 1));
                                    }
                                    if (pzK == 0
                                            || pieceShapes2[curShapeIndex][curPieceIndex][pzJ][pzK - 1]
                                            != 1) {
                                        graphics.drawLine(20 + 25 * (curCol + pzK), 27 + 25 * (curRow + pzJ),
                                                20 + 25 * (curCol + pzK), 27 + 25 * (curRow + pzJ + 1));
                                    }
                                    if (pzK >= pieceShapes2[curShapeIndex][curPieceIndex][0].length - 1
                                            || pieceShapes2[curShapeIndex][curPieceIndex][pzJ][pzK + 1]
                                            != 1) {
                                        graphics.drawLine(
                                                20 + 25 * (curCol + pzK + 1), 27 + 25 * (curRow + pzJ),
                                                20 + 25 * (curCol + pzK + 1), 27 + 25 * (curRow + pzJ + 1));
                                    }
                                }
                            }
                        }
                    }
                }
                for (int pzI = 0; pzI < pieceShapes.length; pzI++) {
                    if (pieceCounts[pzI] == 0) {
                        GameUtil.drawImage(graphics, frameMasks[pzI],
                                cellXs[pzI] - 8 * pieceShapes2[pieceRotation[pzI]][pzI][0].length / 2,
                                cellYs[pzI] - 8 * pieceShapes2[pieceRotation[pzI]][pzI].length / 2,
                                pieceRotations[pieceRotation[pzI]]);
                    }
                }
                for (int pzI = 0; pzI < pieceShapes.length; pzI++) {
                    if (pieceCounts[pzI] == 1) {
                        GameUtil.drawImage(graphics, pieceImages[pzI],
                                20 + 25 * pieceX[pzI], 27 + 25 * pieceY[pzI], pieceRotations[pieceRotation[pzI]]);
                    }
                }
                if (selectedPiece >= 0) {
                    GameUtil.drawImage(graphics, pieceImages[selectedPiece],
                            20 + 25 * pieceX[selectedPiece], 27 + 25 * pieceY[selectedPiece],
                            pieceRotations[pieceRotation[selectedPiece]]);
                    mapMarker.setPosition(
                            20 + 25 * pieceX[selectedPiece]
                                    + 25 * pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length / 2,
                            27 + 25 * pieceY[selectedPiece]
                                    + 25 * pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length / 2);
                    mapMarker.paint(graphics);
                    mapMarker.advance(true);
                } else {
                    // When cursorArea is 0 the cursor is on a board cell and is centred there
                    // with a 12-pixel offset. Otherwise it points at a tray slot, and cursorCol2
                    // is used as a slot index into cellXs.
                    if (cursorArea == 0) {
                        footerSprite.setPosition(
                                20 + 25 * cursorCol2 + 12, 27 + 25 * cursorRow2 + 12);
                    } else {
                        footerSprite.setPosition(cellXs[cursorCol2], cellYs[cursorCol2]);
                    }
                    footerSprite.paint(graphics);
                }
                switch (hintCount) {
                    case 1:
                        drawFrame(graphics, 30, 180, 180, 100);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("拼图完成！",
                                120, 230 - TextConfig.fontHeight / 2, 17);
                        drawCursor(graphics, 195, 265);
                        break;
                    case 2:
                        drawFrame(graphics, 30, 180, 180, 100);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString(Texts.puzzleDoneLines[0],
                                120, 213 - TextConfig.fontHeight / 2, 17);
                        graphics.drawString(Texts.puzzleDoneLines[1] + SaveData.puzzleCount + Texts.puzzleDoneLines[2],
                                120, 246 - TextConfig.fontHeight / 2, 17);
                        drawCursor(graphics, 195, 265);
                        break;
                    case 3:
                        drawFrame(graphics, 30, 180, 180, 100);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString(Texts.puzzleDuplicateLines[0],
                                120, 213 - TextConfig.fontHeight / 2, 17);
                        graphics.drawString(Texts.puzzleDuplicateLines[1] + (duplicateIndex + 1) + Texts.puzzleDuplicateLines[2],
                                120, 246 - TextConfig.fontHeight / 2, 17);
                        drawCursor(graphics, 195, 265);
                        break;
                    case 4:
                        drawRewardPanel(graphics, 1, SaveData.puzzleCount - 1);
                        break;
                }
                if (pauseRequest) {
                    drawFrame(graphics, 40, 80, 160, 160);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    if (SaveData.puzzleCurrent == 0) {
                        graphics.drawString(Texts.hintConfirmLines[0], 120,
                                133 - TextConfig.fontHeight / 2, 17);
                        graphics.drawString(Texts.hintConfirmLines[1], 120,
                                186 - TextConfig.fontHeight / 2, 17);
                    } else {
                        graphics.drawString("已在提示中", 120, 160 - TextConfig.fontHeight / 2, 17);
                    }
                    drawCursor(graphics, 185, 225);
                }
                break;
            case 72:
                backdrop.paint(graphics);
                for (int pzI = 0; pzI < bonusCount; pzI++) {
                    int pzP = Texts.fragmentOrder[pzI];
                    GameUtil.drawImage(graphics, pieceImages[pzP],
                            20 + 25 * Texts.fragmentLayout[pzP * 3 + 1],
                            27 + 25 * Texts.fragmentLayout[pzP * 3 + 2],
                            pieceRotations[Texts.fragmentLayout[pzP * 3]]);
                }
                switch (hintCount) {
                    case 0:
                        drawFrame(graphics, 50, 70, 140, 180);
                        GameUtil.drawImage(graphics,
                                pieceImages[Texts.fragmentOrder[bonusCount]],
                                120 - 25 * pieceShapes2[pieceRotation[Texts.fragmentOrder[bonusCount]]][Texts.fragmentOrder[bonusCount]][0].length / 2,
                                140 - 25 * pieceShapes2[pieceRotation[Texts.fragmentOrder[bonusCount]]][Texts.fragmentOrder[bonusCount]].length / 2,
                                pieceRotations[pieceRotation[Texts.fragmentOrder[bonusCount]]]);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("发现谜之碎片！",
                                120, 215 - TextConfig.fontHeight / 2, 17);
                        drawCursor(graphics, 175, 235);
                        break;
                    case 1:
                        if (selectedPiece >= 0) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor((frame % 4 < 2) ? 0xFFFF00 : 0x000000);
                            for (int pzJ = 0; pzJ < pieceShapes2[curShapeIndex][curPieceIndex].length; pzJ++) {
                                for (int pzK = 0; pzK < pieceShapes2[curShapeIndex][curPieceIndex][0].length; pzK++) {
                                    if (pieceShapes2[curShapeIndex][curPieceIndex][pzJ][pzK] == 1) {
                                        if (pzJ == 0
                                                || pieceShapes2[curShapeIndex][curPieceIndex][pzJ - 1][pzK]
                                                != 1) {
                                            graphics.drawLine(20 + 25 * (curCol + pzK), 27 + 25 * (curRow + pzJ),
                                                    20 + 25 * (curCol + pzK + 1), 27 + 25 * (curRow + pzJ));
                                        }
                                        if (pzJ >= pieceShapes2[curShapeIndex][curPieceIndex].length - 1
                                                || pieceShapes2[curShapeIndex][curPieceIndex][pzJ + 1][pzK]
                                                != 1) {
                                            graphics.drawLine(20 + 25 * (curCol + pzK), 27 + 25 * (curRow + pzJ + 1),
                                                    20 + 25 * (curCol + pzK + 1), 27 + 25 * (curRow + pzJ + 1));
                                        }
                                        if (pzK == 0
                                                || pieceShapes2[curShapeIndex][curPieceIndex][pzJ][pzK - 1]
                                                != 1) {
                                            graphics.drawLine(20 + 25 * (curCol + pzK), 27 + 25 * (curRow + pzJ),
                                                    20 + 25 * (curCol + pzK), 27 + 25 * (curRow + pzJ + 1));
                                        }
                                        if (pzK >= pieceShapes2[curShapeIndex][curPieceIndex][0].length - 1
                                                || pieceShapes2[curShapeIndex][curPieceIndex][pzJ][pzK + 1]
                                                != 1) {
                                            graphics.drawLine(20 + 25 * (curCol + pzK + 1),
                                                    27 + 25 * (curRow + pzJ),
                                                    20 + 25 * (curCol + pzK + 1),
                                                    27 + 25 * (curRow + pzJ + 1));
                                        }
                                    }
                                }
                            }
                            GameUtil.drawImage(graphics, pieceImages[selectedPiece],
                                    20 + 25 * pieceX[selectedPiece],
                                    27 + 25 * pieceY[selectedPiece],
                                    pieceRotations[pieceRotation[selectedPiece]]);
                            mapMarker.setPosition(
                                    20 + 25 * pieceX[selectedPiece]
                                            + 25 * pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
                                            / 2,
                                    27 + 25 * pieceY[selectedPiece]
                                            + 25 * pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
                                            / 2);
                            mapMarker.paint(graphics);
                            mapMarker.advance(true);
                        } else {
                            footerSprite.setPosition(
                                    20 + 25 * cursorCol2 + 12, 27 + 25 * cursorRow2 + 12);
                            footerSprite.paint(graphics);
                        }
                        break;
                    case 2:
                        GameUtil.drawImage(graphics,
                                pieceImages[selectedPiece],
                                20 + 25 * pieceX[selectedPiece],
                                27 + 25 * pieceY[selectedPiece],
                                pieceRotations[pieceRotation[selectedPiece]]);
                        drawFrame(graphics, 30, 180, 180, 100);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("碎片放置完成！",
                                120, 230 - TextConfig.fontHeight / 2, 17);
                        drawCursor(graphics, 195, 265);
                        break;
                    case 3:
                        GameUtil.drawImage(graphics,
                                pieceImages[selectedPiece],
                                20 + 25 * pieceX[selectedPiece],
                                27 + 25 * pieceY[selectedPiece],
                                pieceRotations[pieceRotation[selectedPiece]]);
                        drawFrame(graphics, 40, 80, 160, 160);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        for (int drawi = 0; drawi < dialogLines.length; drawi++) {
                            graphics.drawString(dialogLines[drawi], 55, 95 + drawi * (TextConfig.fontHeight + 2), 0);
                        }
                        drawCursor(graphics, 185, 225);
                        break;
                }
                break;
            case 75:
                drawBackground(graphics);
                boardSprite.setAction(0 + rewardsPage);
                boardSprite.paint(graphics);
                switch (rewardsPage) {
                    case 0:
                        for (int row = 0; row < 5; row++) {
                            if (listOffset + row < Texts.rewardsA.length) {
                                helpButton.setAction(listOffset + row >= crownCount ? 2 : 3);
                                helpButton.setPosition(listItemX[0], 125 + row * 22);
                                helpButton.paint(graphics);
                                graphics.setClip(0, 0, 240, 320);
                                graphics.drawImage(bonusIcon, listItemX[1], 125 + row * 22, 3);
                                GameUtil.drawDigits(graphics, listItemX[1] + 8, 125 + row * 22 - 5, digitImage, 6,
                                        new int[]{14}, 0, 0);
                                GameUtil.drawNumber(graphics, listItemX[1] + 10 + 6, 125 + row * 22 - 5, digitImage, 6,
                                        listOffset + row + 1, 1, 1, 0);
                                if (listOffset + row - crownCount >= 5) {
                                    GameUtil.drawDigits(graphics, listItemX[2], 125 + row * 22 - 5, digitImage, 6,
                                            new int[]{12, 12, 12}, 0, 17);
                                } else if (Texts.rewardsA[listOffset + row].startsWith("gold")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawImage(coinIcon, listItemX[2] - 12 - 9, 125 + row * 22 - 6, 0);
                                    GameUtil.drawNumber(graphics, listItemX[2] - 6, 125 + row * 22 - 5, digitImage, 6,
                                            Integer.parseInt(Texts.rewardsA[listOffset + row]
                                                    .substring(Texts.rewardsA[listOffset + row].indexOf(":") + 1)),
                                            1, 1, 0);
                                } else if (Texts.rewardsA[listOffset + row].startsWith("car")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString(Texts.carNames[Integer.parseInt(Texts.rewardsA[listOffset + row]
                                                    .substring(Texts.rewardsA[listOffset + row].indexOf(":") + 1))],
                                            listItemX[2], 125 + row * 22 - TextConfig.fontHeight / 2, 17);
                                } else if (Texts.rewardsA[listOffset + row].startsWith("power")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString(Texts.itemNames[0], listItemX[2],
                                            125 + row * 22 - TextConfig.fontHeight / 2, 17);
                                }
                            }
                        }
                        if (listOffset > 0) {
                            bottomSprite.setAction(0);
                            bottomSprite.setPosition(120, arrowRowY[0]);
                            bottomSprite.paint(graphics);
                        }
                        if (listOffset + 5 < Texts.rewardsA.length) {
                            bottomSprite.setAction(1);
                            bottomSprite.setPosition(120, arrowRowY[1]);
                            bottomSprite.paint(graphics);
                        }
                        break;
                    case 1:
                        for (int row = 0; row < 5; row++) {
                            if (listOffset + row < Texts.rewardsB.length) {
                                helpButton.setAction(listOffset + row >= SaveData.puzzleCount ? 2 : 3);
                                helpButton.setPosition(listItemX[0], 125 + row * 22);
                                helpButton.paint(graphics);
                                graphics.setClip(0, 0, 240, 320);
                                graphics.drawString("解", listItemX[1], 125 + row * 22 - TextConfig.fontHeight / 2, 17);
                                GameUtil.drawDigits(graphics, listItemX[1] + TextConfig.testCharWidth, 125 + row * 22 - 5,
                                        digitImage, 6, new int[]{14}, 0, 0);
                                GameUtil.drawNumber(graphics, listItemX[1] + TextConfig.testCharWidth + 2 + 6,
                                        125 + row * 22 - 5, digitImage, 6, listOffset + row + 1, 1, 1, 0);
                                if (listOffset + row + 1 == Texts.rewardsB.length) {
                                    GameUtil.drawDigits(graphics, listItemX[1] + TextConfig.testCharWidth + 4 + 18,
                                            125 + row * 22 - 5, digitImage, 6, new int[]{15}, 0, 0);
                                }
                                if (listOffset + row - SaveData.puzzleCount >= 5) {
                                    GameUtil.drawDigits(graphics, listItemX[2], 125 + row * 22 - 5, digitImage, 6,
                                            new int[]{12, 12, 12}, 0, 17);
                                } else if (Texts.rewardsB[listOffset + row].startsWith("gold")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawImage(coinIcon, listItemX[2] - 12 - 9, 125 + row * 22 - 6, 0);
                                    GameUtil.drawNumber(graphics, listItemX[2] - 6, 125 + row * 22 - 5, digitImage, 6,
                                            Integer.parseInt(Texts.rewardsB[listOffset + row]
                                                    .substring(Texts.rewardsB[listOffset + row].indexOf(":") + 1)),
                                            1, 1, 0);
                                } else if (Texts.rewardsB[listOffset + row].startsWith("car")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString(Texts.carNames[Integer.parseInt(Texts.rewardsB[listOffset + row]
                                                    .substring(Texts.rewardsB[listOffset + row].indexOf(":") + 1))],
                                            listItemX[2], 125 + row * 22 - TextConfig.fontHeight / 2, 17);
                                } else if (Texts.rewardsB[listOffset + row].startsWith("stage")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString("秘密赛道", listItemX[2], 125 + row * 22 - TextConfig.fontHeight / 2,
                                            17);
                                } else if (Texts.rewardsB[listOffset + row].startsWith("puzzle")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString("拼图游戏", listItemX[2], 125 + row * 22 - TextConfig.fontHeight / 2,
                                            17);
                                }
                            }
                        }
                        if (listOffset > 0) {
                            bottomSprite.setAction(0);
                            bottomSprite.setPosition(120, arrowRowY[0]);
                            bottomSprite.paint(graphics);
                        }
                        if (listOffset + 5 < Texts.rewardsB.length) {
                            bottomSprite.setAction(1);
                            bottomSprite.setPosition(120, arrowRowY[1]);
                            bottomSprite.paint(graphics);
                        }
                        break;
                }
                bottomBar.paint(graphics);
                break;
            case 80:
                drawFrame(graphics, 0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(carImages[imagePage], 120, 90, 3);
                graphics.setColor(0x351F05);
                for (int drawk = 0; drawk < dialogLines.length; drawk++) {
                    graphics.drawString(dialogLines[drawk], 32, 150 + drawk * (TextConfig.fontHeight + 1), 0);
                }
                graphics.drawString((imagePage + 1) + "/" + Texts.gameNames.length, 120, 36 - TextConfig.fontHeight / 2, 17);
                footerA.paint(graphics);
                footerA.advance(true);
                footerB.paint(graphics);
                footerB.advance(true);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x351F05);
                graphics.drawString("下载", 12 + TextConfig.testCharWidth * "下载".length() / 2, 285, 17);
                graphics.drawString("返回", 228 - TextConfig.testCharWidth * "返回".length() / 2, 285, 17);
                break;
            case 81:
                drawBackground(graphics);
                boardSprite.setAction(0 + animFrame);
                boardSprite.paint(graphics);
                switch (animFrame) {
                    case 0:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("现有金币数量:", 120, nameXs[0] - TextConfig.fontHeight / 2, 17);
                        graphics.drawImage(coinIcon, 96 - Integer.toString(SaveData.gold).length() * 6 / 2,
                                nameXs[1] - 6, 0);
                        GameUtil.drawNumber(graphics, 120, nameXs[1] - 5, digitImage, 6, SaveData.gold, 1, 1, 17);
                        break;
                    case 1:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("现有无限氮气防护数量:", 120,
                                nameXs[0] - TextConfig.fontHeight / 2, 17);
                        GameUtil.drawNumber(graphics, 120, nameXs[1] - 5, digitImage, 6, SaveData.shieldCount, 1, 1, 17);
                        break;
                }
                bottomBar.paint(graphics);
                if (pauseRequest) {
                    drawFrame(graphics, 0, 0, 240, 320);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    for (int drawi = 0; drawi < answerList.length; drawi++) {
                        graphics.drawString(answerList[drawi], 32, answerIndex + drawi * (TextConfig.fontHeight + 1), 0);
                    }
                    if (canBuy) {
                        graphics.drawString("返回", 228 - TextConfig.testCharWidth * "返回".length() / 2, 285, 17);
                    } else {
                        graphics.drawString("购买", 12 + TextConfig.testCharWidth * "购买".length() / 2, 285, 17);
                        graphics.drawString("返回", 228 - TextConfig.testCharWidth * "返回".length() / 2, 285, 17);
                    }
                }
                break;
            case 90:
                graphics.setClip(0, 0, 240, 320);
                switch (dropSpeed) {
                    case 0:
                        switch (dropTimer) {
                            case 1:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("QQ:" + SaveData.saveBuffer,
                                        120, 160 - (TextConfig.fontHeight + 1) * 2, 17);
                                graphics.drawString("QQ积分:" + SaveData.rewardPoints,
                                        120, 160 - (TextConfig.fontHeight + 1), 17);
                                graphics.drawString("积分上传中……",
                                        120, 160, 17);
                                break;
                            case 2:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("积分上传成功！",
                                        120, 160, 17);
                                graphics.drawString("按任意键继续",
                                        120, 320 - TextConfig.fontHeight * 3 / 2, 17);
                                break;
                            case 3:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("积分上传失败",
                                        120, 160, 17);
                                graphics.drawString("按任意键继续",
                                        120, 320 - TextConfig.fontHeight * 3 / 2, 17);
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        switch (dropTimer) {
                            case 1:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString(Texts.smsStatusLines[3],
                                        120, 160, 17);
                                break;
                            case 2:
                                graphics.setColor(0xFFFFFF);
                                if (Texts.smsRequired[dropSpeed] > 1
                                        && SaveData.smsSent[dropSpeed] > 0
                                        && SaveData.smsSent[dropSpeed] < Texts.smsRequired[dropSpeed]) {
                                    graphics.drawString(Texts.smsSuccessParts[0],
                                            120, 160 - TextConfig.fontHeight - 2, 17);
                                    graphics.drawString(Texts.smsSuccessParts[1] + SaveData.smsSent[dropSpeed] + Texts.smsSuccessParts[3],
                                            120, 160, 17);
                                    graphics.drawString(Texts.smsSuccessParts[2]
                                                    + (Texts.smsRequired[dropSpeed] - SaveData.smsSent[dropSpeed]) + Texts.smsSuccessParts[3],
                                            120, 160 + TextConfig.fontHeight + 2, 17);
                                    graphics.drawString("按任意键继续",
                                            120, 320 - TextConfig.fontHeight * 3 / 2, 17);
                                } else {
                                    graphics.drawString(Texts.smsSuccessParts[0],
                                            120, 160, 17);
                                    graphics.drawString("按任意键继续",
                                            120, 320 - TextConfig.fontHeight * 3 / 2, 17);
                                }
                                break;
                            case 3:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("短信发送失败",
                                        120, 160, 17);
                                graphics.drawString("按任意键继续",
                                        120, 320 - TextConfig.fontHeight * 3 / 2, 17);
                                break;
                        }
                        break;
                }
                break;
            case 100:
                drawBackground(graphics);
                cursor.paint(graphics);
                cursor.advance(true);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xD76D0F);
                graphics.drawString(Texts.stageNames[SaveData.progressTime],
                        120, 320 - TextConfig.fontHeight - 4, 17);
                break;
        }
        if (isPaused()) {
            drawFrame(graphics, 60, 130, 120, 60);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0x351F05);
            graphics.drawString("按右软键", 120,
                    130 + (60 - 2 * (TextConfig.fontHeight + 2)) / 2,
                    17);
            graphics.drawString("继续游戏", 120,
                    130 + (60 - 2 * (TextConfig.fontHeight + 2)) / 2 + TextConfig.fontHeight + 2,
                    17);
        }
        switch (buttonStates[levelIndex]) {
            case 0:
                break;
            default:
                if (messageTimer > 0) {
                    drawFrame(graphics, 60, 130, 120, 60);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    graphics.drawString(Texts.messageLines[0], 120, 130 + (60 - 2 * (TextConfig.fontHeight + 2)) / 2, 17);
                    graphics.drawString(Texts.messageLines[1], 120, 130 + (60 - 2 * (TextConfig.fontHeight + 2)) / 2 + TextConfig.fontHeight + 2, 17);
                }
                break;
        }
    }

    // Builds all eight orientations (four rotations and their mirror images) of every piece shape.
    public static void buildRotations() {
        pieceShapes2 = new int[8][][][];
        for (int rotation = 0; rotation < 8; ++rotation) {
            GameCanvas.pieceShapes2[rotation] = new int[pieceShapes.length][][];
            for (int shape = 0; shape < pieceShapes.length; ++shape) {
                final int length = pieceShapes[shape].length;
                final int width = pieceShapes[shape][0].length;
                switch (rotation) {
                    case 0: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[length][width];
                        for (int row = 0; row < length; ++row) {
                            for (int col = 0; col < width; ++col) {
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][row][col];
                            }
                        }
                        break;
                    }
                    case 1: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[width][length];
                        for (int row = 0; row < width; ++row) {
                            for (int col = 0; col < length; ++col) {
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][length - 1 - col][row];
                            }
                        }
                        break;
                    }
                    case 2: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[length][width];
                        for (int row = 0; row < length; ++row) {
                            for (int col = 0; col < width; ++col) {
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][length - 1 - row][width - 1 - col];
                            }
                        }
                        break;
                    }
                    case 3: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[width][length];
                        for (int row = 0; row < width; ++row) {
                            for (int col = 0; col < length; ++col) {
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][col][width - 1 - row];
                            }
                        }
                        break;
                    }
                    case 4: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[length][width];
                        for (int row = 0; row < length; ++row) {
                            for (int col = 0; col < width; ++col) {
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][row][width - 1 - col];
                            }
                        }
                        break;
                    }
                    case 5: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[width][length];
                        for (int row = 0; row < width; ++row) {
                            for (int col = 0; col < length; ++col) {
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][length - 1 - col][width - 1 - row];
                            }
                        }
                        break;
                    }
                    case 6: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[length][width];
                        for (int row = 0; row < length; ++row) {
                            for (int col = 0; col < width; ++col) {
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][length - 1 - row][col];
                            }
                        }
                        break;
                    }
                    case 7: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[width][length];
                        for (int row = 0; row < width; ++row) {
                            for (int col = 0; col < length; ++col) {
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][col][row];
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public static void applyReward(final int type, int index) {
        switch (type) {
            case 0: {
                if (index > Texts.rewardsA.length - 1) {
                    index = Texts.rewardsA.length - 1;
                }
                if (Texts.rewardsA[index].startsWith("gold")) {
                    SaveData.gold += Integer.parseInt(Texts.rewardsA[index].substring(Texts.rewardsA[index].indexOf(":") + 1));
                    SaveData.savePlayer();
                } else if (Texts.rewardsA[index].startsWith("car")) {
                    SaveData.carsOwned[Integer.parseInt(Texts.rewardsA[index].substring(Texts.rewardsA[index].indexOf(":") + 1))] = true;
                    SaveData.savePlayer();
                } else if (Texts.rewardsA[index].startsWith("power")) {
                    ++SaveData.shieldCount;
                    SaveData.savePlayer();
                }
                SaveData.saveProgress();
                break;
            }
            case 1: {
                if (index > Texts.rewardsB.length - 1) {
                    index = Texts.rewardsB.length - 1;
                }
                if (Texts.rewardsB[index].startsWith("puzzle")) {
                    if (SaveData.puzzleCount == 0) {
                        SaveData.puzzleCount = 1;
                        for (int i = 0; i < SaveData.puzzleGrid[0].length; ++i) {
                            SaveData.puzzleGrid[0][i] = Texts.puzzleSolutions[0][i];
                        }
                        SaveData.puzzleSolved[0] = true;
                        SaveData.savePuzzle();
                    }
                } else if (Texts.rewardsB[index].startsWith("gold")) {
                    SaveData.gold += Integer.parseInt(Texts.rewardsB[index].substring(Texts.rewardsB[index].indexOf(":") + 1));
                    SaveData.savePlayer();
                } else if (Texts.rewardsB[index].startsWith("car")) {
                    SaveData.carsOwned[Integer.parseInt(Texts.rewardsB[index].substring(Texts.rewardsB[index].indexOf(":") + 1))] = true;
                    SaveData.savePlayer();
                } else if (Texts.rewardsB[index].startsWith("stage")) {
                    SaveData.tutorialDone = true;
                    SaveData.stageCleared[Integer.parseInt(Texts.rewardsB[index].substring(Texts.rewardsB[index].indexOf(":") + 1))] = true;
                    SaveData.savePlayer();
                    SaveData.saveProgress();
                }
                break;
            }
            default:
                break;
        }
    }

    public static void drawBackground(final Graphics graphics) {
        if (image != null) {
            int x = -GameCanvas.imageWidth * SaveData.progressScore / 3;
            while (x < 240) {
                graphics.drawImage(image, x, 160 - GameCanvas.imageHeight / 2, 0);
                x += GameCanvas.imageWidth;
            }
        }
    }

    public static void drawRewardPanel(final Graphics graphics, final int type, int index) {
        drawFrame(graphics, 40, 80, 160, 160);
        final int shownIndex = index;
        switch (type) {
            case 0: {
                if (index > Texts.rewardsA.length - 1) {
                    index = Texts.rewardsA.length - 1;
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(GameCanvas.bonusIcon, 112, rowY[0], 3);
                GameUtil.drawDigits(graphics, 120, rowY[0] - 5, GameCanvas.digitImage, 6, new int[]{14}, 0, 0);
                GameUtil.drawNumber(graphics, 128, rowY[0] - 5, GameCanvas.digitImage, 6, index + 1, 1, 1, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255);
                graphics.drawString("\u4f60\u83b7\u5f97\u4e86\u5956\u52b1:", 120, rowY[1] - GameCanvas.fontHeight / 2, 17);
                graphics.setColor(3481349);
                if (Texts.rewardsA[index].startsWith("gold")) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(GameCanvas.coinIcon, 99, rowY[2] - 6, 0);
                    GameUtil.drawNumber(graphics, 114, rowY[2] - 5, GameCanvas.digitImage, 6, Integer.parseInt(Texts.rewardsA[index].substring(Texts.rewardsA[index].indexOf(":") + 1)), 1, 1, 0);
                    break;
                }
                if (Texts.rewardsA[index].startsWith("car")) {
                    graphics.drawString(Texts.carNames[Integer.parseInt(Texts.rewardsA[index].substring(Texts.rewardsA[index].indexOf(":") + 1))], 120, rowY[2] - GameCanvas.fontHeight / 2, 17);
                    graphics.drawString("(\u5728\u9009\u8f66\u754c\u9762\u9009\u62e9)", 120, rowY[3] - GameCanvas.fontHeight / 2, 17);
                    break;
                }
                if (Texts.rewardsA[index].startsWith("power")) {
                    graphics.drawString(GameCanvas.powerTexts[0], 120, rowY[2] - GameCanvas.fontHeight / 2, 17);
                    graphics.drawString(GameCanvas.powerTexts[1], 120, rowY[3] - GameCanvas.fontHeight / 2, 17);
                    break;
                }
                break;
            }
            case 1: {
                if (index > Texts.rewardsB.length - 1) {
                    index = Texts.rewardsB.length - 1;
                }
                graphics.setClip(0, 0, 240 - GameCanvas.testCharWidth, 320);
                graphics.setColor(3481349);
                graphics.drawString("\u89e3", 120 - GameCanvas.testCharWidth, rowY[0] - GameCanvas.fontHeight / 2, 17);
                GameUtil.drawDigits(graphics, 120, rowY[0] - 5, GameCanvas.digitImage, 6, new int[]{14}, 0, 0);
                GameUtil.drawNumber(graphics, 128, rowY[0] - 5, GameCanvas.digitImage, 6, shownIndex + 1, 1, 1, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255);
                graphics.drawString("\u4f60\u83b7\u5f97\u4e86\u5956\u52b1:", 120, rowY[1] - GameCanvas.fontHeight / 2, 17);
                graphics.setColor(3481349);
                if (Texts.rewardsB[index].startsWith("puzzle")) {
                    graphics.drawString(GameCanvas.puzzleTexts[0], 120, rowY[2] - GameCanvas.fontHeight / 2, 17);
                    graphics.drawString(GameCanvas.puzzleTexts[1], 120, rowY[3] - GameCanvas.fontHeight / 2, 17);
                    break;
                }
                if (Texts.rewardsB[index].startsWith("gold")) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(GameCanvas.coinIcon, 99, rowY[2] - 6, 0);
                    GameUtil.drawNumber(graphics, 114, rowY[2] - 5, GameCanvas.digitImage, 6, Integer.parseInt(Texts.rewardsB[index].substring(Texts.rewardsB[index].indexOf(":") + 1)), 1, 1, 0);
                    break;
                }
                if (Texts.rewardsB[index].startsWith("car")) {
                    graphics.drawString(Texts.carNames[Integer.parseInt(Texts.rewardsB[index].substring(Texts.rewardsB[index].indexOf(":") + 1))], 120, rowY[2] - GameCanvas.fontHeight / 2, 17);
                    graphics.drawString("(\u5728\u9009\u8f66\u754c\u9762\u9009\u62e9)", 120, rowY[3] - GameCanvas.fontHeight / 2, 17);
                    break;
                }
                if (Texts.rewardsB[index].startsWith("stage")) {
                    graphics.drawString(GameCanvas.stageTexts[0], 120, rowY[2] - GameCanvas.fontHeight / 2, 17);
                    graphics.drawString(GameCanvas.stageTexts[1], 120, rowY[3] - GameCanvas.fontHeight / 2, 17);
                    break;
                }
                break;
            }
            default:
                break;
        }
        drawCursor(graphics, 185, 225);
    }

    public static void drawCursor(final Graphics graphics, final int x, final int y) {
        GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x - 3, y + GameCanvas.frame % 4 / 2 - 2, 44, 25, 7, 4, 0);
    }

    public static void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height) {
        if (width >= 16 && height >= 16) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(15854257);
            graphics.fillRect(x + 8, y + 8, width - 16, height - 16);
            int column = 0;
            while (16 + 26 * column < width) {
                if (16 + 26 * (column + 1) > width) {
                    GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + 8 + 26 * column, y, 8, 0, width - 16 - 26 * column, 8, 0);
                    GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + 8 + 26 * column, y + height - 8, 8, 34, width - 16 - 26 * column, 8, 0);
                } else {
                    GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + 8 + 26 * column, y, 8, 0, 26, 8, 0);
                    GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + 8 + 26 * column, y + height - 8, 8, 34, 26, 8, 0);
                }
                ++column;
            }
            int row = 0;
            while (16 + 26 * row < height) {
                if (16 + 26 * (row + 1) > height) {
                    GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x, y + 8 + 26 * row, 0, 8, 8, height - 16 - 26 * row, 0);
                    GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + width - 8, y + 8 + 26 * row, 34, 8, 8, height - 16 - 26 * row, 0);
                } else {
                    GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x, y + 8 + 26 * row, 0, 8, 8, 26, 0);
                    GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + width - 8, y + 8 + 26 * row, 34, 8, 8, 26, 0);
                }
                ++row;
            }
            GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x, y, 0, 0, 8, 8, 0);
            GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + width - 8, y, 34, 0, 8, 8, 0);
            GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x, y + height - 8, 0, 34, 8, 8, 0);
            GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + width - 8, y + height - 8, 34, 34, 8, 8, 0);
        }
    }

    public static void drawNumberRow(final Graphics graphics, final int x, final int y, final int[] numbers, final int digits, final int separator, final int align) {
        final int step = (digits + 1) * 6;
        final int totalWidth = numbers.length * step - 6;
        switch (align) {
            case 0: {
                for (int i = 0; i < numbers.length; ++i) {
                    GameUtil.drawNumber(graphics, x + i * step, y, GameCanvas.digitImage, 6, numbers[i], digits, 0, 0);
                }
                for (int i = 0; i < numbers.length - 1; ++i) {
                    GameUtil.drawDigits(graphics, x + (i + 1) * step - 6, y, GameCanvas.digitImage, 6, new int[]{separator + 10}, 0, 0);
                }
                break;
            }
            case 1: {
                for (int i = 0; i < numbers.length; ++i) {
                    GameUtil.drawNumber(graphics, x - totalWidth / 2 + i * step, y, GameCanvas.digitImage, 6, numbers[i], digits, 0, 0);
                }
                for (int i = 0; i < numbers.length - 1; ++i) {
                    GameUtil.drawDigits(graphics, x - totalWidth / 2 + (i + 1) * step - 6, y, GameCanvas.digitImage, 6, new int[]{separator + 10}, 0, 0);
                }
                break;
            }
            case 2: {
                for (int i = 0; i < numbers.length; ++i) {
                    GameUtil.drawNumber(graphics, x - totalWidth + i * step, y, GameCanvas.digitImage, 6, numbers[i], digits, 0, 0);
                }
                for (int i = 0; i < numbers.length - 1; ++i) {
                    GameUtil.drawDigits(graphics, x - totalWidth + (i + 1) * step - 6, y, GameCanvas.digitImage, 6, new int[]{separator + 10}, 0, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    // Splits each text into lines no wider than maxWidth; trailing punctuation stays on its line.
    public final String[] wrapText(final Font font, final String[] lines, final int maxWidth) {
        int lineCount = 0;
        int totalLines = 0;
        String s = "";
        int outIndex = 0;
        final int stringWidth = font.stringWidth("\u6d4b");
        for (int i = 0; i < lines.length; ++i) {
            int start = 0;
            while (true) {
                int end = Math.min(lines[i].length(), start + maxWidth / stringWidth);
                s = lines[i].substring(start, end);
                if (font.stringWidth(s) < maxWidth) {
                    if (end < lines[i].length()) {
                        do {
                            ++end;
                            if (end > lines[i].length()) {
                                break;
                            }
                            s = lines[i].substring(start, end);
                        } while (font.stringWidth(s) < maxWidth);
                        --end;
                    }
                } else if (font.stringWidth(s) > maxWidth) {
                    do {
                        --end;
                        s = lines[i].substring(start, end);
                    } while (font.stringWidth(s) > maxWidth);
                }
                if (end + 1 <= lines[i].length()) {
                    if (lines[i].substring(end, end + 1).equals(",") || lines[i].substring(end, end + 1).equals(".") || lines[i].substring(end, end + 1).equals("!") || lines[i].substring(end, end + 1).equals("?") || lines[i].substring(end, end + 1).equals(":") || lines[i].substring(end, end + 1).equals("\uff0c") || lines[i].substring(end, end + 1).equals("\u3002") || lines[i].substring(end, end + 1).equals("\uff01") || lines[i].substring(end, end + 1).equals("\uff1f") || lines[i].substring(end, end + 1).equals("\uff1a")) {
                        ++end;
                    }
                }
                ++lineCount;
                if (end == lines[i].length()) {
                    totalLines = lineCount;
                    break;
                }
                start = end;
            }
        }
        final String[] wrapped = new String[totalLines];
        for (int j = 0; j < lines.length; ++j) {
            int start = 0;
            while (true) {
                int end = Math.min(lines[j].length(), start + maxWidth / stringWidth);
                s = lines[j].substring(start, end);
                if (font.stringWidth(s) < maxWidth) {
                    if (end < lines[j].length()) {
                        do {
                            ++end;
                            if (end > lines[j].length()) {
                                break;
                            }
                            s = lines[j].substring(start, end);
                        } while (font.stringWidth(s) < maxWidth);
                        --end;
                    }
                } else if (font.stringWidth(s) > maxWidth) {
                    do {
                        --end;
                        s = lines[j].substring(start, end);
                    } while (font.stringWidth(s) > maxWidth);
                }
                if (end + 1 <= lines[j].length()) {
                    if (lines[j].substring(end, end + 1).equals(",") || lines[j].substring(end, end + 1).equals(".") || lines[j].substring(end, end + 1).equals("!") || lines[j].substring(end, end + 1).equals("?") || lines[j].substring(end, end + 1).equals(":") || lines[j].substring(end, end + 1).equals("\uff0c") || lines[j].substring(end, end + 1).equals("\u3002") || lines[j].substring(end, end + 1).equals("\uff01") || lines[j].substring(end, end + 1).equals("\uff1f") || lines[j].substring(end, end + 1).equals("\uff1a")) {
                        ++end;
                    }
                }
                wrapped[outIndex] = lines[j].substring(start, end);
                ++outIndex;
                if (end == lines[j].length()) {
                    break;
                }
                start = end;
            }
        }
        return wrapped;
    }

    public void run() {
        this.startGame();
        while (GameCanvas.busy) {
            if (!GameCanvas.hidden) {
                now = System.currentTimeMillis();
                if (now >= GameCanvas.lastFrameTime + GameCanvas.frameDelay) {
                    this.fps = 1000000L / (now - GameCanvas.lastFrameTime);
                    GameCanvas.lastFrameTime = System.currentTimeMillis();
                    if (!GameCanvas.paused) {
                        GameUtil.resumeSound();
                    } else {
                        GameUtil.pauseSound();
                    }
                    try {
                        this.updateState();
                    } catch (Exception ex) {
                    }
                    this.repaint();
                    this.serviceRepaints();
                }
                Thread.yield();
            }
        }
        MainMidlet.exit();
    }

    public void setTop(final int screen) {
        if (GameCanvas.levelIndex == 0) {
            this.transitionScreen(GameCanvas.buttonStates[0], false);
            this.transitionScreen(screen, true);
            GameCanvas.pageIndex = GameCanvas.buttonStates[0];
            GameCanvas.buttonStates[0] = screen;
        }
    }

    public void pushEntry(final int screen, final boolean leaveCurrent) {
        if (GameCanvas.levelIndex < 4) {
            if (leaveCurrent) {
                this.transitionScreen(GameCanvas.buttonStates[GameCanvas.levelIndex], false);
            }
            ++GameCanvas.levelIndex;
            this.transitionScreen(screen, true);
            GameCanvas.buttonStates[GameCanvas.levelIndex] = screen;
        }
    }

    public void push(final int screen) {
        this.pushEntry(screen, false);
    }

    public void pop(final boolean enterPrevious) {
        if (GameCanvas.levelIndex > 0) {
            this.transitionScreen(GameCanvas.buttonStates[GameCanvas.levelIndex], false);
            --GameCanvas.levelIndex;
            if (enterPrevious) {
                this.transitionScreen(GameCanvas.buttonStates[GameCanvas.levelIndex], true);
            }
        }
    }

    public void popQuietly() {
        this.pop(false);
    }

    public void showNotify() {
        GameCanvas.hidden = false;
        GameUtil.resumeSound();
    }

    public void hideNotify() {
        if (GameCanvas.buttonStates[GameCanvas.levelIndex] == 90) {
            return;
        }
        GameCanvas.hidden = true;
        this.pause();
        GameCanvas.keysDown = 0;
        GameCanvas.keysPrevious = 0;
        GameUtil.pauseSound();
    }

    public static final boolean isPaused() {
        return GameCanvas.paused;
    }

    public final void pause() {
        GameCanvas.paused = true;
    }

    public final void resume() {
        GameCanvas.paused = false;
    }

    public static final boolean isKeyPressed(final int mask) {
        return (GameCanvas.keysPressed & mask) != 0;
    }

    public static final boolean isKeyDown(final int mask) {
        return (GameCanvas.keysDown & mask) != 0;
    }

    // keysPressed holds the keys that went down since the previous call.
    private final void updateKeys() {
        GameCanvas.keysPressed = ((GameCanvas.keysPrevious ^ GameCanvas.keysDown) & GameCanvas.keysDown);
        GameCanvas.keysPrevious = GameCanvas.keysDown;
        if (GameCanvas.keysDown == 0) {
            GameCanvas.keyHoldFrames = 0;
        } else {
            ++GameCanvas.keyHoldFrames;
        }
        GameCanvas.keysDown &= 0xFFFFFFDF;
        GameCanvas.keysDown &= 0xFFFFFFBF;
    }

    public final void keyPressed(int keyCode) {
        if (GameCanvas.hidden) {
            return;
        }
        keyCode = Math.abs(keyCode);
        GameCanvas.keysDown |= this.keyToBit(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyCode = Math.abs(keyCode);
        GameCanvas.keysDown &= (~this.keyToBit(keyCode));
    }

    private final int keyToBit(final int keyCode) {
        switch (keyCode) {
            case 48: {
                return 1024;
            }
            case 49: {
                return 2048;
            }
            case 50: {
                return 4096;
            }
            case 51: {
                return 8192;
            }
            case 52: {
                return 16384;
            }
            case 53: {
                return 32768;
            }
            case 54: {
                return 65536;
            }
            case 55: {
                return 131072;
            }
            case 56: {
                return 262144;
            }
            case 57: {
                return 524288;
            }
            case 42: {
                return 512;
            }
            case 35: {
                return 256;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 5: {
                return 16;
            }
            case 6: {
                return 32;
            }
            case 7: {
                return 64;
            }
            case 3: {
                return 4;
            }
            case 4: {
                return 8;
            }
            case 11: {
                return 128;
            }
            default: {
                return 0;
            }
        }
    }
}
