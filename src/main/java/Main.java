/*
 * Runs the MIDlet lifecycle around one GameCanvas3 loop. startApp creates the loop once and runs
 * it on its own thread, pauseApp parks the game, and destroyApp clears the display and drops the
 * loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public Main() {
        instance = this;
    }

    protected void startApp() {
        if (gameLoop == null) {
            gameLoop = new GameCanvas3(this);
            new Thread(gameLoop).start();
        }
    }

    protected void pauseApp() {
        // Mode 99 is the paused mode, and the mode in use is kept in defaultMode to return to; in
        // mode 5 only BattleScene's pause flag is set.
        if (GameCanvas3.activeMode != 99 && GameCanvas3.activeMode != 5) {
            GameCanvas3.defaultMode = GameCanvas3.activeMode;
            GameCanvas3.activeMode = 99;
        }
        else if (GameCanvas3.activeMode == 5) {
            BattleScene.pauseFlag = true;
        }
        // Zeroes all four key masks so a key held at suspension does not still read as down on
        // resume.
        GameCanvas2.keysHeld = GameCanvas2.keysPressed = GameCanvas2.keysPrevious = GameCanvas2.keysReleased = 0;
        Utils.pause();
    }

    protected void destroyApp(boolean flag) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        gameLoop = null;
    }

    static Main instance;
    static GameCanvas3 gameLoop;
}
