/*
 * Plays a timed intro on a full-screen MIDP canvas: a splash logo, then a sound on/off prompt,
 * then a scripted animation of images in three slots, and finally hands the display to the next
 * screen. A worker thread in run drives the phases by repainting and sleeping, while paint draws
 * whatever the static state selects. keyPressed, also reached from touch through pointerPressed
 * and findButton, ends the prompt. The state, the phase flags and frameIndex are static, so every
 * instance shares them. The script table gives, for each frame, an image index and an offset for
 * each slot plus a delay.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {
	int screenWidth;
	int screenHeight;
	MIDlet midlet;
	Displayable nextDisplay;
	
	public static boolean soundOn = false;
	public static boolean running = true;
	public static boolean firstRun = true;
	public static boolean splashActive = false;
	
	/**
	 * Starts at -1 until the constructor sets 0; for any value other than 0, 1 or 2, paint draws
	 * only its black fill.
	 */
	private static int state = -1;
	int leftSoftKey = -6;
	int rightSoftKey = -7;
	String basePath = "";
	
	Image logoImage = null;
	Image hXinImage = null;
	Image rXinImage = null;
	Image bImage = null;
	
	/**
	 * Touch areas as {x, y, width, height} for the left and right soft keys; the constructor moves
	 * them to the bottom corners of the actual screen, and because the array is static that change
	 * holds for every instance.
	 */
	private static int[][] buttonRects = {
			{0, 295, 48, 25},
			{192, 295, 48, 25}
	};
	
	private volatile Thread thread;
	
	long lastFrameTime = 0;
	public static int frameDelay = 40;
	
	public Player music;
	Image backgroundImage = null;
	Image[] logoImages;
	Image logo51Image = null;
	Image logo52Image = null;
	
	public static int frameIndex = 0;
	/**
	 * Horizontal centres of the three slots; drawBoard uses the small set when the screen is
	 * narrower than 240 pixels.
	 */
	int[] xPositionsSmall = { 35, 88, 140 };
	int[] xPositionsLarge = { 48, 119, 191 };
	
	int[] offsetsA = { 16, 14, 5, 1, -3, -2, 2 };
	int[] offsetsB = { 16, 12, 2, -8, -12 };
	int[] slotOffsets = { 18, 15, -2, 0 };
	/**
	 * drawBoard adds this and 62 to a slot offset to get the image's vertical centre, so offset 2
	 * lands at y 136.
	 */
	int boardHeight = 72;
	
	/**
	 * Each row is one frame: columns 0, 2 and 4 hold the image index for slots 0 to 2 (-1 leaves
	 * the slot empty, 5 selects the slot-roll images), columns 1, 3 and 5 hold that slot's
	 * vertical offset, and column 6 holds the milliseconds run sleeps after painting the frame.
	 * The offset arrays must be declared above this table because field initializers run in order,
	 * and frameDelay is read when each row is built, so changing it later does not alter these
	 * delays.
	 */
	int[][] script = new int[][] {
			{ 2, offsetsA[6], 0, offsetsA[6], 1, offsetsA[6], 500 },
			{ 2, offsetsA[2], 0, offsetsA[2], 1, offsetsA[2], frameDelay },
			{ 2, offsetsA[1], 0, offsetsA[1], 1, offsetsA[1], frameDelay },
			{ 2, offsetsA[0], 0, offsetsA[0], 1, offsetsA[0], frameDelay, 2 },
			{ -1, slotOffsets[0], -1, slotOffsets[0], -1, slotOffsets[0], frameDelay },
			{ -1, slotOffsets[0], 5, slotOffsets[0], -1, slotOffsets[0], frameDelay },
			{ -1, slotOffsets[0], 5, slotOffsets[1], -1, slotOffsets[0], frameDelay },
			{ -1, slotOffsets[0], 5, slotOffsets[2], -1, slotOffsets[0], frameDelay },
			{ -1, slotOffsets[0], 5, slotOffsets[3], -1, slotOffsets[0], frameDelay },
			{ -1, slotOffsets[0], 5, slotOffsets[0], -1, slotOffsets[0], frameDelay },
			{ -1, slotOffsets[0], 5, slotOffsets[1], 5, slotOffsets[0], frameDelay, 1 },
			{ -1, slotOffsets[0], 5, slotOffsets[2], 5, slotOffsets[1], frameDelay },
			{ 5, slotOffsets[0], 5, slotOffsets[3], 5, slotOffsets[2], frameDelay },
			{ 5, slotOffsets[1], 5, slotOffsets[0], 5, slotOffsets[3], frameDelay },
			{ 5, slotOffsets[2], 5, slotOffsets[1], 5, slotOffsets[0], frameDelay },
			{ 5, slotOffsets[3], 5, slotOffsets[2], 5, slotOffsets[1], frameDelay },
			{ 5, slotOffsets[0], 5, slotOffsets[3], 5, slotOffsets[2], frameDelay },
			{ 5, slotOffsets[1], 5, slotOffsets[0], 5, slotOffsets[3], frameDelay },
			{ 5, slotOffsets[2], 2, offsetsA[0], 5, slotOffsets[0], frameDelay },
			{ 5, slotOffsets[3], 2, offsetsA[1], 5, slotOffsets[1], frameDelay },
			{ 5, slotOffsets[0], 2, offsetsA[2], 5, slotOffsets[2], frameDelay },
			{ 5, slotOffsets[1], 2, offsetsA[3], 5, slotOffsets[3], frameDelay },
			{ 5, slotOffsets[2], 2, offsetsA[4], 5, slotOffsets[0], frameDelay },
			{ 5, slotOffsets[3], 2, offsetsA[5], 5, slotOffsets[1], frameDelay },
			{ 3, offsetsA[0], 2, offsetsA[6], 5, slotOffsets[2], frameDelay },
			{ 3, offsetsA[1], 2, offsetsA[6], 5, slotOffsets[3], frameDelay },
			{ 3, offsetsA[2], 2, offsetsA[6], 5, slotOffsets[0], frameDelay },
			{ 3, offsetsA[3], 2, offsetsA[6], 5, slotOffsets[1], frameDelay },
			{ 3, offsetsA[4], 2, offsetsA[6], 5, slotOffsets[2], frameDelay },
			{ 3, offsetsA[5], 2, offsetsA[6], 5, slotOffsets[3], frameDelay },
			{ 4, offsetsA[0], 2, offsetsA[6], 3, offsetsA[6], frameDelay },
			{ 4, offsetsA[1], 2, offsetsA[6], 3, offsetsA[6], frameDelay },
			{ 4, offsetsA[2], 2, offsetsA[6], 3, offsetsA[6], frameDelay },
			{ 4, offsetsA[6], 2, offsetsA[6], 3, offsetsA[6], 1000 }
	};
	
	/**
	 * Builds a MIDI player from the bundled resource and realizes it; a loop count of 1 plays it
	 * once. Any failure is swallowed and leaves music null, which toggleMusic checks before
	 * starting.
	 */
	public void loadMusic() {
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream(basePath + "/sound1.mid"), "audio/midi");
			music.realize();
			music.setLoopCount(1);
		} catch (Exception e) {
		}
	}
	
	/**
	 * run calls this at frame 0, after the prompt has set soundOn: it starts playback when sound
	 * was chosen and otherwise closes and drops the player; exceptions are ignored.
	 */
	public void toggleMusic() {
		try {
			if (soundOn) {
				if (music != null) {
					music.start();
				}
			} else {
				music.close();
				music = null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Drops every image reference so the images can be garbage-collected, and deallocates the
	 * player before closing it; run calls this after switching to the next screen.
	 */
	public void releaseResources() {
		cachedImage = null;
		soundAskImage = null;
		backgroundImage = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
		if (music != null) {
			music.deallocate();
			music.close();
			music = null;
		}
	}
	
	/**
	 * Draws one script frame: a black fill, the background centred horizontally, then each slot
	 * whose index is not -1.
	 */
	public void drawBoard(Graphics g) {
		g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
		
		g.setColor(0x000000);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		
		g.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2, 0, 0);
		
		int boardY = 0;
		int xPos = 0;
		
		for (int i = 0; i < 3; ++i) {
			if (script[frameIndex][i * 2] != -1) {
				xPos = screenWidth < 240 ? xPositionsSmall[i] : xPositionsLarge[i];
				
				// Indexes 3 and 4 are drawn at the slot 0 and slot 2 positions, whichever column
				// holds them.
				if (script[frameIndex][i * 2] == 3) {
					xPos = screenWidth < 240 ? xPositionsSmall[0] : xPositionsLarge[0];
				} else if (script[frameIndex][i * 2] == 4) {
					xPos = screenWidth < 240 ? xPositionsSmall[2] : xPositionsLarge[2];
				}
				
				// Index 5 chooses its image by offset: 18 draws logo51 top-anchored at y 107, 15
				// draws logoImages[5] centred at y 134, and -2 draws logo52 at y 106. Offset 0
				// matches none of these, so the slot is blank for that frame, and leftAligned
				// shifts slots 1 and 2 one pixel left.
				if (script[frameIndex][i * 2] == 5) {
					int[] leftAligned = new int[] { 0, -1, -1 };
					
					if (script[frameIndex][(i * 2) + 1] == slotOffsets[0]) {
						g.drawImage(logo51Image, xPos + leftAligned[i], 107,
								 Graphics.TOP | Graphics.HCENTER);
					} else if (script[frameIndex][(i * 2) + 1] == slotOffsets[1]) {
						g.drawImage(logoImages[script[frameIndex][i * 2]], xPos, 134,
								Graphics.HCENTER | Graphics.VCENTER);
					} else if (script[frameIndex][(i * 2) + 1] == slotOffsets[2]) {
						g.drawImage(logo52Image, xPos + leftAligned[i], 106,
								 Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					// The centre y is offset plus 134: offsetsA[6] = 2 gives 136, and offsetsA[0]
					// = 16 gives 150.
					boardY = script[frameIndex][(i * 2) + 1] + boardHeight + 62;
					g.drawImage(logoImages[script[frameIndex][i * 2]], xPos, boardY,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}
	
	/**
	 * Loads each image only while its field is null, so once loading succeeds the repeated calls
	 * from paint do no work; logoImages gets logo0 to logo5. It returns false on any failure, and
	 * paint then stops the animation.
	 */
	public boolean loadGameImages() {
		try {
			if (backgroundImage == null) {
				backgroundImage = Image.createImage(basePath + "/bg.png");
			}
			
			if (logoImages == null) {
				logoImages = new Image[6];
				
				for (int i = 0; i < logoImages.length; ++i) {
					logoImages[i] = Image.createImage(basePath + "/logo" + i + ".png");
				}
			}
			
			if (logo51Image == null) {
				logo51Image = Image.createImage(basePath + "/logo51.png");
			}
			
			if (logo52Image == null) {
				logo52Image = Image.createImage(basePath + "/logo52.png");
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Order matters: the button rectangles are fitted first, the player is loaded before the
	 * thread can reach toggleMusic, and the canvas is made current before the thread repaints.
	 */
	public GameCanvas(MIDlet midlet, Displayable nextDisplay, int screenWidth, int screenHeight) {
		setFullScreenMode(true);
		
		this.midlet = midlet;
		this.nextDisplay = nextDisplay;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		
		// Update button rectangles based on actual screen size
		buttonRects[0][1] = this.screenHeight - 25;
		// On a 240 by 320 screen this yields the built-in values, x 192 and y 295.
		buttonRects[1][0] = this.screenWidth - 48;
		buttonRects[1][1] = this.screenHeight - 25;
		
		loadMusic();
		Display.getDisplay(this.midlet).setCurrent(this);
		thread = new Thread(this);
		thread.start();
		// Moves the shared state from -1 to 0, the splash.
		setState(0);
	}
	
	/**
	 * The state is static, so setting it on any instance changes what every instance paints.
	 */
	public void setState(int s) {
		if (GameCanvas.state != s) {
			GameCanvas.state = s;
		}
	}
	
	/**
	 * A touch inside a soft-key rectangle is forwarded to keyPressed as that key's code; touches
	 * elsewhere are ignored.
	 */
	protected void pointerPressed(int x, int y) {
		int buttonIndex = findButton(x, y);
		int key = 0;
		switch (buttonIndex) {
		case 0:
			key = leftSoftKey;
			break;
		case 1:
			key = rightSoftKey;
			break;
		default:
			return;
		}
		keyPressed(key);
	}
	
	public boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh) {
		// The strict comparisons exclude the edges: for {0, 295, 48, 25}, x must be 1 to 47 and y
		// must be 296 to 319.
		return px > rx && px < rx + rw && py > ry && py < ry + rh;
	}
	
	/**
	 * Returns the index of the first rectangle containing the point, or -1 if none does.
	 */
	public int findButton(int x, int y) {
		int result = -1;
		
		for (int i = 0; i < buttonRects.length; i++) {
			if (containsPoint(x, y, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3])) {
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	public void run() {
		try {
			// Because firstRun is static, only the first run shows the two-second splash;
			// afterwards state 1 shows the sound prompt and splashActive holds the thread in the
			// next loop.
			if (firstRun) {
				repaint();
				serviceRepaints();
				Thread.sleep(2000L);
				setState(1);
				firstRun = false;
				splashActive = true;
			}
			
			// Repaints every 200 ms until keyPressed clears splashActive.
			while (splashActive) {
				repaint();
				serviceRepaints();
				Thread.sleep(200L);
			}
			
			while (running) {
				// By frame 0 the sound choice is known, so the music is started or closed here.
				if (frameIndex == 0) {
					toggleMusic();
				}
				
				repaint();
				// serviceRepaints blocks until the frame is painted, so the sleep that follows
				// counts from a drawn frame.
				serviceRepaints();
				Thread.sleep(script[frameIndex][6]);
				frameIndex++;
				
				// The first pass only records a time. Later passes wait longer only if less than
				// frameDelay ms has passed since the previous frame ended, and because every row
				// sleeps at least 40 ms this extra wait is rarely reached.
				if (lastFrameTime == 0) {
					lastFrameTime = System.currentTimeMillis();
				} else {
					long currentTime = System.currentTimeMillis();
					long elapsedTime = currentTime - lastFrameTime;
					
					if (elapsedTime < frameDelay) {
						Thread.sleep(frameDelay - elapsedTime);
					}
					
					lastFrameTime = System.currentTimeMillis();
				}
				
				// After the last row, frameIndex equals script.length, which also stops paint from
				// indexing past the table.
				if (frameIndex >= script.length) {
					running = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after normal completion and after an exception alike.
			stopThread();
			// Without a next screen, this canvas stays current and keeps its resources.
			if (nextDisplay != null) {
				GameCanvas3.gameCanvas.setState(1);
				Display.getDisplay(midlet).setCurrent(nextDisplay);
				releaseResources();
			}
		}
	}
	
	Image cachedImage = null;
	
	Image soundAskImage = null;
	
	/**
	 * When false, paint skips the splash and prompt and jumps to state 2.
	 */
	private static boolean introEnabled = true;
	
	/**
	 * On an IOException all four fields are reset to null, so the next paint retries from scratch.
	 */
	private boolean loadSplashImages() {
		try {
			if (logoImage == null) {
				logoImage = Image.createImage(basePath + "/logo.png");
			}
			
			if (hXinImage == null) {
				hXinImage = Image.createImage(basePath + "/h_xin.png");
			}
			
			if (rXinImage == null) {
				rXinImage = Image.createImage(basePath + "/r_xin.png");
			}
			
			if (bImage == null) {
				bImage = Image.createImage(basePath + "/b.png");
			}
			return true;
		} catch (IOException ex) {
			logoImage = null;
			hXinImage = null;
			rXinImage = null;
			bImage = null;
			System.out.println("asd" + ex);
			return false;
		}
	}
	
	private boolean loadSoundAskImage() {
		try {
			if (soundAskImage == null) {
				soundAskImage = Image.createImage(basePath + "/soundAsk.png");
			}
			return true;
		} catch (IOException ex) {
			soundAskImage = null;
			return false;
		}
	}
	
	/**
	 * Every paint starts with a black fill of the whole screen; states 0 and 1 draw the splash,
	 * state 1 adds the prompt, and state 2 draws the animation.
	 */
	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		switch (state) {
		case 0:
		case 1:
			if (loadSplashImages()) {
				// The logo is centred horizontally, with its bottom 5 pixels above the vertical
				// middle.
				int logoX = screenWidth/2 - logoImage.getWidth()/2;
				int logoY = screenHeight/2 - logoImage.getHeight() - 5;
				g.drawImage(logoImage, logoX, logoY, 0);
				
				// Mid-sized screens push the image down by its own height
				int bY = screenHeight/2;
				// For example, a 176-pixel screen puts it at 88 plus its height, while 128 or 208
				// leave it at the middle.
				if (screenHeight > 128 && screenHeight <= 176) bY += bImage.getHeight();
				g.drawImage(bImage, screenWidth/2 - bImage.getWidth()/2, bY, 0);
			} else {
				// If the splash images fail to load, the state moves straight to the prompt.
				setState(1);
			}
			
			if (!introEnabled) {
				setState(2);
				logoImage = null;
				hXinImage = null;
				rXinImage = null;
				bImage = null;
			} else if (state == 1) {
				if (loadSoundAskImage()) {
					// Anchored bottom-left at (0, screenHeight), so the image's bottom edge meets
					// the bottom of the screen.
					g.drawImage(soundAskImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					// The fallback text centres the prompt 25 pixels above the bottom and puts the
					// key labels in the bottom corners.
					g.setColor(255, 255, 255);
					
					String promptText = "?????????";
					g.drawString(promptText, screenWidth/2, screenHeight - 25, Graphics.HCENTER | Graphics.BOTTOM);
					
					// Left soft key
					String leftKey = "??";
					g.drawString(leftKey, 1, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
					
					// Right soft key
					String rightKey = "??";
					g.drawString(rightKey, screenWidth - 1, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			break;
		case 2:
			// A failed load ends run's loop after its current frame.
			if (!loadGameImages()) {
				running = false;
				return;
			}
			
			// Once the script has finished, only the black fill is drawn.
			if (running && frameIndex < script.length) {
				drawBoard(g);
				return;
			}
			break;
		}
	}
	
	/**
	 * Clears the stored thread reference under the lock; the thread itself ends when run returns.
	 */
	public synchronized void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}
	
	/**
	 * Acts only while the prompt is shown: the left soft key turns sound on and the right turns it
	 * off. Both also set Utils.musicEnabled to match and clear splashActive so run moves on, and
	 * other keys are ignored.
	 */
	public void keyPressed(int keyCode) {
		if (splashActive) {
			if (keyCode == leftSoftKey) {
				soundOn = true;
				running = true;
				splashActive = false;
				Utils.musicEnabled = true;
			} else if (keyCode == rightSoftKey) {
				soundOn = false;
				running = true;
				splashActive = false;
				Utils.musicEnabled = false;
			}
			
			// Switches to the animation and drops the splash images, which are not drawn again.
			if (keyCode == leftSoftKey || keyCode == rightSoftKey) {
				setState(2);
				logoImage = null;
				hXinImage = null;
				rXinImage = null;
				bImage = null;
				soundAskImage = null;
			}
		}
	}
	
	public void keyReleased(int keyCode) {
		
	}
}
