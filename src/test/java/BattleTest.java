/*
 * JUnit tests that drive BattleScene through a fresh GameCanvas3 from the Game helper. Each test
 * opens a battle the way the map does, then either presses keys (256 confirms, 16 moves down, 1
 * moves up) or calls unit methods directly. The checks cover life, stats, party inventory and the
 * battle's result. The tests share static state such as GameCanvas3.activeMode and
 * Pokedex.instance, so each one begins with Game.newGame.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {
    // A battle against group 0 (two slimes) started as the map does it.
    static BattleScene battle(GameCanvas3 game) {
        // Two frames are needed: map mode sees prompted and switches to 8, then mode 8 builds a
        // BattleScene for partyId and switches to 5, which the assert checks.
        MapObject.prompted = true;
        game.partyId = 0;
        Game.ticks(game, 2);
        assertEquals(5, GameCanvas3.activeMode);
        return game.battle;
    }

    static void fixDamage(Unit u, int damage) {
        // Setting both ends of the attack range to one value makes every hit's raw damage fixed.
        u.currentStats[0] = u.currentStats[1] = damage;
    }

    @Test(timeout = 30000)
    public void victoryPaysLootGoldAndExperience() throws Exception {
        GameCanvas3 game = Game.newGame();
        BattleScene battle = battle(game);
        Boss hero = (Boss) battle.playerParty.slots[0];
        // The hero always hits and evades every blow, and each slime drops its item and book every
        // time, so the result is the same on each run.
        hero.baseBuffs[0] = 200;
        hero.currentStats[3] = 10000;
        for (int i = 0; i < 2; i++) {
            ((BattleUnit) battle.enemyParty.slots[i]).itemChances = new short[] { 100 };
            ((BattleUnit) battle.enemyParty.slots[i]).bookChances = new short[] { 100 };
        }
        Unit slime = battle.enemyParty.slots[0];
        Game.press(game, 256); // Attack: the number over the slime is its life less the life before
        // With one hero, unit index 1 is the first slime; choose takes the snapshot just before
        // the attack.
        assertSame(slime, battle.before[1]);
        assertEquals(20, battle.hpBefore[1]);
        assertTrue(slime.currentStats[5] < 20);
        // Each confirm press lets the hero attack again until update's checks set a result.
        while (battle.result == 0) {
            Game.press(game, 256);
        }
        assertEquals(1, battle.result);
        // A key after the result calls finish, which pays out and returns to returnState 3.
        Game.press(game, 256);
        assertEquals(3, GameCanvas3.activeMode);
        assertEquals(110, Pokedex.instance.gold);
        // pay raises the level while exp reaches 20 times the level; at level 2 the 22 points stay
        // under 40, so the loop stops there.
        assertEquals(22, hero.exp);
        assertEquals(2, hero.level);
        assertEquals(4, Pokedex.instance.itemCounts[0]);
        assertArrayEquals(new short[] { 1, 0 }, Pokedex.instance.bookIds);
        assertEquals(2, Pokedex.instance.bookCounts[1]);
        assertFalse(MapObject.prompted);
    }

    @Test
    public void attackRulesMissHitKillEvadeAndCritical() throws Exception {
        GameCanvas3 game = Game.newGame();
        BattleScene battle = battle(game);
        Boss hero = (Boss) battle.playerParty.slots[0];
        Unit slime = battle.enemyParty.slots[0];
        fixDamage(hero, 10);
        hero.currentStats[4] = 0; // no critical hits until the last step

        hero.baseBuffs[0] = -100; // never hits
        hero.useSkillOn(battle.playerParty, battle.enemyParty);
        assertEquals(20, slime.currentStats[5]);

        hero.baseBuffs[0] = 200; // always hits; armour 1 percent takes 10 down to 9
        hero.useSkillOn(battle.playerParty, battle.enemyParty);
        assertEquals(11, slime.currentStats[5]);

        slime.currentStats[3] = 10000; // evades every hit
        hero.useSkillOn(battle.playerParty, battle.enemyParty);
        assertEquals(11, slime.currentStats[5]);
        slime.currentStats[3] = 0;

        // Two more hits of 9 take the slime from 11 to 2 and then below zero, removing it from the
        // group.
        hero.useSkillOn(battle.playerParty, battle.enemyParty);
        hero.useSkillOn(battle.playerParty, battle.enemyParty);
        assertFalse(slime.alive);
        assertEquals(1, battle.enemyParty.count);
        assertEquals(11, hero.battleExp);

        hero.currentStats[4] = 10000; // a critical hit slays a common foe outright
        int score = GameCanvas3.bonusScore;
        hero.useSkillOn(battle.playerParty, battle.enemyParty);
        assertEquals(0, battle.enemyParty.count);
        assertEquals(score + 1, GameCanvas3.bonusScore);

        // A one-unit group built by hand; the count and applyMode(0) mirror what the BattleScene
        // constructor does for a real group.
        Stage golems = new Stage(1);
        BattleUnit golem = (BattleUnit) game.data.loadSelected(golems.rules)[2].clone();
        golems.slots[0] = golem;
        golems.count = 1;
        golems.applyMode(0);
        hero.useSkillOn(battle.playerParty, golems); // but a guarded kind only takes a hard blow
        assertTrue(golem.alive);
        assertTrue(golem.currentStats[5] < 60);
    }

    @Test
    public void enemyStrikesALivingHeroWhenAnEarlierOneHasFallen() throws Exception {
        GameCanvas3 game = Game.newGame();
        Pokedex.instance.activate((short) 2);
        BattleScene battle = battle(game);
        Unit fallen = battle.playerParty.slots[0], standing = battle.playerParty.slots[1];
        // Slot 0 is dead, so the slime's blow has to land on slot 1.
        fallen.alive = false;
        fallen.currentStats[5] = 0;
        standing.currentStats[3] = 0;
        BattleUnit slime = (BattleUnit) battle.enemyParty.slots[0];
        slime.baseBuffs[0] = 200;
        slime.skillChances[0][1] = 100; // the blow also inflicts status 0 for two turns
        slime.skillChances[0][2] = 2;
        int hp = standing.currentStats[5];
        slime.useSkillOn(battle.playerParty, battle.enemyParty);
        assertTrue(standing.currentStats[5] < hp);
        assertEquals(0, fallen.currentStats[5]);
        // The status lands in the hero's current skillChances for two turns while its base values
        // stay 0.
        assertEquals(0, standing.currentSkill);
        assertEquals(2, standing.skillChances[0][2]);
        assertEquals(0, standing.baseSkillChances[0][2]);
    }

    @Test
    public void buffWearsOffAfterItsTurns() throws Exception {
        GameCanvas3 game = Game.newGame();
        BattleScene battle = battle(game);
        Boss hero = (Boss) battle.playerParty.slots[0];
        int defence = hero.currentStats[2];
        GameState.pool[12].buffer[6] = 5; // Guard 1 also gives SP, which stops at its maximum
        battle.useSkill(hero, GameState.pool[12]);
        assertEquals(defence + 5, hero.currentStats[2]);
        assertEquals(hero.maxSp, hero.currentSp);
        // Two ticks leave the +5 defence in place; the third removes it, so the buff lasts three
        // ticks here.
        hero.tickBuffs();
        hero.tickBuffs();
        assertEquals(defence + 5, hero.currentStats[2]);
        hero.tickBuffs();
        assertEquals(defence, hero.currentStats[2]);
    }

    @Test
    public void shanWeakensTheFirstEnemyForItsTurns() throws Exception {
        GameCanvas3 game = Game.newGame();
        Pokedex.instance.activate((short) 2);
        BattleScene battle = battle(game);
        battle.playerParty.slots[0].alive = false;
        Unit slime = battle.enemyParty.slots[0];
        int defence = slime.currentStats[2];
        // Hero 0 is dead, so this frame only advances turn to Shan at slot 1.
        Game.ticks(game, 1); // the fallen hero's turn passes
        // Down selects Skill (index 1). In the skill menu, down then picks the second skill whose
        // delay is 0.
        Game.press(game, 16);
        Game.press(game, 256); // Skill
        Game.press(game, 16);
        Game.press(game, 256); // Weaken 1
        assertEquals("Shan: Weaken 1", battle.note);
        assertTrue(slime.currentStats[2] < defence);
        slime.tickDebuffs();
        slime.tickDebuffs();
        assertTrue(slime.currentStats[2] < defence);
        slime.tickDebuffs();
        assertEquals(defence, slime.currentStats[2]);
    }

    @Test
    public void itemRevivesAFallenHero() throws Exception {
        GameCanvas3 game = Game.newGame();
        Pokedex.instance.activate((short) 2);
        Pokedex.instance.addItem(1);
        BattleScene battle = battle(game);
        Unit fallen = battle.playerParty.slots[0];
        fallen.alive = false;
        fallen.currentStats[5] = 0;
        Game.ticks(game, 1); // the fallen hero's turn passes
        // Two downs select Item (index 2). The next down picks the second usable item, and the
        // last confirm uses it on hero 0 in menu 3.
        Game.press(game, 16);
        Game.press(game, 16);
        Game.press(game, 256); // Item
        Game.press(game, 16);
        Game.press(game, 256); // Elixir
        Game.press(game, 256); // on the first hero
        assertTrue(fallen.alive);
        // The revived hero comes back with 30 percent of its maximum life.
        assertEquals(fallen.baseStats[5] * 30 / 100, fallen.currentStats[5]);
        assertArrayEquals(new short[] { 0, 2 }, Pokedex.instance.itemIds);
    }

    @Test(timeout = 30000)
    public void autoBattlePlaysToTheEnd() throws Exception {
        GameCanvas3 game = Game.newGame();
        BattleScene battle = battle(game);
        // moveCursor wraps (0 + 4 - 1) % 4 = 3, so up from Attack selects Auto; choose then sets
        // isAuto and the hero acts at once.
        Game.press(game, 1); // up from Attack wraps to Auto
        Game.press(game, 256);
        assertTrue(battle.isAuto);
        // The 30-second timeout stops the test if the auto battle never ends.
        while (battle.result == 0) {
            Game.ticks(game, 1);
        }
    }
}
