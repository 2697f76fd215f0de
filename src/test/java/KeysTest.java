import static org.junit.Assert.*;

import org.junit.Test;

public class KeysTest {
    @Test
    public void keyCodesBecomeMasksInBothLayouts() throws Exception {
        GameCanvas3 canvas = Game.game();
        GameCanvas2.useDefaultKeys = true;
        canvas.keyPressed(116); // a QWERTY letter read as the digit 2: up
        assertTrue(GameCanvas2.isHeld(1));
        GameCanvas2.updateKeys();
        assertTrue(GameCanvas2.isSelectPressed());
        canvas.keyReleased(116);
        assertFalse(GameCanvas2.isHeld(1));
        canvas.keyPressed(-6);
        GameCanvas2.updateKeys();
        assertTrue(GameCanvas2.isStartPressed());
        canvas.keyReleased(-6);

        GameCanvas2.useDefaultKeys = false;
        canvas.keyPressed(50);
        assertEquals(0, GameCanvas2.keysHeld);
        canvas.keyPressed(-3);
        assertTrue(GameCanvas2.isLeftPressed());
        // released in the frame it was pressed: the key stays down until the frame ends
        canvas.keyReleased(-3);
        assertTrue(GameCanvas2.isHeld(64));
        GameCanvas2.clearReleasedKeys();
        assertFalse(GameCanvas2.isHeld(64));
        GameCanvas2.useDefaultKeys = true;
    }
}
