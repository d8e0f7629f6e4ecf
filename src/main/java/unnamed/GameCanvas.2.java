package unnamed;

import com.MainMidlet;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas implements Runnable, Texts, TextConfig {
	public static MainMidlet midlet;

	public static Engine engine;

	public static long frameDelay = 80L;

	// screen state stack, the top is buttonStates[levelIndex]
	public static int buttonStates[];

	public static int levelIndex;

	public static AnimationBank animator;

	public static AnimationBank gameBank;

	public static Animation cursorSprite;

	public static Animation loadingDialog;

	public static Animation cursor;

	public static Animation boardSprite;

	public static Animation infoPanel;

	public static Animation popup;

	public static Animation bottomSprite;

	public static Animation flagSprite;

	public static Animation footerA;

	public static Animation footerB;

	public static Animation cancelButton;

	public static Animation bottomBar;

	public static Image image;

	public static int imageWidth;

	public static int imageHeight;

	public static RaceTrack track;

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

	public static boolean sawIntro;

	public static int angle;

	public static boolean gameOver;

	public static int chapterIndex;

	public static int lineIndex;

	public static int charIndex;

	public static String bodyLines[];

	public static int menuIndex;

	public static int menuCount;

	public static int fieldX;

	public static int menuSize;

	public static int upgradeIndex;

	public static int animFrame;

	public static int animLimit;

	public static int currentSlot;

	public static boolean animating;

	public static int maxDistance = 60;

	public static int cursorTimer;

	public static int costLimits[];

	public static boolean hasFocus;

	public static int scrollX;

	public static int scrollY;

	public static int listOffset;

	public static int carCount;

	public static int pieceCount;

	public static int imagePage;

	public static int dropTimer;

	public static int dropSpeed;

	public static boolean isMoving;

	public static boolean canBuy;

	public static String dialogLines[];

	public static int helpIndex;

	public static String notifyText[];

	public static int lineSpacing;

	public static String infoLines[];

	public static int infoX;

	public static String answerList[];

	public static int answerIndex;

	public static int[][][][] pieceShapes2;

	public static int[][] board;

	public static int[] pieceX;

	public static int[] pieceY;

	public static int[] pieceCounts;

	public static int[] pieceRotation;

	public static int selectedPiece;

	public static int cursorCol2;

	public static int cursorRow2;

	// 0 = cursor on the board, 1 = cursor on the piece tray
	public static int cursorArea;

	public static int comboCount;

	public static int hintCount;

	public static int lastPiece;

	public static int maxTime;

	public static final int[] buttonXs2 = { 75, 165, 75, 165, 75, 165 };

	public static int curPieceIndex;

	public static int curShapeIndex;

	public static int curCol;

	public static int curRow;

	public static int bonusCount;

	public static final int bigCellSize = 54 / (TextConfig.fontHeight + 2);

	public static final int[] arrowY = { 180, 225 };

	public static final int[] arrowX = { 60, 123, 187 };

	public static final int[] arrowOffset = { 84, 133, 182 };

	public static final int storyLinesPerPage = 50 / (TextConfig.fontHeight + 2);

	public static final int lineCellSize = 75 / (TextConfig.fontHeight + 2);

	public static final int[] cellXs = { 32, 76, 120, 164, 208, 32, 76, 120, 164, 208 };

	public static final int[] cellYs = { 205, 205, 205, 205, 205, 250, 250, 250, 250, 250 };

	public static boolean busy;

	// Per-frame logic for the screen on top of the state stack.
	private void updateState() {
		updateKeys();
		// While paused, screen 0 resumes at once, and every other screen waits for the key before
		// restoring sound and resuming.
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
			switch (buttonStates[levelIndex]) {
			case 0:
				if (messageTimer > 0) {
					push(1);
					messageTimer = 0;
				} else if (cursorSprite != null) {
					if (cursorSprite.animate(false)) {
						cursorSprite = null;
					}
				} else if (loadingDialog != null) {
					if (loadingDialog.animate(false)) {
						loadingDialog = null;
						messageTimer = 1;
					}
				} else {
					messageTimer = 1;
				}
				break;
			case 1:
				if (cancelButton.getAction() == 4) {
					if (cancelButton.animate(false)) {
						push(2);
					}
				} else if (bottomBar.getAction() == 5) {
					if (bottomBar.animate(false)) {
						push(2);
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
				cursor.animate(false);
				break;
			case 2:
				switch (cursor.getAction()) {
				case 0:
					if (cursor.animate(false)) {
						lineIndex = 0;
						charIndex = 0;
						bodyLines = wrapText(TextConfig.font, new String[] { Texts.introPages[lineIndex * 2 + 1] }, 157);
						cursor.setAction(1);
					} else if (isKeyPressed(1048575) && !SaveData.hintsEnabled) {
						cursor.setAction(5);
					}
					break;
				case 1:
					cursor.animate(true);
					if (menuIndex == 24) {
						menuIndex = 0;
						// A page holds bigCellSize lines, so the last page index is
						// (lines-1)/bigCellSize. The text advances one page every 24 frames.
						if (charIndex == (bodyLines.length - 1) / bigCellSize) {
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
					if (!SaveData.hintsEnabled && isKeyPressed(1048575)) {
						cursor.setAction(5);
					}
					break;
				case 4:
					if (cursor.animate(false)) {
						cursor.setAction(5);
					} else if (!SaveData.hintsEnabled && isKeyPressed(1048575)) {
						cursor.setAction(5);
					}
					break;
				case 5:
					cursor.animate(true);
					if (isKeyPressed(1048575)) {
						SaveData.hintsEnabled = false;
						push(10);
					}
					break;
				default:
					break;
				}
				break;
			case 10:
				if (messageTimer > 0) {
					switch (messageTimer) {
					case 1:
						push(11);
						break;
					case 2:
						push(70);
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
					if (infoPanel.animate(false)) {
						switch (infoPanel.getAction()) {
						case 1:
							switch (menuCount) {
							case 0:
								if (SaveData.progressLevel < 0) {
									SaveData.progressLevel = 0;
								}
								messageTimer = 1;
								break;
							case 1:
								if (SaveData.puzzleCount > 0) {
									messageTimer = 2;
								} else {
									pauseRequest = true;
									infoPanel.setPart(65, true, true, false);
								}
								break;
							case 2:
								infoPanel.setAction(0);
								transitionScreen(75);
								break;
							case 3:
								infoPanel.setAction(0);
								transitionScreen(60);
								break;
							case 4:
								infoPanel.setAction(0);
								try {
									((MIDlet) MainMidlet.instance)
											.platformRequest("http://games.example/g/s?aid=g_cp_adver&series=N73");
								} catch (ConnectionNotFoundException ex) {
									ex.printStackTrace();
								}
								break;
							case 5:
								infoPanel.setAction(0);
								transitionScreen(80);
								break;
							case 6:
								infoPanel.setAction(0);
								transitionScreen(40);
								break;
							case 7:
								infoPanel.setAction(0);
								transitionScreen(41);
								break;
							case 8:
								push(200);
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
									menuCount = menuSize - 1;
								}
								popup = new Animation(gameBank, 62, true);
								popup.setAction(0);
								popup.setPosition(120, arrowY[0]);
							} else if (isKeyPressed(262146)) {
								menuCount++;
								if (menuCount > menuSize - 1) {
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
									menuCount = menuSize - 1;
								}
							} else if (isKeyPressed(262146)) {
								menuCount++;
								if (menuCount > menuSize - 1) {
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
					}
				}
				break;
			case 11:
				if (Texts.carColumns == 3) {
					if (cursor.getAction() == (0 + SaveData.progressLevel)) {
						if (cursor.animate(false)) {
							cursor.setAction(12 + SaveData.progressLevel);
						}
					} else {
						cursor.animate(true);
					}
					if (isKeyPressed(16388)) {
						// Vertical moves on the 3 x 3 car grid first snap to the start of the row
						// and then move one whole row. For example, level 5 becomes 3 and then 0.
						// Going above the first row wraps to the last row's start (carColumns*2 =
						// 6), and going below the last row wraps to 0.
						SaveData.progressLevel -= SaveData.progressLevel % Texts.carColumns;
						SaveData.progressLevel -= Texts.carColumns;
						if (SaveData.progressLevel < 0) {
							SaveData.progressLevel = Texts.carColumns * 2;
						}
						if (SaveData.tileVisited[SaveData.progressLevel]) {
							cursor.setAction(0 + SaveData.progressLevel);
						} else {
							cursor.setAction(9 + SaveData.progressLevel / Texts.carColumns);
						}
						cursor.setFrame(0);
						popup = new Animation(gameBank, 62, true);
						popup.setAction(2);
						popup.setPosition(arrowX[0], arrowOffset[1]);
					} else if (isKeyPressed(65544)) {
						SaveData.progressLevel -= SaveData.progressLevel % Texts.carColumns;
						SaveData.progressLevel += Texts.carColumns;
						if (SaveData.progressLevel > Texts.carColumns * 3 - 1) {
							SaveData.progressLevel = 0;
						}
						if (SaveData.tileVisited[SaveData.progressLevel]) {
							cursor.setAction(0 + SaveData.progressLevel);
						} else {
							cursor.setAction(9 + SaveData.progressLevel / Texts.carColumns);
						}
						cursor.setFrame(0);
						popup = new Animation(gameBank, 62, true);
						popup.setAction(3);
						popup.setPosition(arrowX[2], arrowOffset[1]);
					} else if (isKeyPressed(4097)) {
						if (SaveData.progressLevel > 0) {
							SaveData.progressLevel--;
							// A left move that crosses into the previous row (new level % 3 == 2)
							// is undone, which keeps horizontal movement inside the row.
							if (SaveData.progressLevel % 3 == Texts.carColumns - 1) {
								SaveData.progressLevel++;
							} else {
								if (SaveData.tileVisited[SaveData.progressLevel]) {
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
						if (SaveData.progressLevel < Texts.carColumns * 3) {
							SaveData.progressLevel++;
							// A right move that lands on a new row start (level % 3 == 0) is
							// undone for the same reason.
							if (SaveData.progressLevel % 3 == 0) {
								SaveData.progressLevel--;
							} else {
								if (SaveData.tileVisited[SaveData.progressLevel]) {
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
						if (SaveData.tileVisited[SaveData.progressLevel]) {
							if (SaveData.stageCleared[0]) {
								push(12);
							} else {
								SaveData.stageCleared[0] = true;
								push(13);
							}
						}
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						push(10);
					}
				} else {
					// Layout with one car per column: actions are indexed by level*3, and locked
					// cars use 9 + level.
					if (cursor.getAction() == (0 + SaveData.progressLevel * 3)) {
						if (cursor.animate(false)) {
							cursor.setAction(12 + SaveData.progressLevel * 3);
						}
					} else {
						cursor.animate(true);
					}
					if (isKeyPressed(16388)) {
						SaveData.progressLevel--;
						if (SaveData.progressLevel < 0) {
							SaveData.progressLevel = 2;
						}
						if (SaveData.tileVisited[SaveData.progressLevel]) {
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
						if (SaveData.tileVisited[SaveData.progressLevel]) {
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
						if (SaveData.tileVisited[SaveData.progressLevel]) {
							System.out.println("UserFile.car_type="
									+ SaveData.progressLevel);
							if (SaveData.stageCleared[0]) {
								push(12);
							} else {
								SaveData.stageCleared[0] = true;
								push(13);
							}
						}
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						push(10);
					}
				}
				break;
			case 12:
				if (messageTimer > 0) {
					switch (messageTimer) {
					case 1:
						if (currentSlot != SaveData.progressLevel) {
							SaveData.progressTime = 0;
						}
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
						push(13);
						break;
					case 2:
						push(11);
						break;
					default:
						break;
					}
					messageTimer = 0;
				} else if (pauseRequest) {
					if (isKeyPressed(32)) {
						pauseRequest = false;
						SaveData.resetData();
						SaveData.saveProgress();
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						push(10);
					} else if (isKeyPressed(64)) {
						pauseRequest = false;
					}
				} else {
					if (isKeyPressed(4097)) {
						fieldX--;
						if (fieldX < 0) {
							fieldX = menuSize - 1;
						}
					} else if (isKeyPressed(262146)) {
						fieldX++;
						if (fieldX > menuSize - 1) {
							fieldX = 0;
						}
					} else if (isKeyPressed(32784)
							|| isKeyPressed(32)) {
						switch (fieldX) {
						case 0:
							messageTimer = 1;
							break;
						case 1:
							upgradeIndex = 0;
							transitionScreen(31);
							break;
						case 2:
							transitionScreen(81);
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
			case 13:
				if (pauseRequest) {
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						pauseRequest = false;
					}
				} else if (animating) {
					if (bottomSprite.animate(false)) {
						if (SaveData.stageUnlocked[SaveData.progressTime]) {
							push(100);
						} else {
							push(18);
						}
					}
				} else if (isKeyPressed(4097)
						|| isKeyDown(4097)) {
					// Moves to the nearest cleared stage lying strictly in the pressed direction,
					// measured by Manhattan distance on the stage map. Only stages closer than
					// maxDistance (60) are considered. If none qualifies, the selection stays put.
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
						// Splits the stage index into a group and a position: stage 7 gives
						// progressStars 2 and progressScore 1.
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
					}
					bottomSprite.setDelay(0);
				} else if (isKeyPressed(262146)
						|| isKeyDown(262146)) {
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
					bottomSprite.setDelay(0);
				} else if (isKeyPressed(16388)
						|| isKeyDown(16388)) {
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
					bottomSprite.setDelay(0);
				} else if (isKeyPressed(65544)
						|| isKeyDown(65544)) {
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
					bottomSprite.setDelay(0);
				} else if (isKeyPressed(32784)
						|| isKeyPressed(32)) {
					if (SaveData.musicOn && !SaveData.soundOn) {
						transitionScreen(52);
					} else if ((SaveData.progressTime == 9 && Texts.carModels.length == 3 && SaveData.progressLevel != 1)
							|| (SaveData.progressTime == 10 && Texts.carModels.length == 3 && SaveData.progressLevel != 2)
							|| (SaveData.progressTime == 9 && Texts.carModels.length == 9 && (SaveData.progressLevel < 3 || SaveData.progressLevel >= 6))
							|| (SaveData.progressTime == 10 && Texts.carModels.length == 9 && SaveData.progressLevel < 6)) {
						pauseRequest = true;
					} else {
						animating = true;
						if (SaveData.bonusCollected[SaveData.progressTime]
								&& SaveData.stageBest[SaveData.progressTime]) {
							bottomSprite.setAction(14);
						} else {
							bottomSprite.setAction(5 + (Texts.stageKinds[SaveData.progressTime] == 1 ? 0
									: 6));
						}
					}
				} else if (isKeyPressed(64)
						|| isKeyPressed(128)) {
					push(12);
				}
				break;
			case 18:
				if (messageTimer > 0) {
					push(100);
					messageTimer = 0;
				} else if (pauseRequest) {
					if (isKeyPressed(32)) {
						// Spending 50000 from the balance unlocks the chapter. With less than
						// that, the purchase screen opens instead.
						if (SaveData.currentLevel >= 50000) {
							SaveData.currentLevel -= 50000;
							SaveData.stageUnlocked[chapterIndex] = true;
							messageTimer = 1;
							pauseRequest = false;
						} else {
							transitionScreen(55);
						}
					} else if (isKeyPressed(64)) {
						push(13);
						pauseRequest = false;
					}
				} else if (gameOver && isKeyPressed(32784)) {
					// At the last page of the current story entry, this moves to the next entry.
					// Entries are stored three apart in stageStories, and the text is at offset 2.
					if (charIndex == (bodyLines.length - 1) / storyLinesPerPage) {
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
					angle++;
				}
				break;
			case 20:
				if (messageTimer > 0) {
					switch (messageTimer) {
					case 1:
						GameUtil.releaseSound();
						hasFocus = false;
						push(30);
						break;
					case 2:
						push(21);
						break;
					default:
						break;
					}
					messageTimer = 0;
				} else if (pauseRequest) {
					if (isKeyPressed(32)) {
						sawIntro = true;
						SaveData.coins--;
						pauseRequest = false;
					} else if (isKeyPressed(64)) {
						pauseRequest = false;
					}
				} else if (isKeyPressed(32)) {
					messageTimer = 2;
				} else if (isKeyPressed(64)) {
					pause();
				} else if (!isPaused()) {
					switch (frameCount) {
					case 1:
						track.update();
						if (gameState == 0 && SaveData.coins > 0) {
							pauseRequest = true;
						} else if (gameState == 1 && !SaveData.progressFlags[9]) {
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[9] }, 200);
							frameCount = 2;
						} else if ((track.humanPlayer.tipIndex >= 0) && (!SaveData.progressFlags[track.humanPlayer.tipIndex])) {
							SaveData.progressFlags[track.humanPlayer.tipIndex] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[track.humanPlayer.tipIndex] }, 200);
							frameCount = 2;
						} else if ((track.humanPlayer.distance > 4000) && (!SaveData.progressFlags[5])) {
							SaveData.progressFlags[5] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[5] }, 200);
							frameCount = 2;
						} else if ((!SaveData.progressFlags[6])
								&& ((track.humanPlayer.nitroCount > 0) || (track.humanPlayer.shieldTime > 0))) {
							SaveData.progressFlags[6] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[6] }, 200);
							frameCount = 2;
						} else if ((!SaveData.progressFlags[7]) && (track.humanPlayer.heldItem >= 0)) {
							SaveData.progressFlags[7] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[7] }, 200);
							frameCount = 2;
						} else if ((!SaveData.progressFlags[8]) && (SaveData.progressTime >= 1)
								&& (track.humanPlayer.speed > 10)) {
							SaveData.progressFlags[8] = true;
							charIndex = 0;
							notifyText = wrapText(TextConfig.font, new String[] { Texts.raceTips[8] }, 200);
							frameCount = 2;
						}
						if (gameState == 50) {
							track.lapCount = 0;
						}
						// gameState counts race frames from the start. Frame 0 may open the
						// prompt, frame 1 may show a tip, and at frame 50 the lap count is reset
						// to 0.
						gameState++;
						break;
					case 2:
						if (isKeyPressed(32784)) {
							if (charIndex == (notifyText.length - 1) / lineCellSize) {
								frameCount = 1;
							} else {
								charIndex++;
							}
						}
						break;
					case 3:
						track.update();
						if (isKeyPressed(1048575)) {
							messageTimer = 1;
						}
						break;
					default:
						break;
					}
				}
				break;
			case 21:
				if (messageTimer > 0) {
					GameUtil.releaseSound();
					fileName = Texts.musicFiles[0];
					cursorRow = 1;
					GameUtil.setSound(fileName, cursorRow);
					push(10);
					messageTimer = 0;
				} else {
					if (infoPanel.animate(false)) {
						switch (infoPanel.getAction()) {
						case 1:
							switch (menuCount) {
							case 0:
								push(20);
								break;
							case 1:
								infoPanel.setAction(0);
								transitionScreen(75);
								break;
							case 2:
								infoPanel.setAction(0);
								transitionScreen(40);
								break;
							case 3:
								infoPanel.setAction(0);
								transitionScreen(41);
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
									menuCount = menuSize - 1;
								}
								popup = new Animation(gameBank, 62, true);
								popup.setAction(0);
								popup.setPosition(120, arrowY[0]);
							} else if (isKeyPressed(262146)) {
								menuCount++;
								if (menuCount > menuSize - 1) {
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
									menuCount = menuSize - 1;
								}
							} else if (isKeyPressed(262146)) {
								menuCount++;
								if (menuCount > menuSize - 1) {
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
						push(20);
					}
				}
				break;
			case 30:
				if (messageTimer > 0) {
					messageTimer = 0;
					dirty = false;
					if (carSelected) {
						boolean newStage = false;
						// dirty marks the first clear of stage 8 with no saved puzzles; it routes
						// to screen 32 instead of the map.
						if (SaveData.progressTime == 8 && SaveData.puzzleCount == 0) {
							dirty = true;
						}
						SaveData.progressTime++;
						// Stage progress is capped at 8 until the tutorial is done, and never
						// passes 11, the last of the 12 stages.
						if (SaveData.progressTime > 8 && !SaveData.tutorialDone) {
							SaveData.progressTime = 8;
						}
						if (SaveData.progressTime > 11) {
							SaveData.progressTime = 11;
						}
						SaveData.progressStars = SaveData.progressTime / 3;
						SaveData.progressScore = SaveData.progressTime % 3;
						if (!SaveData.stageCleared[SaveData.progressTime]) {
							newStage = true;
							SaveData.stageCleared[SaveData.progressTime] = true;
						}
						SaveData.savePlayer();
						SaveData.saveProgress();
						SaveData.savePuzzle();
						if (dirty) {
							dirty = false;
							scrollX = 0;
							push(32);
						} else if ((SaveData.puzzleCount == 0) && (newStage)) {
							// bonusCount holds the index of the stage just finished, since
							// progressTime has already been advanced.
							bonusCount = SaveData.progressTime - 1;
							push(72);
						} else {
							push(12);
						}
					} else {
						push(12);
					}
				}
				if (levelWon) {
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						applyReward(0, carCount - 1);
						levelWon = false;
					}
				} else if (isKeyPressed(32)) {
					messageTimer = 1;
				} else if (isKeyPressed(64)) {
					transitionScreen(60);
				}
				break;
			case 31:
				if (messageTimer > 0) {
					SaveData.savePlayer();
					SaveData.saveProgress();
					pushEntry(true);
					messageTimer = 0;
				} else if (isKeyPressed(4097)) {
					upgradeIndex--;
					if (upgradeIndex < 0) {
						upgradeIndex = menuSize - 1;
					}
					// Odd and even upgrade levels choose different sprite actions.
					if (SaveData.tileData[SaveData.progressLevel][upgradeIndex] % 2 == 1) {
						bottomSprite.setAction(6);
					} else {
						bottomSprite.setAction(7);
					}
				} else if (isKeyPressed(262146)) {
					upgradeIndex++;
					if (upgradeIndex > menuSize - 1) {
						upgradeIndex = 0;
					}
					if (SaveData.tileData[SaveData.progressLevel][upgradeIndex] % 2 == 1) {
						bottomSprite.setAction(6);
					} else {
						bottomSprite.setAction(7);
					}
				} else if (isKeyPressed(16388)) {
					// Selling lowers the level first and then refunds the price at the new offset
					// from the base level. This is exactly what buying that step cost, since
					// buying charges the price at the current offset before raising the level.
					if (SaveData.tileData[SaveData.progressLevel][upgradeIndex] > costLimits[upgradeIndex]) {
						SaveData.tileData[SaveData.progressLevel][upgradeIndex]--;
						SaveData.currentLevel += Texts.upgradePrices[
								SaveData.tileData[SaveData.progressLevel][upgradeIndex]
										- Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]];
						if (SaveData.tileData[SaveData.progressLevel][upgradeIndex] % 2 == 1) {
							bottomSprite.setAction(6);
						} else {
							bottomSprite.setAction(7);
						}
					}
				} else if (isKeyPressed(65544)) {
					if (SaveData.tileData[SaveData.progressLevel][upgradeIndex] < Texts.maxUpgradeLevels[SaveData.progressLevel][upgradeIndex]) {
						if (SaveData.currentLevel >= Texts.upgradePrices[
								SaveData.tileData[SaveData.progressLevel][upgradeIndex]
										- Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]]) {
							SaveData.currentLevel -= Texts.upgradePrices[
									SaveData.tileData[SaveData.progressLevel][upgradeIndex]
											- Texts.baseUpgradeLevels[SaveData.progressLevel][upgradeIndex]];
							SaveData.tileData[SaveData.progressLevel][upgradeIndex]++;
							if (SaveData.tileData[SaveData.progressLevel][upgradeIndex] % 2 == 1) {
								bottomSprite.setAction(4);
							} else {
								bottomSprite.setAction(5);
							}
						} else {
							transitionScreen(55);
						}
					}
				} else if (isKeyPressed(64)
						|| isKeyPressed(128)) {
					messageTimer = 1;
				}
				break;
			case 32:
				if (levelWon) {
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						applyReward(1, 0);
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						push(10);
					}
					break;
				}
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
						if (charIndex == (bodyLines.length - 1) / storyLinesPerPage) {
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
									image = GameUtil.loadImage("/" + Texts.imageFiles[5], true);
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
									transitionScreen(72);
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
					// The cutscene steps advance only once the current animation reaches its last
					// frame.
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
						image = GameUtil.loadImage("/" + Texts.imageFiles[4], true);
						imageWidth = image.getWidth();
						imageHeight = image.getHeight();
						chapterIndex = 19;
						lineIndex = 0;
						charIndex = 0;
						bodyLines = wrapText(TextConfig.font,
								new String[] { Texts.stageStories[chapterIndex][lineIndex * 3 + 2] }, 200);
						angle = 0;
						gameOver = false;
						// Releases the previous scene's images before new animations are built
						// from the same bank.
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
			case 40:
				if (isKeyPressed(16388)) {
					if (cursorCol >= 1) {
						cursorCol--;
						GameUtil.volume = TextConfig.tabStops[cursorCol];
						GameUtil.setSound(fileName, cursorRow);
						// Volume step 0 also turns sound off, and the step back up from 0 turns it
						// on again.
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
			case 41:
				if ((isKeyPressed(4097))
						|| (isKeyDown(4097))) {
					if (helpIndex > 0) {
						helpIndex--;
					}
				} else if ((isKeyPressed(262146))
						|| (isKeyDown(262146))) {
					// Scrolling stops when the remaining lines fit within lineSpacing.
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

			case 52:
				if (SaveData.soundOn) {
					if (isKeyPressed(64)) {
						popQuietly();
					}
				} else if (isKeyPressed(32)) {
					dropSpeed = 1;
					transitionScreen(90);
				} else if (isKeyPressed(64)) {
					popQuietly();
				}
				break;
			case 54:
				if (SaveData.puzzleCurrent > 0) {
					if (isKeyPressed(64)) {
						popQuietly();
					}
				} else if (isKeyPressed(32)) {
					dropSpeed = 2;
					transitionScreen(90);
				} else if (isKeyPressed(64)) {
					popQuietly();
				}
				break;
			case 55:
				if (isMoving) {
					if (isKeyPressed(64)) {
						answerList = wrapText(
								TextConfig.font,
								new String[] { Texts.purchaseStatusText[0]
										+ "现有金币数量:"
										+ SaveData.currentLevel + " " + "现有无限氮气防护数量:"
										+ SaveData.coins },
								176);
						// Vertically centres the wrapped text in the 320-pixel-high screen, with
						// two font lines reserved and lines spaced at font height + 1. For
						// example, with font 12 and 5 lines: (320 - 24 - 65) / 2 = 115.
						answerIndex = (320 - TextConfig.fontHeight * 2 - answerList.length
								* (TextConfig.fontHeight + 1)) / 2;
						popQuietly();
					}
				} else if (isKeyPressed(32)) {
					dropSpeed = 3;
					transitionScreen(90);
				} else if (isKeyPressed(64)) {
					popQuietly();
				}
				break;
			case 60:
				switch (pieceCount) {
				case 0:
					if (isKeyPressed(32)) {
						pieceCount = 1;
						dialogLines = wrapText(TextConfig.font, Texts.communityInputPage, 176);
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						popQuietly();
					} else if (isKeyPressed(65544)) {
						pieceCount = 2;
						dialogLines = wrapText(TextConfig.font, Texts.communityLinkPage, 176);
					}
					break;
				case 1:
					if (isKeyPressed(32)) {
						// An empty number is replaced by "0" before sending, so the request never
						// gets an empty field.
						if (SaveData.saveBuffer.length() == 0) {
							SaveData.saveBuffer.append("0");
						}
						dropSpeed = 0;
						transitionScreen(90);
						pieceCount = 2;
						dialogLines = wrapText(TextConfig.font, Texts.communityLinkPage, 176);
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						pieceCount = 0;
						dialogLines = wrapText(TextConfig.font, Texts.communityMenuPage, 176);
					} else if (isKeyPressed(1024)) {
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
						SaveData.saveBuffer
								.deleteCharAt(SaveData.saveBuffer.length() - 1);
					}
					// Input is capped at 13 digits by dropping whatever was typed past that.
					if (SaveData.saveBuffer.length() > 13) {
						SaveData.saveBuffer
								.deleteCharAt(SaveData.saveBuffer.length() - 1);
					}
					break;
				case 2:
					if (isKeyPressed(32)) {
						try {
							((MIDlet) MainMidlet.instance)
									.platformRequest("http://games.example/g/s?aid=g_arenaIndex&cid=gamefile");
						} catch (ConnectionNotFoundException ex) {
							ex.printStackTrace();
						}
					} else if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						popQuietly();
					} else if (isKeyPressed(16388)) {
						pieceCount = 0;
						dialogLines = wrapText(TextConfig.font, Texts.communityMenuPage, 176);
					} else if (isKeyPressed(65544)) {
						pieceCount = 3;
						dialogLines = wrapText(TextConfig.font, Texts.communityInfoPage, 176);
					}
					break;
				case 3:
					if (isKeyPressed(64)
							|| isKeyPressed(128)) {
						popQuietly();
					} else if (isKeyPressed(16388)) {
						pieceCount = 2;
						dialogLines = wrapText(TextConfig.font, Texts.communityLinkPage, 176);
					}
					break;
				default:
					break;
				}
				break;
			case 70:
				if (isKeyPressed(16388)) {
					if (maxTime > 0) {
						footerA.setFrame(0);
						footerB.setFrame(0);
						maxTime--;
					}
				} else if (isKeyPressed(65544)) {
					// Saved puzzles are shown six per page (buttonXs2 has 6 entries). With 7
					// puzzles, the last page is (7-1)/6 = 1.
					if (maxTime < (SaveData.puzzleCount - 1) / buttonXs2.length) {
						footerA.setFrame(0);
						footerB.setFrame(0);
						maxTime++;
					}
				} else if (isKeyPressed(32)) {
					push(71);
				} else if (isKeyPressed(64)
						|| isKeyPressed(128)) {
					GameUtil.releaseSound();
					fileName = Texts.musicFiles[0];
					cursorRow = 1;
					GameUtil.setSound(fileName, cursorRow);
					push(10);
				}
				break;
			case 71:
				switch (hintCount) {
				case 0:
					if (pauseRequest) {
						if (isKeyPressed(32784) || isKeyPressed(32)) {
							pauseRequest = false;
						}
						break;
					}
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
						// The up key searches board cells strictly above the cursor whose x lies
						// within 25 pixels of the cursor's x, and keeps the nearest one. Board
						// cell centres sit at x = 20 + 25*col and y = 27 + 25*row. For example,
						// column 2, row 3 is at (70, 102).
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
						// Tray slots can be reached only when no piece is held, so a held piece
						// cannot be moved onto the tray.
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
						// If shortest stays at -1, no candidate was found and the cursor does not
						// move. Candidates are always strictly on one side, so a distance of 0
						// cannot occur.
						if (shortest > 0) {
							cursorArea = selectedPos;
							cursorCol2 = h;
							// v keeps its initial value of 0 when a tray slot wins, since tray
							// positions are addressed by cursorCol2 alone.
							cursorRow2 = v;
						}
					} else if (isKeyPressed(262146)) {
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
						if (!isKeyPressed(64) && !isKeyPressed(128)) {
							if (selectedPiece >= 0) {
								// Rotation indices form two groups of four, 0..3 and 4..7. These
								// two keys step within the current group and wrap inside it, for
								// example 0 to 3 going down and 7 to 4 going up, so a piece never
								// changes group this way.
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
									// This key swaps groups through fixed pairs: 0 with 4, 1 with
									// 7, 2 with 6, and 3 with 5. Applying it twice returns the
									// original index.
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
								// The held piece is centred on the cursor cell. With a shape 3
								// wide and 2 tall and the cursor at column 4, row 2, the piece's
								// top-left lands at column 3 (4 - 3/2), row 1 (2 - 2/2). The
								// placement test below checks this origin.
								pieceX[selectedPiece] = cursorCol2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
										/ 2;
								pieceY[selectedPiece] = cursorRow2 - pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
										/ 2;
								if (isKeyPressed(32784)) {
									comboCount = 0;
									boolean isGood = true;
									// A placement is rejected if any filled cell of the shape
									// falls outside the 8 x 5 board or lands on a non-zero board
									// cell. The whole shape is checked before anything is written,
									// so a rejected drop leaves the board unchanged.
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
													// Cells store the piece number plus one, so 0 always
													// means an empty cell, including for piece 0.
													board[pieceY[selectedPiece] + row][pieceX[selectedPiece] + col] = selectedPiece + 1;
												}
											}
										}
										// pieceCounts tracks where each piece is: 0 means in the
										// tray, 1 means placed on the board, 2 means currently
										// held. The puzzle counts as finished only when every
										// piece is 1.
										pieceCounts[selectedPiece] = 1;
										selectedPiece = -1;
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
										// A failed drop sends the piece back to the tray rather
										// than leaving it held.
										pieceCounts[selectedPiece] = 0;
										selectedPiece = -1;
									}
								}
							} else if (isKeyPressed(32784)) {
								comboCount = 0;
								if (cursorArea == 1 && cursorCol2 == 9) {
									if (SaveData.puzzleCurrent == 0) {
										boolean hasUnsolved = false;
										for (int idx = 0; idx < SaveData.puzzleSolved.length; idx++) {
											if (!SaveData.puzzleSolved[idx]) {
												hasUnsolved = true;
											}
										}
										if (hasUnsolved) {
											transitionScreen(54);
										} else {
											pauseRequest = true;
										}
									} else {
										pauseRequest = true;
									}
								}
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
														// The cursor is moved to the piece's centre, the
														// inverse of the origin formula, so that re-deriving
														// pieceX and pieceY on the next frame keeps the
														// piece where it was.
														cursorCol2 = pieceX[selectedPiece] + pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][0].length
																/ 2;
														cursorRow2 = pieceY[selectedPiece] + pieceShapes2[pieceRotation[selectedPiece]][selectedPiece].length
																/ 2;
														// When a placed piece is picked up, its cells are
														// cleared from the board, so the placement test does
														// not collide with the piece's own old cells.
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
							push(70);
						}
					} else if (selectedPiece >= 0) {
						pieceCounts[selectedPiece] = 0;
						selectedPiece = -1;
					}
					// comboCount counts frames since the last confirm on this screen.
					comboCount++;
					break;
				case 1:
					if (isKeyPressed(32784)) {
						boolean different = true;
						boolean checkAll = true;
						// A board already saved counts as a duplicate if it equals a stored grid
						// as is, flipped vertically, flipped horizontally, or rotated 180 degrees.
						// Only these four transforms are tried.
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
								lastPiece = idx;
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
								lastPiece = idx;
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
								lastPiece = idx;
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
								lastPiece = idx;
								break;
							}
						}
						int solved = -1;
						// The same four transforms are used to match the board against the
						// built-in solutions. A match marks that solution as solved, whether or
						// not the board is new.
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
						if (different) {
							SaveData.puzzleCurrent = 0;
							SaveData.puzzleCount++;
							for (int row = 0; row < 5; row++) {
								for (int col = 0; col < 8; col++) {
									// Saved puzzle layout: entries 0..39 are the board, row by row
									// (row*8 + col). After that, each piece p takes three entries
									// at 40 + 3p: its rotation, x, and y.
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
						if (solved >= 0) {
							SaveData.puzzleSolved[solved] = true;
							SaveData.savePuzzle();
						}
					}
					break;
				case 2:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						hintCount = 4;
					}
					break;
				case 3:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						GameUtil.releaseSound();
						fileName = Texts.musicFiles[0];
						cursorRow = 1;
						GameUtil.setSound(fileName, cursorRow);
						push(10);
					}
					break;
				case 4:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						applyReward(1, SaveData.puzzleCount - 1);
						SaveData.savePuzzle();
						push(70);
					}
					break;
				default:
					break;
				}
				break;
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
						// origin and covers every filled cell of the target shape.
						if (pieceX[selectedPiece] == curCol
								&& pieceY[selectedPiece] == curRow) {
							for (int row = 0; row < pieceShapes2[curShapeIndex][curPieceIndex].length; row++) {
								for (int col = 0; col < pieceShapes2[curShapeIndex][curPieceIndex][0].length; col++) {
									if (pieceShapes2[curShapeIndex][curPieceIndex][row][col] == 1
											&& pieceShapes2[pieceRotation[selectedPiece]][selectedPiece][row][col] != 1) {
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
						if (bonusCount == 8) {
							popQuietly();
						} else if (Texts.stageRewardTexts[SaveData.progressTime - 1] == null) {
							push(12);
						} else {
							hintCount = 3;
						}
					}
					break;
				case 3:
					if (isKeyPressed(32784) || isKeyPressed(32)) {
						push(12);
					}
					break;
				default:
					break;
				}
				break;
			case 75:
				if ((isKeyPressed(16388))
						|| (isKeyPressed(65544))) {
					// Switches between the two pages, 0 and 1, and starts the new page from its
					// top.
					scrollY = 1 - scrollY;
					listOffset = 0;
				} else if ((isKeyPressed(4097))
						|| (isKeyDown(4097))) {
					if (listOffset > 0) {
						listOffset--;
					}
				} else if ((isKeyPressed(262146))
						|| (isKeyDown(262146))) {
					switch (scrollY) {
					case 0:
						// A page shows 5 lines, so scrolling stops once the last line is visible.
						if (listOffset + 5 < Texts.leftPageLines.length) {
							listOffset++;
						}
						break;
					case 1:
						if (listOffset + 5 < Texts.rightPageLines.length) {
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
			case 80:
				if (isKeyPressed(16388)) {
					imagePage--;
					if (imagePage < 0) {
						// Browsing wraps around at both ends of the list.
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
						((MIDlet) MainMidlet.instance)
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
			case 81:
				if (pauseRequest) {
					if (isKeyPressed(32)) {
						if (!canBuy) {
							// Buying one unit costs 30000 from the same balance. canBuy stops a
							// second purchase while this dialog stays open.
							if (SaveData.currentLevel >= 30000) {
								SaveData.currentLevel -= 30000;
								SaveData.coins++;
								answerList = wrapText(TextConfig.font,
										new String[] { Texts.shieldPurchasedText[0]
												+ "现有无限氮气防护数量:"
												+ SaveData.coins },
										176);
								answerIndex = (320 - TextConfig.fontHeight * 2 - answerList.length
										* (TextConfig.fontHeight + 1)) / 2;
								canBuy = true;
							} else {
								transitionScreen(55);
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
						transitionScreen(55);
						break;
					case 1:
						answerList = wrapText(
								TextConfig.font,
								new String[] { Texts.purchaseStatusText[0]
										+ "现有金币数量:"
										+ SaveData.currentLevel + " " + "现有无限氮气防护数量:"
										+ SaveData.coins },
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
			case 90:
				switch (dropSpeed) {
				case 0:
					switch (dropTimer) {
					case 0:
						engine.status = 0;
						engine.prepareInvite(SaveData.saveBuffer.toString(),
								Integer.toString(SaveData.lives));
						engine.send();
						dropTimer = 1;
						break;
					case 1:
						// Status 2 is treated as success and 1 as failure. Any other value keeps
						// waiting in this step.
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
						if (engine.status == 2) {
							isMoving = false;
							// Each confirmed send increases the counter for this option and saves
							// it. The reward is granted only when the counter reaches the required
							// count, and then the counter is reset to 0.
							SaveData.smsSent[dropSpeed]++;
							SaveData.saveSms();
							switch (dropSpeed) {
							case 1:
								if (SaveData.smsSent[1] == 1) {
									infoLines = wrapText(TextConfig.font,
											new String[] { Texts.smsProgressTexts[1] }, 176);
									infoX = (320 - TextConfig.fontHeight * 2 - infoLines.length
											* (TextConfig.fontHeight + 1))
											/ 2;
								}
								break;
							default:
								break;
							}
							if (SaveData.smsSent[dropSpeed] >= Texts.smsCountsNeeded[dropSpeed]) {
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
									SaveData.currentLevel += 50000;
									SaveData.savePlayer();
									infoLines = wrapText(
											TextConfig.font,
											new String[] { Texts.goldPurchasedText[0]
													+ "现有金币数量:"
													+ SaveData.currentLevel },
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
							// A counter of 0 means the reward was just granted, so the screen
							// closes. Otherwise the flow restarts at step 0 to send again.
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
			case 100:
				if (cursorTimer < 100) {
					cursorTimer++;
					// Maps the counter range 0..100 across the 240-pixel width. At 50, the x
					// position is 120.
					cursor.setPosition(cursorTimer * 240 / 100, 228);
					track.handleEvent(cursorTimer);
				}
				if (cursorTimer >= 100) {
					push(20);
				}
				break;

			case 200:
				busy = false;
				break;
			default:
				break;
			}
			// Sound is restarted on every unpaused frame, after the state logic has run.
			GameUtil.restartSound();
		}
		frame++;
	}

}
