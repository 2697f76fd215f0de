/*
 * Runs map scripts through the game loop: a shut door's text, a guard whose script gives an item,
 * sets the variable that opens the door and calls another script, a called script with no return
 * of its own, and a command meant for the other protagonist's phase.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptTest {
    @Test
    public void shutDoorShowsItsTextAndAKeyReturnsToTheMap() throws Exception {
        GameCanvas3 game = Game.newGame();
        // Object 11 is the door kept shut until variable 1 reaches 1; with data[1] still 0 it only
        // shows its text.
        Game.place(MapObject.player, 40, 344);
        Game.press(game, 256);
        Game.ticks(game, 1);
        assertEquals(9, GameCanvas3.activeMode);
        assertEquals("The gate is shut.", game.text);
        Game.press(game, 256);
        Game.ticks(game, 1);
        assertEquals(3, GameCanvas3.activeMode);
        assertEquals(0, game.hud.nextMap);
    }

    @Test
    public void guardScriptSetsTheVariableThatOpensTheDoorAndResumesAfterItsCall() throws Exception {
        GameCanvas3 game = Game.newGame();
        Game.place(MapObject.player, 120, 178);
        // Walking up into the guard, object 9 with script 1, starts the script, whose branch runs
        // only while data[0] is 0.
        Game.hold(game, 1, 2);
        assertEquals(9, GameCanvas3.activeMode);
        assertEquals("Guard: take this herb. I will open the west gate.", game.text);
        Game.press(game, 256);
        assertEquals("Guard: the west gate is open now.", game.text);
        assertEquals(1, ScriptRunner.data[1]);
        assertEquals(3, Pokedex.instance.itemCounts[0]);
        Game.press(game, 256);
        Game.ticks(game, 1);
        assertNull(game.text);
        assertEquals(3, GameCanvas3.activeMode);

        Game.place(MapObject.player, 40, 344);
        Game.press(game, 256);
        Game.ticks(game, 1);
        assertEquals("The door opens.", game.text);
        Game.press(game, 256);
        Game.ticks(game, 2);
        assertEquals(1, game.hud.nextMap);
        // Now that it is open, the door takes the player to map 1's arrival object 5 at 150,300.
        assertEquals(150, MapObject.player.posX);
        assertEquals(300, MapObject.player.posY);
    }

    /**
     * The timeout fails the test if the runner never leaves the called script or the failing step.
     */
    @Test(timeout = 10000)
    public void calledScriptWithoutAReturnAndAFailingStepBothGoOn() throws Exception {
        GameCanvas3 game = Game.newGame();
        ScriptRunner.scripts[4] = new short[][] { { -7, 2, 10, 2, 11, 7 } }; // data[2] = 7, then its end
        ScriptRunner.scripts[9] = new short[][] { { -2, 1, 11, 4 }, { -7, 4, 10, 3, 11, 5, 11, 9, 11, 0 },
                { -7, 2, 10, 4, 11, 1 }, { -3, 0 } }; // calls 4, divides by zero, sets data[4] = 1
        ScriptRunner.startScript(9);
        game.setState(9);
        Game.ticks(game, 2);
        assertEquals(7, ScriptRunner.data[2]);
        assertEquals(1, ScriptRunner.data[4]);
        assertEquals(3, GameCanvas3.activeMode);
    }

    @Test
    public void commandForTheOtherPhaseIsSkipped() throws Exception {
        GameCanvas3 game = Game.newGame();
        ScriptRunner.startScript(3);
        game.setState(9);
        Game.ticks(game, 1);
        // After newGame(0) the phase is 0, so only the Lin line shows and the Yue line is skipped.
        assertEquals("Shan: I will travel with you, Lin.", game.text);
        Game.press(game, 256);
        Game.ticks(game, 1);
        assertNull(game.text);
        assertEquals(3, GameCanvas3.activeMode);
        assertEquals(2, Pokedex.instance.activeCount);
        assertSame(Boss.allHeroes[2], Pokedex.instance.slots[1]);
    }
}
