import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator without a window. game() then stops the loop thread once
 * the tables are loaded, so that a test steps the loop itself with tick().
 */
public class Game {
    static void startMidlet() {
        if (Main.instance == null) {
            Headless.main(new String[] { "--appclassloader", "system", "Main" });
        }
    }

    static GameCanvas3 game() throws Exception {
        startMidlet();
        while (GameCanvas3.gameCanvas == null || !GameCanvas3.gameCanvas.loaded) {
            Thread.sleep(20);
        }
        if (Main.gameLoop != null) {
            Main.gameLoop = null;
            Thread.sleep(200);
        }
        return GameCanvas3.gameCanvas;
    }

    // A new game for protagonist 0 on map 0, in the map mode.
    static GameCanvas3 newGame() throws Exception {
        GameCanvas3 game = game();
        game.newGame(0);
        game.hud.load(0, false);
        game.setState(3);
        return game;
    }

    // Holds a key (a GameCanvas2 mask) for a number of frames, then lets it go for one frame.
    static void hold(GameCanvas3 game, int mask, int frames) {
        for (int i = 0; i < frames; i++) {
            GameCanvas2.keysHeld |= mask;
            game.tick();
        }
        GameCanvas2.keysHeld = 0;
        game.tick();
    }

    static void press(GameCanvas3 game, int mask) {
        hold(game, mask, 1);
    }

    static void ticks(GameCanvas3 game, int frames) {
        for (int i = 0; i < frames; i++) {
            game.tick();
        }
    }

    static void place(MapObject o, int x, int y) {
        o.posX = x;
        o.posY = y;
    }
}
