/*
 * Checks that the tables MakeData writes read back field for field, that an enemy group loads only
 * its own units, and that a hero file ending early leaves the later slots null. Game.game() runs
 * first so that every static table is filled.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DataTest {
    @Test
    public void shippedTablesLoadAsWritten() throws Exception {
        Game.game();
        Boss hero = Boss.allHeroes[0];
        assertEquals(3, Boss.allHeroes.length);
        assertEquals("Lin", hero.name);
        assertEquals(1, hero.startLevel);
        // MakeData gives hero i attack 8+i to 12+i, so hero 0 reads 8 and 12; growthRate is the 2
        // skill points written per level.
        assertArrayEquals(new int[] { 8, 12, 10, 500, 500, 60 }, hero.values);
        assertArrayEquals(new int[] { 1, 2, 1, 0, 0, 8 }, hero.growthRates);
        assertArrayEquals(new short[] { 0, 6 }, hero.skills);
        assertEquals(2, hero.growthRate);

        // Skill id 6 is family 6/6 = 1 (Flame) at tier 6%6+1 = 1, hence 3 lives and maxHealth
        // 50*1; id 1 is Vigor tier 2, so delay 1 and width 5*2 = 10; id 12 is Guard tier 1, with
        // buffer[7] = 5.
        GameState flame = GameState.pool[6];
        assertEquals(24, GameState.pool.length);
        assertEquals(6, flame.kindId);
        assertEquals(3, flame.lives);
        assertEquals(0, flame.delay);
        assertEquals(50, flame.maxHealth);
        assertEquals(16, flame.buffer.length);
        assertEquals(1, GameState.pool[1].delay);
        assertEquals(10, GameState.pool[1].width);
        assertEquals(5, GameState.pool[12].buffer[7]);
        assertEquals("Flame 1", GameCanvas3.skillNames[6]);

        UnitState elixir = UnitState.allItems[1];
        assertTrue(elixir.enabled && elixir.flag1);
        assertEquals(30, elixir.hpBonus);
        assertFalse(UnitState.allItems[2].enabled);
        assertEquals("Herb", GameCanvas3.itemNames[0]);

        assertArrayEquals(new int[] { 0, 0, 5, 0, 0, 20 }, StatBlock.allArms[3].values);
        assertEquals("Mail", GameCanvas3.armNames[3]);

        Pokedex party = new DataProvider().loadSettings();
        assertArrayEquals(new short[] { 0 }, party.rules);
        assertEquals(1, party.count);
        // The slot must be the very hero object in Boss.allHeroes, not a copy of it.
        assertSame(Boss.allHeroes[0], party.slots[0]);
        assertArrayEquals(new short[] { 0, 2 }, party.itemIds);
        assertArrayEquals(new short[] { 2, 1 }, party.itemCounts);
        assertArrayEquals(new short[] { 1 }, party.bookIds);
    }

    @Test
    public void groupLoadsOnlyItsUnits() throws Exception {
        Game.game();
        Stage group = new Stage(1);
        assertArrayEquals(new short[] { 1, 2 }, group.rules);
        BattleUnit[] units = new DataProvider().loadSelected(group.rules);
        assertNull(units[0]);
        assertEquals("Wolf", units[1].name);
        assertEquals("Golem", units[2].name);
        // Golem is monster 2, so s = 3: level 3, exp 12*3 = 36, and index holds the 5*s = 15
        // written after the stats.
        assertEquals(3, units[2].level);
        assertEquals(36, units[2].exp);
        assertEquals(15, units[2].index);
        assertArrayEquals(new short[] { 0 }, units[2].bookDrops);
        units[2].resetArrays();
        BattleUnit copy = (BattleUnit) units[2].clone();
        assertArrayEquals(units[2].values, copy.baseStats);
        assertArrayEquals(units[2].values, units[2].baseStats);
    }

    @Test
    public void heroFileCutShortLeavesTheRestNull() throws Exception {
        Game.game();
        DataProvider data = new DataProvider();
        data.heroPath = "/md1cut";
        Boss[] heroes = data.loadCharacters();
        assertEquals(3, heroes.length);
        assertEquals("Lin", heroes[0].name);
        assertNull(heroes[1]);
        assertNull(heroes[2]);
    }
}
