package unnamed;

import com.MainMidlet;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Texts, TextConfig {

    public static MainMidlet midlet;
    public static Engine engine;
    public static long frameDelay = 80L;
    public static int[] buttonStates;
    public static int levelIndex;
    public static int pageIndex;
    public static AnimationBank animator;
    public static AnimationBank gameBank;
    public static Animation cursorSprite;
    public static Animation loadingDialog;
    public static Animation backdrop;
    public static Animation cursor;
    public static Animation boardSprite;
    public static Animation infoPanel;
    public static Animation popup;
    public static Animation bottomSprite;
    public static Animation carSprites;
    public static Animation footerSprite;
    public static Animation highlight;
    public static Animation flagSprite;
    public static Animation panelU;
    public static Animation middleSprite;
    public static Animation panelW;
    public static Animation lowerSprite;
    public static Animation badgeSprite;
    public static Animation iconSprite;
    public static Animation footerA;
    public static Animation footerB;
    public static Animation mapMarker;
    public static Animation extraSprite;
    public static Animation cancelButton;
    public static Animation bottomBar;
    public static Animation backButton;
    public static Animation helpButton;
    public static Image digitImage;
    public static Image overlayImage;
    public static Image frameImage;
    public static Image coinIcon;
    public static Image bonusIcon;
    public static Image image;
    public static int imageWidth;
    public static int imageHeight;
    public static Image[] carImages;
    public static RaceTrack raceTrack;
    public static int gameState;
    public static int frame;
    public static String fileName;
    public static int cursorRow;
    public static int cursorCol;
    public static int messageTimer;
    public static boolean levelWon;
    public static boolean pauseRequest;
    public static int frameCount;
    public static boolean carSelected;
    public static boolean dirty;
    public static int[] scores;
    public static int bonusIndex;
    public static boolean[] optionFlags;
    public static int bonusState;
    public static int statA;
    public static int levelBonus;
    public static int statC;
    public static boolean sawIntro;
    public static boolean hasAlternate;
    /**
     * An eight-step wave with a peak of 2, repeating every eight steps.
     */
    public static final int[] sineTable = {0, 1, 2, 1, 0, -1, -2, -1};
    public static int angle;
    public static boolean gameOver;
    public static int chapterIndex;
    public static int lineIndex;
    public static int charIndex;
    public static String[] bodyLines;
    public static int menuIndex;
    public static int menuCount;
    public static int fieldX;
    public static int fieldY;
    public static int upgradeIndex;
    public static int animFrame;
    public static int animLimit;
    public static int currentSlot;
    public static boolean animating;
    public static int maxDistance = 60;
    public static int cursorTimer;
    public static int[] costLimits;
    public static boolean hasFocus;
    public static boolean hasInput;
    public static int scrollX;
    public static int scrollY;
    public static int listOffset;
    public static int carCount;
    public static int pieceCount;
    public static int[] exchangeCounts;
    public static int imagePage;
    public static int dropTimer;
    public static int dropSpeed;
    public static boolean isMoving;
    public static boolean canBuy;
    public static String[] dialogLines;
    public static int helpIndex;
    public static String[][] slotLabels;
    public static String[] notifyText;
    public static int lineSpacing;
    public static String[] infoLines;
    public static int infoX;
    public static String[] answerList;
    public static int answerIndex;
    public static Image[] pieceImages;
    public static Image[] frameMasks;
    /**
     * Holds eight entries, one per value 0 to 7. Each value appears exactly once, so this is a
     * permutation of those indices.
     */
    public static final int[] pieceRotations = {0, 5, 3, 6, 2, 7, 1, 4};
    /**
     * Each shape is a grid of rows, where 1 marks a filled cell. Rows within a shape all have the
     * same length, and shapes differ in width and height.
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
    public static int[][][][] pieceShapes2;
    public static int[][] board;
    public static int[] pieceX;
    public static int[] pieceY;
    public static int[] pieceCounts;
    public static int[] pieceRotation;
    public static int selectedPiece;
    public static int cursorCol2;
    public static int cursorRow2;
    public static int bonusPoints;
    public static int comboCount;
    public static int hintCount;
    public static int lastPiece;
    public static int maxTime;
    /**
     * Paired by index with buttonYs: six positions laid out as two columns and three rows.
     */
    public static final int[] buttonXs2 = {75, 165, 75, 165, 75, 165};
    public static final int[] buttonYs = {70, 70, 135, 135, 200, 200};
    public static int curPieceIndex;
    public static int curShapeIndex;
    public static int curCol;
    public static int curRow;
    public static int bonusCount;
    /**
     * Rows of fontHeight + 2 pixels that fit in a 54-pixel band, using integer division. For
     * example, a fontHeight of 16 gives 54 / 18 = 3 rows.
     */
    public static final int cellSize = (54 / (fontHeight + 2));
    public static final int[] listX = {36, 76};
    /**
     * Centers the rows in the 54-pixel band that starts at x 118. The leftover pixels (54 -
     * cellSize * (fontHeight + 2)) are split in half. With fontHeight 16 that is 118 + 0 / 2 =
     * 118; with fontHeight 14 it is 3 rows of 16, so 118 + 6 / 2 = 121.
     */
    public static final int[] labelXs = {118 + (54 - cellSize * (fontHeight + 2)) / 2, 118 + (54 - cellSize * (fontHeight + 2)) / 2};
    public static final int[] arrowY = {180, 225};
    public static final int[] cardX = {90, 103, 116, 129, 142, 155, 168, 181, 194, 207, 220, 233};
    public static final int[] barXs = {255, 275, 295};
    public static final int[] arrowX = {60, 123, 187};
    public static final int[] arrowOffset = {84, 133, 182};
    public static final int smallCellSize = (130 / (fontHeight + 2));
    public static final int[] gridX = {103, 116, 129, 142, 155, 168, 181, 194};
    public static final int[] gridY = {107, 137, 167};
    public static final int[] nameYs = {260, 288};
    public static final int[] choiceYs = {101, 136, 171};
    public static final int[] nameXs = {260, 288};
    public static final int bigCellSize = (50 / (fontHeight + 2));
    /**
     * Centers bigCellSize rows in a 50-pixel band that starts at 253. With fontHeight 16,
     * bigCellSize is 50 / 18 = 2, giving 253 + (50 - 36) / 2 = 260.
     */
    public static final int bigCellX = 253 + (50 - bigCellSize * (fontHeight + 2)) / 2;
    public static final int lineCellSize = (75 / (fontHeight + 2));
    /**
     * Centers lineCellSize rows in a 75-pixel band that starts at y 52. With fontHeight 16,
     * lineCellSize is 75 / 18 = 4, giving 52 + (75 - 72) / 2 = 53.
     */
    public static final int lineCellY = 52 + (75 - lineCellSize * (fontHeight + 2)) / 2;
    public static final int[] rowWidths = {160, 160, 160, 160, 160, 160};
    public static final int[] gridLeftXs = {146, 170, 194, 218};
    /**
     * Paired by index with cellYs: ten cells in two rows of five.
     */
    public static final int[] cellXs = {32, 76, 120, 164, 208, 32, 76, 120, 164, 208};
    public static final int[] cellYs = {205, 205, 205, 205, 205, 250, 250, 250, 250, 250};
    public static final int[] buttonXs = {30, 210};
    public static final int[] listItemX = {56, 78, 155};
    public static final int[] arrowRowY = {105, 230};
    public static final int[] rowY = {115, 150, 185, 205};
    public static final int[] lowerXs = {15, 225};
    public static final int[] lowerYs = {15, 225};
    public static long lastFrameTime;
    public static long now = 0L;
    public static long tickMillis = 1000L;
    public long fps;

    public static boolean busy;
    public static boolean paused;
    public static boolean hidden;
    public static int keysDown;
    public static int keysPrevious;
    public static int keysPressed;
    public static int keyHoldFrames;

    /**
     * The MIDlet is stored in a static field, so every instance shares the most recently
     * constructed one.
     */
    public GameCanvas(MainMidlet midlet) {
        GameCanvas.midlet = midlet;
        initDefaults();
    }

    /**
     * Starts busy with no keys held. keysPressed and keyHoldFrames are reset along with keysDown
     * and keysPrevious, so no key edge is carried in from earlier state.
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
     * The listener flag is cleared before any state is built. setTop is called with -1 before 0,
     * so the top level passes through -1 before settling on entry 0.
     */
    private void startGame() {
        GameUtil.useListener = false;

        initArrays();
        setTop(-1);
        setTop(0);
    }

    /**
     * Every per-piece array is sized from pieceShapes.length, which keeps its indices aligned with
     * the shape table.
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
        // Both of these arrays start with null entries.
        pieceImages = new Image[pieceShapes.length];
        frameMasks = new Image[pieceShapes.length];
        // The board has 5 rows of 8 columns, and every cell starts at 0.
        board = new int[5][8];
        pieceX = new int[pieceShapes.length];
        pieceY = new int[pieceShapes.length];
        pieceCounts = new int[pieceShapes.length];
        pieceRotation = new int[pieceShapes.length];
        frameCount = 0;
        pieceCount = 0;

        // The screen metrics are fixed at 240 by 320, and the other two values are set to 240 and
        // 320. They are assigned here rather than read from the canvas.
        GameUtil.screenWidth = 240;
        GameUtil.screenHeight = 320;
        GameUtil.screenHeightLarge = 240;
        GameUtil.screenHeightMax = 320;
    }

}
