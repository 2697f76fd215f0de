/*
 * Static helpers shared by the game: array copies, clamping, random numbers, rectangle overlap,
 * image loading and creation, input clearing and sound pausing, plus the game's rule tables.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class Utils {
	public static boolean musicEnabled = false;
	// Game state entered by a trigger object, indexed by the script variable it names.
	public static int[] eventIds = { 3 };
	// Enemy groups met by random encounters; -1 meets nothing.
	public static int[][] randomTables = { { 0, 1, -1 } };
	// Monster kinds that a critical hit cannot kill outright.
	public static short[] tagList = { 2 };
	// Level a hero needs to read each skill book, indexed by skill id.
	public static int[] unlockLevels = { 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6 };
	public static int levelScale = 10;
	public static int maxLevelFactor = 3;
	public static int damageMultiplier = 5;
	public static int scaleRate = 10;
	public static int scaleMax = 2;
	private static Random random = new Random();

	public static void arraycopy(Object src, int srcPos, Object dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	public static void copyArray(Object src, int srcPos, Object dst, int dstPos, int length) {
		arraycopy(src, srcPos, dst, dstPos, length);
	}

	public static void copyShorts(short[] src, int srcPos, short[] dst, int dstPos, int length) {
		arraycopy(src, srcPos, dst, dstPos, length);
	}

	public static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	// A whole number from min to max, both included.
	public static int randomInt(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}

	public static int randomRange(int min, int max) {
		return randomInt(min, max);
	}

	public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		return left1 < right2 && left2 < right1 && top1 < bottom2 && top2 < bottom1;
	}

	public static boolean contains(short value, short[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				return true;
			}
		}
		return false;
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("missing image " + path);
			return null;
		}
	}

	public static Image createImage(int width, int height) {
		return Image.createImage(width, height);
	}

	// Loads a sheet named by an animation file; imageId is the sheet's slot in Animation.imageCache.
	public static Image createImage(int imageId, String name) {
		if (Animation.imageCache[imageId] == null) {
			Animation.imageCache[imageId] = loadImage("/" + name);
		}
		return Animation.imageCache[imageId];
	}

	public static void clearInput() {
		GameCanvas2.keysHeld = GameCanvas2.keysPressed = GameCanvas2.keysPrevious = GameCanvas2.keysReleased = 0;
		GameCanvas2.lastDigitKey = 0;
		MapObject.pressedKey = -1;
	}

	// Stops the intro music if it is playing.
	public static void pause() {
		try {
			if (GameCanvas3.gameCanvas != null && GameCanvas3.gameCanvas.intro.music != null) {
				GameCanvas3.gameCanvas.intro.music.stop();
			}
		} catch (Exception e) {
		}
	}
}
