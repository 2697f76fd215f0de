/*
 * Holds a player character's stats on top of Unit and rebuilds them from level growth, equipped
 * arms, learned skills and permanent bonuses. advanceLevel is the full recalculation: it reloads
 * base values, adds equipment and skill effects, then the bonuses that setParams also applies step
 * by step. Current HP, MP and SP are kept within their maxima by clamping after each change.
 * writeState and readState persist the same fields in the same order, and readState replays
 * levelling so derived stats come out rebuilt.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Boss extends Unit {
	public short[] savedArms = null;
	public short[] savedSkills = null;

	public Boss() {
		// 清空技能
		int i = 0;
		// Every slot of the inherited arrays is emptied: text becomes "" and numeric entries
		// become -1.
		for (i = 0; i < skillDescs.length; i++) {
			skillNames[i] = "";
			skillDescs[i] = "";
			statBonus[i] = -1;
			extraBonus[i] = -1;
			itemCounts[i] = -1;
		}

	}

	public void copyFrom(Entity e) {
		super.copyFrom(e);

		Boss base = (Boss) e;
		this.totalGrowth = base.totalGrowth;
		this.baseHp = base.baseHp;
		this.baseDef = base.baseDef;
		this.baseAtk = base.baseAtk;
		Utils.copyArray(base.growthRates, 0, this.growthRates, 0, this.growthRates.length);
		this.currentHp = base.currentHp;
		this.currentMp = base.currentMp;
		this.currentSp = base.currentSp;
		this.maxHp = base.maxHp;
		this.maxMp = base.maxMp;
		this.maxSp = base.maxSp;
		// arms and skillLevels get fresh arrays so the copy never shares them with its source,
		// while growthRates is copied into this object's own six-slot array.
		arms = new short[base.arms.length];
		Utils.copyArray(base.arms, 0, arms, 0, arms.length);
		this.skillLevels = new int[base.skillLevels.length];
		Utils.copyArray(base.skillLevels, 0, this.skillLevels, 0, this.skillLevels.length);
		this.displayName = base.displayName;
	}

	/**
	 * This override clears only battleExp, so methods that need the inherited arrays reset call
	 * super.resetArrays directly.
	 */
	public void resetArrays() {
		this.battleExp = 0;

	}

	public void beginTurn() {
		super.resetArrays();
		this.currentHp = this.maxHp;
		this.currentSp = this.maxSp;
		this.battleExp = 0;
	}

	// 玩家角色
	public int totalGrowth = 0;
	public int baseHp = 0;
	public int baseAtk = 0;
	public int baseDef = 0;
	public int growthRate = 0;
	public int[] growthRates = new int[6];
	public int currentHp = 0;
	public int currentMp = 0;
	public int currentSp = 0;
	public int maxHp = 0;
	public int maxMp = 0;
	public int maxSp = 0;
	public short[] arms = new short[4];
	public int battleExp = 0;
	public Image[] sprites = new Image[0];
	public int[] skillLevels = new int[0];
	public String displayName = "";
	public static Boss[] allHeroes = new Boss[0];
	public boolean needsRefresh = true;

	public void resetBase() {
		super.resetArrays();
	}

	/**
	 * Learns a skill from a book and returns a status code: 0 upgraded, 1 not allowed, 2 already at or
	 * above, 3 level too low, 5 newly learned. Skills form families of six ids (skill/6) whose
	 * first tier is a multiple of 6. Owning 13, asking for 14 replaces it (0), asking for 15 gives
	 * 1, and asking for 18 appends a new family (5). The level check comes first, so it is made
	 * with no skills learned too.
	 */
	public int learnSkill(int skill) {

		if (level < Utils.unlockLevels[skill]) {
			return 3;
		}
		for (int i = 0; i < skills.length; i++) {
			if (GameState.pool[skills[i]].delay != 0 && (skill / 6) == (skills[i] / 6)) {
				if (skill == (skills[i] + 1)) {
					setSkillAt(i, skill);
					// Pool entries with delay 1 change stats, so the full recalculation runs at
					// the same level.
					if (GameState.pool[skill].delay == 1)
						advanceLevel(0);
					return 0; // 升级
				} else if (skill <= skills[i])
					return 2; // 已经升过级了
				else
					return 1; // 无法跨级提升，或本系技能待前置
			}
		}
		if ((skill % 6) == 0) { // 新技能
			appendSkill(skill);
			if (GameState.pool[skill].delay == 1)
				advanceLevel(0);
			return 5;
		} else
			return 1;
	}

	public static final short[][] statTable = new short[][] { { 200, 244 }, { 200, 192 }, { 200, 140 } };

	private void applyPassiveSkill(GameState entry) {
		// Entries whose delay is 0 add nothing to stats.
		if (entry.delay == 0)
			return;

		applySkillEffect(entry);
	}

	public void applySkillEffect(GameState entry) {
		// Width, height and x are percentages of the level stats, e.g. levelStats[0] of 200 with
		// width 15 adds 30.
		baseStats[0] += values[0] * entry.width / 100;
		baseStats[1] += values[1] * entry.width / 100;
		baseStats[2] += values[2] * entry.height / 100;
		baseStats[5] += values[5] * entry.x / 100;
		this.maxHp += totalGrowth * entry.y / 100;
		this.maxHp += entry.speed;
		for (int i = 0; i < baseStats.length; i++) {
			baseStats[i] += entry.values[i];
		}
		for (int i = 0; i < baseBuffs.length; i++) {
			baseBuffs[i] += entry.params[i];
		}
		
		// Slot 1 of the buffs is rebuilt from the inherited params and baseStats[2] divided by
		// baseBuffs[2].
		baseBuffs[1] = this.params[1] + baseStats[2] / baseBuffs[2];
		for (int i = 0; i < baseSkillChances.length; i++) {
			// The last column of each skill-chance row is left untouched.
			for (int j = 0; j < baseSkillChances[i].length - 1; j++) {
				baseSkillChances[i][j] += entry.grid[i][j];
			}
		}
		maxSp += entry.level;
	}

	private void applyArmEffect(StatBlock arm) {
		// Unlike applySkillEffect, primary and secondary are whole multipliers with no division by 100.
		baseStats[5] += values[5] * arm.primary;
		this.maxHp += totalGrowth * arm.secondary;
		this.maxHp += arm.tertiary;
		for (int i = 0; i < baseStats.length; i++) {
			baseStats[i] += arm.values[i];
		}
		for (int i = 0; i < baseBuffs.length; i++) {
			baseBuffs[i] += arm.params[i];
		}
		baseBuffs[1] = this.params[1] + baseStats[2] / baseBuffs[2];
		for (int i = 0; i < baseSkillChances.length; i++) {
			for (int j = 0; j < baseSkillChances[i].length - 1; j++) {
				baseSkillChances[i][j] += arm.grid[i][j];
			}
		}
	}

	public void useSkillOn(Pokedex party, Stage enemies) {
		// Acts only on the first enemy slot; when that member dies the party absorbs it, its
		// calcExp value is added to battleExp and it is removed, so an empty enemy group is
		// left alone.
		if(enemies.count>0) {
			BattleUnit targetMember = (BattleUnit) enemies.slots[0];
	
			targetMember.applyStatChanges(rollAttack(targetMember));
			targetMember.checkDeath();
			if(!targetMember.alive)
			{
				party.absorb(targetMember);
				battleExp+=Boss.calcExp(party.averageLevel,targetMember);
				enemies.removeAt(0);
				
			}
		}
		
	}

	public void attackTarget(Pokedex party, Stage enemies) {
	}

	public void loadBaseStats() {
		super.loadBaseStats();
		// The maxima come from the totals loaded above: HP from totalGrowth, MP from baseHp and SP
		// from baseDef.
		this.maxHp = totalGrowth;
		this.maxMp = baseHp;
		this.maxSp = baseDef;
	}

	public void setLevel(int level) {
		for (int i = 0; i < values.length; i++) {
			// Growth is multiplied by the level difference before this.level changes, so moving
			// from 5 to 8 with growth 12 adds 36, and lowering the level subtracts.
			values[i] += growthRates[i] * (level - this.level);
		}
		this.totalGrowth += (level - this.level) * this.growthRate;
		this.level = level;
	}

	public void applyBuff(GameState effect) {
		// The percentage part is clamped before the flat part is added; with maxHp 500 and 20
		// percent, 100 is restored.
		this.currentHp += effect.buffer[3] * this.maxHp / 100;
		this.currentHp = Utils.clamp(this.currentHp, 0, this.maxHp);
		this.currentHp += effect.buffer[2];
		this.currentHp = Utils.clamp(this.currentHp, 0, this.maxHp);
		this.currentMp += effect.buffer[5] * this.maxMp / 100;
		this.currentMp = Utils.clamp(this.currentMp, 0, this.maxMp);
		this.currentMp += effect.buffer[4];
		this.currentMp = Utils.clamp(this.currentMp, 0, this.maxMp);
		this.currentSp += effect.buffer[6];
		this.currentSp = Utils.clamp(this.currentSp, 0, this.maxSp);
		super.applyBuff(effect);
	}

	public void applyDebuff(GameState effect, int slot) {
		super.applyDebuff(effect, slot);
		if (!this.alive)
			return;
		this.currentHp += this.maxHp * effect.y / 100;
		this.currentHp = Utils.clamp(this.currentHp, 0, this.maxHp);
		this.currentHp += effect.speed;
		this.currentHp = Utils.clamp(this.currentHp, 0, this.maxHp);
		this.currentMp += this.maxMp * effect.phase / 100;
		this.currentMp = Utils.clamp(this.currentMp, 0, this.maxMp);
		this.currentMp += effect.timer;
		this.currentMp = Utils.clamp(this.currentMp, 0, this.maxMp);
	}

	public void computeHitResult(UnitState state) {
		int oldHp = this.currentHp;
		super.computeHitResult(state);
		// When bit 64 of hitResult is set, lastDamage is the HP change across the hit, negative
		// for a loss.
		if ((hitResult & 64) != 0) {
			this.lastDamage = this.currentHp - oldHp;
		}
	}

	public int takeHit(UnitState state) {
		// A non-zero result from Unit is passed on unchanged; a target that is not alive gives 4,
		// otherwise healing is applied and 0 is returned.
		int s = super.takeHit(state);
		if (s != 0)
			return s;
		if (!this.alive)
			return 4;

		this.currentHp += this.maxHp * state.magicBonus / 100;
		this.currentHp = Utils.clamp(this.currentHp, 0, this.maxHp);
		this.currentHp += state.group;
		this.currentHp = Utils.clamp(this.currentHp, 0, this.maxHp);
		return 0;
	}

	public void loadFrom(DataProvider d) {
		super.loadFrom(d);
		this.totalGrowth = d.startFrame;
		this.baseHp = d.endFrame;
		this.baseAtk = d.loopCount;
		this.baseDef = d.delay;
		this.growthRate = d.duration;
		// growthRates and arms point at the provider's arrays, while savedSkills and savedArms
		// below are separate copies.
		this.growthRates = d.ids;
		this.arms = d.frames;
		this.savedSkills = null;
		this.savedSkills = new short[skills.length];
		Utils.copyArray(skills, 0, this.savedSkills, 0, skills.length);
		this.savedArms = null;
		this.savedArms = new short[this.arms.length];
		Utils.copyArray(arms, 0, this.savedArms, 0, this.arms.length);
		this.displayName = d.fileName;
		if (kindId == 0 || kindId == 1)
			needsRefresh = true;
	}

	public void clampStats() {
		for (int i = 0; i < currentStats.length; i++) {
			currentStats[i] = Utils.clamp(currentStats[i], 0, this.baseStats[i]);
		}
		for (int i = 0; i < currentBuffs.length; i++) {
			currentBuffs[i] = Utils.clamp(currentBuffs[i], 0, this.baseBuffs[i]);
		}
		for (int i = 0; i < skillChances.length; i++) {
			for (int j = 0; j < skillChances[i].length; j++) {
				skillChances[i][j] = Utils.clamp(skillChances[i][j], 0, this.baseSkillChances[i][j]);
			}
		}
		this.currentHp = Utils.clamp(this.currentHp, 0, this.maxHp);
		this.currentMp = Utils.clamp(this.currentMp, 0, this.maxMp);
		this.currentSp = Utils.clamp(this.currentSp, 0, this.maxSp);
	}

	public void resetForBattle() { // 战斗开始前对能力值和BUFF初始化
		super.resetArrays();
		this.currentHp = this.maxHp;
		this.currentMp = 0;
		this.currentSp = this.maxSp;
	}

	/**
	 * Order matters: base stats are reloaded before the armour term, the equipment, the skills and
	 * the permanent bonuses are added on top, so any change to setParams must be mirrored here.
	 */
	public void advanceLevel(int amt) {
		if (amt != 0)
			setLevel(level + amt);
		loadBaseStats();

		baseBuffs[1] += baseStats[2] / baseBuffs[2];// 底板护甲
		for (int i = 0; i < this.arms.length; i++) {
			if (this.arms[i] != -1) {
				applyArmEffect(StatBlock.allArms[this.arms[i]]);
			}
		}
		for (int i = 0; i < skills.length; i++) {
			applyPassiveSkill(GameState.pool[skills[i]]);
		}
		this.baseStats[0] += this.bonusHp;
		this.baseStats[1] += this.bonusMp;
		this.baseStats[2] += this.bonusAtk;
		this.baseStats[4] += this.bonusDef * 100;
		this.baseStats[5] += this.bonusSpeed;
		this.baseSkillChances[0][0] += this.bonusLuck;
		this.baseSkillChances[1][0] += this.bonusLuck;
		this.baseSkillChances[2][0] += this.bonusLuck;
		this.maxMp += this.bonusSp;
	}

	public void equipArm(int selId, int i) {
		// The arm worn before goes back to Pokedex's inventory and the new one is taken out; -1
		// unequips. Stats are then rebuilt and current values clamped to the new limits.
		if (this.arms[selId] != -1)
			Pokedex.instance.addItem(this.arms[selId]);
		if (i != -1)
			Pokedex.instance.removeItem(i);
		this.arms[selId] = (short) i;
		System.out.println(new StringBuffer().append("arms[selId].name").append(i).toString());
		advanceLevel(0);
		resetBase();
		clampStats();
	}

	public void readState(DataInputStream dis) throws IOException {
		// Counts are read as signed bytes, so arms and skills must have at most 127 entries each
		// to load back; fields follow writeState's order exactly.
		byte lArms = dis.readByte();
		this.arms = new short[lArms];
		for (int i = 0; i < lArms; i++) {
			this.arms[i] = dis.readShort();
		}
		byte lSkills = dis.readByte();
		this.skills = new short[lSkills];
		for (int i = 0; i < lSkills; i++) {
			this.skills[i] = dis.readShort();
		}
		setLevel(startLevel);
		// The saved level byte minus startLevel becomes the level step, so advanceLevel both levels up
		// and rebuilds stats.
		advanceLevel(dis.readByte() - startLevel);
		// The full HP and SP set here are overwritten below by the saved HP, while the saved MP
		// replaces the 0 from resetForBattle.
		resetForBattle(); // 玩家加成
		this.currentMp = dis.readShort();
		this.exp = dis.readInt();
		this.alive = true;
		this.bonusHp = dis.readShort();
		this.bonusMp = dis.readShort();
		this.bonusAtk = dis.readShort();
		this.bonusDef = dis.readShort();
		this.bonusSpeed = dis.readShort();
		this.bonusLuck = dis.readShort();
		this.bonusSp = dis.readShort();
		// Rebuilt again now that the saved bonuses are known, so that they count in the stats.
		advanceLevel(0);
		resetBase();
		this.currentStats[5] = dis.readShort();
		this.currentHp = dis.readShort();
	}

	int spareValue = 0, spareCount = 0;
	private short bonusHp, bonusMp, bonusAtk, bonusDef, bonusSpeed, bonusLuck, bonusSp;

	public void writeState(DataOutputStream dos) throws IOException {
		dos.writeByte(this.arms.length);
		for (int i = 0; i < arms.length; i++) {
			dos.writeShort(this.arms[i]);
		}
		dos.writeByte(this.skills.length);
		for (int i = 0; i < skills.length; i++) {
			dos.writeShort(this.skills[i]);
		}
		dos.writeByte(this.level);
		dos.writeShort(this.currentMp);
		dos.writeInt(this.exp);
		dos.writeShort(this.bonusHp);
		dos.writeShort(this.bonusMp);
		dos.writeShort(this.bonusAtk);
		dos.writeShort(this.bonusDef);
		dos.writeShort(this.bonusSpeed);
		dos.writeShort(this.bonusLuck);
		dos.writeShort(this.bonusSp);
		dos.writeShort(this.currentStats[5]);
		dos.writeShort(this.currentHp);
	}

	public void setParams(short hp, short mp, short atk, short def, short speed, short luck, short sp) {
		// Bonuses are stored for later rebuilds and also added to the current stats so no full
		// recalculation is needed; defence counts times 100, so def 2 adds 200 to baseStats[4].
		this.bonusHp += hp;
		this.bonusMp += mp;
		this.bonusAtk += atk;
		this.bonusDef += def;
		this.bonusSpeed += speed;
		this.bonusLuck += luck;
		this.bonusSp += sp;
		this.baseStats[0] += hp;
		this.baseStats[1] += mp;
		this.baseStats[2] += atk;
		this.baseStats[4] += def * 100;
		this.baseStats[5] += speed;
		this.baseSkillChances[0][0] += luck;
		this.baseSkillChances[1][0] += luck;
		this.baseSkillChances[2][0] += luck;
		this.maxMp += sp;
	}

	/**
	 * Experience scales with the level gap: exp 100 two levels above the enemy with levelScale 10
	 * gives 100+20 = 120, clamped to 0..exp*maxLevelFactor, then times damageMultiplier/5.
	 */
	public static int calcExp(int enemyLevel, Unit enemy) {
		int d = enemy.exp;

		int diff = enemy.level - enemyLevel;
		d = d + enemy.exp * diff * Utils.levelScale / 100;

		d = Utils.clamp(d, 0, enemy.exp * Utils.maxLevelFactor);
		d = d * Utils.damageMultiplier / 5;
		return d;
	}

	public void appendSkill(int skill) {
		// Replaces skills with a copy one entry longer holding the new id at the end.
		short[] add = new short[skills.length + 1];
		Utils.copyArray(skills, 0, add, 0, skills.length);
		add[skills.length] = (short) skill;
		skills = null;
		skills = add;
		add = null;
	}

	public void setSkillAt(int i, int skill) {
		skills[i] = (short) skill;
	}
}
