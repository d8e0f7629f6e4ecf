/*
 * Keeps the game's saved state in static fields and persists it in four RMS record stores, each
 * holding one record of big-endian ints. load must run first: it allocates the arrays that the
 * reset and save methods fill, then reads each store, or resets its fields when the store is
 * absent or empty. Each save method writes its fields in exactly the order load reads them, so the
 * two must change together.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class SaveData {

	public static boolean musicOn;
	public static boolean soundOn;
	
	public static int     shieldCount;
	public static int     rewardPoints;
	
	public static boolean[] unlockedLevels;
	
	public static boolean  introUnseen;
	public static boolean  tutorialDone;
	
	public static int gold;
	
	public static boolean[] carsOwned;
	public static int[][]   upgradeLevels;
	
	public static boolean[] crownWon;
	public static int[]     bestTimes;
	
	public static int progressLevel;
	public static int progressStars;
	public static int progressScore;
	public static int progressTime;
	
	public static boolean[] tipShown;
	public static boolean[] stageUnlocked;
	public static boolean[] stageCleared;
	public static boolean[] stageWon;
	
	public static int[] smsSent;
	
	public static StringBuffer saveBuffer;
	
	public static int      puzzleCount;
	public static int[][]  puzzleGrid;
	public static boolean[] puzzleSolved;
	public static int      puzzleCurrent;
	
	public static void load() {
		unlockedLevels = new boolean[12];
		carsOwned      = new boolean[3 * Texts.carKinds];
		upgradeLevels  = new int[3 * Texts.carKinds][3];
		crownWon       = new boolean[12];
		bestTimes      = new int[12];
		
		tipShown       = new boolean[10];
		stageUnlocked  = new boolean[12];
		stageCleared   = new boolean[12];
		stageWon       = new boolean[12];
		
		smsSent        = new int[Texts.smsItems.length];
		
		// Each puzzle row holds 40 ints plus 3 per piece shape; there is room for 75 rows.
		puzzleGrid    = new int[75][40 + GameCanvas.pieceShapes.length * 3];
		puzzleSolved  = new boolean[Texts.puzzleItems.length];
		
		if (recordExists("rmsPlayer")) {
			// The record must hold at least as many ints as are read here, in this order; with
			// carKinds 3 the player record is 79 ints.
			int[] vals = readInts("rmsPlayer");
			int index = 0;
			
			musicOn = vals[index++] == 1;
			soundOn = vals[index++] == 1;
			
			shieldCount = vals[index++];
			rewardPoints = vals[index++];
			for (int i = 0; i < 12; i++) {
				unlockedLevels[i] = vals[index++] == 1;
			}
			
			introUnseen = vals[index++] == 1;
			tutorialDone = vals[index++] == 1;
			
			gold = vals[index++];
			
			// Each of the 3 * carKinds cars takes 4 ints: one owned flag then its 3 upgrade levels.
			for (int i = 0; i < 3 * Texts.carKinds; i++) {
				carsOwned[i] = vals[index++] == 1;
				for (int j = 0; j < 3; j++) {
					upgradeLevels[i][j] = vals[index++];
				}
			}
			
			for (int i = 0; i < 12; i++) {
				// Per level, the crown flag is followed by the best time.
				crownWon[i] = vals[index++] == 1;
				bestTimes[i] = vals[index++];
			}
		} else {
			// The arrays were allocated above, so the reset can fill them with defaults.
			resetPlayer();
		}
		
		if (recordExists("rmsProgress")) {
			int[] vals = readInts("rmsProgress");
			int index = 0;
			
			progressLevel = vals[index++];
			progressStars = vals[index++];
			progressScore = vals[index++];
			progressTime  = vals[index++];
			
			for (int i = 0; i < 10; i++) {
				tipShown[i] = vals[index++] == 1;
			}
			
			for (int i = 0; i < 12; i++) {
				// Three flags per stage, interleaved in stage order.
				stageUnlocked[i] = vals[index++] == 1;
				stageCleared[i]  = vals[index++] == 1;
				stageWon[i]     = vals[index++] == 1;
			}
		} else {
			resetProgress();
		}
		
		if (recordExists("rmsSMS")) {
			int[] vals = readInts("rmsSMS");
			int index = 0;
			
			for (int i = 0; i < Texts.smsItems.length; i++) {
				smsSent[i] = vals[index++];
			}
		} else {
			resetSms();
		}
		
		if (recordExists("rmsPuzzle")) {
			int[] vals = readInts("rmsPuzzle");
			int index = 0;
			
			// puzzleCount rows follow, then one flag per puzzle item, then the current index.
			puzzleCount = vals[index++];
			for (int i = 0; i < puzzleCount; i++) {
				for (int j = 0; j < 40 + GameCanvas.pieceShapes.length * 3; j++) {
					puzzleGrid[i][j] = vals[index++];
				}
			}
			
			for (int i = 0; i < puzzleSolved.length; i++) {
				puzzleSolved[i] = vals[index++] == 1;
			}
			
			puzzleCurrent = vals[index++];
		} else {
			resetPuzzle();
		}
		
		saveBuffer = new StringBuffer();
	}
	
	public static void resetPlayer() {
		musicOn = false;
		soundOn = false;
		
		shieldCount = 0;
		rewardPoints = 0;
		
		for (int i = 0; i < 12; i++) {
			unlockedLevels[i] = false;
		}
		
		introUnseen = true;
		tutorialDone = false;
		
		gold = 0;
		
		for (int i = 0; i < 3 * Texts.carKinds; i++) {
			carsOwned[i] = false;
			
			for (int j = 0; j < 3; j++) {
				// Upgrade levels reset to the per-car defaults from Texts rather than to zero.
				upgradeLevels[i][j] = Texts.defaultUpgradeLevels[i][j];
			}
		}
		// A fresh player always starts owning the first car.
		carsOwned[0] = true;
		
		for (int i = 0; i < 12; i++) {
			crownWon[i] = false;
			bestTimes[i]     = 0;
		}
	}
	
	public static void resetProgress() {
		progressLevel = -1;
		progressStars = 0;
		progressScore = 0;
		progressTime  = 0;
		
		for (int i = 0; i < 10; i++) {
			tipShown[i] = false;
		}
		
		for (int i = 0; i < 12; i++) {
			stageUnlocked[i] = false;
			stageCleared[i]  = false;
			stageWon[i]     = false;
		}
	}
	
	public static void resetSms() {
		for (int i = 0; i < Texts.smsItems.length; i++) {
			smsSent[i] = 0;
		}
	}
	
	public static void resetPuzzle() {
		puzzleCount = 0;
		
		for (int i = 0; i < puzzleSolved.length; i++) {
			puzzleSolved[i] = false;
		}
		
		puzzleCurrent = 0;
	}
	
	public static void savePlayer() {
		// Sized as 7 scalars, 4 ints per car over 3 * carKinds cars, and 2 ints per bonus plus
		// 12 level flags; with carKinds 3 that is 7 + 36 + 36 = 79.
		int[] vals = new int[7 + 12 * Texts.carKinds + 3 * 12];
		int index = 0;
		
		vals[index++] = musicOn ? 1 : 0;
		vals[index++] = soundOn ? 1 : 0;
		
		vals[index++] = shieldCount;
		vals[index++] = rewardPoints;
		for (int i = 0; i < 12; i++) {
			vals[index++] = unlockedLevels[i] ? 1 : 0;
		}
		
		vals[index++] = introUnseen ? 1 : 0;
		vals[index++] = tutorialDone ? 1 : 0;
		
		vals[index++] = gold;
		
		for (int i = 0; i < 3 * Texts.carKinds; i++) {
			vals[index++] = carsOwned[i] ? 1 : 0;
			for (int j = 0; j < 3; j++) {
				vals[index++] = upgradeLevels[i][j];
			}
		}
		
		for (int i = 0; i < 12; i++) {
			vals[index++] = crownWon[i] ? 1 : 0;
			vals[index++] = bestTimes[i];
		}
		
		writeInts("rmsPlayer", vals);
	}
	
	public static void saveProgress() {
		// 4 scalars, 10 tip flags and 3 flags for each of 12 stages: 50 ints.
		int[] vals = new int[4 + 10 + 12 * 3];
		int index = 0;
		
		vals[index++] = progressLevel;
		vals[index++] = progressStars;
		vals[index++] = progressScore;
		vals[index++] = progressTime;
		
		for (int i = 0; i < 10; i++) {
			vals[index++] = tipShown[i] ? 1 : 0;
		}
		
		for (int i = 0; i < 12; i++) {
			vals[index++] = stageUnlocked[i] ? 1 : 0;
			vals[index++] = stageCleared[i]  ? 1 : 0;
			vals[index++] = stageWon[i]     ? 1 : 0;
		}
		
		writeInts("rmsProgress", vals);
	}
	
	public static void saveSms() {
		int[] vals = new int[Texts.smsItems.length];
		int index = 0;
		
		for (int i = 0; i < Texts.smsItems.length; i++) {
			vals[index++] = smsSent[i];
		}
		
		writeInts("rmsSMS", vals);
	}
	
	public static void savePuzzle() {
		// The extra 2 slots hold puzzleCount and puzzleCurrent; with 2 saved rows of length L and
		// 5 puzzle items, the record is 2 + 2L + 5 ints.
		int[] vals = new int[2 + puzzleCount * (40 + GameCanvas.pieceShapes.length * 3) + puzzleSolved.length];
		int index = 0;
		
		vals[index++] = puzzleCount;
		
		for (int i = 0; i < puzzleCount; i++) {
			for (int j = 0; j < 40 + GameCanvas.pieceShapes.length * 3; j++) {
				vals[index++] = puzzleGrid[i][j];
			}
		}
		
		for (int i = 0; i < puzzleSolved.length; i++) {
			vals[index++] = puzzleSolved[i] ? 1 : 0;
		}
		
		vals[index++] = puzzleCurrent;
		
		writeInts("rmsPuzzle", vals);
	}
	
	private static int[] readInts(String name) {
		byte[] data = readBytes(name);
		// If the record length is not a multiple of 4, the trailing partial int is ignored.
		int[] ints = new int[data.length / 4];
		
		for (int i = 0; i < ints.length; i++) {
			// The masks drop each byte's sign extension and the fields don't overlap, so + acts as
			// OR: bytes 00 00 01 2C give 300, and FF FF FF FF gives -1.
			ints[i] = (data[i * 4 + 0] << 24 & 0xFFFFFFFF)
			        + (data[i * 4 + 1] << 16 & 0x00FF0000)
			        + (data[i * 4 + 2] << 8  & 0x0000FFFF)
			        + (data[i * 4 + 3] << 0  & 0x000000FF);
		}
		
		return ints;
	}
	
	private static void writeInts(String name, int[] ints) {
		byte[] data = new byte[ints.length * 4];
		
		for (int i = 0; i < data.length; i += 4) {
			// High byte first, so 300 becomes 00 00 01 2C, which readInts turns back into 300.
			data[i + 0] = (byte) (ints[i / 4] >> 24);
			data[i + 1] = (byte) (ints[i / 4] >> 16);
			data[i + 2] = (byte) (ints[i / 4] >> 8);
			data[i + 3] = (byte) (ints[i / 4] >> 0);
		}
		
		writeBytes(name, data);
	}
	
	private static byte[] readBytes(String name) {
		try {
			// Opens without creating and reads record ID 1; any failure, including a missing
			// store, returns null.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) { }
		
		return null;
	}
	
	private static void writeBytes(String name, byte[] data) {
		RecordStore rs = null;
		try {
			// Checked before opening with create set, since that call makes the store exist; a new
			// store's first record gets ID 1, which later saves overwrite.
			boolean exists = recordExists(name);
			rs = RecordStore.openRecordStore(name, true);
			
			if (!exists) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing is attempted even after a failed write, and its own errors are ignored.
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) { }
		}
	}
	
	public static boolean recordExists(String name) {
		int count = 0;
		
		try {
			// A missing store throws here and leaves count 0, so both an absent store and an empty
			// one report false.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			count = rs.getNumRecords();
			rs.closeRecordStore();
		} catch (Exception e) { }
		
		if (count == 0) {
			return false;
		}
		return true;
	}
}
