/*
 * Drives the map mode through Game.hold, press and ticks, which set GameCanvas2 key masks and step
 * the loop one frame at a time. The tests check walking, walls, scrolling, doors, chests and a
 * patrol starting a battle, and each one begins from Game.newGame() on map 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest {
    @Test
    public void heldKeyMovesThePlayerAndAWallStopsIt() throws Exception {
        GameCanvas3 game = Game.newGame();
        MapObject p = MapObject.player;
        int x = p.posX, y = p.posY;
        Game.hold(game, 4, 3);
        assertTrue(p.posX > x);
        Game.hold(game, 16, 3);
        assertTrue(p.posY > y);
        // Held up long enough, the player stops at 24, below the border wall row, whose tiles are
        // 16 pixels high.
        Game.hold(game, 1, 40);
        assertEquals(16 + 8, p.posY);
        Game.hold(game, 4, 10);
        assertEquals(p.posX - 120, game.hud.stage.scrollX);
    }

    @Test
    public void doorLoadsTheOtherMapWithThePlayerWhereTheDoorSays() throws Exception {
        GameCanvas3 game = Game.newGame();
        // This point is inside the box of object 4, the door whose params are map 1, arrival
        // object 3 and facing 1; object 3 on map 1 sits at 60,60, and map 1 turns random
        // encounters on.
        Game.place(MapObject.player, 280, 60);
        Game.ticks(game, 2);
        assertEquals(1, game.hud.nextMap);
        assertSame(game.hud.objects[1], MapObject.player);
        assertEquals(60, MapObject.player.posX);
        assertEquals(60, MapObject.player.posY);
        assertEquals(1, MapObject.player.animIndex);
        assertTrue(GameCanvas3.randomEnabled);
    }

    @Test
    public void chestGivesItsItemOnceAndStaysOpen() throws Exception {
        GameCanvas3 game = Game.newGame();
        Game.place(MapObject.player, 150, 84);
        Game.press(game, 256);
        assertEquals(17, GameCanvas3.activeMode);
        assertEquals("\u83b7\u53d6Herb", game.text);
        assertEquals(3, Pokedex.instance.itemCounts[0]);
        Game.press(game, 256);
        assertEquals(3, GameCanvas3.activeMode);
        Game.press(game, 256);
        assertEquals(9, GameCanvas3.activeMode);
        assertEquals(3, Pokedex.instance.itemCounts[0]);
        // Reloading map 0 keeps chest 6 open, while chest 7, never opened, stays closed.
        game.hud.load(0, false);
        assertEquals(1, game.hud.objects[6].animIndex);
        assertEquals(0, game.hud.objects[7].animIndex);
    }

    @Test
    public void patrolInSightChasesAndStartsABattle() throws Exception {
        GameCanvas3 game = Game.newGame();
        // Patrol object 10 names group 0, which holds two Slimes.
        MapObject patrol = game.hud.objects[10];
        Game.place(MapObject.player, patrol.posX + 20, patrol.posY + 20);
        int distance = Math.abs(patrol.posX - MapObject.player.posX);
        Game.ticks(game, 1);
        assertTrue(patrol.awake);
        assertTrue(Math.abs(patrol.posX - MapObject.player.posX) < distance);
        Game.ticks(game, 10);
        assertTrue(MapObject.prompted);
        assertEquals(5, GameCanvas3.activeMode);
        assertEquals(2, game.battle.enemyParty.count);
        assertEquals("Slime", game.battle.enemyParty.slots[0].name);
    }
}
