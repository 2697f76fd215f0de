/*
 * Starts the MIDlet with its own loop thread and taps the splash, which turns music on, then
 * checks that the title appears and that pausing waits for a key. waitFor polls every 25 ms, up to
 * 400 times (about 10 s), then asserts.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test(timeout = 60000)
    public void softKeyAnswerPlaysTheIntroToTheTitleAndPauseWaitsForAKey() throws Exception {
        Game.startMidlet();
        waitFor(() -> GameCanvas.splashActive);
        GameCanvas intro = Main.gameLoop.intro;
        intro.pointerPressed(10, 310);
        assertTrue(Utils.musicEnabled);
        waitFor(() -> GameCanvas3.activeMode == 1);
        waitFor(() -> Display.getDisplay(Main.instance).getCurrent() == GameCanvas3.gameCanvas);

        Main.instance.pauseApp();
        assertEquals(99, GameCanvas3.activeMode);
        assertEquals(1, GameCanvas3.defaultMode);
        GameCanvas3.gameCanvas.keyPressed(-5);
        waitFor(() -> GameCanvas3.activeMode == 1);
    }
}
