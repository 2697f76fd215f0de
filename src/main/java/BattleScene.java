/*
 * A turn-based battle between the party's heroes and an enemy group. Every round the heroes act
 * in slot order, then the enemies; each acts through Unit.takeTurn. For a hero the player first
 * chooses attack, an active skill, an item or auto; with isAuto set the heroes attack on their own.
 * Kills give loot, gold and experience, which a victory pays into the party; a defeat ends the
 * game. While pauseFlag is set the battle waits for a key.
 */
import javax.microedition.lcdui.Graphics;

public class BattleScene {
	public static boolean pauseFlag = false;
	public Pokedex playerParty;
	public Stage enemyParty;
	public boolean isAuto = false;
	// 0 while fighting, 1 won, 2 lost.
	public int result = 0;
	public int gold = 0;
	public int turn = 0;
	public String note = "";
	int delay = 0;
	// 0 the command menu, 1 skills, 2 items, 3 the hero an item is used on.
	int menu = 0;
	int item = 0;
	int[] hpBefore = new int[8];
	Unit[] before = new Unit[8];
	static final String[] COMMANDS = { "Attack", "Skill", "Item", "Auto" };

	public BattleScene(Pokedex party, int group) {
		playerParty = party;
		enemyParty = new Stage(group);
		BattleUnit[] units = GameCanvas3.gameCanvas.data.loadSelected(enemyParty.rules);
		for (int i = 0; i < enemyParty.count; i++) {
			enemyParty.slots[i] = (BattleUnit) units[enemyParty.rules[i]].clone();
		}
		party.clear();
		for (int i = 0; i < party.count; i++) {
			((Boss) party.slots[i]).resetForBattle();
		}
		party.applyMode(0);
		enemyParty.applyMode(0);
		snapshot();
	}

	// Ends the battle once every enemy or every hero has fallen.
	public void checkTurnEnd() {
		boolean heroes = false;
		for (int i = 0; i < playerParty.count; i++) {
			heroes |= playerParty.slots[i].alive;
		}
		if (enemyParty.count == 0) {
			result = 1;
		} else if (!heroes) {
			result = 2;
		}
	}

	public void update() {
		if (pauseFlag) {
			if (GameCanvas2.isAnyPressed()) {
				pauseFlag = false;
			}
			return;
		}
		if (result != 0) {
			if (GameCanvas2.isAnyPressed()) {
				finish();
			}
			return;
		}
		if (delay > 0) {
			delay--;
			return;
		}
		if (turn >= playerParty.count + enemyParty.count) {
			turn = 0;
			for (int i = 0; i < playerParty.count + enemyParty.count; i++) {
				unit(i).tickBuffs();
				unit(i).tickDebuffs();
			}
		}
		Unit u = unit(turn);
		if (!u.alive) {
			turn++;
			return;
		}
		if (u instanceof Boss && !isAuto && u.currentSkill != 0 && u.currentSkill != 2) {
			if (!choose((Boss) u)) {
				return;
			}
		} else {
			snapshot();
		}
		u.takeTurn(this);
		gold += playerParty.lootGold;
		playerParty.lootGold = 0;
		turn++;
		delay = 8;
	}

	// Keeps each unit's life before an action, so that draw shows what the action changed.
	void snapshot() {
		for (int i = 0; i < playerParty.count + enemyParty.count; i++) {
			before[i] = unit(i);
			hpBefore[i] = before[i].currentStats[5];
		}
	}

	Unit unit(int i) {
		return i < playerParty.count ? playerParty.slots[i] : enemyParty.slots[i - playerParty.count];
	}

	// The player's choice for a hero; true once the hero has acted. The right soft key goes back
	// to the command menu.
	boolean choose(Boss hero) {
		GameCanvas3 canvas = GameCanvas3.gameCanvas;
		if (GameCanvas2.isPressed(8192)) {
			menu = 0;
		}
		int[] ids = entries(hero);
		if (ids.length == 0) {
			menu = 0;
			return false;
		}
		int choice = canvas.moveCursor(ids.length);
		if (!GameCanvas2.isPressed(256)) {
			return false;
		}
		canvas.cursor = 0;
		snapshot();
		int id = ids[choice];
		switch (menu) {
		case 0:
			if (id == 0) {
				note = hero.name + " attacks.";
				hero.useSkillOn(playerParty, enemyParty);
				return true;
			}
			isAuto = id == 3;
			menu = id == 3 ? 0 : id;
			return isAuto;
		case 1:
			menu = 0;
			useSkill(hero, GameState.pool[id]);
			return true;
		case 2:
			item = id;
			menu = 3;
			return false;
		default:
			menu = 0;
			playerParty.slots[id].computeHitResult(UnitState.allItems[item]);
			playerParty.removeItem(item);
			note = GameCanvas3.itemNames[item] + " used.";
			return true;
		}
	}

