package unnamed;

import com.MainMidlet;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

// This file is one section of the GameCanvas class. It covers the code that
// builds and tears down the resources for each screen state when the game
// changes screens. The other sections hold the rest of the class, so a field
// that seems unset, unused or undeclared here may be set, used or declared there.
// Used here, declared in other sections:
//   static void buildRotations()
//   String[] wrapText(Font font, String[] lines, int width)
public class GameCanvas extends FullCanvas implements Runnable, Texts, TextConfig {
    public static MainMidlet midlet;
    public static Engine engine;
    public static long frameDelay = 80;
    public static int[] buttonStates;
    public static int levelIndex;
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
    public static Image imageJ;
    public static Image frameImage;
    public static Image coinIcon;
    public static Image bonusIcon;
    public static Image image;
    public static int imageWidth;
    public static int imageHeight;
    public static Image[] carImages;
    public static RaceTrack raceTrack;
    public static int gameState;
    public static String fileName;
    public static int cursorRow;
    public static int cursorCol;
    public static boolean levelWon;
    public static boolean pauseRequest;
    public static boolean carSelected;
    public static int bonusIndex;
    public static int bonusState;
    public static int statA;
    public static int levelBonus;
    public static int statC;
    public static boolean hasAlternate;
    public static int angle;
    public static boolean gameOver;
    public static int chapterIndex;
    public static int lineIndex;
    public static int charIndex;
    public static String[] bodyLines;
    public static int menuCount;
    public static int fieldX;
    public static int fieldY;
    public static int upgradeIndex;
    public static int animFrame;
    public static int animLimit;
    public static int currentSlot;
    public static boolean animating;
    public static int cursorTimer;
    public static int[] costLimits;
    public static boolean hasInput;
    public static int scrollY;
    public static int listOffset;
    public static int carCount;
    public static int pieceCount;
    public static int[] exchangeCounts;
    public static int imagePage;
    public static int dropTimer;
    public static boolean isMoving;
    public static String[] dialogLines;
    public static int helpIndex;
    public static String[][] slotLabels;
    public static int lineSpacing;
    public static String[] infoLines;
    public static int infoX;
    public static Image[] pieceImages;
    public static Image[] frameMasks;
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
    public static int curPieceIndex;
    public static int curShapeIndex;
    public static int curCol;
    public static int curRow;
    public static int bonusCount;
    public static final int[] cellXs = { 32, 76, 120, 164, 208, 32, 76, 120, 164, 208 };
    public static final int[] cellYs = { 205, 205, 205, 205, 205, 250, 250, 250, 250, 250 };
    public static final int[] buttonXs = { 30, 210 };
    public static final int[] lowerXs = { 15, 225 };
    public static final int[] lowerYs = { 15, 225 };

/**
 * Builds (enter == true) or tears down (enter == false) the sprites, images, text and state for
 * one screen. A negative screen id is ignored. An id with no case here does nothing. Each case's
 * exit branch nulls what its enter branch created, so the enter and exit sides of a screen have to
 * be kept in step when either one changes.
 */
private void transitionScreen(int screen, boolean enter) {
        if (screen < 0) {
            return;
        }
        switch (screen) {
            case 0:
                if (enter) {
                    // The screen 0 sprites come from their own bank, separate from gameBank.
                    // Dropping animator on exit lets that bank be collected.
                    animator = AnimationBank.load("/sp.bin", true);
                    // Actor data has to be loaded before any Animation is built on actor 0 or
                    // actor 2 of this bank.
                    animator.loadActorData(null);
                    loadingDialog = new Animation(animator, 0, true);
                    loadingDialog.setSequence(0);
                    loadingDialog.setPosition(120, 160);
                    cursorSprite = new Animation(animator, 2, true);
                    cursorSprite.setSequence(0);
                    cursorSprite.setPosition(120, 160);
                } else {
                    animator = null;
                    cursorSprite = null;
                    loadingDialog = null;
                }
                break;
            case 1:
                if (enter) {
                    digitImage = GameUtil.loadImage("/shuzi", true);
                    frameImage = GameUtil.loadImage("/kuang", true);
                    coinIcon = GameUtil.loadImage("/jinbi", true);
                    bonusIcon = GameUtil.loadImage("/huangguan", true);
                    // gameBank is loaded only here. Every later screen builds its Animations from
                    // it, so screen 1 has to be entered before any of them.
                    gameBank = AnimationBank.load("/game.bin", true);
                    gameBank.loadActorData(null);
                    cursor = new Animation(gameBank, 75, true);
                    cursor.setSequence(0);
                    cursor.setPosition(120, 160);
                    cancelButton = new Animation(gameBank, 75, true);
                    cancelButton.setSequence(1);
                    cancelButton.setPosition(65, 230);
                    bottomBar = new Animation(gameBank, 75, true);
                    bottomBar.setSequence(2);
                    bottomBar.setPosition(175, 230);
                    // Starts with option 3 selected. The volume is read from the tabStops entry
                    // for that same index, so the two stay in agreement.
                    cursorCol = 3;
                    GameUtil.volume = TextConfig.tabStops[cursorCol];
                } else {
                    cursor.release();
                    cancelButton.release();
                    bottomBar.release();
                    cursor = null;
                    cancelButton = null;
                    bottomBar = null;
                    // All three sprites on actor 75 are released before the actor's data is freed.
                    // Freeing it earlier would leave live Animations pointing at released data.
                    gameBank.releaseActor(75);
                }
                break;
            case 2:
                if (enter) {
                    cursor = new Animation(gameBank, 89, true);
                    cursor.setSequence(0);
                    cursor.setPosition(120, 160);
                    lowerSprite = new Animation(gameBank, 89, true);
                    lowerSprite.setPosition(120, 160);
                    // The save is loaded when this screen is entered. Later screens read SaveData
                    // fields such as progressLevel and progressTime, so they depend on this load
                    // having run first.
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
                    // Any race left over from screen 100 is released, and the bank's images are
                    // freed, before this screen builds its own sprites.
                    if (raceTrack != null) {
                        raceTrack.release();
                        raceTrack = null;
                    }
                    gameBank.releaseImages();
                    fieldY = 9;
                    menuCount = 0;
                    // The background image is always entry 5 of imageNames. imageWidth and
                    // imageHeight are cached from it for the drawing code.
                    image = GameUtil.loadImage(new StringBuffer().append("/").append(Texts.imageNames[5]).toString(), true);
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                    backdrop = new Animation(gameBank, 88, true);
                    backdrop.setSequence(0);
                    backdrop.setPosition(120, 160);
                    cursor = new Animation(gameBank, 63, true);
                    cursor.setSequence(0);
                    cursor.setPosition(120, 160);
                    infoPanel = new Animation(gameBank, 64, true);
                    infoPanel.setPosition(120, 160);
                    // menuCount was set to 0 just above, so only case 0 can run here and frame 64
                    // is always chosen. Cases 1 to 8 map menuCount n to frame 64 + n.
                    switch (menuCount) {
                        case 0:
                            infoPanel.setFrame(64, true, true, true);
                            break;
                        case 1:
                            infoPanel.setFrame(65, true, true, true);
                            break;
                        case 2:
                            infoPanel.setFrame(66, true, true, true);
                            break;
                        case 3:
                            infoPanel.setFrame(67, true, true, true);
                            break;
                        case 4:
                            infoPanel.setFrame(68, true, true, true);
                            break;
                        case 5:
                            infoPanel.setFrame(69, true, true, true);
                            break;
                        case 6:
                            infoPanel.setFrame(70, true, true, true);
                            break;
                        case 7:
                            infoPanel.setFrame(71, true, true, true);
                            break;
                        case 8:
                            infoPanel.setFrame(72, true, true, true);
                            break;
                    }
                    infoPanel.setSequence(0);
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
                    currentSlot = SaveData.progressLevel;
                    backButton = new Animation(gameBank, 60, true);
                    backButton.setSequence(1);
                    backButton.setPosition(234, 314);
                    cursor = new Animation(gameBank, 85, true);
                    // With three levels per group, layers 1 and 2 are switched on and layer 0 is
                    // switched off.
                    if (Texts.levelsPerGroup == 3) {
                        cursor.setLayer(1, true);
                        cursor.setLayer(2, true);
                        cursor.setLayer(0, false);
                    }
                    // For a visited tile the sequence is the level itself when there are three
                    // levels per group, and level × 3 otherwise. For example, level 2 gives
                    // sequence 6 in that second case.
                    if (SaveData.tileVisited[SaveData.progressLevel]) {
                        cursor.setSequence(0 +
                            (Texts.levelsPerGroup == 3 ?
                             SaveData.progressLevel :
                             SaveData.progressLevel * 3));
                    } else {
                        // Unvisited tiles use sequences from 9 up, one per group. For example,
                        // level 7 with three per group gives 9 + 2 = 11.
                        cursor.setSequence(9 +
                            SaveData.progressLevel / Texts.levelsPerGroup);
                    }
                    cursor.setPosition(120, 160);
                    carSprites = new Animation(gameBank, 82, true);
                    bottomSprite = new Animation(gameBank, 62, true);
                    popup = null;
                    fileName = "dialog.mid";
                    // A row of -1 is passed to setSound with the dialog tune. The music screens
                    // pass 1 instead.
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
                    backButton.setSequence(1);
                    backButton.setPosition(234, 314);
                    fieldY = 4;
                    cursor = new Animation(gameBank, 80, true);
                    cursor.setSequence(0);
                    cursor.setPosition(120, 160);
                    dialogLines = wrapText(TextConfig.font,
                        Texts.noticeLines, 130);
                    pauseRequest = false;
                } else {
                    cursor.release();
                    cursor = null;
                }
                break;
            case 13:
                if (enter) {
                    animating = false;
                    if (raceTrack != null) {
                        raceTrack.release();
                        raceTrack = null;
                    }
                    gameBank.releaseImages();
                    backButton = new Animation(gameBank, 60, true);
                    backButton.setSequence(1);
                    backButton.setPosition(234, 314);
                    cursor = new Animation(gameBank, 84, true);
                    cursor.setSequence(0);
                    cursor.setPosition(120, 160);
                    infoPanel = new Animation(gameBank, 84, true);
                    infoPanel.setPosition(120, 160);
                    carSprites = new Animation(gameBank, 84, true);
                    footerSprite = new Animation(gameBank, 84, true);
                    highlight = new Animation(gameBank, 84, true);
                    // progressTime is split into a quotient and a remainder by 3. For example, 7
                    // gives progressStars 2 and progressScore 1.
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
                    cursor = null;
                    infoPanel = null;
                    carSprites = null;
                    footerSprite = null;
                }
                break;
            case 18:
                if (enter) {
                    // Entries in levelHasExtras, levelImageIndex and dialogScript are indexed by
                    // progressTime, so all three tables need an entry for every level.
                    hasAlternate = Texts.levelHasExtras[
                        SaveData.progressTime];
                    image = GameUtil.loadImage(new StringBuffer().append("/").append(Texts.imageNames[Texts.levelImageIndex[SaveData.progressTime]]).toString(), true);
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                    panelU = new Animation(gameBank, 86, true);
                    panelU.setPosition(120, 160);
                    middleSprite = new Animation(gameBank, 86, true);
                    middleSprite.setPosition(120, 160);
                    // cursor and flagSprite are built only when the level has extras. The exit
                    // branch checks hasAlternate again before releasing flagSprite, so
                    // hasAlternate must not change while the screen is shown.
                    if (hasAlternate) {
                        cursor = new Animation(gameBank, 86, true);
                        cursor.setSequence(0);
                        cursor.setPosition(120, 160);
                        flagSprite = new Animation(gameBank, 86, true);
                        flagSprite.setSequence(1);
                        flagSprite.setPosition(120, 160);
                    }
                    chapterIndex = SaveData.progressTime;
                    lineIndex = 0;
                    charIndex = 0;
                    // Each script entry takes three slots, and slot 2 holds the body text. With
                    // lineIndex at 0, this wraps dialogScript[chapter][2] to a width of 200.
                    bodyLines = wrapText(TextConfig.font,
                        new String[] {
                            Texts.dialogScript[chapterIndex][lineIndex * 3 + 2] },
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
                    cancelButton.setSequence(1);
                    cancelButton.setPosition(6, 314);
                    bottomBar = new Animation(gameBank, 60, true);
                    bottomBar.setSequence(0);
                    bottomBar.setPosition(234, 314);
                    dialogLines = wrapText(TextConfig.font,
                        new String[] {
                            new StringBuffer()
                                .append("是否在本关使用无限氮气防护？现有无限氮气防护数量:")
                                .append(SaveData.coins).toString()
                        },
                        130);
                    // A buttonStates value of 100 for this level starts the level's music at once
                    // and resets gameState to 0. Any other value leaves the music and gameState as
                    // they were.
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
                    fieldY = 5;
                    fieldX = 0;
                    cursor = new Animation(gameBank, 63, true);
                    cursor.setSequence(0);
                    cursor.setPosition(120, 160);
                    infoPanel = new Animation(gameBank, 73, true);
                    infoPanel.setPosition(120, 160);
                    switch (menuCount) {
                        case 0:
                            infoPanel.setFrame(73, true, true, true);
                            break;
                        case 1:
                            infoPanel.setFrame(66, true, true, true);
                            break;
                        case 2:
                            infoPanel.setFrame(70, true, true, true);
                            break;
                        case 3:
                            infoPanel.setFrame(71, true, true, true);
                            break;
                        case 4:
                            infoPanel.setFrame(74, true, true, true);
                            break;
                    }
                    infoPanel.setSequence(0);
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
                    backdrop.setSequence(1);
                    backdrop.setPosition(120, 160);
                    cursor = new Animation(gameBank, 83, true);
                    cursor.setSequence(0);
                    cursor.setPosition(120, 160);
                    badgeSprite = new Animation(gameBank, 83, true);
                    // bonusState is taken to start at 1, so bonusState 1 maps to sequence 2.
                    badgeSprite.setSequence(2 + bonusState - 1);
                    badgeSprite.setPosition(146, 74);
                    panelW = new Animation(gameBank, 58, true);
                    panelW.setSequence(carSelected ? 0 : 1);
                    panelW.setPosition(120, 25);
                    iconSprite = new Animation(gameBank, 83, true);
                    iconSprite.setSequence(1);
                    cancelButton = new Animation(gameBank, 83, true);
                    cancelButton.setSequence(8);
                    cancelButton.setPosition(50, 280);
                    bottomBar = new Animation(gameBank, 83, true);
                    bottomBar.setSequence(10);
                    bottomBar.setPosition(190, 280);
                    hasInput = false;
                    statA = 0;
                    levelBonus = 0;
                    if (carSelected) {
                        // The win score drops by 200 for each bonusState step and is scaled by 1 +
                        // progressStars. For example, bonusState 1 with 2 stars gives 1000 × 3 =
                        // 3000.
                        statA = (1200 - bonusState * 200) *
                            (1 + SaveData.progressStars);
                        // The reward points for a level are granted only the first time it is
                        // unlocked. hasInput marks that a first-time reward was just given.
                        if (!SaveData.unlockedLevels[
                                SaveData.progressTime]) {
                            SaveData.rewardPoints += Texts.levelRewards[
                                SaveData.progressTime];
                            SaveData.unlockedLevels[
                                SaveData.progressTime] = true;
                            hasInput = true;
                        }
                        SaveData.musicOn = true;
                        SaveData.stageBest[
                            SaveData.progressTime] = true;
                    }
                    if (bonusIndex ==
                        SaveData.bonusValue[
                            SaveData.progressTime]) {
                        // The level bonus is (level + 1) × 100. For example, progressTime 4 gives
                        // 500.
                        levelBonus = (SaveData.progressTime + 1) * 100;
                    } else {
                        levelBonus = 0;
                    }
                    statC = statA + levelBonus;
                    // The total is added to currentLevel before both saves run. This screen is
                    // also reached on a loss, where statA is still 0, so only the level bonus can
                    // be added then.
                    SaveData.currentLevel += statC;
                    SaveData.savePlayer();
                    SaveData.saveProgress();
                    levelWon = false;
                    // levelWon is set only for a first collection at bonusState 1, and
                    // bonusCollected is latched so a replay cannot collect the same bonus again.
                    if (!SaveData.bonusCollected[
                            SaveData.progressTime] &&
                        bonusState == 1) {
                        levelWon = true;
                        SaveData.bonusCollected[
                            SaveData.progressTime] = true;
                    }
                    carCount = 0;
                    // Counts the collected bonuses across the fixed 12 levels. bonusCollected
                    // needs at least 12 entries.
                    for (int index = 0; index < 12; index++) {
                        if (SaveData.bonusCollected[index]) {
                            carCount++;
                        }
                    }
                    if (carSelected) {
                        fileName = "win.mid";
                        cursorRow = 1;
                        GameUtil.setSound(fileName, cursorRow);
                    } else {
                        // statA is cleared on a loss only after it has been used in statC and
                        // saved. This reset affects only what is displayed.
                        statA = 0;
                        fileName = "lose.mid";
                        cursorRow = 1;
                        GameUtil.setSound(fileName, cursorRow);
                    }
                } else {
                    cursor.release();
                    badgeSprite.release();
                    iconSprite.release();
                    cancelButton.hide();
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
                    fieldY = 3;
                    boardSprite = new Animation(gameBank, 82, true);
                    boardSprite.setPosition(120, 160);
                    boardSprite.setSequence(0);
                    infoPanel = new Animation(gameBank, 82, true);
                    infoPanel.setPosition(120, 160);
                    carSprites = new Animation(gameBank, 82, true);
                    footerSprite = new Animation(gameBank, 82, true);
                    // An odd tileData value for the chosen upgrade selects sequence 6, and an even
                    // value selects sequence 7.
                    if (SaveData.tileData[
                            SaveData.progressLevel][
                            upgradeIndex] %
                        2 ==
                        1) {
                        footerSprite.setSequence(6);
                    } else {
                        footerSprite.setSequence(7);
                    }
                    bottomBar = new Animation(gameBank, 82, true);
                    bottomBar.setSequence(10);
                    bottomBar.setPosition(175, 194);
                    // slotLabels and costLimits are not created here. They must already exist with
                    // room for 3 entries.
                    for (int index = 0; index < 3; index++) {
                        slotLabels[index] = wrapText(TextConfig.font,
                            new String[] { Texts.upgradeTexts[index] },
                            220);
                    }
                    for (int index = 0; index < 3; index++) {
                        // costLimits keeps a copy of the three tileData values for the current
                        // progressLevel as they were when the screen opened.
                        costLimits[index] = SaveData.tileData[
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
                    image = GameUtil.loadImage(
                        new StringBuffer().append("/").append(Texts.imageNames[4]).toString(), true);
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                    // Chapter 12 is the dialog for this screen. dialogScript therefore needs at
                    // least 13 chapters.
                    chapterIndex = 12;
                    lineIndex = 0;
                    charIndex = 0;
                    bodyLines = wrapText(TextConfig.font,
                        new String[] {
                            Texts.dialogScript[chapterIndex][lineIndex * 3 + 2] },
                        200);
                    angle = 0;
                    gameOver = false;
                    panelU = new Animation(gameBank, 86, true);
                    panelU.setPosition(120, 160);
                    middleSprite = new Animation(gameBank, 86, true);
                    middleSprite.setPosition(120, 160);
                    lowerSprite = new Animation(gameBank, 86, true);
                    lowerSprite.setSequence(15);
                    lowerSprite.setPosition(120, 160);
                    // Images for actors 81, 89, 83, 87 and 88 are freed while this dialog is up,
                    // which lowers memory use.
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
                    boardSprite.setSequence(0 + cursorCol);
                    cancelButton = new Animation(gameBank, 77, true);
                    cancelButton.setSequence(6);
                    cancelButton.setPosition(65, 210);
                    bottomBar = new Animation(gameBank, 77, true);
                    bottomBar.setSequence(7);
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
                    // The first and second help texts are joined with one empty line between them,
                    // giving a length of first + second + 1, and the whole is wrapped to a width
                    // of 180.
                    String[] ss = new String[Texts.helpTextFirst.length + Texts.helpTextSecond.length + 1];
                    System.arraycopy(Texts.helpTextFirst, 0, ss, 0, Texts.helpTextFirst.length);
                    System.arraycopy(new String[] { "" }, 0, ss, Texts.helpTextFirst.length, 1);
                    System.arraycopy(Texts.helpTextSecond, 0, ss,
                        Texts.helpTextFirst.length + 1, Texts.helpTextSecond.length);
                    dialogLines = wrapText(TextConfig.font, ss, 180);
                    // This is the number of text lines that fit in a 145-pixel area at fontHeight
                    // + 1 per line. For example, a fontHeight of 12 gives 145 / 13 = 11.
                    lineSpacing = 145 / (TextConfig.fontHeight + 1);
                    helpIndex   = 0;
                    boardSprite = new Animation(gameBank, 78, true);
                    boardSprite.setSequence(0);
                    boardSprite.setPosition(120, 160);
                } else {
                    dialogLines = null;
                    boardSprite = null;
                }
                break;
            case 52:
                if (enter) {
                    if (SaveData.soundOn) {
                        infoLines = wrapText(TextConfig.font,
                            Texts.unlockedNotice, 176);
                        // infoX holds a vertical offset. It centres the wrapped lines on a
                        // 320-pixel-high screen after leaving two line heights of room. For
                        // example, a fontHeight of 12 with 4 lines gives (320 − 24 − 52) / 2 =
                        // 122.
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
                                .append(SaveData.currentLevel).toString() },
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
                    pieceCount = 0;
                    // Unlocked levels are counted per group of three. The 12 levels map to indices
                    // 0 to 3 by index / 3.
                    exchangeCounts = new int[4];
                    for (int index = 0; index < 12; index++) {
                        if (SaveData.unlockedLevels[index]) {
                            exchangeCounts[index / 3]++;
                        }
                    }
                    dialogLines = wrapText(TextConfig.font,
                        Texts.exchangeNotice, 176);
                    footerA = new Animation(gameBank, 62, true);
                    footerA.setSequence(5);
                    footerA.setPosition(lowerXs[0], 150);
                    footerB = new Animation(gameBank, 62, true);
                    footerB.setSequence(6);
                    footerB.setPosition(lowerXs[1], 150);
                } else {
                    dialogLines = null;
                    footerA = null;
                    footerB = null;
                }
                break;
            case 70:
                if (enter) {
                    // The rotation table is built only once and kept until one of the piece
                    // screens exits and sets it back to null.
                    if (pieceShapes2 == null) {
                        buildRotations();
                    }
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        // frameMasks and pieceImages must already hold at least pieceShapes.length
                        // slots. They are loaded from /xpN and /pN for each piece N.
                        frameMasks[index] = GameUtil.loadImage(new StringBuffer().append("/xp").append(index).toString(),
                            true);
                    }
                    imageJ = GameUtil.loadImage("/ps", true);
                    backdrop = new Animation(gameBank, 87, true);
                    backdrop.setSequence(2);
                    backdrop.setPosition(120, 160);
                    footerA = new Animation(gameBank, 87, true);
                    footerA.setSequence(6);
                    footerA.setPosition(buttonXs[0], 131);
                    footerB = new Animation(gameBank, 87, true);
                    footerB.setSequence(7);
                    footerB.setPosition(buttonXs[1], 131);
                    cancelButton = new Animation(gameBank, 87, true);
                    cancelButton.setSequence(4);
                    cancelButton.setPosition(45, 288);
                    bottomBar = new Animation(gameBank, 87, true);
                    bottomBar.setSequence(5);
                    bottomBar.setPosition(195, 288);
                    maxTime = 0;
                } else {
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        frameMasks[index] = null;
                    }
                    imageJ = null;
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
                    backdrop.setSequence(0);
                    backdrop.setPosition(120, 160);
                    footerSprite = new Animation(gameBank, 87, true);
                    footerSprite.setSequence(1);
                    mapMarker = new Animation(gameBank, 87, true);
                    mapMarker.setSequence(3);
                    extraSprite = new Animation(gameBank, 87, true);
                    extraSprite.setSequence(8);
                    extraSprite.setPosition(cellXs[9], cellYs[9]);
                    bottomBar = new Animation(gameBank, 87, true);
                    bottomBar.setSequence(5);
                    bottomBar.setPosition(195, 288);
                    // The board is cleared over 5 rows by 8 columns, so board needs at least that
                    // size.
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 8; col++) {
                            board[row][col] = 0;
                        }
                    }
                    for (int index = 0; index < pieceShapes.length;
                        index++) {
                        pieceCounts[index] = 0;
                        pieceRotation[index] = 0;
                        // A piece position of -1 means the piece has not been placed.
                        pieceX[index] = -1;
                        pieceY[index] = -1;
                    }
                    selectedPiece = -1;
                    cursorCol2 = 0;
                    cursorRow2 = 0;
                    bonusPoints = 1;
                    hintCount = 0;
                    lastPiece = -1;
                    comboCount = 0;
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
                    backdrop.setSequence(0);
                    backdrop.setPosition(120, 160);
                    footerSprite = new Animation(gameBank, 87, true);
                    footerSprite.setSequence(1);
                    mapMarker = new Animation(gameBank, 87, true);
                    mapMarker.setSequence(3);
                    // Hints are indexed by progressTime - 1, so this screen needs progressTime to
                    // be at least 1. When the hint is null, dialogLines keeps whatever text it
                    // held before.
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
                    // The setup table holds three values per piece: shape, column and row.
                    // bonusCount selects the piece through puzzleOrder.
                    curPieceIndex = Texts.puzzleOrder[bonusCount];
                    curShapeIndex = Texts.puzzleSetup[curPieceIndex * 3];
                    curCol = Texts.puzzleSetup[curPieceIndex * 3 + 1];
                    curRow = Texts.puzzleSetup[curPieceIndex * 3 + 2];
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
                    scrollY = 0;
                    listOffset = 0;
                    carCount = 0;
                    for (int index = 0; index < 12; index++) {
                        if (SaveData.bonusCollected[index]) {
                            carCount++;
                        }
                    }
                    boardSprite = new Animation(gameBank, 76, true);
                    boardSprite.setSequence(0 + scrollY);
                    boardSprite.setPosition(120, 160);
                    helpButton = new Animation(gameBank, 76, true);
                    bottomSprite = new Animation(gameBank, 62, true);
                    bottomBar = new Animation(gameBank, 76, true);
                    bottomBar.setSequence(4);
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
                    // One image is loaded for each more-games text, from /moregame0 onward. Both
                    // arrays must have the same length.
                    carImages = new Image[Texts.moreGameTexts.length];
                    for (int index = 0; index < carImages.length;
                        index++) {
                        carImages[index] = GameUtil.loadImage(new StringBuffer().append("/moregame").append(index).toString(),
                            true);
                    }
                    dialogLines = wrapText(TextConfig.font,
                        new String[] { Texts.moreGameTexts[imagePage] },
                        176);
                    footerA = new Animation(gameBank, 62, true);
                    footerA.setSequence(5);
                    footerA.setPosition(lowerYs[0], 150);
                    footerB = new Animation(gameBank, 62, true);
                    footerB.setSequence(6);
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
                    animFrame = 0;
                    animLimit = 2;
                    boardSprite = new Animation(gameBank, 81, true);
                    boardSprite.setSequence(0);
                    boardSprite.setPosition(120, 160);
                    bottomBar = new Animation(gameBank, 81, true);
                    bottomBar.setSequence(2);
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
                    // Sound is released, and all bank images are freed, before the level image and
                    // the race track are loaded.
                    GameUtil.releaseSound();
                    gameBank.releaseImages();
                    image = GameUtil.loadImage(new StringBuffer().append("/").append(Texts.imageNames[Texts.levelImageIndex[SaveData.progressTime]]).toString(),
                        true);
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                    cursor = new Animation(gameBank, 61, true);
                    cursor.setSequence(0);
                    cursor.setPosition(0, 228);
                    cursorTimer = 0;
                    // A new track is created each time this screen is entered. It is released when
                    // screens 10, 13 or 30 are entered next, not when this screen exits.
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
}
