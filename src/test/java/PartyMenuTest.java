/*
 * Opens the party menu with mask 4096 (mode 30) and checks healing, learning and upgrading skills
 * from books, and swapping arms. use() only sets the cursor and presses the action mask, so the
 * menu order decides what each index picks.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PartyMenuTest {
    // Opens the menu from the map and uses entry `entry`: the herbs, the sword, then the books,
    // then the arm slots.
    static String use(GameCanvas3 game, int entry) {
        game.cursor = entry;
        Game.press(game, 256);
        return game.text;
    }

    static GameCanvas3 menu() throws Exception {
        GameCanvas3 game = Game.newGame();
        Game.press(game, 4096);
        assertEquals(30, GameCanvas3.activeMode);
        return game;
    }

    @Test
    public void itemHealsTheHeroAndIsUsedUp() throws Exception {
        GameCanvas3 game = menu();
        Boss hero = (Boss) Pokedex.instance.slots[0];
        hero.currentStats[5] = 10;
        assertEquals("Herb used.", use(game, 0));
        // The herb adds half of baseStats[5] to the current life and uses up one of the two herbs.
        assertEquals(10 + hero.baseStats[5] / 2, hero.currentStats[5]);
        assertEquals(1, Pokedex.instance.itemCounts[0]);
        Game.press(game, 8192);
        assertEquals(3, GameCanvas3.activeMode);
    }

    @Test
    public void skillBooksTeachUpgradeAndRefuse() throws Exception {
        GameCanvas3 game = menu();
        Boss hero = (Boss) Pokedex.instance.slots[0];
        assertEquals("Level too low.", use(game, 2)); // book 1 needs level 2
        assertEquals(1, Pokedex.instance.bookCounts[0]);
        hero.advanceLevel(3);
        int hp = hero.baseStats[5], maxHp = hero.maxHp;
        GameState.pool[1].speed = 40; // Vigor 2 also adds 40 to maxHp
        assertEquals("Skill improved.", use(game, 2));
        assertArrayEquals(new short[] { 1, 6 }, hero.skills);
        // Going from Vigor 1 to Vigor 2 raises the passive life bonus from 5*1 to 5*2, a net gain
        // of 5.
        assertEquals(hp + 5, hero.baseStats[5]);
        assertEquals(maxHp + 40, hero.maxHp);
        assertEquals(0, Pokedex.instance.bookIds.length);
        Pokedex.instance.addBook(3);
        assertEquals("Learn the tier before it first.", use(game, 2));
        Pokedex.instance.addBook(18);
        // Books are listed as bookIds holds them, {3, 18}, so entry 3 is Weaken 1, a new family
        // that is appended to skills.
        assertEquals("Skill learned.", use(game, 3));
        assertArrayEquals(new short[] { 1, 6, 18 }, hero.skills);
        assertArrayEquals(new short[] { 3 }, Pokedex.instance.bookIds);
        Pokedex.instance.addBook(0); // the monsters' book, of a tier the hero has passed
        assertEquals("Already known.", use(game, 3));
        assertArrayEquals(new short[] { 3, 0 }, Pokedex.instance.bookIds);
    }

    @Test
    public void armsRaiseStatsAndTradeWithTheInventory() throws Exception {
        GameCanvas3 game = menu();
        Boss hero = (Boss) Pokedex.instance.slots[0];
        int[] base = new int[6];
        Utils.arraycopy(hero.baseStats, 0, base, 0, 6);
        // Entry 3 is the first arm slot after the herbs, the sword and the book; it takes the
        // sword from the inventory and adds its 4 and 6 of attack.
        assertEquals("Sword equipped.", use(game, 3));
        assertEquals(base[0] + 4, hero.baseStats[0]);
        assertEquals(base[1] + 6, hero.baseStats[1]);
        assertArrayEquals(new short[] { 0 }, Pokedex.instance.itemIds);
        Pokedex.instance.addItem(3);
        // The slot now takes the mail and the sword goes back to the inventory, so attack returns
        // to base while defence and life gain 5 and 20.
        assertEquals("Mail equipped.", use(game, 3));
        assertEquals(base[0], hero.baseStats[0]);
        assertEquals(base[2] + 5, hero.baseStats[2]);
        assertEquals(base[5] + 20, hero.baseStats[5]);
        assertArrayEquals(new short[] { 0, 2 }, Pokedex.instance.itemIds);
    }
}