	// The entries of the open menu: commands, the hero's active skills, usable items, or heroes.
	int[] entries(Boss hero) {
		int n = menu == 0 ? COMMANDS.length : menu == 1 ? hero.skills.length : menu == 2 ? playerParty.itemIds.length : playerParty.count;
		int[] ids = new int[n];
		int k = 0;
		for (int i = 0; i < n; i++) {
			if (menu == 1) {
				if (GameState.pool[hero.skills[i]].delay == 0) {
					ids[k++] = hero.skills[i];
				}
			} else if (menu == 2) {
				if (UnitState.allItems[playerParty.itemIds[i]].enabled) {
					ids[k++] = playerParty.itemIds[i];
				}
			} else {
				ids[k++] = i;
			}
		}
		int[] found = new int[k];
		Utils.arraycopy(ids, 0, found, 0, k);
		return found;
	}

	String label(int id) {
		return menu == 0 ? COMMANDS[id] : menu == 1 ? GameCanvas3.skillNames[id] : menu == 2 ? GameCanvas3.itemNames[id] : playerParty.slots[id].name;
	}

	// A skill whose lives is over 2 strikes the first enemy; 2 weakens it for count turns; lower
	// values strengthen the hero for count turns.
	void useSkill(Boss hero, GameState skill) {
		note = hero.name + ": " + skill.name;
		Unit foe = enemyParty.slots[0];
		if (skill.lives > 2) {
			foe.lastDamage = foe.currentStats[5];
			foe.applyHitResult(hero.getSkillOutcome(skill));
			foe.checkDeath();
			if (!foe.alive) {
				playerParty.absorb((BattleUnit) foe);
				hero.battleExp += Boss.calcExp(playerParty.averageLevel, foe);
				enemyParty.removeAt(0);
			}
		} else if (skill.lives == 2) {
			foe.applyDebuff(skill, 0);
			foe.addDebuff(skill);
		} else {
			hero.applyBuff(skill);
			hero.addBuff(skill);
		}
	}

	// Pays the loot, the gold and each hero's experience; a hero levels up each time its
	// experience reaches 20 times its level.
	void pay() {
		for (int i = 0; i < playerParty.lootItems.length; i++) {
			playerParty.addItem(playerParty.lootItems[i]);
		}
		for (int i = 0; i < playerParty.lootBooks.length; i++) {
			playerParty.addBook(playerParty.lootBooks[i]);
		}
		playerParty.gold += gold;
		for (int i = 0; i < playerParty.count; i++) {
			Boss hero = (Boss) playerParty.slots[i];
			hero.exp += hero.battleExp;
			hero.battleExp = 0;
			while (hero.exp >= hero.level * 20) {
				hero.advanceLevel(1);
			}
		}
	}

	void finish() {
		GameCanvas3 canvas = GameCanvas3.gameCanvas;
		MapObject.prompted = false;
		if (result == 2) {
			canvas.setState(1);
			return;
		}
		pay();
		// The patrol that met the player rests before it hunts again.
		MapObject p = MapObject.player;
		for (int i = 0; i < canvas.hud.objectCount; i++) {
			MapObject o = canvas.hud.objects[i];
			if (o.type == 0 && Utils.rectsOverlap(o.posX + o.boxLeft, o.posY + o.boxTop, o.posX + o.boxRight, o.posY + o.boxBottom, p.posX + p.boxLeft, p.posY + p.boxTop, p.posX + p.boxRight, p.posY + p.boxBottom)) {
				o.following = false;
			}
		}
		canvas.setState(canvas.returnState);
	}

	public void draw(Graphics g) {
		int line = GameCanvas2.font.getHeight();
		g.setColor(0x203040);
		g.fillRect(0, 0, 240, 320);
		for (int i = 0; i < playerParty.count + enemyParty.count; i++) {
			Unit u = unit(i);
			boolean hero = i < playerParty.count;
			short[] at = hero ? Boss.statTable[i] : BattleUnit.POSITIONS[i - playerParty.count];
			g.setColor(!u.alive ? 0x404040 : hero ? 0x3050e0 : 0xd02020);
			g.fillRect(at[0] - 12, at[1] - 24, 24, 24);
			g.setColor(0xffffff);
			g.drawString(u.name + " " + u.currentStats[5], at[0], at[1], Graphics.HCENTER | Graphics.TOP);
			for (int k = 0; k < before.length; k++) {
				int change = before[k] == u ? u.currentStats[5] - hpBefore[k] : 0;
				if (change != 0) {
					g.setColor(change < 0 ? 0xff8080 : 0x80ff80);
					g.drawString((change > 0 ? "+" : "") + change, at[0], at[1] - 24 - line, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		g.setColor(0xffffff);
		g.drawString(note, 4, 4, Graphics.LEFT | Graphics.TOP);
		if (pauseFlag || result != 0) {
			String end = pauseFlag ? "Paused - press a key" : result == 1 ? "Victory! Gold " + gold : "Defeat...";
			g.drawString(end, 120, 290, Graphics.HCENTER | Graphics.TOP);
		} else if (delay == 0 && turn < playerParty.count + enemyParty.count && unit(turn) instanceof Boss && !isAuto) {
			int[] ids = entries((Boss) unit(turn));
			g.drawString(unit(turn).name + ":", 4, 290 - line * (ids.length + 1), Graphics.LEFT | Graphics.TOP);
			for (int i = 0; i < ids.length; i++) {
				g.setColor(i == GameCanvas3.gameCanvas.cursor ? 0xffff00 : 0xffffff);
				g.drawString(label(ids[i]), 12, 290 - line * (ids.length - i), Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
