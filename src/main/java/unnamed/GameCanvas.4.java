package unnamed;

import com.MainMidlet;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Static state for the screens and the paint routine that draws the current screen,
// plus the overlays drawn over it.
public class GameCanvas
        extends FullCanvas
        implements Runnable, Texts, TextConfig {


    public static MainMidlet midlet;
    public static Engine engine;
    public static long frameDelay = 80L;
    public static int[] buttonStates;
    public static int levelIndex;
    public static AnimationBank animator;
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
    public static Image coinIcon;
    public static Image bonusIcon;
    public static Image image;
    public static int imageWidth;
    public static int imageHeight;
    public static Image[] carImages;
    public static RaceTrack raceTrack;
    public static int frame;
    public static int messageTimer;
    public static boolean levelWon;
    public static boolean pauseRequest;
    public static int bonusIndex;
    public static int bonusState;
    public static int statA;
    public static int levelBonus;
    public static int statC;
    public static boolean hasAlternate;
    /**
     * Vertical bob offsets, read as sineTable[frame % 8], so the bob repeats every 8 frames and
     * never moves more than 2 pixels.
     */
    public static final int[] sineTable = {0, 1, 2, 1, 0, -1, -2, -1};
    public static int angle;
    public static boolean gameOver;
    public static int chapterIndex;
    public static int lineIndex;
    public static int charIndex;
    public static String[] bodyLines;
    public static int fieldX;
    public static int upgradeIndex;
    public static int animFrame;
    public static boolean animating;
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
    public static int lineSpacing;
    public static String[] infoLines;
    public static int infoX;
    public static String[] answerList;
    public static int answerIndex;
    public static Image[] pieceImages;
    public static Image[] frameMasks;
    /**
     * Maps a piece rotation index 0..7 to the transform value passed to GameUtil.drawImage. Every
     * rotation index read from save or script data must stay below 8.
     */
    public static final int[] pieceRotations = {0, 5, 3, 6, 2, 7, 1, 4};
    public static int[][][][] pieceShapes2;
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
     * Six puzzle thumbnails per page in a 2x3 grid; buttonYs gives the matching rows. The page
     * size comes from buttonXs2.length.
     */
    public static final int[] buttonXs2 = {75, 165, 75, 165, 75, 165};
    public static final int[] buttonYs = {70, 70, 135, 135, 200, 200};
    public static int curPieceIndex;
    public static int curShapeIndex;
    public static int curCol;
    public static int curRow;
    public static int bonusCount;
    /**
     * Number of text lines that fit in the 54-pixel story card, with each line taking fontHeight +
     * 2 pixels. For example, fontHeight 16 gives 54 / 18 = 3 lines.
     */
    public static final int cellSize = 54 / (TextConfig.fontHeight + 2);
    public static final int[] listX = {36, 76};
    /**
     * Top of the card text, moved down by half the space the whole lines leave unused so the block
     * sits centred. With fontHeight 16 the lines fill 3 * 18 = 54 pixels, so the result is 118 + 0
     * = 118.
     */
    public static final int[] labelXs
            = {118 + (54 - cellSize * (TextConfig.fontHeight + 2)) / 2, 118 + (54 - cellSize * (TextConfig.fontHeight + 2)) / 2};
    public static final int[] cardX = {90, 103, 116, 129, 142, 155, 168, 181, 194, 207, 220, 233};
    public static final int[] barXs = {255, 275, 295};
    public static final int[] arrowX = {60, 123, 187};
    public static final int[] arrowOffset = {84, 133, 182};
    public static final int[] gridX = {103, 116, 129, 142, 155, 168, 181, 194};
    public static final int[] gridY = {107, 137, 167};
    public static final int[] nameYs = {260, 288};
    public static final int[] nameXs = {260, 288};
    /**
     * Number of dialogue lines per page in the 50-pixel box. For example, fontHeight 16 gives 50 /
     * 18 = 2 lines.
     */
    public static final int bigCellSize = 50 / (TextConfig.fontHeight + 2);
    /**
     * First dialogue baseline, centred in the box the same way. With fontHeight 16 it is 253 + (50
     * - 36) / 2 = 260.
     */
    public static final int bigCellX = 253 + (50 - bigCellSize * (TextConfig.fontHeight + 2)) / 2;
    public static final int[] rowWidths = {160, 160, 160, 160, 160, 160};
    public static final int[] gridLeftXs = {146, 170, 194, 218};
    public static final int[] cellXs
            = {32, 76, 120, 164, 208, 32, 76, 120, 164, 208};
    public static final int[] cellYs
            = {205, 205, 205, 205, 205, 250, 250, 250, 250, 250};
    public static final int[] listItemX = {56, 78, 155};
    public static final int[] arrowRowY = {105, 230};


    /**
     * Draws one frame. It clears the whole 240x320 screen to black, draws the screen chosen by
     * buttonStates[levelIndex], then draws the pause box and the message box on top of it. Some
     * branches also change state while painting: gameOver, popup, curPieceIndex, curShapeIndex,
     * curCol and curRow, and the frames of several sprites.
     */
    public void paint(Graphics graphics) {
        // 1. 初始化画笔参数
        graphics.setFont(TextConfig.font);
        graphics.setColor(0);
        // 2. 设置裁剪区域并清屏（240x320 全屏）
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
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
                        // index. listX and labelXs have only two entries, so the card index must
                        // be 0 or 1.
                        int cardIndex = Integer.parseInt(Texts.introScript[lineIndex * 2]);
                        lowerSprite.setFrame(2 + cardIndex);
                        lowerSprite.paint(graphics);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        // charIndex is the page number. This page shows lines charIndex*cellSize
                        // up to the next page start, stopping early at the end of bodyLines.
                        for (int drawI = charIndex * cellSize;
                             drawI < Math.min((charIndex + 1) * cellSize, bodyLines.length);
                             drawI++) {
                            graphics.drawString(bodyLines[drawI],
                                    listX[cardIndex],
                                    labelXs[cardIndex] + (drawI % cellSize) * (TextConfig.fontHeight + 2), 0);
                        }
                        break;
                }
                break;
            case 10:
                backdrop.paint(graphics);
                cursor.paint(graphics);
                infoPanel.paint(graphics);
                if (popup != null) {
                    popup.paint(graphics);
                    if (popup.advance(false)) popup = null;
                }
                if (pauseRequest) {
                    drawFrame(graphics, 40, 80, 160, 160);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    graphics.drawString(Texts.exitConfirmLines[0], 120, 133 - TextConfig.fontHeight / 2, 17);
                    graphics.drawString(Texts.exitConfirmLines[1], 120, 186 - TextConfig.fontHeight / 2, 17);
                    drawCursor(graphics, 185, 225);
                }
                break;
            case 11:
                // For a three-car choice, the frame follows progressLevel % 3. The up arrow shows
                // unless the first car is selected, and the down arrow shows unless the last car
                // is selected.
                if (Texts.carChoiceCount == 3) {
                    cursor.jumpToFrame((SaveData.progressLevel) % 3, false);
                }
                cursor.paint(graphics);
                if (Texts.carChoiceCount == 3) {
                    if ((SaveData.progressLevel) % 3 > 0) {
                        bottomSprite.setFrame(0);
                        bottomSprite.setPosition(arrowX[1], arrowOffset[0]);
                        bottomSprite.paint(graphics);
                    }
                    if ((SaveData.progressLevel) % 3 < Texts.carChoiceCount - 1) {
                        bottomSprite.setFrame(1);
                        bottomSprite.setPosition(arrowX[1], arrowOffset[2]);
                        bottomSprite.paint(graphics);
                    }
                }
                // Upgrade bars count in half cells, with each cell worth 2. The maximum outline
                // (frame 1) is drawn first, then full cells (frame 3), then one half cell (frame
                // 2) if the value is odd. For example, a value of 5 fills cells 0 and 1 and half
                // of cell 2.
                if (SaveData.tileVisited[SaveData.progressLevel]) {
                    for (int ddd = 0; ddd < 3; ddd++) {
                        for (int eee = 0; eee < Texts.maxUpgradeLevels[SaveData.progressLevel][ddd] / 2; eee++) {
                            carSprites.setFrame(1);
                            carSprites.setPosition(cardX[eee], barXs[ddd]);
                            carSprites.paint(graphics);
                        }
                        for (int fff = 0; fff < SaveData.tileData[SaveData.progressLevel][ddd] / 2; fff++) {
                            carSprites.setFrame(3);
                            carSprites.setPosition(cardX[fff], barXs[ddd]);
                            carSprites.paint(graphics);
                        }
                        if (SaveData.tileData[SaveData.progressLevel][ddd] % 2 == 1) {
                            carSprites.setFrame(2);
                            carSprites.setPosition(cardX[SaveData.tileData[SaveData.progressLevel][ddd] / 2], barXs[ddd]);
                            carSprites.paint(graphics);
                        }
                    }
                } else {
                    // Cars not yet visited show five placeholder glyphs per bar instead of their
                    // stats.
                    for (int ddd = 0; ddd < 3; ddd++) {
                        for (int eee = 0; eee < 5; eee++) {
                            GameUtil.drawDigits(graphics, cardX[eee], barXs[ddd] - 5, digitImage, 6, new int[]{12}, 0, 0);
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
                cursor.setFrame(0 + fieldX);
                cursor.paint(graphics);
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
                infoPanel.setFrame(15 + SaveData.progressStars);
                infoPanel.paint(graphics);
                for (int j = 0; j < 4; j++) {
                    if (SaveData.stageBest[j * 3]) {
                        highlight.setFrame(19 + j);
                        highlight.setPosition(120, 160);
                        highlight.paint(graphics);
                    }
                }
                // The selected stage is skipped here and drawn afterwards with the animated
                // footerSprite. A stage appears only if it is always open (lock type 0), or is
                // lock type 1 and the tutorial is done.
                for (int i = 0; i < 12; i++) {
                    if (i != SaveData.progressTime
                            && (Texts.stageLockTypes[i] == 0 || (Texts.stageLockTypes[i] == 1 && SaveData.tutorialDone))) {
                        if (SaveData.stageCleared[i]) {
                            if (SaveData.stageBest[i]) {
                                if (SaveData.bonusCollected[i]) {
                                    carSprites.setFrame(13);
                                } else {
                                    // Stages whose kind is not 1 use the frame set 6 frames
                                    // further on.
                                    carSprites.setFrame(3 + (Texts.stageKinds[i] == 1 ? 0 : 6));
                                }
                            } else {
                                carSprites.setFrame(2 + (Texts.stageKinds[i] == 1 ? 0 : 6));
                            }
                        } else {
                            carSprites.setFrame(1 + (Texts.stageKinds[i] == 1 ? 0 : 6));
                        }
                        carSprites.setPosition(Texts.stageXs[i], Texts.stageYs[i]);
                        carSprites.paint(graphics);
                    }
                }
                if (animating) {
                    footerSprite.setPosition(Texts.stageXs[SaveData.progressTime],
                            Texts.stageYs[SaveData.progressTime]);
                    footerSprite.paint(graphics);
                } else {
                    if (SaveData.stageCleared[SaveData.progressTime]
                            && SaveData.stageBest[SaveData.progressTime]) {
                        if (SaveData.bonusCollected[SaveData.progressTime]) {
                            footerSprite.setAction(14);
                        } else {
                            footerSprite.setAction(6 + (Texts.stageKinds[SaveData.progressTime] == 1 ? 0 : 6));
                        }
                    } else {
                        footerSprite.setAction(4 + (Texts.stageKinds[SaveData.progressTime] == 1 ? 0 : 6));
                    }
                    footerSprite.setPosition(Texts.stageXs[SaveData.progressTime],
                            Texts.stageYs[SaveData.progressTime]);
                    footerSprite.paint(graphics);
                    // The marker animates only while it shows the stage-not-yet-best action (4, or
                    // 10 for the other kind). The other marker actions hold their current frame.
                    footerSprite.advance(footerSprite.getAction()
                            == 4 + (Texts.stageKinds[SaveData.progressTime] == 1 ? 0 : 6));
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x3D2015);
                graphics.drawString("当前纪录", 70, nameXs[0] - TextConfig.fontHeight / 2, 17);
                // The record is stored in frames. Multiplying by frameDelay (80 ms by default)
                // turns it into a time; for example, 250 frames gives 20000.
                int[] digits7 = GameUtil.splitTime(
                        frameDelay * SaveData.bonusValue[SaveData.progressTime], 2);
                drawNumberRow(graphics, 155, nameXs[0] - 5, digits7, 2, 0, 1);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x3D2015);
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
                    // Only the first three characters of the car name are shown, so each carNames
                    // entry used here must have at least 3 characters or substring throws. Stage 9
                    // uses the name one third of the way through the list; every other stage uses
                    // the name two thirds of the way through.
                    if (SaveData.progressTime == 9) {
                        int bossIdx = Texts.carNames.length / 3;
                        bossInfo = Texts.carNames[bossIdx];
                        bossInfo = bossInfo.substring(0, 3);
                    } else {
                        int bossIdx = 2 * (Texts.carNames.length / 3);
                        bossInfo = Texts.carNames[bossIdx].substring(0, 3);
                    }
                    graphics.drawString(bossInfo, 120, 160 - TextConfig.fontHeight / 2, 17);
                    graphics.drawString(Texts.stageConfirmLines[1], 120, 186 - TextConfig.fontHeight / 2, 17);
                    drawCursor(graphics, 185, 225);
                }
                backButton.paint(graphics);
                break;
            case 18:
                // 剧情对话框2
                int textTypeE = Integer.parseInt(Texts.storyScript[chapterIndex][lineIndex * 3]);
                int textIndexE = Integer.parseInt(Texts.storyScript[chapterIndex][lineIndex * 3 + 1]);
                if (!hasAlternate) {
                   drawBackground(graphics);
                   switch (textTypeE) {
                        case 0:
                            middleSprite.setAction(20 + textIndexE);
                            lowerSprite.setFrame(15);
                            middleSprite.paint(graphics);
                            // The talking animation keeps running only while gameOver is false.
                            // Once the page text is fully shown, the speaker stops moving.
                            middleSprite.advance(!gameOver);
                            break;
                        case 1:
                            panelU.setAction(9 + textIndexE);
                            lowerSprite.setFrame(14);
                            panelU.paint(graphics);
                            panelU.advance(!gameOver);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            panelU.setAction(16 + textTypeE - 2);
                            lowerSprite.setFrame(14);
                            panelU.paint(graphics);
                            panelU.advance(!gameOver);
                            break;
                    }
                } else {
                    if (image != null) {
                        // Tiles the backdrop image across the screen, scrolling 4 pixels per
                        // frame. The first copy starts at or left of x = 0 so there is never a gap
                        // at the left edge. For example, imageWidth 100 and frame 30 give 120 %
                        // 100 - 100 = -80, so copies are drawn at -80, 20, 120 and 220. imageWidth
                        // must not be 0.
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
                            middleSprite.setAction(2 + textIndexE);
                            panelU.setAction(9);
                            lowerSprite.setFrame(15);
                            break;
                        case 1:
                            middleSprite.setAction(2);
                            panelU.setAction(9 + textIndexE);
                            lowerSprite.setFrame(14);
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
                // Typewriter reveal. angle counts the characters shown so far across the whole
                // page, and chIdx2 is where the current line starts in that count. For example,
                // with lines of 5 and 4 characters and angle 7, the first line is drawn in full
                // and the second shows its first 2 characters.
                int chIdx2 = 0;
                for (int line2 = charIndex * bigCellSize;
                     line2 < Math.min((charIndex + 1) * bigCellSize, bodyLines.length);
                     line2++) {
                    // A line draws nothing until angle is past its first character.
                    if (angle > chIdx2) {
                        // 1. 当前演出位置在本行范围内 (正在打字中)
                        if (angle < chIdx2 + bodyLines[line2].length()) {
                            // 截取子字符串显示
                            graphics.drawString(bodyLines[line2].substring(0, angle - chIdx2),
                                    20,
                                    bigCellX + (line2 % bigCellSize) * (TextConfig.fontHeight + 2),
                                    0);

                        } else {
                            // 2. 当前演出进度已经超过了这一行 (整行已显示)
                            graphics.drawString(bodyLines[line2], 20,
                                    bigCellX + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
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
                // The "continue" cursor is shown only once the page is complete, and it is hidden
                // while the purchase box is open.
                if (gameOver && !pauseRequest) {
                    drawCursor(graphics, 220, 298);
                }
                if (pauseRequest) {
                    drawFrame(graphics, 40, 80, 160, 160);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    graphics.drawString(Texts.purchaseLines[0], 120, 106 - TextConfig.fontHeight / 2, 17);
                    // Places the coin icon to the left of the number, moved by half the number's
                    // width at 6 pixels per digit. For example, "50000" has 5 digits, so the icon
                    // goes at x = 96 - 15 = 81.
                    graphics.drawImage(coinIcon,
                            96 - Integer.toString(50000).length() * 6 / 2,
                            127,
                            0);
                    GameUtil.drawNumber(graphics, 120, 128, digitImage, 6, 50000, 1, 1, 17);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString(Texts.purchaseLines[1], 120, 160 - TextConfig.fontHeight / 2, 17);

                    graphics.drawImage(coinIcon,
                            96 - Integer.toString(SaveData.currentLevel).length() * 6 / 2,
                            180,
                            0);
                    GameUtil.drawNumber(graphics, 120, 181, digitImage, 6, SaveData.currentLevel, 1, 1, 17);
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
                panelW.paint(graphics);
                panelW.advance(false);
                if (bonusState == 1) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(bonusIcon, 80, 100, 3);
                }
                badgeSprite.paint(graphics);
                // The race result time uses the same frames-to-time conversion as the stored
                // record.
                int[] digitsG = GameUtil.splitTime(frameDelay * bonusIndex, 2);
                drawNumberRow(graphics, rowWidths[0], gridLeftXs[0], digitsG, 2, 0, 1);
                // If this race equals the stored record, the record icon flashes: it is shown on 4
                // of every 8 frames.
                if (bonusIndex == SaveData.bonusValue[SaveData.progressTime] && frame % 8 < 4) {
                    iconSprite.setPosition(106, 148);
                    iconSprite.paint(graphics);
                }
                GameUtil.drawNumber(graphics, rowWidths[1], gridLeftXs[1], digitImage, 6, statA, 1, 1, 17);
                GameUtil.drawNumber(graphics, rowWidths[2], gridLeftXs[2], digitImage, 6, levelBonus, 1, 1, 17);
                GameUtil.drawNumber(graphics, rowWidths[3], gridLeftXs[3], digitImage, 6, statC, 1, 1, 17);
                if (hasInput) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    graphics.drawString("QQ积分+" + Texts.stagePoints[SaveData.progressTime],
                            120, 248 - TextConfig.fontHeight / 2, 17);
                }
                cancelButton.paint(graphics);
                bottomBar.paint(graphics);
                if (levelWon) {
                    // The reward panel is drawn last so it covers the result screen.
                    drawRewardPanel(graphics, 0, carCount - 1);
                }
                break;
            case 31:
                drawBackground(graphics);
                boardSprite.paint(graphics);
                GameUtil.drawNumber(graphics, 130, 72, digitImage, 6, SaveData.currentLevel, 1, 1, 17);
                for (int gi = 0; gi < 3; gi++) {
                    for (int gj = 0; gj < Texts.maxUpgradeLevels[SaveData.progressLevel][gi] / 2; gj++) {
                        carSprites.setFrame(1);
                        carSprites.setPosition(gridX[gj], gridY[gi]);
                        carSprites.paint(graphics);
                    }
                    for (int gj = 0; gj < SaveData.tileData[SaveData.progressLevel][gi] / 2; gj++) {
                        carSprites.setFrame(3);
                        carSprites.setPosition(gridX[gj], gridY[gi]);
                        carSprites.paint(graphics);
                    }
                    if (SaveData.tileData[SaveData.progressLevel][gi] % 2 == 1) {
                        carSprites.setFrame(2);
                        carSprites.setPosition(gridX[SaveData.tileData[SaveData.progressLevel][gi] / 2], gridY[gi]);
                        carSprites.paint(graphics);
                    }
                }
                // Marks the last filled cell, at index (value - 1) / 2. A value of 0 also maps to
                // cell 0, because Java integer division truncates toward zero.
                footerSprite.setPosition(gridX[(SaveData.tileData[SaveData.progressLevel][upgradeIndex] - 1) / 2],
                        gridY[upgradeIndex]);
                footerSprite.paint(graphics);
                footerSprite.advance(false);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x351F05);
                switch (upgradeIndex) {
                    case 0:
                        // The three cases differ only in the text shown once the stat has reached
                        // its maximum.
                        if (SaveData.tileData[SaveData.progressLevel][0]
                                < Texts.maxUpgradeLevels[SaveData.progressLevel][0]) {
                            for (int gi = 0; gi < slotLabels[upgradeIndex].length; gi++) {
                                graphics.drawString(slotLabels[upgradeIndex][gi],
                                        120, nameYs[0] - TextConfig.fontHeight / 2 + gi * (TextConfig.fontHeight + 1), 17);
                            }
                            // The cost table is indexed by how far the current level is above this
                            // car's base level. The current value must therefore be at least the
                            // base value.
                            graphics.drawString("升级需要"
                                            + Texts.upgradeCosts[SaveData.tileData[SaveData.progressLevel][upgradeIndex]
                                            - Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]] + "金币",
                                    120, nameYs[1] - TextConfig.fontHeight / 2, 17);
                        } else {
                            graphics.drawString("速度已经达到顶级", 120, nameYs[0], 17);
                        }
                        break;
                    case 1:
                        if (SaveData.tileData[SaveData.progressLevel][1]
                                < Texts.maxUpgradeLevels[SaveData.progressLevel][1]) {
                            for (int gi = 0; gi < slotLabels[upgradeIndex].length; gi++) {
                                graphics.drawString(slotLabels[upgradeIndex][gi],
                                        120, nameYs[0] - TextConfig.fontHeight / 2 + gi * (TextConfig.fontHeight + 1), 17);
                            }
                            graphics.drawString("升级需要"
                                            + Texts.upgradeCosts[SaveData.tileData[SaveData.progressLevel][upgradeIndex]
                                            - Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]] + "金币",
                                    120, nameYs[1] - TextConfig.fontHeight / 2, 17);
                        } else {
                            graphics.drawString("加速力已经达到顶级", 120, nameYs[0], 17);
                        }
                        break;
                    case 2:
                        if (SaveData.tileData[SaveData.progressLevel][2]
                                < Texts.maxUpgradeLevels[SaveData.progressLevel][2]) {
                            for (int gi = 0; gi < slotLabels[upgradeIndex].length; gi++) {
                                graphics.drawString(slotLabels[upgradeIndex][gi],
                                        120, nameYs[0] - TextConfig.fontHeight / 2 + gi * (TextConfig.fontHeight + 1), 17);
                            }
                            graphics.drawString("升级需要"
                                            + Texts.upgradeCosts[SaveData.tileData[SaveData.progressLevel][upgradeIndex]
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
                        int uncleteE0 = Integer.parseInt(Texts.storyScript[chapterIndex][lineIndex * 3]);
                        int uncleIdxE0 = Integer.parseInt(Texts.storyScript[chapterIndex][lineIndex * 3 + 1]);
                        switch (uncleteE0) {
                            case 0:
                                middleSprite.setAction(20 + uncleIdxE0);
                                lowerSprite.setFrame(15);
                                middleSprite.paint(graphics);
                                middleSprite.advance(!gameOver);
                                break;
                            case 1:
                                panelU.setAction(9 + uncleIdxE0);
                                lowerSprite.setFrame(14);
                                panelU.paint(graphics);
                                panelU.advance(!gameOver);
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                panelU.setAction(16 + uncleteE0 - 2);
                                lowerSprite.setFrame(14);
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
                                            20, bigCellX + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
                                } else {
                                    graphics.drawString(bodyLines[line2],
                                            20, bigCellX + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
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
                        int uncleteE13 = Integer.parseInt(Texts.storyScript[chapterIndex][lineIndex * 3]);
                        int uncleIdxE13 = Integer.parseInt(Texts.storyScript[chapterIndex][lineIndex * 3 + 1]);
                        switch (uncleteE13) {
                            case 0:
                                middleSprite.setAction(2 + uncleIdxE13);
                                panelU.setAction(9);
                                lowerSprite.setFrame(15);
                                break;
                            case 1:
                                middleSprite.setAction(2);
                                panelU.setAction(9 + uncleIdxE13);
                                lowerSprite.setFrame(14);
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
                                            20, bigCellX + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
                                } else {
                                    graphics.drawString(bodyLines[line2],
                                            20, bigCellX + (line2 % bigCellSize) * (TextConfig.fontHeight + 2), 0);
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
                    // Softkey labels are centred at 12 + width/2 for the left key and 228 -
                    // width/2 for the right key, using testCharWidth per character. When isMoving
                    // is set, only the right-key label "返回" is shown.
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
                switch (pieceCount) {
                    case 0:
                        graphics.drawString("QQ游戏积分", 120, 60, 17);
                        for (int drawi = 0; drawi < dialogLines.length; drawi++) {
                            graphics.drawString(dialogLines[drawi], 32, 90 + drawi * (TextConfig.fontHeight + 1), 0);
                        }
                        graphics.drawString("QQ游戏积分:" + SaveData.lives, 120, 200, 17);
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
                        // The fourth exchange row stays masked until the tutorial is done. Each
                        // row shows its count out of 3.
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
                    // Thumbnail index on page maxTime. The loop stops at puzzleCount, so the last
                    // page can show fewer than six thumbnails.
                    int puzzleIdx = maxTime * buttonXs2.length + gridK;
                    if (puzzleIdx >= SaveData.puzzleCount) break;
                    for (int gridM = 0; gridM < pieceShapes.length; gridM++) {
                        // From offset 40, puzzleGrid stores three values per piece: rotation,
                        // column and row. Thumbnails scale each cell to 8 pixels.
                        GameUtil.drawImage(graphics, frameMasks[gridM],
                                buttonXs2[gridK] - 32
                                        + 8 * SaveData.puzzleGrid[puzzleIdx][40 + gridM * 3 + 1],
                                buttonYs[gridK] - 20
                                        + 8 * SaveData.puzzleGrid[puzzleIdx][40 + gridM * 3 + 2],
                                pieceRotations[SaveData.puzzleGrid[puzzleIdx][40 + gridM * 3]]);
                    }
                    GameUtil.drawNumber(graphics, buttonXs2[gridK], buttonYs[gridK] - 12 - 20 - 1,
                            imageJ, 8, puzzleIdx + 1, 1, 1, 17);
                }
                if (maxTime > 0) {
                    footerA.paint(graphics);
                    footerA.advance(true);
                }
                // The next-page arrow shows until the last page. For example, 7 puzzles give a
                // last page index of (7 - 1) / 6 = 1.
                if (maxTime < (SaveData.puzzleCount - 1) / buttonXs2.length) {
                    footerB.paint(graphics);
                    footerB.advance(true);
                }
                break;
            case 71:
                // 拼图主游戏
                backdrop.paint(graphics);
                bottomBar.paint(graphics);
                if (comboCount >= 50) {
                    extraSprite.setAction(9);
                } else {
                    extraSprite.setAction(8);
                }
                extraSprite.paint(graphics);
                extraSprite.advance(true);
                // When puzzleCurrent is above 0, the solution outline is drawn in yellow. The
                // board origin is (20, 27) and each cell is 25 pixels.
                if (SaveData.puzzleCurrent > 0) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0xFFFF00);
                    for (int pzI = 0; pzI < pieceShapes.length; pzI++) {
                        // The loop leaves these fields holding the last piece drawn, and paint
                        // code elsewhere reads them.
                        curPieceIndex = pzI;
                        curShapeIndex = Texts.puzzleSolutions[SaveData.puzzleCurrent][40 + pzI * 3];
                        curCol = Texts.puzzleSolutions[SaveData.puzzleCurrent][40 + pzI * 3 + 1];
                        curRow = Texts.puzzleSolutions[SaveData.puzzleCurrent][40 + pzI * 3 + 2];
                        for (int pzJ = 0; pzJ < pieceShapes2[curShapeIndex][curPieceIndex].length; pzJ++) {
                            for (int pzK = 0; pzK < pieceShapes2[curShapeIndex][curPieceIndex][0].length; pzK++) {
                                if (pieceShapes2[curShapeIndex][curPieceIndex][pzJ][pzK] == 1) {
                                    // A cell edge is drawn only where the neighbour on that side
                                    // is empty or lies outside the shape, so only the outer
                                    // outline of each piece appears.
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
                // pieceCounts 0 means the piece is still in the tray and is drawn centred on its
                // tray slot at 8 pixels per cell. pieceCounts 1 means it is placed on the board at
                // full scale.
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
                // The selected piece is drawn after the others so it appears on top. The marker
                // sits at the centre of the piece's bounding box.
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
                    // When bonusPoints is 0 the cursor is on a board cell and is centred there
                    // with a 12-pixel offset. Otherwise it points at a tray slot, and cursorCol2
                    // is used as a slot index into cellXs.
                    if (bonusPoints == 0) {
                        footerSprite.setPosition(
                                20 + 25 * cursorCol2 + 12, 27 + 25 * cursorRow2 + 12);
                    } else {
                        footerSprite.setPosition(cellXs[cursorCol2], cellYs[cursorCol2]);
                    }
                    footerSprite.paint(graphics);
                }
                // hintCount 1 to 4 chooses which completion box covers the board.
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
                        graphics.drawString(Texts.puzzleUnlockLines[0],
                                120, 213 - TextConfig.fontHeight / 2, 17);
                        graphics.drawString(Texts.puzzleUnlockLines[1] + (lastPiece + 1) + Texts.puzzleUnlockLines[2],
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
                // The first bonusCount fragments are drawn in fragmentOrder. fragmentLayout holds
                // rotation, column and row for each fragment.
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
                        // The newly found fragment is the next one in order, at index bonusCount.
                        // fragmentOrder must therefore have more than bonusCount entries.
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
                            // Blinks the target outline by alternating yellow and black every 2
                            // frames. It relies on curShapeIndex, curPieceIndex, curCol and curRow
                            // holding the target piece.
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
                boardSprite.setFrame(0 + scrollY);
                boardSprite.paint(graphics);
                switch (scrollY) {
                    case 0:
                        // Shows five rows, 22 pixels apart from y = 125, starting at listOffset.
                        for (int row = 0; row < 5; row++) {
                            if (listOffset + row < Texts.levelRewards.length) {
                                helpButton.setFrame(listOffset + row >= carCount ? 2 : 3);
                                helpButton.setPosition(listItemX[0], 125 + row * 22);
                                helpButton.paint(graphics);
                                graphics.setClip(0, 0, 240, 320);
                                graphics.drawImage(bonusIcon, listItemX[1], 125 + row * 22, 3);
                                GameUtil.drawDigits(graphics, listItemX[1] + 8, 125 + row * 22 - 5, digitImage, 6,
                                        new int[]{14}, 0, 0);
                                GameUtil.drawNumber(graphics, listItemX[1] + 10 + 6, 125 + row * 22 - 5, digitImage, 6,
                                        listOffset + row + 1, 1, 1, 0);
                                // Rewards more than four entries ahead of the player's progress
                                // are masked with placeholder glyphs.
                                if (listOffset + row - carCount >= 5) {
                                    GameUtil.drawDigits(graphics, listItemX[2], 125 + row * 22 - 5, digitImage, 6,
                                            new int[]{12, 12, 12}, 0, 17);
                                } else if (Texts.levelRewards[listOffset + row].startsWith("gold")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawImage(coinIcon, listItemX[2] - 12 - 9, 125 + row * 22 - 6, 0);
                                    GameUtil.drawNumber(graphics, listItemX[2] - 6, 125 + row * 22 - 5, digitImage, 6,
                                            Integer.parseInt(Texts.levelRewards[listOffset + row]
                                                    .substring(Texts.levelRewards[listOffset + row].indexOf(":") + 1)),
                                            1, 1, 0);
                                } else if (Texts.levelRewards[listOffset + row].startsWith("car")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString(Texts.carNames[Integer.parseInt(Texts.levelRewards[listOffset + row]
                                                    .substring(Texts.levelRewards[listOffset + row].indexOf(":") + 1))],
                                            listItemX[2], 125 + row * 22 - TextConfig.fontHeight / 2, 17);
                                } else if (Texts.levelRewards[listOffset + row].startsWith("power")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString(Texts.itemNames[0], listItemX[2],
                                            125 + row * 22 - TextConfig.fontHeight / 2, 17);
                                }
                            }
                        }
                        if (listOffset > 0) {
                            bottomSprite.setFrame(0);
                            bottomSprite.setPosition(120, arrowRowY[0]);
                            bottomSprite.paint(graphics);
                        }
                        // The down arrow shows while entries remain below the five visible rows.
                        if (listOffset + 5 < Texts.levelRewards.length) {
                            bottomSprite.setFrame(1);
                            bottomSprite.setPosition(120, arrowRowY[1]);
                            bottomSprite.paint(graphics);
                        }
                        break;
                    case 1:
                        for (int row = 0; row < 5; row++) {
                            if (listOffset + row < Texts.puzzleRewards.length) {
                                helpButton.setFrame(listOffset + row >= SaveData.puzzleCount ? 2 : 3);
                                helpButton.setPosition(listItemX[0], 125 + row * 22);
                                helpButton.paint(graphics);
                                graphics.setClip(0, 0, 240, 320);
                                graphics.drawString("解", listItemX[1], 125 + row * 22 - TextConfig.fontHeight / 2, 17);
                                GameUtil.drawDigits(graphics, listItemX[1] + TextConfig.testCharWidth, 125 + row * 22 - 5,
                                        digitImage, 6, new int[]{14}, 0, 0);
                                GameUtil.drawNumber(graphics, listItemX[1] + TextConfig.testCharWidth + 2 + 6,
                                        125 + row * 22 - 5, digitImage, 6, listOffset + row + 1, 1, 1, 0);
                                // The last puzzle reward entry gets an extra marker glyph after
                                // its number.
                                if (listOffset + row + 1 == Texts.puzzleRewards.length) {
                                    GameUtil.drawDigits(graphics, listItemX[1] + TextConfig.testCharWidth + 4 + 18,
                                            125 + row * 22 - 5, digitImage, 6, new int[]{15}, 0, 0);
                                }
                                if (listOffset + row - SaveData.puzzleCount >= 5) {
                                    GameUtil.drawDigits(graphics, listItemX[2], 125 + row * 22 - 5, digitImage, 6,
                                            new int[]{12, 12, 12}, 0, 17);
                                } else if (Texts.puzzleRewards[listOffset + row].startsWith("gold")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawImage(coinIcon, listItemX[2] - 12 - 9, 125 + row * 22 - 6, 0);
                                    GameUtil.drawNumber(graphics, listItemX[2] - 6, 125 + row * 22 - 5, digitImage, 6,
                                            Integer.parseInt(Texts.puzzleRewards[listOffset + row]
                                                    .substring(Texts.puzzleRewards[listOffset + row].indexOf(":") + 1)),
                                            1, 1, 0);
                                } else if (Texts.puzzleRewards[listOffset + row].startsWith("car")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString(Texts.carNames[Integer.parseInt(Texts.puzzleRewards[listOffset + row]
                                                    .substring(Texts.puzzleRewards[listOffset + row].indexOf(":") + 1))],
                                            listItemX[2], 125 + row * 22 - TextConfig.fontHeight / 2, 17);
                                } else if (Texts.puzzleRewards[listOffset + row].startsWith("stage")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString("秘密赛道", listItemX[2], 125 + row * 22 - TextConfig.fontHeight / 2,
                                            17);
                                } else if (Texts.puzzleRewards[listOffset + row].startsWith("puzzle")) {
                                    graphics.setClip(0, 0, 240, 320);
                                    graphics.drawString("拼图游戏", listItemX[2], 125 + row * 22 - TextConfig.fontHeight / 2,
                                            17);
                                }
                            }
                        }
                        if (listOffset > 0) {
                            bottomSprite.setFrame(0);
                            bottomSprite.setPosition(120, arrowRowY[0]);
                            bottomSprite.paint(graphics);
                        }
                        if (listOffset + 5 < Texts.puzzleRewards.length) {
                            bottomSprite.setFrame(1);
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
                // imagePage must be a valid index into carImages. The counter shows it as a
                // 1-based page number out of downloadTitles.length.
                graphics.drawImage(carImages[imagePage], 120, 90, 3);
                graphics.setColor(0x351F05);
                for (int drawk = 0; drawk < dialogLines.length; drawk++) {
                    graphics.drawString(dialogLines[drawk], 32, 150 + drawk * (TextConfig.fontHeight + 1), 0);
                }
                graphics.drawString((imagePage + 1) + "/" + Texts.downloadTitles.length, 120, 36 - TextConfig.fontHeight / 2, 17);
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
                boardSprite.setFrame(0 + animFrame);
                boardSprite.paint(graphics);
                switch (animFrame) {
                    case 0:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("现有金币数量:", 120, nameXs[0] - TextConfig.fontHeight / 2, 17);
                        graphics.drawImage(coinIcon, 96 - Integer.toString(SaveData.currentLevel).length() * 6 / 2,
                                nameXs[1] - 6, 0);
                        GameUtil.drawNumber(graphics, 120, nameXs[1] - 5, digitImage, 6, SaveData.currentLevel, 1, 1, 17);
                        break;
                    case 1:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x351F05);
                        graphics.drawString("现有无限氮气防护数量:", 120,
                                nameXs[0] - TextConfig.fontHeight / 2, 17);
                        GameUtil.drawNumber(graphics, 120, nameXs[1] - 5, digitImage, 6, SaveData.nitroShieldCount, 1, 1, 17);
                        break;
                }
                bottomBar.paint(graphics);
                if (pauseRequest) {
                    drawFrame(graphics, 0, 0, 240, 320);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0x351F05);
                    for (int drawi = 0; drawi < answerList.length; drawi++) {
                        // answerIndex is used here as the y position of the first line, not as a
                        // list index.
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
                // dropSpeed 0 is the score upload. Values 1 to 3 are message purchases that index
                // smsRequired and smsSent. dropTimer 1, 2 and 3 mean in progress, success and
                // failure.
                switch (dropSpeed) {
                    case 0:
                        switch (dropTimer) {
                            case 1:
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("QQ:" + SaveData.saveBuffer,
                                        120, 160 - (TextConfig.fontHeight + 1) * 2, 17);
                                graphics.drawString("QQ积分:" + SaveData.lives,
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
                                // A progress line appears only when more than one message is
                                // required and some, but not all, have been sent. For example,
                                // with 3 required and 1 sent it shows 1 sent and 2 remaining.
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
                graphics.drawString(Texts.endingLines[SaveData.progressTime],
                        120, 320 - TextConfig.fontHeight - 4, 17);
                break;
        }
        // The pause box is drawn after every screen so it always covers it. Its two lines are
        // centred vertically in the 60-pixel box.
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
        // Screen 0 draws its own message line at the bottom, so the boxed message is skipped
        // there. On every other screen the boxed message is drawn last, above the pause box.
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

}
