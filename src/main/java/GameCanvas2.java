/*
 * Full-screen 240x320 canvas that paints one off-screen image and turns raw key events into static
 * bit flags. keyPressed and keyReleased update keysHeld, or hold a release back in keysReleased.
 * updateKeys derives the newly pressed bits from the last snapshot, and clearReleasedKeys applies
 * held-back releases. The static is* queries read those flags from anywhere. Each key code goes
 * through mapKeyCode, then through one of two flag tables chosen by useDefaultKeys. hideNotify
 * parks the game mode and wipes all input when the canvas is hidden.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends FullCanvas {
    /**
     * Game code draws into this image through bufferGraphics; paint only copies it, so a frame has
     * to be drawn here before repaintScreen is called.
     */
    public Image buffer;
    public Graphics bufferGraphics;
    public static GameCanvas2 instance;
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    /**
     * Bit set of keys currently down; every flag from keyToFlag or keyToFlagAlt fits in the low 14
     * bits.
     */
    public static int keysHeld;
    /**
     * Bits that became set between the last two updateKeys calls, so a key counts as pressed for
     * one update only.
     */
    public static int keysPressed;
    /**
     * keysHeld as it stood at the last updateKeys call.
     */
    public static int keysPrevious;
    /**
     * Releases that arrived before updateKeys saw the key down; they wait for clearReleasedKeys so
     * a quick tap still registers once.
     */
    public static int keysReleased;
    public static boolean useDefaultKeys;
    /**
     * Last digit code, 48 to 57, seen after letter mapping; any key release resets it to 0.
     */
    public static int lastDigitKey;
    /**
     * Swaps flags 4096 and 8192 between isActionPressed and isStartPressed.
     */
    public static boolean alternateLayout;
    
    public GameCanvas2(final MIDlet midlet) {
        this.buffer = Utils.createImage(240, 320);
        this.bufferGraphics = this.buffer.getGraphics();
        // Face 0, style 0 and size 8 are the MIDP SYSTEM, PLAIN and SMALL constants.
        GameCanvas2.font = Font.getFont(0, 0, 8);
        this.bufferGraphics.setFont(GameCanvas2.font);
        // Publishes this canvas through the static field; a later construction replaces it.
        GameCanvas2.instance = this;
    }
    
    protected void hideNotify() {
        // Modes other than 99 and 5 are saved in defaultMode and replaced by 99; when the mode is
        // already 99 nothing is saved, so the earlier saved mode is not overwritten with 99.
        if (GameCanvas3.activeMode != 99 && GameCanvas3.activeMode != 5) {
            GameCanvas3.defaultMode = GameCanvas3.activeMode;
            GameCanvas3.activeMode = 99;
        }
        else if (GameCanvas3.activeMode == 5) {
            // In mode 5 the mode stays as it is and the battle is flagged to pause instead.
            BattleScene.pauseFlag = true;
        }
        // All key state is wiped so no key is still marked as held when the canvas comes back.
        Utils.clearInput();
        GameCanvas2.keysHeld = 0;
        GameCanvas2.keysPressed = 0;
        GameCanvas2.keysPrevious = 0;
        GameCanvas2.keysReleased = 0;
    }
    
    protected void showNotify() {
    }
    
    public void repaintScreen() {
        // serviceRepaints waits until the pending paint has run, so the buffer is on screen before
        // this returns and the next frame can overwrite it.
        this.repaint(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        this.serviceRepaints();
    }
    
    protected void paint(final Graphics graphics) {
        // MIDP treats anchor 0 as TOP|LEFT, so the buffer is placed at the screen corner.
        graphics.drawImage(this.buffer, 0, 0, 0);
    }
    
    public void drawClippedRegion(final Graphics graphics, final Image image, final int x, final int y, int width, int height, final int transform, final int destX, final int destY, final int anchor) {
        // Only untransformed draws are trimmed, because drawRegion throws IllegalArgumentException
        // when the source rectangle leaves the image; image width 100, x 90 and width 20 give
        // width 10.
        if (transform == 0) {
            if (x + width > image.getWidth()) {
                width = image.getWidth() - x;
                // Logs a message when the width had to be cut; the draw still goes ahead.
                System.out.println("drawRegion\u526a\u88c1\u533a\u57df\u8bbe\u7f6e\u5f02\u5e38......   \u5bbd\u5ea6");
            }
            if (y + height > image.getHeight()) {
                height = image.getHeight() - y;
                System.out.println("drawRegion\u526a\u88c1\u533a\u57df\u8bbe\u7f6e\u5f02\u5e38......   \u9ad8\u5ea6");
            }
        }
        graphics.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
    }
    
    public static void updateKeys() {
        // A bit counts as pressed only if it is held now and was not held at the previous call:
        // previous 0b001 and held 0b011 give pressed 0b010.
        GameCanvas2.keysPressed = (~GameCanvas2.keysPrevious & GameCanvas2.keysHeld);
        GameCanvas2.keysPrevious = GameCanvas2.keysHeld;
    }
    
    public static void clearReleasedKeys() {
        // Run this after updateKeys; run before it, a tap pressed and released within one frame
        // would be removed before updateKeys could report it.
        GameCanvas2.keysHeld &= ~GameCanvas2.keysReleased;
        GameCanvas2.keysReleased = 0;
    }
    
    protected void keyPressed(final int keyCode) {
        final int mapKeyCode = this.mapKeyCode(keyCode);
        int flag;
        if (GameCanvas2.useDefaultKeys) {
            flag = keyToFlag(mapKeyCode);
        }
        else {
            flag = keyToFlagAlt(mapKeyCode);
        }
        GameCanvas2.keysHeld |= flag;
        // 48 to 57 are the character codes for 0 to 9.
        if (mapKeyCode >= 48 && mapKeyCode <= 57) {
            GameCanvas2.lastDigitKey = mapKeyCode;
        }
    }
    
    protected void keyReleased(final int keyCode) {
        final int mapKeyCode = this.mapKeyCode(keyCode);
        int flag;
        if (GameCanvas2.useDefaultKeys) {
            flag = keyToFlag(mapKeyCode);
        }
        else {
            flag = keyToFlagAlt(mapKeyCode);
        }
        // If updateKeys already saw the key down, the release takes effect at once; otherwise it
        // waits so the press is not lost within the same frame.
        if ((GameCanvas2.keysPrevious & flag) != 0x0) {
            GameCanvas2.keysHeld &= ~flag;
        }
        else {
            GameCanvas2.keysReleased |= flag;
        }
        GameCanvas2.lastDigitKey = 0;
    }
    
    // Maps letter key codes of QWERTY devices onto the digit keys
    private int mapKeyCode(final int keyCode) {
        int mapped = keyCode;
        switch (mapped) {
            case 109: {
                mapped = 48;
                break;
            }
            case 114: {
                mapped = 49;
                break;
            }
            case 116: {
                mapped = 50;
                break;
            }
            case 121: {
                mapped = 51;
                break;
            }
            case 102: {
                mapped = 52;
                break;
            }
            case 103: {
                mapped = 53;
                break;
            }
            case 104: {
                mapped = 54;
                break;
            }
            case 118: {
                mapped = 55;
                break;
            }
            case 98: {
                mapped = 56;
                break;
            }
            case 110: {
                mapped = 57;
                break;
            }
        }
        return mapped;
    }
    
    public static boolean isHeld(final int mask) {
        return (GameCanvas2.keysHeld & mask) != 0x0;
    }
    
    public static boolean isPressed(final int mask) {
        return (GameCanvas2.keysPressed & mask) != 0x0;
    }
    
    public static boolean isAnyPressed() {
        // 16383 is 0x3FFF, bits 0 to 13, which covers every flag either table produces; the
        // largest is 8192.
        return isPressed(16383);
    }
    
    public static boolean isSelectPressed() {
        // Tests held as well as pressed, so it stays true on every frame while the key is down,
        // unlike isActionPressed.
        return isPressed(1) || isHeld(1);
    }
    
    public static boolean isCancelPressed() {
        return isPressed(16) || isHeld(16);
    }
    
    public static boolean isLeftPressed() {
        return isPressed(64) || isHeld(64);
    }
    
    public static boolean isUpPressed() {
        return isPressed(4) || isHeld(4);
    }
    
    /**
     * Several flags come from both a negative code and a digit, for example flag 1 from -1 and 50,
     * and flag 64 from -3 and 52; unknown codes give 0 and set no bit.
     */
    private static int keyToFlag(final int key) {
        int flag = 0;
        switch (key) {
            case -5: {
                flag = 256;
                break;
            }
            case 50: {
                flag = 1;
                break;
            }
            case 51: {
                flag = 2;
                break;
            }
            case -4: {
                flag = 4;
                break;
            }
            case 54: {
                flag = 4;
                break;
            }
            case 52: {
                flag = 64;
                break;
            }
            case -3: {
                flag = 64;
                break;
            }
            case -6: {
                flag = 4096;
                break;
            }
            case -7: {
                flag = 8192;
                break;
            }
            case -2: {
                flag = 16;
                break;
            }
            case 56: {
                flag = 16;
                break;
            }
            case 57: {
                flag = 8;
                break;
            }
            case 55: {
                flag = 32;
                break;
            }
            case -1: {
                flag = 1;
                break;
            }
            case 48: {
                flag = 1024;
                break;
            }
            case 35: {
                flag = 512;
                break;
            }
            case 53: {
                flag = 256;
                break;
            }
            case 42: {
                flag = 2048;
                break;
            }
            case 49: {
                flag = 128;
                break;
            }
        }
        return flag;
    }
    
    /**
     * Codes 50, 52, 53, 54 and 56 get no flag here, so those flags come only from the negative
     * codes, while lastDigitKey still records the digit.
     */
    private static int keyToFlagAlt(final int key) {
        int flag = 0;
        switch (key) {
            case -5: {
                flag = 256;
                break;
            }
            case -6: {
                flag = 4096;
                break;
            }
            case -7: {
                flag = 8192;
                break;
            }
            case -4: {
                flag = 4;
                break;
            }
            case -1: {
                flag = 1;
                break;
            }
            case -3: {
                flag = 64;
                break;
            }
            case -2: {
                flag = 16;
                break;
            }
            case 51: {
                flag = 2;
                break;
            }
            case 42: {
                flag = 2048;
                break;
            }
            case 57: {
                flag = 8;
                break;
            }
            case 35: {
                flag = 512;
                break;
            }
            case 55: {
                flag = 32;
                break;
            }
            case 49: {
                flag = 128;
                break;
            }
            case 48: {
                flag = 1024;
                break;
            }
        }
        return flag;
    }
    
    /**
     * Reacts to the press only, not while the key is held; alternateLayout picks 4096 when set and
     * 8192 when not.
     */
    public static boolean isActionPressed() {
        int key;
        if (GameCanvas2.alternateLayout) {
            key = 4096;
        }
        else {
            key = 8192;
        }
        return isPressed(key);
    }
    
    public static boolean isStartPressed() {
        int key;
        if (GameCanvas2.alternateLayout) {
            key = 8192;
        }
        else {
            key = 4096;
        }
        // Flag 256 counts as start in either layout; the default table yields it from -5 and 53.
        return isPressed(key) || isPressed(256);
    }
    
    static {
        // Matches the 240x320 buffer made in the constructor; repaintScreen repaints this area.
        GameCanvas2.screenWidth = 240;
        GameCanvas2.screenHeight = 320;
        GameCanvas2.keysHeld = 0;
        GameCanvas2.keysPressed = 0;
        GameCanvas2.keysPrevious = 0;
        GameCanvas2.keysReleased = 0;
        GameCanvas2.useDefaultKeys = true;
        GameCanvas2.alternateLayout = false;
    }
}
