/*
 * Changes the game state, saves it at the save point, starts a new game for the other protagonist
 * and checks that Continue on the title screen brings every change back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest {
    @Test
    public void savedGameContinuesWhereItWasSaved() throws Exception {
        GameCanvas3 game = Game.newGame();
        Game.place(MapObject.player, 150, 84);
        Game.press(game, 256); // opens the herb chest
        Game.press(game, 256);
        Pokedex.instance.activate((short) 2);
        Boss hero = Boss.allHeroes[0];
        hero.advanceLevel(2);
        hero.setParams((short) 0, (short) 0, (short) 4, (short) 0, (short) 0, (short) 0, (short) 0);
        hero.exp = 45;
        ScriptRunner.data[1] = 1;
        Game.place(MapObject.player, 40, 154);
        // The save point is object 8 at 40,150, and the position that is saved is the player's,
        // 40,154.
        Game.press(game, 256); // the save point
        Game.ticks(game, 1);
        assertEquals(17, GameCanvas3.activeMode);
        assertEquals("Saved.", game.text);
        int[] stats = new int[6];
        // The stats are copied after saving, so they are the values the save holds.
        Utils.arraycopy(hero.baseStats, 0, stats, 0, 6);

        game.newGame(1);
        game.hud.load(0, false);
        game.setState(1);
        // Two presses down move the title cursor to Continue.
        Game.press(game, 16);
        Game.press(game, 16);
        Game.press(game, 256); // Continue
        assertEquals(3, GameCanvas3.activeMode);
        assertEquals(0, GameCanvas3.phase);
        assertEquals(40, MapObject.player.posX);
        assertEquals(154, MapObject.player.posY);
        assertEquals(1, game.hud.objects[6].animIndex);
        // Three herbs after the chest, plus the one sword from the start settings.
        assertArrayEquals(new short[] { 3, 1 }, Pokedex.instance.itemCounts);
        assertEquals(2, Pokedex.instance.activeCount);
        Boss restored = Boss.allHeroes[0];
        assertEquals(3, restored.level);
        assertEquals(45, restored.exp);
        assertArrayEquals(stats, restored.baseStats);
        assertEquals(1, ScriptRunner.data[1]);
    }
}
