/*
 * Loads one race and then runs it frame by frame. handleEvent receives numbered loading steps:
 * reset counters, load HUD images, pick car palettes, read the binary track file, place the
 * camera, draw the minimap, create the racers and build a speed table. Each update advances object
 * cooldowns, racers, event messages, the rolling speedometer, ranks and the chase camera, then
 * refills the renderer with nearby objects; paint draws sky, floor, backdrop, the 3D scene and the
 * HUD. Phase and results are shared through GameCanvas static fields such as frameCount,
 * finishPlace and raceWon. setupPlayers needs the segments from loadTrack and the arrays from
 * resetState.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceTrack implements Texts, TextConfig {

	/**
	 * Read from the first short of the track file. Segment i connects to i+1, and the last segment
	 * connects back to segment 0, so the track is a closed loop.
	 */
	public int		segmentCount;
	public Segment[]	segments;

	/**
	 * Camera height above the followed racer. It is always one of zoomLevels, chosen by zoomIndex.
	 */
	public int		zoom;
	public MeshRenderer	camera;
	/**
	 * The point the camera turns toward: the followed racer's position raised by zoom.
	 * updateCamera refills it every frame.
	 */
	public Vec3		cameraTarget	= new Vec3();
	public Vec3		cameraPosition	= new Vec3();

	// 6
	public int		playerCount;
	/**
	 * Set to 5 by resetState. It is the number of columns in each speedTable row and the number of
	 * weights initSpeedTable computes.
	 */
	public int		binCount;
	/**
	 * One row per player slot. Each row holds running sums of per-mille weights, filled by
	 * initSpeedTable.
	 */
	public int[][]	speedTable;

	public Racer[]		players;
	public Racer		humanPlayer;
	/**
	 * Per player: carRow picks a block of sprite bank items, and carColumn picks a palette.
	 * carIndex combines them as row * carColumns + column.
	 */
	public int[]		carRow;
	public int[]		carColumn;
	public int[]		carIndex;
	public int			humanIndex;
	/**
	 * After every updateRanks this holds a copy of each racer's rank, indexed like players.
	 */
	public int[]		previousPositions;
	/**
	 * Scratch arrays for updateRanks: one sort key per unfinished racer, and the players index
	 * that key came from. setupPlayers sizes them to players.length.
	 */
	public int[]		sortKeys;
	public int[]		sortOrder;

	/**
	 * Frames left before eventSprite and secondEventSprite are cleared. update sets it to 40 when
	 * an event is shown, and paintHud counts it down.
	 */
	public int		messageTimer;
	public int		zoomIndex;

	/**
	 * zoomLevels and zoomOffsets are paired by zoomIndex: camera height, and the horizontal
	 * distance kept behind the racer.
	 */
	public final int[]	zoomLevels	= {200, 340, 500};
	public final int[]	zoomOffsets	= {340, 560, 750};

	public Image		miniMapImage;
	/**
	 * Minimap pixel coordinates of each segment centre, filled by buildMiniMap and used to place
	 * racer dots in paintHud.
	 */
	public int[]		mapX;
	public int[]		mapY;

	/**
	 * Each displayed speedometer digit is stored times ten (0 to 99), so it can sit between two
	 * digits while it rolls toward 10 * targetDigits.
	 */
	public int[] displayedDigits;
	public int[] targetDigits;
	/**
	 * 0 means rank went up, 1 means neutral, 2 means down. paintHud adds 1 to pick the trend
	 * sprite's action.
	 */
	public int rankTrend;
	public int rankTrendTimer;
	public int previousRank;
	public int rankTrendFrames = 30;

	/**
	 * Shared scratch vector. loadTrack uses it for each object's position, and updateCamera uses
	 * it for the flat racer-minus-camera offset. Both overwrite it before reading it.
	 */
	public final Vec3 cameraVector = new Vec3();

	public final LongPair speedMeter = new LongPair();

	public final LongPair	distanceMeter	= new LongPair();
	public final LongPair	timeMeter	= new LongPair();
	
	public Animation statusSprite;
    public Animation speedometerSprite;
    public Animation itemIconSprite;
    public Animation[] itemSlotSprites;
    public Animation rankTrendSprite;
    public Animation tauntSprite;
    public Animation menuSprite;
    public Animation finishSprite;
    public Animation popupSprite;
    public Animation eventSprite;
    public Animation secondEventSprite;
    public Animation nitroBar;
    public Animation bannerSprite;

    /**
     * Index of the racer that the camera, speedometer, minimap highlight and item slots follow.
     * setupPlayers sets it to the human.
     */
    public int leaderIndex;
    /**
     * Counts frames only while frameCount is 1 and gameState is at least 50. paintHud multiplies
     * it by frameDelay to get the displayed race time.
     */
    public int raceFrames;

    /**
     * Offsets of the three speed digits from the speedometer position (38, 262).
     */
    public static final int[] digitOffsetsX = {-1,  10, 21};
    public static final int[] digitOffsetsY = {12, 12, 12};
    /**
     * Y position of each item slot. Index 0 is the lower slot on screen.
     */
    public static final int[] itemSlotY = {292, 252};
    
	/**
	 * Runs the loading step named by the event number. Numbers with no case are ignored, and 0 and
	 * 95 only request garbage collection.
	 */
	public void handleEvent(int event) {
		switch (event) {
		case 10:
			resetState();
			// The string comparison is always false, so only carColumns decides this.
			if (Texts.carColumns == 3 || "N73".equals("N7610")) {
				GameCanvas.messageTimer = 1;
			}
			break;

		case 45:
			loadTrack();
			break;

		case 20:
			setupCars();
			break;

		case 65:
			initCamera();
			break;

		case 75:
			buildMiniMap();
			break;

		case 85:
			setupPlayers();
			break;

		case 90:
			initSpeedTable();
			break;

		case 0:
			System.gc();
			break;

		case 95:
			System.gc();
			break;

		case 35:
			if (Texts.carColumns == 3 || "N73".equals("N7610")) {
				// Undoes the GameCanvas.messageTimer = 1 that step 10 set under the same
				// carColumns test.
				GameCanvas.messageTimer = 0;
			}
			loadButtons();
			break;
		}
	}

	/**
	 * Starts every race with frameCount 1 and neither raceWon nor shieldActive set. It creates six
	 * empty player slots; their Racer objects only appear in setupPlayers. initSpeedTable depends
	 * on the playerCount and binCount set here.
	 */
	public void resetState() {
		GameCanvas.frameCount = 1;
		GameCanvas.raceWon = false;
		GameCanvas.shieldActive = false;

		playerCount = 6;
		binCount = 5;
		players = new Racer[playerCount];
		carRow = new int[playerCount];
		carColumn = new int[playerCount];
		carIndex = new int[playerCount];
		// All three speedometer digits start at 0, so the first frames roll up from zero toward
		// the real speed.
		displayedDigits = new int[3];
		targetDigits = new int[3];
		displayedDigits[0] = 0;
		displayedDigits[1] = 0;
		displayedDigits[2] = 0;
		targetDigits[0] = 0;
		targetDigits[1] = 0;
		targetDigits[2] = 0;
		rankTrend = 1;
		rankTrendTimer = 0;
		// -1 is below any rank, so the first paintHud cannot report a rise until setupPlayers sets
		// it to the real starting slot.
		previousRank = -1;
		messageTimer = 0;
	}

	/**
	 * Each bank item is initialised before an Animation is built from it. Items 18 and 23 plus the
	 * track variant are the same ones the chest sprites load in loadTrack.
	 */
	public void loadButtons() {
		GameCanvas.gameBank.initImages(18 + Texts.trackVariant[SaveData.progressTime]);
        GameCanvas.gameBank.initImages(23 + Texts.trackVariant[SaveData.progressTime]);
        for (int i = 0; i < 4; i++) {
            GameCanvas.gameBank.initImages(28 + i);
            GameCanvas.gameBank.initImages(32 + i);
            GameCanvas.gameBank.initImages(36 + i);
            GameCanvas.gameBank.initImages(40 + i);
        }
        GameCanvas.gameBank.initImages(44);
        GameCanvas.gameBank.initImages(45);
        GameCanvas.gameBank.initImages(46);
        GameCanvas.gameBank.initImages(48);
        GameCanvas.gameBank.initImages(47);
        GameCanvas.gameBank.initImages(52);
        GameCanvas.gameBank.initImages(53);
        GameCanvas.gameBank.initImages(51);
        GameCanvas.gameBank.initImages(49);
        GameCanvas.gameBank.initImages(50);
        GameCanvas.gameBank.initImages(92);
        this.tauntSprite = new Animation(GameCanvas.gameBank, 54, true);
        this.tauntSprite.setAnim(0, false);
        this.tauntSprite.setPosition(120, 160);
        this.finishSprite = new Animation(GameCanvas.gameBank, 58, true);
        this.finishSprite.setAction(0);
        this.finishSprite.setPosition(120, 104);
        this.speedometerSprite = new Animation(GameCanvas.gameBank, 56, true);
        this.speedometerSprite.setPosition(38, 262);
        this.nitroBar = new Animation(GameCanvas.gameBank, 55, true);
        this.nitroBar.setPosition(118, 305);
        this.itemIconSprite = new Animation(GameCanvas.gameBank, 47, true);
        this.itemIconSprite.setAction(0);
        // Two item slot frames share bank item 47 with itemIconSprite and start on action 5. They
        // stack at x 212 using itemSlotY.
        this.itemSlotSprites = new Animation[2];
        for (int i = 0; i < this.itemSlotSprites.length; i++) {
            this.itemSlotSprites[i] = new Animation(GameCanvas.gameBank, 47, true);
            this.itemSlotSprites[i].setPosition(212, itemSlotY[i]);
            this.itemSlotSprites[i].setAction(5);
        }
        this.rankTrendSprite = new Animation(GameCanvas.gameBank, 57, true);
        this.rankTrendSprite.setPosition(120, 160);
        this.statusSprite = new Animation(GameCanvas.gameBank, 57, true);
        this.statusSprite.setAction(0);
        this.statusSprite.setPosition(120, 160);
        this.menuSprite = new Animation(GameCanvas.gameBank, 59, true);
        this.menuSprite.setAction(0);
        this.menuSprite.setPosition(120, 160);
	}

	/**
	 * With three car columns, progressLevel is split into row and column: level 4 gives row 1,
	 * column 1. Otherwise the level is used as the row with column 0.
	 */
	public void setupCars() {
		if (Texts.carColumns == 3) {
			carRow[0] = SaveData.progressLevel / 3;
			carColumn[0] = SaveData.progressLevel % 3;
		} else {
			carRow[0] = SaveData.progressLevel;
			carColumn[0] = 0;
		}

		carIndex[0] = SaveData.progressLevel;

		// The random draws still run, but the next two lines set every opponent to row 0, column
		// 2. That gives carIndex 2 whatever carColumns is.
		for (int i = 1; i < playerCount; i++) {
			carRow[i] = GameUtil.randomInt(3);
			carColumn[i] = GameUtil.randomInt(Texts.carColumns);
			carRow[i] = 0;
			carColumn[i] = 2;
			carIndex[i] = carRow[i] * Texts.carColumns + carColumn[i];
		}

		for (int i = 0; i < playerCount; i++) {
			for (int j = 0; j < Texts.carSpriteSizes.length; j++) {
				// Each row owns carSpriteSizes.length consecutive bank items. Each one gets palette 0
				// and then the car's column palette if that is not zero. Palettes already loaded
				// stay, so cars sharing a row keep both colours.
				GameCanvas.gameBank.initImage(0 + carRow[i] * Texts.carSpriteSizes.length + j, 0);
				if (carColumn[i] != 0)
					GameCanvas.gameBank.initImage(0 + carRow[i] * Texts.carSpriteSizes.length + j, carColumn[i]);
			}
		}
	}

	/**
	 * Reads the track for the current progressTime from /res/track/<name>.bin. The file holds a
	 * short segment count, then for each segment four shorts and an object count byte, and then
	 * that many object records. Any exception is printed and swallowed, so segments can be left
	 * partly filled.
	 */
	public void loadTrack() {
		DataInputStream input = null;
		try {
			input = new DataInputStream(new Object().getClass().getResourceAsStream("/res/track/" + Texts.trackFiles[SaveData.progressTime] + ".bin"));

			segmentCount = input.readShort();
			segments = new Segment[segmentCount];

			for (int i = 0; i < segmentCount; ++i) {

				// Coordinates are stored halved. The shift doubles them as int before widening, so
				// a stored 1500 becomes 3000. The edge vector is passed first and the centre
				// second.
				long xCenter = (long) (input.readShort() << 1);
				long zCenter = (long) (input.readShort() << 1);
				long xEdge = (long) (input.readShort() << 1);
				long zEdge = (long) (input.readShort() << 1);
				segments[i] = new Segment(new Vec3(xEdge, 0, zEdge), new Vec3(xCenter, 0, zCenter));

				int objectCount = input.readByte();
				if (objectCount > 0) {
					GameObject[] objects = new GameObject[objectCount];
					for (int j = 0; j < objectCount; ++j) {
						// Each object record starts with two halved shorts for x and z, doubled
						// like the segment coordinates.
						cameraVector.set((long) (input.readShort() << 1), 0, (long) (input.readShort() << 1));

						int objectType = input.readByte();
						int radius = 0;
						int height = 0;
						int type = 0;
						short x = 0;
						switch (objectType) {
						// Kind 0 is a bonus: three doubled bytes, one short and a bonus kind.
						// Bonus kinds 0, 1, 4 and 5 map to object kinds 1, 2, 5 and 6; any other
						// kind creates nothing.
						case 0:
							radius = input.readByte() << 1;
							height = input.readByte() << 1;
							type = input.readByte() << 1;
							x = input.readShort();
							int bonusType = input.readByte();
							switch (bonusType) {
							case 0:
								objects[j] = new GameObject(1, -1);
								break;
							case 1:
								objects[j] = new GameObject(2, -1);
								break;
							case 4:
								objects[j] = new GameObject(5, -1);
								break;
							case 5:
								objects[j] = new GameObject(6, -1);
								break;
							default:
								break;
							}
							break;

						// Kind 1 is a chest. The byte read into type is replaced when the chest
						// kind is 0, 1 or 2. Those kinds get fixed sizes: 100/100/500 for the
						// first two and 25/25/150 for the third.
						case 1:
							radius = 0;
							height = 0;
							type = input.readByte() << 1;
							x = input.readShort();
							int chestType = input.readByte();
							switch (chestType) {
							case 0:
								radius = 100;
								height = 100;
								type = 500;
								objects[j] = new GameObject(101, 51);
								break;
							case 1:
								radius = 100;
								height = 100;
								type = 500;
								objects[j] = new GameObject(101, 52);
								break;
							case 2:
								radius = 25;
								height = 25;
								type = 150;
								objects[j] = new GameObject(101, 53);
								break;
							default:
								break;
							}
							break;

						default:
							break;
						}

						// An unknown bonus or chest kind leaves objects[j] null; the nulls are
						// dropped once the segment holds the array.
						if (objects[j] != null) {
							// Each object kind gets its own vertex, face and colour tables. Kind 5
							// takes its colours from the current track variant.
							objects[j].init(cameraVector, radius, height, type, x);
							switch (objects[j].kind) {
							case 1:
								objects[j].buildMeshes(Texts.boxVerticesB, Texts.boxFaces, Texts.boxColorsB);
								break;
							case 2:
								objects[j].buildMeshes(Texts.boxVertices, Texts.boxFaces, Texts.boxColorsA);
								break;
							case 5:
								objects[j].buildMeshes(Texts.boxVerticesC, Texts.boxFacesB, Texts.boxColorsByTheme[Texts.trackVariant[SaveData.progressTime]]);
								break;
							case 6:
								objects[j].buildMeshes(Texts.panelVertices, Texts.panelFaces, Texts.panelColors);
								break;
							case 101:
								objects[j].buildMeshes(Texts.billboardVertices, Texts.billboardFaces, Texts.billboardColors);
								break;
							default:
								break;
							}

							// A non-negative type is only set by the chest constructors (51 to
							// 53). It marks an object whose first reference must point back to it.
							if (objects[j].type >= 0) {
								objects[j].parts[0].handler = objects[j];
							}

							// Chest types 51 and 52 load a track-variant sprite (18 or 23 plus the
							// variant), and type 53 loads bank item 45.
							switch (objects[j].type) {
							case 51:
								objects[j].loadSprite(GameCanvas.gameBank, 18 + Texts.trackVariant[SaveData.progressTime]);
								break;
							case 52:
								objects[j].loadSprite(GameCanvas.gameBank, 23 + Texts.trackVariant[SaveData.progressTime]);
								break;
							case 53:
								objects[j].loadSprite(GameCanvas.gameBank, 45);
								break;
							default:
								break;
							}

						}
					}
					segments[i].setObjects(objects);
					segments[i].removeObject(null);
				}
			}
			// Each segment's road and walls run from its own edges to the next segment's edges.
			// Even segments use the variant's first road colour and odd segments the second,
			// giving alternating stripes. Walls use the range 0 to 80.
			for (int i = 0; i < segmentCount - 1; i++) {
				segments[i].setRoad(segments[i + 1].leftEdge, segments[i + 1].rightEdge, i % 2 == 0 ? Texts.roadColors[Texts.trackVariant[SaveData.progressTime]][0] : Texts.roadColors[Texts.trackVariant[SaveData.progressTime]][1]);
				segments[i].setWall(segments[i + 1].leftEdge, segments[i + 1].rightEdge, 0, 80, Texts.leftWallColors[Texts.trackVariant[SaveData.progressTime]], Texts.rightWallColors[Texts.trackVariant[SaveData.progressTime]]);
			}

			// Closes the loop. The last segment joins back to segment 0, and its road is white.
			segments[segmentCount - 1].setRoad(segments[0].leftEdge, segments[0].rightEdge, 0xFFFFFF);
			segments[segmentCount - 1].setWall(segments[0].leftEdge, segments[0].rightEdge, 0, 80, Texts.leftWallColors[Texts.trackVariant[SaveData.progressTime]], Texts.rightWallColors[Texts.trackVariant[SaveData.progressTime]]);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				input = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs segments. zoomIndex 1 gives height 340. The focal length is max(240, 320) / 2 = 160.
	 * The camera starts above segment 0's centre and faces segment 1's centre raised by the same
	 * height.
	 */
	public void initCamera() {
		camera = new MeshRenderer(400);
		zoomIndex = 1;
		zoom = zoomLevels[zoomIndex];
		camera.moveCamera(segments[0].center);
		camera.setCameraY(zoom);
		camera.setFocalLength(TrigMath.maxInt(240, 320) / 2);
		cameraTarget.copyFrom(segments[1].center);
		cameraTarget.translate(0, zoom, 0);
		camera.setTargetDirection(cameraTarget.minus(camera.getForward()));
	}

	/**
	 * Scales the track to 1/300 with a 4-pixel margin. If centre x runs from -3000 to 6000, the
	 * image is 9000/300 + 8 = 38 pixels wide, and x = 0 maps to 3000/300 + 4 = 14. The margins
	 * leave room for the offset outline strokes.
	 */
	public void buildMiniMap() {
		mapX = new int[segmentCount];
		mapY = new int[segmentCount];

		int minX = (int) segments[0].center.posX;
		int maxX = (int) segments[0].center.posX;
		int minZ = (int) segments[0].center.posZ;
		int maxZ = (int) segments[0].center.posZ;

		for (int i = 0; i < segmentCount; i++) {
			mapX[i] = (int) segments[i].center.posX;
			mapY[i] = (int) segments[i].center.posZ;

			if (mapX[i] < minX) {
				minX = mapX[i];
			}
			if (mapX[i] > maxX) {
				maxX = mapX[i];
			}
			if (mapY[i] < minZ) {
				minZ = mapY[i];
			}
			if (mapY[i] > maxZ) {
				maxZ = mapY[i];
			}
		}

		for (int i = 0; i < segmentCount; i++) {
			mapX[i] = (mapX[i] - minX) / 300 + 4;
			mapY[i] = (mapY[i] - minZ) / 300 + 4;
		}

		// 創建小地圖
		int imgWidth = (maxX - minX) / 300 + 8;
		int imgHeight = (maxZ - minZ) / 300 + 8;

		int[] canvas = new int[imgWidth * imgHeight];

		Image mapImg = Image.createImage(imgWidth, imgHeight);// 創建緩衝區影像
		Graphics g = mapImg.getGraphics(); //宣告Graphics g;並創建影像的繪圖工具

		g.setColor(0x4F7D8E); // 路的外框顏色
		// The outline strokes are offset by 0 to 2 pixels down and right, so the dark colour shows
		// below and right of the light line drawn next.
		for (int i = 0; i < segmentCount - 1; ++i) {
			g.drawLine(mapX[i] + 1, mapY[i] + 1, mapX[i + 1] + 1, mapY[i + 1] + 1);
			g.drawLine(mapX[i], mapY[i] + 1, mapX[i + 1], mapY[i + 1] + 1);
			g.drawLine(mapX[i] + 1, mapY[i], mapX[i + 1] + 1, mapY[i + 1]); // 上外框
			g.drawLine(mapX[i] + 2, mapY[i] + 1, mapX[i + 1] + 2, mapY[i + 1] + 1);
			g.drawLine(mapX[i] + 1, mapY[i] + 2, mapX[i + 1] + 1, mapY[i + 1] + 2);
		}
		// Joins the last segment to the first, matching the closed track.
		g.drawLine(mapX[segmentCount - 1] + 1, mapY[segmentCount - 1] + 1, mapX[0] + 1, mapY[0] + 1);
		g.drawLine(mapX[segmentCount - 1], mapY[segmentCount - 1] + 1, mapX[0], mapY[0] + 1);
		g.drawLine(mapX[segmentCount - 1] + 1, mapY[segmentCount - 1], mapX[0] + 1, mapY[0]); // 上外框
		g.drawLine(mapX[segmentCount - 1] + 2, mapY[segmentCount - 1] + 1, mapX[0] + 2, mapY[0] + 1);
		g.drawLine(mapX[segmentCount - 1] + 1, mapY[segmentCount - 1] + 2, mapX[0] + 1, mapY[0] + 2);

		g.setColor(0xFFFED0); //小地圖上路線的顏色
		for (int i = 0; i < segmentCount - 1; i++) {
			g.drawLine(mapX[i], mapY[i], mapX[i + 1], mapY[i + 1]);
			g.drawLine(mapX[i] - 1, mapY[i], mapX[i + 1] - 1, mapY[i + 1]); // 左邊
			g.drawLine(mapX[i], mapY[i] - 1, mapX[i + 1], mapY[i + 1] - 1); // 上方
			g.drawLine(mapX[i] + 1, mapY[i], mapX[i + 1] + 1, mapY[i + 1]); // 右邊
			g.drawLine(mapX[i], mapY[i] + 1, mapX[i + 1], mapY[i + 1] + 1); // 下方
		}
		g.drawLine(mapX[segmentCount - 1], mapY[segmentCount - 1], mapX[0], mapY[0]);
		g.drawLine(mapX[segmentCount - 1] - 1, mapY[segmentCount - 1], mapX[0] - 1, mapY[0]); // 左邊
		g.drawLine(mapX[segmentCount - 1], mapY[segmentCount - 1] - 1, mapX[0], mapY[0] - 1); // 上方
		g.drawLine(mapX[segmentCount - 1] + 1, mapY[segmentCount - 1], mapX[0] + 1, mapY[0]); // 右邊
		g.drawLine(mapX[segmentCount - 1], mapY[segmentCount - 1] + 1, mapX[0], mapY[0] + 1); // 下方

		g.setColor(0x4F7D8E);
		// The start marker is a dark square drawn one pixel down-right, with a light square on
		// top, at segment 0.
		g.fillRoundRect(mapX[0] - 2, mapY[0] - 2, 6, 6, 1, 1);
		g.setColor(0xFFFED0); // 小地圖起點顏色
		g.fillRoundRect(mapX[0] - 3, mapY[0] - 3, 6, 6, 1, 1);

		// A mutable MIDP image starts filled with white, so any pixel still pure white after
		// drawing is background. Alpha is ignored in the test.
		mapImg.getRGB(canvas, 0, imgWidth, 0, 0, imgWidth, imgHeight);
		mapImg = null;

		// white background becomes transparent
		for (int i = 0; i < imgWidth * imgHeight; i++) {
			if ((canvas[i] & 0xFFFFFF) == 0xFFFFFF) {
				canvas[i] = 0;
			}
		}
		miniMapImage = Image.createRGBImage(canvas, imgWidth, imgHeight, true);
	}

	public void setupPlayers() {
		// finishPlace 0 puts the human last on the grid. Otherwise the human starts at slot
		// finishPlace-1, which is the previous finishing rank. It must not go past players.length.
		if (GameCanvas.finishPlace == 0) {
			humanIndex = players.length - 1;
		} else {
			humanIndex = GameCanvas.finishPlace - 1;
		}

		previousRank = humanIndex;
		// Each opponent gets a type from opponentTypes and a payout of basePayout * payoutScale /
		// 100 (500 * 120 / 100 = 600).
		int[] opponentIds = new int[players.length - 1];
		int[] wagerEntries = new int[players.length - 1];
		for (int i = 0; i < opponentIds.length; ++i) {
			opponentIds[i] = Texts.opponentTypes[SaveData.progressTime][i];
			wagerEntries[i] = (Texts.basePayout[SaveData.progressTime] * Texts.payoutScale[i] / 100);
		}
		// Ten random swaps shuffle both arrays with the same index pair, so each opponent type
		// keeps its payout.
		for (int i = 0; i < 10; ++i) {
			int swapIndex0 = GameUtil.randomInt(opponentIds.length);
			int swapIndex1 = GameUtil.randomInt(opponentIds.length);
			int tmp = opponentIds[swapIndex0];
			opponentIds[swapIndex0] = opponentIds[swapIndex1];
			opponentIds[swapIndex1] = tmp;

			int tmpb = wagerEntries[swapIndex0];
			wagerEntries[swapIndex0] = wagerEntries[swapIndex1];
			wagerEntries[swapIndex1] = tmpb;
		}
		int cursor = 0;
		// cursor only advances for opponents, so the human slot consumes no entry. The five
		// opponents take the five entries in shuffled order.
		for (int i = 0; i < players.length; ++i) {
			if (i == humanIndex) {
				players[i] = new Racer(i, -1, 0);
			} else {
				players[i] = new Racer(i, opponentIds[cursor], wagerEntries[cursor]);
				++cursor;
			}
			// Each racer is placed at its nextLane segment centre, facing the centre of its
			// laneNext2 segment.
			players[i].init(GameCanvas.raceTrack.segments[players[i].nextLane].center, 100, 100, 120,
					TrigMath.angleOfDirection(GameCanvas.raceTrack.segments[players[i].laneNext2].center.minus(GameCanvas.raceTrack.segments[players[i].nextLane].center)));

			players[i].buildMeshes(Texts.carVertices, Texts.billboardFaces, Texts.carColors);
			players[i].parts[0].handler = players[i];
			players[i].updateParts();
		}
		humanPlayer = players[humanIndex];
		leaderIndex = humanIndex;
		if (players != null) {
			// The rank scratch arrays are reallocated only when missing or the wrong size. This
			// must happen before updateRanks, which writes into them.
			if (previousPositions == null || previousPositions.length != players.length) {
				previousPositions = new int[players.length];
			}
			if (sortKeys == null || sortKeys.length != players.length) {
				sortKeys = new int[players.length];
			}
			if (sortOrder == null || sortOrder.length != players.length) {
				sortOrder = new int[players.length];
			}
		}

		updateRanks();
	}

	/**
	 * Builds, for each of the playerCount slots, binCount running sums of per-mille weights.
	 * playerCount must be above 1, since it divides by playerCount - 1.
	 */
	public void initSpeedTable() {
		int baseOffset = 426;
		int baseDelta = 85;

		int[] cumulative = new int[binCount];
		int[] percents = new int[binCount];
		int total = 0;

		for (int i = 0; i < binCount; ++i) {
			// With binCount 5 the weights are 771, 427, 296, 226 and 183 (total 1903). That gives
			// per-mille values 405, 224, 155, 118 and 96.
			cumulative[i] = (binCount << 16) / (baseOffset * i + baseDelta * (binCount - i));
			total += cumulative[i];
		}
		for (int i = 0; i < binCount; ++i) {
			percents[i] = (1000 * cumulative[i] / total);
		}

		speedTable = new int[playerCount][];
		for (int i = 0; i < playerCount; ++i) {
			speedTable[i] = new int[binCount];
			// Row i blends the per-mille list forward with weight (5 - i) and reversed with weight
			// i. Row 0 is 405, 629, 784, 902, 998; row 5 is 96, 214, 369, 593, 998.
			speedTable[i][0] = (percents[binCount - 1] * i + percents[0] * (playerCount - 1 - i)) / (playerCount - 1);
			for (int j = 1; j < binCount; ++j) {
				speedTable[i][j] = speedTable[i][j - 1] + (percents[binCount - 1 - j] * i + percents[j] * (playerCount - 1 - i)) / (playerCount - 1);
			}
		}
	}

	/**
	 * Runs one race frame: timers, racers and their event messages, speedometer roll, ranks, zoom
	 * key, camera, finish check, lap banner and the visible object list.
	 */
	public void update() {
		if (1 == GameCanvas.frameCount) {
			if (GameCanvas.gameState >= 50) {
				++raceFrames;
			}
		}
		
		// A negative cooldown counts up by one per frame. Objects are drawn only when it reaches 0
		// (see updateVisibleSegments).
		for (int i = 0; i < segmentCount; ++i) {
			GameObject[] objects = segments[i].getObjects();
			if (objects != null) {
				for (int j = 0; j < objects.length; ++j) {
					if (objects[j].cooldown < 0) {
						++objects[j].cooldown;
					}
				}
			}
		}
		
		for (int i = 0; i < players.length; ++i) {
			players[i].update();
			// Every effect is handled once and then reset to -1. Messages about the human always
			// replace the current one; messages about opponents are skipped while a message
			// younger than 20 frames is showing.
			if (players[i].effect >= 0) {
				switch (players[i].effect) {
				case 1:
					if (players[i].bumpTarget >= 0) {
						if (players[i].bumpTarget == humanIndex) {
							eventSprite = new Animation(GameCanvas.gameBank, 48, false);
							eventSprite.setAction(19 + players[i].index);
							secondEventSprite = null;
							// effectSign 1 adds a second line (action 43) once, and flipping it to
							// -1 stops repeats.
							if (players[i].effectSign == 1) {
								players[i].effectSign = -1;
								secondEventSprite = new Animation(GameCanvas.gameBank, 48, false);
								secondEventSprite.setAction(19 + 24);
							}
						} else if (players[i].index == humanIndex) {
							eventSprite = new Animation(GameCanvas.gameBank, 48, false);
							eventSprite.setAction(25 + players[i].bumpTarget);
							secondEventSprite = null;
							if (players[i].effectSign == 1) {
								players[i].effectSign = -1;
								secondEventSprite = new Animation(GameCanvas.gameBank, 48, false);
								secondEventSprite.setAction(19 + 24);
							}
						}
						players[i].bumpTarget = -1;
						messageTimer = 40;
					}
					break;
				case 2:
					if (players[i].index == humanIndex) {
						eventSprite = new Animation(GameCanvas.gameBank, 48, false);
						eventSprite.setAction(5);
						secondEventSprite = null;
						if (players[i].effectSign == 1) {
							players[i].effectSign = -1;
							secondEventSprite = new Animation(GameCanvas.gameBank, 48, false);
							secondEventSprite.setAction(19 + 24);
						}
					} else if (messageTimer < 20) {
						eventSprite = new Animation(GameCanvas.gameBank, 48, false);
						eventSprite.setAction(6 + players[i].index);
						secondEventSprite = null;
						if (players[i].effectSign == 1) {
							players[i].effectSign = -1;
							secondEventSprite = new Animation(GameCanvas.gameBank, 48, false);
							secondEventSprite.setAction(19 + 24);
						}
					}
					messageTimer = 40;
					break;
				case 3:
					if (players[i].index == humanIndex) {
						eventSprite = new Animation(GameCanvas.gameBank, 48, false);
						eventSprite.setAction(12);
						secondEventSprite = null;
					} else if (messageTimer < 20) {
						eventSprite = new Animation(GameCanvas.gameBank, 48, false);
						eventSprite.setAction(13 + players[i].index);
						secondEventSprite = null;
					}
					messageTimer = 40;
					break;
				case 4:
					if (players[i].bumpTarget == humanIndex) {
						eventSprite = new Animation(GameCanvas.gameBank, 48, false);
						eventSprite.setAction(37 + players[i].index);
						secondEventSprite = null;
					} else if (players[i].index == humanIndex) {
						eventSprite = new Animation(GameCanvas.gameBank, 48, false);
						eventSprite.setAction(31 + players[i].bumpTarget);
						secondEventSprite = null;
					}
					messageTimer = 40;
					break;
				default:
					break;
				}
				players[i].effect = -1;
			}
		}

		// Speed / 1000 is split into hundreds, tens and units: 123456 gives 1, 2, 3.
		targetDigits[0] = players[leaderIndex].speed / 1000 / 100;
		targetDigits[1] = players[leaderIndex].speed / 1000 % 100 / 10;
		targetDigits[2] = players[leaderIndex].speed / 1000 % 10;
		// Each digit steps by 2 toward ten times its target. It goes down when at most 50 above,
		// and otherwise up with wrap past 99. From 90 toward 20 it goes 92, 94, 96, 98, 0, 2 … 20.
		// From 30 it goes 28 … 20.
		for (int i = 0; i < 3; ++i) {
			if (displayedDigits[i] != 10 * targetDigits[i]) {
				if (displayedDigits[i] > 10 * targetDigits[i] && displayedDigits[i] <= 10 * targetDigits[i] + 50) {
					displayedDigits[i] -= 2;
					if (displayedDigits[i] < 0) {
						displayedDigits[i] = 99;
					}
				} else {
					displayedDigits[i] += 2;
					if (displayedDigits[i] > 99) {
						displayedDigits[i] = 0;
					}
				}
			}
		}

		updateRanks();
		// Key code 1024 cycles the camera zoom.
		if (GameCanvas.isKeyPressed(1024)) {
			nextZoom();
		}

		updateCamera(players[leaderIndex]);
		if (1 == GameCanvas.frameCount) {
			checkFinish();
		}
		// When the human is on segment 0 of lap 1 or 2, a lap banner starts once. The null check
		// keeps it from restarting until paintHud clears it.
		if (1 == GameCanvas.frameCount && 0 == humanPlayer.nextLane && null == bannerSprite) {
			switch (humanPlayer.lapIndex) {
			case 1:
				bannerSprite = new Animation(GameCanvas.gameBank, 92, true);
				bannerSprite.setAnim(0, false);
				bannerSprite.setPosition(120, 160);
				break;
			case 2:
				bannerSprite = new Animation(GameCanvas.gameBank, 92, true);
				bannerSprite.setAnim(1, false);
				bannerSprite.setPosition(120, 160);
				break;
			default:
				break;
			}
		}
		updateVisibleSegments();
	}

	/**
	 * Moves to the result phase (frameCount 3) and publishes lap times, best time and place.
	 * finishPlace = rank + 1 becomes the next grid slot in setupPlayers. A stage goal of 3 counts
	 * ranks 0 to 2 as a win.
	 */
	private void checkFinish() {
		if (humanPlayer.finished) {
			GameCanvas.frameCount = 3;
			GameCanvas.scores = humanPlayer.lapTimes;
			GameCanvas.raceBestTime = humanPlayer.bestTime;
			GameCanvas.finishPlace = humanPlayer.rank + 1;
			if (humanPlayer.rank < Texts.stageGoals[SaveData.progressTime]) {
				GameCanvas.raceWon = true;
				finishSprite.setAction(0);
			} else {
				GameCanvas.raceWon = false;
				finishSprite.setAction(1);
			}
		}
	}

	/**
	 * Racers still running are keyed by progress: lap 1 at segment 7 of a 40-segment track gives
	 * 47. Finished racers keep their rank. Each unfinished racer's rank is what sortWithIndex
	 * leaves in sortKeys, offset by the number of finished racers.
	 */
	public void updateRanks() {
		int count = 0;
		for (int i = 0; i < players.length; ++i) {
			if (!players[i].finished) {
				sortKeys[count] = players[i].lapIndex * segmentCount + players[i].nextLane;
				sortOrder[count] = i;
				++count;
			}
		}

		GameUtil.sortWithIndex(sortKeys, count);
		for (int i = 0; i < count; ++i) {
			players[sortOrder[i]].rank = players.length - count + sortKeys[i];
		}

		for (int i = 0; i < players.length; ++i) {
			previousPositions[i] = players[i].rank;
		}
	}

	/**
	 * Cycles 0, 1, 2, 0 through zoomLevels. zoomIndex also selects the zoomOffsets entry in
	 * updateCamera.
	 */
	public void nextZoom() {
		++zoomIndex;
		if (zoomIndex > zoomLevels.length - 1) {
			zoomIndex = 0;
		}
		zoom = zoomLevels[zoomIndex];
	}

	/**
	 * Takes the flat offset from camera to racer and moves the camera along it by length minus the
	 * zoom offset, so it ends that far behind horizontally. For example, length 1000 with offset
	 * 560 moves it 44% of the way. If the offset exceeds the length, dist is negative and the
	 * camera backs away.
	 */
	public void updateCamera(Racer racer) {
		cameraTarget.copyFrom(racer.position);
		cameraTarget.translate(0, zoom, 0);
		cameraVector.copyFrom(racer.position.minus(camera.getForward()));
		cameraVector.set(cameraVector.posX, 0, cameraVector.posZ);
		long length = cameraVector.length();
		long dist = length - zoomOffsets[zoomIndex];
		cameraPosition.copyFrom(camera.getForward());
		cameraPosition.set(cameraPosition.posX, 0, cameraPosition.posZ);
		// The height is set absolutely: the position's y was zeroed above, then raised to the
		// racer's y plus zoom.
		cameraPosition.translate(cameraVector.posX * dist / length, racer.position.posY + zoom, cameraVector.posZ * dist / length);
		camera.moveCamera(cameraPosition);
		camera.turnToward(cameraTarget.minus(camera.getForward()));
	}

	/**
	 * Fills the floor below and the sky above a horizon at y 160 on the 240x320 screen. It then
	 * tiles the backdrop by heading, draws the 3D scene, and finally the HUD on top.
	 */
	public void paint(Graphics g) {
		int horizon = 160;
		g.setClip(0, 0, 240, 320);
		g.setColor(Texts.floorColor[Texts.trackVariant[SaveData.progressTime]]);
		g.fillRect(0, horizon, 240, 320 - horizon);
		g.setColor(Texts.skyColor[Texts.trackVariant[SaveData.progressTime]]);
		g.fillRect(0, 0, 240, horizon);

		// Maps heading to a pixel offset and brings it into [-W, 0) for a positive offset, where W
		// is imageWidth. With W 240 and heading 90: 4 * 240 * 90 / 360 = 240, minus 480 gives
		// -240. Tiles are then drawn at -240, 0 and 240.
		int heading = (720 / GameCanvas.imageWidth + 1) * GameCanvas.imageWidth * camera.getHeading() / 360;
		heading -= (TrigMath.absInt(heading) / GameCanvas.imageWidth + 1) * GameCanvas.imageWidth;

		// tile the backdrop across the screen width
		while (true) {
			GameUtil.drawImageRegion(g, GameCanvas.image, heading, horizon - GameCanvas.imageHeight, 0, 0, GameCanvas.imageWidth, GameCanvas.imageHeight, 0);
			if (heading >= 240) {
				break;
			}
			heading += GameCanvas.imageWidth;
		}

		camera.paint(g);
		paintHud(g);
	}
	
	public void paintHud(Graphics g) {
        this.statusSprite.paint(g);
        // The trend icon shows rank up (0), neutral (1) or down (2) for rankTrendFrames frames after the
        // human moves into or past the top three. The change is only checked once the cooldown has
        // run out.
        if(this.rankTrendTimer > 0) {
            this.rankTrendTimer--;
        } else {
            this.rankTrend = 1;
            if((this.humanPlayer.rank < this.previousRank) && (this.humanPlayer.rank < 3)) {
                this.rankTrend = 0;
                this.rankTrendTimer = this.rankTrendFrames;
            }
            if((this.humanPlayer.rank > this.previousRank) && (this.humanPlayer.rank >= 3)) {
                this.rankTrend = 2;
                this.rankTrendTimer = this.rankTrendFrames;
            }
        }
        this.previousRank = this.humanPlayer.rank;
        this.rankTrendSprite.setAction(1 + this.rankTrend);
        this.rankTrendSprite.paint(g);
        // Shows the followed racer's place over the number of racers, for example 3 and 6.
        GameCanvas.drawNumberRow(
                g, 65, 17,
                new int[] { this.players[this.leaderIndex].rank + 1, this.players.length},
                1, 1, 1);
        int[] time;
        // The time shows during play, the menu and the result phase. A finished racer shows its
        // best time; any other phase shows zero.
        if(GameCanvas.frameCount == 1 || GameCanvas.frameCount ==3 ||GameCanvas.frameCount ==2) {
            if(this.players[this.leaderIndex].finished) {
                time = GameUtil.splitTime(GameCanvas.frameDelay *  this.players[this.leaderIndex].bestTime, 2);
            }
            else {
                time = GameUtil.splitTime(GameCanvas.frameDelay * this.raceFrames, 2);
            }
        }
        else {
            time = GameUtil.splitTime(0L, 2);
        }
        GameCanvas.drawNumberRow(g,192, 23, time, 2, 0, 1);
        GameCanvas.drawNumberRow(
                g, 192, 63,
                new int[] { this.players[this.leaderIndex].lapIndex + 1, Texts.lapCounts[SaveData.progressTime] },
                1, 1, 1);
        // Animation 1 is painted under the digits and animation 0 over them, so the speedometer
        // frame overlaps the rolling digits.
        this.speedometerSprite.setAnim(1, false);
        this.speedometerSprite.paint(g);
        for(int i = 0; i < 3; i++) {
            // A digit whose stored ones place is 3 to 7 is mid-roll. It draws the current digit 6
            // pixels up and the next one 6 down, so 45 shows 4 above and 5 below. Otherwise one
            // centred digit is drawn.
            if((this.displayedDigits[i] % 10 > 2) && (this.displayedDigits[i] % 10 < 8)) {
                GameUtil.drawDigits(
                        g,38 + digitOffsetsX[i], 262 + digitOffsetsY[i] - 5 - 1, // 確定汽車數字位置
                        GameCanvas.digitImage, 6,
                        new int[] { this.displayedDigits[i] / 10},
                        0, 0);
                GameUtil.drawDigits(
                        g, 38 + digitOffsetsX[i], 262 + digitOffsetsY[i] + 5 + 1,
                        GameCanvas.digitImage, 6,
                        new int[] { (this.displayedDigits[i] / 10 + 1) % 10 },
                        0, 0);
            }
            else {
                GameUtil.drawDigits(
                        g, 38 + digitOffsetsX[i], 262 + digitOffsetsY[i],
                        GameCanvas.digitImage, 6,
                        new int[] { this.displayedDigits[i] / 10 },
                        0, 0);
            }
        }
        this.speedometerSprite.setAnim(0, false);
        this.speedometerSprite.paint(g);
        // Nitro is scaled to an action index: nitro 5000 gives action 10.
        this.nitroBar.changeAction((this.players[this.leaderIndex].nitro * 20) / 10000);
        this.nitroBar.paint(g);
        this.nitroBar.advance(true);
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.miniMapImage, 5, 50, 0);
        // Dots sit on each racer's nextLane segment on the minimap drawn at (5, 50). The followed
        // racer gets a larger 8-pixel red dot, the others 5-pixel blue dots.
        for(int i = 0; i < this.players.length; i++) {
            if(this.leaderIndex == i) {
                g.setColor(0xFF0054);
                g.fillArc(5 + this.mapX[this.players[i].nextLane] - 4, 50 + this.mapY[this.players[i].nextLane] - 4, 8, 8, 0, 360);
            }
            else {
                g.setColor(0x1689D9);
                g.fillArc(5 + this.mapX[this.players[i].nextLane] - 2, 50 + this.mapY[this.players[i].nextLane] - 2, 5, 5, 0, 360);
            }
        }
        // A filled lower slot animates and shows its item icon. An empty one is held on frame 0.
        if(this.players[this.leaderIndex].itemSlot0 >= 0) {
            this.itemSlotSprites[0].paint(g);
            this.itemSlotSprites[0].advance(true);
            this.itemIconSprite.changeAction(this.players[this.leaderIndex].itemSlot0);
            this.itemIconSprite.setPosition(212, itemSlotY[0]);
            this.itemIconSprite.paint(g);
        } else {
            this.itemSlotSprites[0].setFrame(0);
            this.itemSlotSprites[0].paint(g);
        }
        this.itemSlotSprites[1].paint(g);
        if(this.players[this.leaderIndex].itemSlot1 >= 0) {
            this.itemIconSprite.changeAction(this.players[this.leaderIndex].itemSlot1);
            this.itemIconSprite.setPosition(212, itemSlotY[1]);
            this.itemIconSprite.paint(g);
        }
        // Event messages are drawn only during play, but the timer counts down on every paint.
        // Both sprites are dropped once it reaches 0.
        if(this.eventSprite != null) {
            if(GameCanvas.frameCount == 1) {
                this.eventSprite.setPosition(120, 100);
                this.eventSprite.paint(g);
                if(this.secondEventSprite != null) {
                    this.secondEventSprite.setPosition(120, 120);
                    this.secondEventSprite.paint(g);
                }
            }
            this.messageTimer--;
            if(this.messageTimer <= 0) {
                this.eventSprite = null;
                this.secondEventSprite = null;
            }
        }
        if(GameCanvas.frameCount == 2) {
            this.menuSprite.paint(g);
            g.setClip(0, 0, 240, 320);
            g.setColor(0x351F05);
            for(int i = GameCanvas.charIndex * GameCanvas.lineCellSize; i < Math.min((GameCanvas.charIndex + 1) * GameCanvas.lineCellSize, GameCanvas.notifyText.length); i++){
                g.drawString(GameCanvas.notifyText[i], 20, GameCanvas.lineCellY + (i % GameCanvas.lineCellSize) * (TextConfig.fontHeight + 2), 0);
            }
            GameCanvas.drawCursor(g, 220, 123);
        }
        if(GameCanvas.frameCount == 1) {
            if((GameCanvas.gameState >= 8) && (GameCanvas.gameState < 0x40)) {
                this.tauntSprite.paint(g);
                if(!GameCanvas.isPaused()) {
                    this.tauntSprite.advance(false);
                }
            }
        } else if(GameCanvas.frameCount == 3){
            this.finishSprite.paint(g);
            this.finishSprite.advance(false);
        }
        // Banner and popup are dropped once advance(false) returns true. That lets update start a
        // new lap banner.
        if(this.bannerSprite != null) {
            this.bannerSprite.paint(g);
            if(this.bannerSprite.advance(false)) {
                this.bannerSprite = null;
            }
        }
        if(this.popupSprite != null) {
            this.popupSprite.paint(g);
            if(this.popupSprite.advance(false)) {
                this.popupSprite = null;
            }
        }
    }

	/**
	 * Rebuilds the renderer's list every frame. It adds objects with cooldown 0 in the ten
	 * segments from the followed racer's laneIndex, wrapping past the last segment (35 to 39 then
	 * 0 to 4 on a 40-segment track), then every racer, then sorts.
	 */
	private void updateVisibleSegments() {
		GameObject[] objects;
		camera.clear();
		for (int i = 0; i < 10; ++i) {
			objects = segments[(players[leaderIndex].laneIndex + i) % segmentCount].getObjects();
			if (objects != null) {
				for (int j = 0; j < objects.length; ++j) {
					if (objects[j].cooldown == 0) {
						camera.addSprite(objects[j]);
					}
				}
			}
		}
		for (int i = 0; i < players.length; ++i) {
			camera.addSprite(players[i]);
		}
		camera.sortMeshes();
	}

	/**
	 * Drops segments, camera, racers and HUD sprites. After this the loading steps must run again
	 * before update or paint.
	 */
	public void release() {
		for (int i = 0; i < segments.length; ++i) {
			segments[i].release();
			segments[i] = null;
		}
		segments = null;
		camera.release();
		camera = null;
		cameraTarget = null;
		cameraPosition = null;

		for (int i = 0; i < players.length; ++i) {
			players[i].dispose();
			players[i] = null;
		}
		players = null;
		miniMapImage = null;
		statusSprite = null;
        speedometerSprite = null;
        itemIconSprite = null;
        itemSlotSprites = null;
        bannerSprite = null;
        rankTrendSprite = null;
        menuSprite = null;
        tauntSprite = null;
        finishSprite = null;
        popupSprite = null;
        eventSprite = null;
        secondEventSprite = null;
        nitroBar = null;
	}
}
