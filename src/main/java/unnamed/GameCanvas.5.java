package unnamed;

import com.MainMidlet;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
        extends FullCanvas
        implements Runnable, Texts, TextConfig {
    public static MainMidlet midlet;
    public static Engine engine;
    public static long frameDelay = 80L;
    public static int[] buttonStates;
    public static int levelIndex;
    public static int pageIndex;
    public static AnimationBank animator;
    public static Animation loadingDialog;
    public static Image digitImage;
    public static Image frameImage;
    public static Image coinIcon;
    public static Image bonusIcon;
    public static Image image;
    public static int imageWidth;
    public static int imageHeight;
    public static int frame;
    public static int[][][][] pieceShapes2;
    public static final int[] rowY = new int[]{115, 150, 185, 205};
    public static long lastFrameTime;
    public static long now = 0L;
    public long fps;
    public static boolean busy;
    public static boolean paused;
    public static boolean hidden;
    public static int keysDown;
    public static int keysPrevious;
    public static int keysPressed;
    public static int keyHoldFrames;

    // Builds all eight orientations (four rotations and their mirror images) of every piece shape.
    public static void buildRotations() {
        // Index 0 is the shape as given; 1-3 rotate it a quarter turn at a time; 4-7 mirror it
        // left-right and rotate that mirror the same way. Odd orientations swap row and column
        // counts, so a 2x3 piece becomes 3x2.
        pieceShapes2 = new int[8][][][];
        for (int rotation = 0; rotation < 8; ++rotation) {
            GameCanvas.pieceShapes2[rotation] = new int[pieceShapes.length][][];
            for (int shape = 0; shape < pieceShapes.length; ++shape) {
                // Every row of a piece is taken to be as wide as row 0, so each source shape must
                // be rectangular.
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
                                // A quarter turn: new cell (row, col) reads the source column row
                                // from the bottom up. For a 2x3 source, new (0,0) reads source
                                // (1,0).
                                GameCanvas.pieceShapes2[rotation][shape][row][col] = pieceShapes[shape][length - 1 - col][row];
                            }
                        }
                        break;
                    }
                    case 2: {
                        GameCanvas.pieceShapes2[rotation][shape] = new int[length][width];
                        for (int row = 0; row < length; ++row) {
                            for (int col = 0; col < width; ++col) {
                                // A half turn reverses both axes, so the size stays the same.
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
                                // Left-right mirror of orientation 0. The other mirrored cases
                                // follow from it the same way 1-3 follow from 0.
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

    /**
     * type 0 reads rewardsA and type 1 reads rewardsB. An index past the end is clamped to the
     * last entry, so the last reward repeats from then on. Each entry is a keyword prefix,
     * optionally followed by ":" and an integer argument.
     */
    public static void applyReward(final int type, int index) {
        switch (type) {
            case 0: {
                if (index > Texts.rewardsA.length - 1) {
                    index = Texts.rewardsA.length - 1;
                }
                if (Texts.rewardsA[index].startsWith("gold")) {
                    // The text after the first ":" must parse as an int. Otherwise
                    // Integer.parseInt throws NumberFormatException and nothing is saved.
                    SaveData.gold += Integer.parseInt(Texts.rewardsA[index].substring(Texts.rewardsA[index].indexOf(":") + 1));
                    SaveData.savePlayer();
                } else if (Texts.rewardsA[index].startsWith("car")) {
                    // The parsed number is used directly as an array index. A value outside
                    // carsOwned throws before the save runs.
                    SaveData.carsOwned[Integer.parseInt(Texts.rewardsA[index].substring(Texts.rewardsA[index].indexOf(":") + 1))] = true;
                    SaveData.savePlayer();
                } else if (Texts.rewardsA[index].startsWith("power")) {
                    ++SaveData.powerCount;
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
                    // The puzzle reward is only granted once. If puzzleCount is already nonzero,
                    // this entry changes and saves nothing.
                    if (SaveData.puzzleCount == 0) {
                        SaveData.puzzleCount = 1;
                        for (int i = 0; i < SaveData.puzzleGrid[0].length; ++i) {
                            SaveData.puzzleGrid[0][i] = Texts.puzzleStart[0][i];
                        }
                        SaveData.completed[0] = true;
                        SaveData.savePuzzle();
                    }
                } else if (Texts.rewardsB[index].startsWith("gold")) {
                    SaveData.gold += Integer.parseInt(Texts.rewardsB[index].substring(Texts.rewardsB[index].indexOf(":") + 1));
                    SaveData.savePlayer();
                } else if (Texts.rewardsB[index].startsWith("car")) {
                    SaveData.carsOwned[Integer.parseInt(Texts.rewardsB[index].substring(Texts.rewardsB[index].indexOf(":") + 1))] = true;
                    SaveData.savePlayer();
                } else if (Texts.rewardsB[index].startsWith("stage")) {
                    // isFree is set together with the stage unlock, and both the player and
                    // progress records are saved.
                    SaveData.isFree = true;
                    SaveData.stagesUnlocked[Integer.parseInt(Texts.rewardsB[index].substring(Texts.rewardsB[index].indexOf(":") + 1))] = true;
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
            // The strip scrolls by a third of an image width per progressScore step. For example,
            // with width 90 and score 2, x starts at -60. Tiles are repeated until they cover the
            // 240-pixel width, centred on y=160.
            int x = -GameCanvas.imageWidth * SaveData.progressScore / 3;
            while (x < 240) {
                graphics.drawImage(image, x, 160 - GameCanvas.imageHeight / 2, 0);
                x += GameCanvas.imageWidth;
            }
        }
    }

    /**
     * The index is clamped the same way as in applyReward, so the panel always describes the
     * reward that was actually granted. For type 1 the shown number uses the unclamped index, so
     * it keeps counting past the end of the list.
     */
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
                // Text is centred on x=120 (anchor 17 is HCENTER|TOP) and raised by half the font
                // height so it sits centred on the row's y.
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
                // The clip stops testCharWidth short of the right edge while the single glyph is
                // drawn just left of centre. It is reset to the full screen right after.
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
        // The cursor bobs: frame % 4 / 2 gives 0,0,1,1, so the cursor moves 1 pixel every two
        // frames.
        drawCursor(graphics, 185, 225);
    }

    public static void drawCursor(final Graphics graphics, final int x, final int y) {
        // Draws a 7x4 region taken from (44,25) of the frame image.
        GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x - 3, y + GameCanvas.frame % 4 / 2 - 2, 44, 25, 7, 4, 0);
    }

    /**
     * Nine-slice frame: 8-pixel corners and edges are tiled in 26-pixel pieces cut from the frame
     * image; the last piece is trimmed to fit. Sizes below 16 in either direction draw nothing.
     */
    public static void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height) {
        if (width >= 16 && height >= 16) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(15854257);
            graphics.fillRect(x + 8, y + 8, width - 16, height - 16);
            int column = 0;
            // Example: width 70 gives pieces of 26 and 28 pixels. The second one is trimmed to
            // 70-16-26 = 28, which is wider than the 26-pixel tile, so it reads beyond the tile in
            // the source image.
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
            // Corners are drawn last so they cover the ends of the edge pieces.
            GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x, y, 0, 0, 8, 8, 0);
            GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + width - 8, y, 34, 0, 8, 8, 0);
            GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x, y + height - 8, 0, 34, 8, 8, 0);
            GameUtil.drawImageRegion(graphics, GameCanvas.frameImage, x + width - 8, y + height - 8, 34, 34, 8, 8, 0);
        }
    }

    public static void drawNumberRow(final Graphics graphics, final int x, final int y, final int[] numbers, final int digits, final int separator, final int align) {
        // Each number takes `digits` glyphs plus one separator slot, 6 pixels per glyph.
        // totalWidth drops the trailing separator. For example, 3 two-digit numbers give step 18
        // and width 48.
        final int step = (digits + 1) * 6;
        // align 0 is left-aligned at x, 1 is centred on x, 2 is right-aligned ending at x. Any
        // other value draws nothing.
        final int totalWidth = numbers.length * step - 6;
        switch (align) {
            case 0: {
                for (int i = 0; i < numbers.length; ++i) {
                    GameUtil.drawNumber(graphics, x + i * step, y, GameCanvas.digitImage, 6, numbers[i], digits, 0, 0);
                }
                for (int i = 0; i < numbers.length - 1; ++i) {
                    // The separator glyph is index separator+10, after the ten digit glyphs in
                    // digitImage.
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
        // Two passes over the same wrapping logic: the first counts lines to size the array, the
        // second fills it. Both loops must stay identical, or outIndex will run past or short of
        // the array.
        int lineCount = 0;
        int totalLines = 0;
        String s = "";
        int outIndex = 0;
        // The width of one wide CJK glyph gives a first guess at characters per line. The guess is
        // then grown or shrunk against the real measured width.
        final int stringWidth = font.stringWidth("\u6d4b");
        for (int i = 0; i < lines.length; ++i) {
            int start = 0;
            while (true) {
                // If maxWidth is narrower than one glyph, the guess is zero characters. The shrink
                // loop below can then drive end below start and throw.
                int end = Math.min(lines[i].length(), start + maxWidth / stringWidth);
                s = lines[i].substring(start, end);
                // The grow loop steps one character past the first width that is not below
                // maxWidth, and then backs off by one. So a line never reaches maxWidth exactly.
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
                // One punctuation mark, ASCII or full-width, is pulled onto the current line even
                // if that makes it overflow, so no line starts with punctuation.
                if (end + 1 <= lines[i].length()) {
                    if (lines[i].substring(end, end + 1).equals(",") || lines[i].substring(end, end + 1).equals(".") || lines[i].substring(end, end + 1).equals("!") || lines[i].substring(end, end + 1).equals("?") || lines[i].substring(end, end + 1).equals(":") || lines[i].substring(end, end + 1).equals("\uff0c") || lines[i].substring(end, end + 1).equals("\u3002") || lines[i].substring(end, end + 1).equals("\uff01") || lines[i].substring(end, end + 1).equals("\uff1f") || lines[i].substring(end, end + 1).equals("\uff1a")) {
                        ++end;
                    }
                }
                ++lineCount;
                if (end == lines[i].length()) {
                    // totalLines records the running count at the end of each text, so after the
                    // loop it holds the total for all texts. An empty text still produces one
                    // empty line.
                    totalLines = lineCount;
                    break;
                }
                start = end;
            }
        }
        // Every input string must be non-null. A null element throws in both passes.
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
        // Fixed-step loop: a frame runs only once frameDelay ms have passed since the last one.
        // While hidden, the loop spins without sleeping.
        while (GameCanvas.busy) {
            if (!GameCanvas.hidden) {
                now = System.currentTimeMillis();
                if (now >= GameCanvas.lastFrameTime + GameCanvas.frameDelay) {
                    // fps is scaled by 1000, so 80 ms between frames gives 12500. The >= check
                    // guarantees the divisor is at least frameDelay, so it is never zero while
                    // frameDelay is positive.
                    this.fps = 1000000L / (now - GameCanvas.lastFrameTime);
                    GameCanvas.lastFrameTime = System.currentTimeMillis();
                    if (!GameCanvas.paused) {
                        GameUtil.resumeSound();
                    } else {
                        GameUtil.pauseSound();
                    }
                    // Any exception from a frame update is dropped, so the loop keeps running and
                    // the frame is still repainted.
                    try {
                        this.updateState();
                    } catch (Exception ex) {
                    }
                    this.repaint();
                    // Waits until the repaint has finished, so painting never overlaps the next
                    // updateState.
                    this.serviceRepaints();
                }
                Thread.yield();
            }
        }
        // Reached only after busy turns false.
        MainMidlet.a();
    }

    public void setTop(final int screen) {
        // Swaps the root screen, but only when no other screen is stacked on it. pageIndex keeps
        // the root screen that was replaced.
        if (GameCanvas.levelIndex == 0) {
            this.transitionScreen(GameCanvas.buttonStates[0], false);
            this.transitionScreen(screen, true);
            GameCanvas.pageIndex = GameCanvas.buttonStates[0];
            GameCanvas.buttonStates[0] = screen;
        }
    }

    public void pushEntry(final int screen, final boolean leaveCurrent) {
        // The stack holds indices 0-4. A push beyond depth 4 is ignored without any transition.
        if (GameCanvas.levelIndex < 4) {
            if (leaveCurrent) {
                this.transitionScreen(GameCanvas.buttonStates[GameCanvas.levelIndex], false);
            }
            ++GameCanvas.levelIndex;
            this.transitionScreen(screen, true);
            // The new screen receives its enter transition before it is stored at the top of the
            // stack.
            GameCanvas.buttonStates[GameCanvas.levelIndex] = screen;
        }
    }

    public void push(final int screen) {
        this.pushEntry(screen, false);
    }

    public void pop(final boolean enterPrevious) {
        if (GameCanvas.levelIndex > 0) {
            // The root entry at index 0 is never popped.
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
        // Screen 90 ignores hide events, so it is neither paused nor has its keys cleared.
        if (GameCanvas.buttonStates[GameCanvas.levelIndex] == 90) {
            return;
        }
        GameCanvas.hidden = true;
        this.pause();
        // Keys are cleared while hidden, because their release events can be missed.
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
        // Rising edges only: bits set in keysDown but not in keysPrevious.
        GameCanvas.keysPressed = ((GameCanvas.keysPrevious ^ GameCanvas.keysDown) & GameCanvas.keysDown);
        GameCanvas.keysPrevious = GameCanvas.keysDown;
        if (GameCanvas.keysDown == 0) {
            GameCanvas.keyHoldFrames = 0;
        } else {
            ++GameCanvas.keyHoldFrames;
        }
        // Bits 32 and 64 (key codes 6 and 7) are cleared every update, so they act as one-shot
        // presses even while the key is held. keyHoldFrames is counted before they are cleared.
        GameCanvas.keysDown &= 0xFFFFFFDF;
        GameCanvas.keysDown &= 0xFFFFFFBF;
    }

    public final void keyPressed(int keyCode) {
        if (GameCanvas.hidden) {
            return;
        }
        // Negative and positive key codes share the same bits.
        keyCode = Math.abs(keyCode);
        GameCanvas.keysDown |= this.keyToBit(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyCode = Math.abs(keyCode);
        // Releases are handled even while hidden.
        GameCanvas.keysDown &= (~this.keyToBit(keyCode));
    }

    /**
     * Digits 0-9 map to bits 1024 through 524288, * maps to 512 and # to 256. Codes 1-7 and 11
     * take the low bits. Any unknown code gives 0, so it has no effect.
     */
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
