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
        Game.hold(game, 1, 40);
        assertEquals(16 + 8, p.posY);
    }
}
