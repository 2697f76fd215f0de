/**
 * Abstract battle unit whose base arrays are filled from Entity data by loadBaseStats and copied
 * into working arrays by resetArrays, in that order. An attacker builds a five-int result with
 * rollAttack or getSkillOutcome: index 0 is damage, 1 to 3 are turn counts for three statuses, 4
 * holds outcome bits. The target consumes it with applyStatChanges or applyHitResult, and
 * checkDeath settles HP and clears the per-hit fields. Timed effects sit in buffSlots and
 * debuffSlots and are undone by the tick methods. takeTurn drives one turn and finishes with
 * endTurn.
 */
public abstract class Unit extends Entity {
    public short[] skills;
    public int level;
    public int maxSkill;
    public int exp;
    public int hitCount;
    public boolean wasHit;
    public boolean canAct;
    public boolean alive;
    public int actionCount;
    public int cooldown;
    public int stepCounter;
    /**
     * Working stats: 0 and 1 bound the damage roll, 2 feeds the damage-cut formula, 3 is the
     * chance out of 10000 that a hit is avoided, 4 the chance out of 10000 of a critical, and 5 is
     * HP, kept at or below baseStats[5].
     */
    public int[] currentStats;
    /**
     * 0 is the percent chance to hit, 1 the percent cut from incoming damage (kept 1 to 99 when
     * recomputed), and 2 divides currentStats[2] in that recomputation, which is skipped when it
     * is 0.
     */
    public int[] currentBuffs;
    /**
     * One row per status 0 to 2: column 0 is the percent chance to resist, column 1 the percent
     * chance to inflict, and column 2 the turns inflicted.
     */
    public int[][] skillChances;
    public int[] baseStats;
    public int[] baseBuffs;
    public int[][] baseSkillChances;
    public int startLevel;
    /**
     * Index 0 to 2 of the active status, or -1 for none; skillTurns counts its remaining turns.
     */
    public int currentSkill;
    public int skillTurns;
    public String label;
    public short maxRange;
    public short baseRange;
    public boolean isBoss;
    public boolean isHidden;
    /**
     * Holds either an HP snapshot or an HP change, depending on the stage of a hit; see
     * computeHitResult, applyDebuff and applyHitResult.
     */
    public int lastDamage;
    /**
     * Outcome bits of the last hit: 1 hit, 2 failed or avoided, 16 critical; 0, 8, 64 and 128 come
     * from non-damaging results.
     */
    public int hitResult;
    public String description;
    public int typeId;
    public int eventId;
    /**
     * Ten [kind, turnsLeft] pairs, where kind indexes GameState.pool; the constructor leaves them
     * zeroed and resetArrays marks them free with -1.
     */
    public int[][] buffSlots;
    public int[][] debuffSlots;
    public boolean guarding;
    public boolean escaping;
    public int targetSlot;
    public MapObject equipment;
    public int gold;
    public int specialPoints;
    public int turnIndex;
    public String[] skillNames;
    public String[] skillDescs;
    public int[] statBonus;
    public int[] extraBonus;
    public int[] itemCounts;
    
    public Unit() {
        this.skills = new short[0];
        this.level = 0;
        this.maxSkill = 15;
        this.exp = 0;
        this.hitCount = 0;
        this.wasHit = false;
        this.canAct = true;
        this.alive = true;
        this.actionCount = 0;
        this.cooldown = 0;
        this.stepCounter = 0;
        this.currentStats = new int[6];
        this.currentBuffs = new int[3];
        this.skillChances = new int[3][3];
        this.baseStats = new int[6];
        this.baseBuffs = new int[3];
        this.baseSkillChances = new int[3][3];
        this.startLevel = 0;
        this.currentSkill = -1;
        this.skillTurns = 0;
        this.label = "";
        this.maxRange = 20;
        this.baseRange = 20;
        this.isBoss = false;
        this.isHidden = false;
        this.lastDamage = 0;
        this.hitResult = 0;
        this.description = "";
        this.typeId = 0;
        this.eventId = 0;
        this.buffSlots = new int[10][2];
        this.debuffSlots = new int[10][2];
        this.guarding = false;
        this.escaping = false;
        this.targetSlot = -1;
        this.equipment = null;
        this.gold = 20;
        this.specialPoints = 40;
        this.turnIndex = 0;
        this.skillNames = new String[3];
        this.skillDescs = new String[3];
        this.statBonus = new int[3];
        this.extraBonus = new int[3];
        this.itemCounts = new int[3];
    }
    
    /**
     * Copies identity, base values, skills and equipment but not currentStats, currentBuffs,
     * skillChances or the slots; resetArrays is needed afterwards to derive those. The cast throws
     * ClassCastException if other is not a Unit.
     */
    public void copyFrom(final Entity other) {
        super.copyFrom(other);
        final Unit source = (Unit)other;
        this.level = source.level;
        this.exp = source.exp;
        Utils.copyArray(source.baseStats, 0, this.baseStats, 0, this.baseStats.length);
        Utils.copyArray(source.baseBuffs, 0, this.baseBuffs, 0, this.baseBuffs.length);
        // The bounds come from skillChances, but both arrays are 3x3, so every base entry is
        // copied.
        for (int i = 0; i < this.skillChances.length; ++i) {
            for (int j = 0; j < this.skillChances[i].length; ++j) {
                this.baseSkillChances[i][j] = source.baseSkillChances[i][j];
            }
        }
        this.label = source.label;
        this.description = source.description;
        this.typeId = source.typeId;
        this.eventId = source.eventId;
        // A new array is made before copying, so the two units do not share one skills list.
        this.skills = new short[source.skills.length];
        this.gold = source.gold;
        this.specialPoints = source.specialPoints;
        Utils.copyArray(source.skills, 0, this.skills, 0, this.skills.length);
        if (source.equipment != null) {
            // Equipment is duplicated through MapObject.copy; a null stays null.
            this.equipment = source.equipment.copy(source.equipment);
        }
        else {
            this.equipment = source.equipment;
        }
    }
    
    /**
     * Slot durations are left as they are; the tick methods skip any slot whose kind is -1.
     */
    public void resetArrays() {
        Utils.copyArray(this.baseStats, 0, this.currentStats, 0, this.baseStats.length);
        Utils.copyArray(this.baseBuffs, 0, this.currentBuffs, 0, this.baseBuffs.length);
        for (int i = 0; i < this.skillChances.length; ++i) {
            for (int j = 0; j < this.skillChances[i].length; ++j) {
                this.skillChances[i][j] = this.baseSkillChances[i][j];
            }
        }
        for (int i = 0; i < this.buffSlots.length; ++i) {
            this.buffSlots[i][0] = -1;
        }
        for (int i = 0; i < this.debuffSlots.length; ++i) {
            this.debuffSlots[i][0] = -1;
        }
    }
    
    private void onEvent(final Party party) {
    }
    
    /**
     * Clears per-turn hit tracking, counts the action, then advances the active status.
     */
    public void endTurn() {
        this.hitCount = 0;
        this.wasHit = false;
        ++this.actionCount;
        this.tickSkill();
    }
    
    private void tickSkill() {
        switch (this.currentSkill) {
            case 1: {
                // Status 1 drains a tenth of max HP per turn with integer division, so max 250
                // loses 25 and max 9 loses nothing; HP is not clamped here and can go below 0
                // until checkDeath.
                this.currentStats[5] -= this.baseStats[5] / 10;
                break;
            }
        }
        // A status with skillTurns 3 ends on the third call; if skillTurns is already 0 the status
        // stays active.
        if (this.skillTurns > 0) {
            --this.skillTurns;
            if (this.skillTurns <= 0) {
                this.currentSkill = -1;
                this.skillTurns = 0;
            }
        }
    }
    
    public void tryCancelSkill() {
        // The resist percent in column 0 of the status row is the chance that this call ends the
        // status early.
        if (this.skillTurns > 0 && this.currentSkill != -1 && Utils.randomInt(0, 99) < this.skillChances[this.currentSkill][0]) {
            this.currentSkill = -1;
            this.skillTurns = 0;
        }
    }
    
    public abstract void attackTarget(final Pokedex party, final Stage enemies);
    
    public abstract void useSkillOn(final Pokedex party, final Stage enemies);
    
    public void computeHitResult(final UnitState state) {
        // lastDamage first holds HP before takeHit, then the change, which is positive for a gain.
        this.lastDamage = this.currentStats[5];
        this.takeHit(state);
        this.lastDamage = this.currentStats[5] - this.lastDamage;
        // Result 1 when HP fell, or stayed level under a harmful effect; 0 or 64 when the effect
        // has no HP part; otherwise 8. Example: hpBonus 10 raising HP from 40 to 55 gives
        // lastDamage 15 and result 8.
        if (this.lastDamage < 0) {
            this.hitResult = 1;
        }
        else if (this.lastDamage == 0 && (state.hpBonus < 0 || state.values[5] < 0)) {
            this.hitResult = 1;
        }
        else if (state.hpBonus <= 0 && state.values[5] <= 0) {
            if (state.magicBonus <= 0 && state.group <= 0) {
                this.hitResult = 0;
            }
            else {
                this.hitResult = 64;
            }
        }
        else {
            this.hitResult = 8;
        }
    }
    
    public int takeHit(final UnitState state) {
        // flag1 revives before the dead check, so it works on a fallen unit; without it a dead
        // unit returns 4 unchanged.
        if (state.flag1) {
            this.alive = true;
        }
        if (!this.alive) {
            return 4;
        }
        // Kind 0 goes to learnSkill and skips every HP change below.
        if (state.kindId == 0) {
            return this.learnSkill(state.kindId);
        }
        final boolean[] cancels = new boolean[3];
        cancels[0] = state.flag2;
        cancels[1] = state.flag3;
        cancels[2] = state.flag4;
        // flag2, flag3 and flag4 cure statuses 0, 1 and 2 when that status is active.
        if (this.currentSkill != -1 && cancels[this.currentSkill]) {
            this.currentSkill = -1;
        }
        // Percent heal, then flat change, each clamped to 0..max: max 200, HP 150 and hpBonus 50
        // give 250, clamped to 200; a rank of -30 then leaves 170.
        this.currentStats[5] += this.baseStats[5] * state.hpBonus / 100;
        this.currentStats[5] = Utils.clamp(this.currentStats[5], 0, this.baseStats[5]);
        this.currentStats[5] += state.rank;
        this.currentStats[5] = Utils.clamp(this.currentStats[5], 0, this.baseStats[5]);
        return 0;
    }
    
    /**
     * Returns 0 and changes nothing; subclasses may override it.
     */
    protected int learnSkill(final int skillId) {
        return 0;
    }
    
    public void applyStatChanges(final int[] result) {
        final int[] damage = new int[result.length];
        // Works on a copy, so the percent cut does not alter the caller's array.
        Utils.copyArray(result, 0, damage, 0, damage.length);
        this.hitResult = damage[4];
        // Results of exactly 2 or 0 apply nothing and keep that value in hitResult.
        if (damage[4] != 2 && damage[4] != 0) {
            // Avoidance roll: a roll below currentStats[3], out of 10000, turns the hit into
            // result 2.
            if (Utils.randomInt(0, 9999) >= this.currentStats[3]) {
                if (this.currentBuffs[2] != 0) {
                    // Example: params[1] 5, currentStats[2] 40 and currentBuffs[2] 8 give a cut of
                    // 10, so 120 damage becomes 120*90/100 = 108.
                    this.currentBuffs[1] = super.params[1] + this.currentStats[2] / this.currentBuffs[2];
                    this.currentBuffs[1] = Utils.clamp(this.currentBuffs[1], 1, 99);
                }
                damage[0] *= 100 - this.currentBuffs[1];
                damage[0] /= 100;
                this.currentStats[5] -= damage[0];
                this.lastDamage = damage[0];
                // Every status that beats its resist roll stores its turns, and the last one to
                // land becomes currentSkill.
                for (int i = 0; i < 3; ++i) {
                    if (damage[i + 1] > 0 && Utils.randomInt(0, 99) >= this.skillChances[i][0]) {
                        this.skillChances[i][2] = damage[i + 1];
                        this.currentSkill = i;
                        this.skillTurns = damage[i + 1];
                    }
                }
            }
            else {
                this.hitResult = 2;
            }
        }
    }
    
    public void checkDeath() {
        // lastDamage and hitResult are cleared on every call, so anything that reads them must do
        // so before this.
        if (this.currentStats[5] <= 0) {
            this.currentStats[5] = 0;
            this.alive = false;
            this.currentSkill = -1;
        }
        this.lastDamage = 0;
        this.hitResult = 0;
    }
    
    public int[] rollAction() {
        final int[] roll = new int[2];
        // Damage is currentStats[0] plus a random offset up to the spread; a failed hit roll still
        // returns this damage, with flag 2.
        roll[0] = this.currentStats[0] + Utils.randomInt(0, this.currentStats[1] - this.currentStats[0]);
        if (Utils.randomInt(0, 99) >= this.currentBuffs[0]) {
            roll[1] = 2;
            return roll;
        }
        roll[1] = 1;
        if (Utils.randomInt(0, 9999) < this.currentStats[4]) {
            // A critical replaces the roll with twice the upper bound: bounds 10..20 give 40, with
            // flags 1|16 = 17.
            roll[0] = this.currentStats[1] * 2;
            roll[1] |= 16;
        }
        return roll;
    }
    
    public int[] rollAttack(final Unit target) {
        final int[] result = new int[5];
        for (int i = 0; i < result.length; ++i) {
            result[i] = 0;
        }
        // Hit chance shifts one point per three levels of difference, truncated toward zero: base
        // 90 at level 12 against 6 gives 92, and level 5 against 12 gives 90 + (-7/3) = 88.
        this.currentBuffs[0] = this.baseBuffs[0] + (this.level - target.level) / 3;
        if (Utils.randomInt(0, 99) >= this.currentBuffs[0]) {
            // A miss carries no damage and no statuses.
            result[4] = 2;
            return result;
        }
        result[0] = this.currentStats[0] + Utils.randomInt(0, this.currentStats[1] - this.currentStats[0]);
        result[4] = 1;
        // Against a BattleUnit whose kind is not in Utils.tagList, a critical deals 99999, raises
        // bonusScore and triggers event 4; other targets get the upper damage bound instead.
        if (target instanceof BattleUnit && !Utils.contains((short) target.kindId, Utils.tagList)) {
            if (Utils.randomInt(0, 9999) < this.currentStats[4]) {
                result[0] = 99999;
                result[4] |= 16;
                ++GameCanvas3.bonusScore;
                GameCanvas3.gameCanvas.triggerEvent(4);
            }
        }
        else if (Utils.randomInt(0, 9999) < this.currentStats[4]) {
            result[0] = this.currentStats[1];
            result[4] |= 0x10;
        }
        // Each status is rolled on its own with its column 1 chance and lasts its column 2 turns;
        // the target still gets a resist roll when it applies the result.
        for (int j = 0; j < 3; ++j) {
            if (Utils.randomInt(0, 99) < this.skillChances[j][1]) {
                result[j + 1] = this.skillChances[j][2];
            }
        }
        return result;
    }
    
    public void loadBaseStats() {
        // Takes only the first six values, three params and a 3x3 grid; resetArrays then copies
        // them into the working arrays.
        for (int i = 0; i < 6; ++i) {
            this.baseStats[i] = super.values[i];
        }
        for (int i = 0; i < 3; ++i) {
            this.baseBuffs[i] = super.params[i];
        }
        for (int j = 0; j < 3; ++j) {
            for (int k = 0; k < 3; ++k) {
                this.baseSkillChances[j][k] = super.grid[j][k];
            }
        }
    }
    
    public void tickBuffs() {
        // Each call takes one turn off every used slot; at 0 the buff's stat changes are undone
        // through its pool entry and the slot is freed.
        for (int i = this.buffSlots.length - 1; i >= 0; --i) {
            if (this.buffSlots[i][0] != -1) {
                --this.buffSlots[i][1];
                if (this.buffSlots[i][1] <= 0) {
                    this.buffSlots[i][1] = 0;
                    this.removeBuff(GameState.pool[this.buffSlots[i][0]]);
                    this.buffSlots[i][0] = -1;
                }
            }
        }
    }
    
    public void tickDebuffs() {
        // Same countdown as tickBuffs, but undone through removeDebuff, which leaves HP as it is.
        for (int i = this.debuffSlots.length - 1; i >= 0; --i) {
            if (this.debuffSlots[i][0] != -1) {
                --this.debuffSlots[i][1];
                if (this.debuffSlots[i][1] <= 0) {
                    this.debuffSlots[i][1] = 0;
                    this.removeDebuff(GameState.pool[this.debuffSlots[i][0]]);
                    this.debuffSlots[i][0] = -1;
                }
            }
        }
    }
    
    public void addBuff(final GameState effect) {
        // A kind already present keeps the longer duration: 2 turns left and a 5-turn effect give
        // 5. Otherwise the lowest free slot is used, and slot 0 is overwritten when none is free.
        // Only the slot is recorded; applyBuff makes the stat changes.
        int slot = 0;
        for (int i = this.buffSlots.length - 1; i >= 0; --i) {
            if (this.buffSlots[i][0] == effect.kindId) {
                this.buffSlots[i][1] = Math.max(effect.count, this.buffSlots[i][1]);
                return;
            }
            if (this.buffSlots[i][0] == -1) {
                slot = i;
            }
        }
        this.buffSlots[slot][0] = effect.kindId;
        this.buffSlots[slot][1] = effect.count;
    }
    
    public void addDebuff(final GameState effect) {
        // Mirrors addBuff for debuffSlots; the stat changes come from applyDebuff.
        int slot = 0;
        for (int i = this.debuffSlots.length - 1; i >= 0; --i) {
            if (this.debuffSlots[i][0] == effect.kindId) {
                this.debuffSlots[i][1] = Math.max(effect.count, this.debuffSlots[i][1]);
                return;
            }
            if (this.debuffSlots[i][0] == -1) {
                slot = i;
            }
        }
        this.debuffSlots[slot][0] = effect.kindId;
        this.debuffSlots[slot][1] = effect.count;
    }
    
    public void applyDebuff(final GameState effect, final int flags) {
        // A reviving effect restores the unit first; otherwise a dead unit is left unchanged.
        if (effect.alive) {
            this.alive = true;
        }
        if (!this.alive) {
            return;
        }
        // HP before the effect; applyHitResult later subtracts the current HP from it to get the
        // loss.
        this.lastDamage = this.currentStats[5];
        // x is a percent of max HP: max 300 with x 20 adds 60.
        this.currentStats[5] += this.baseStats[5] * effect.x / 100;
        this.currentStats[5] = Utils.clamp(this.currentStats[5], 0, this.baseStats[5]);
        for (int i = 0; i < super.values.length; ++i) {
            this.currentStats[i] += effect.values[i];
        }
        // With both 0x10 and 0x8 set in flags, values[5] is added to HP a second time.
        if ((flags & 0x10) != 0x0 && (flags & 0x8) != 0x0) {
            this.currentStats[5] += effect.values[5];
        }
        this.currentStats[5] = Utils.clamp(this.currentStats[5], 0, this.baseStats[5]);
        for (int j = 0; j < super.params.length; ++j) {
            this.currentBuffs[j] += effect.params[j];
        }
        for (int k = 0; k < 3; ++k) {
            // Resist and inflict chances add up while turns keep the larger value, so removeDebuff
            // can subtract the chances but resets the turns to 0.
            this.skillChances[k][0] += effect.grid[k][0];
            this.skillChances[k][1] += effect.grid[k][1];
            this.skillChances[k][2] = Math.max(this.skillChances[k][2], effect.grid[k][2]);
        }
        this.currentStats[2] += effect.height;
        this.currentStats[2] += effect.values[2];
        // width scales both damage bounds as a percent of their base values: base 20..30 with
        // width 50 adds 10 and 15.
        this.currentStats[0] += this.baseStats[0] * effect.width / 100;
        this.currentStats[0] += effect.values[0];
        this.currentStats[1] += this.baseStats[1] * effect.width / 100;
        this.currentStats[1] += effect.values[1];
    }
    
    public void removeDebuff(final GameState effect) {
        // Index 5 is skipped, so HP is not changed when an effect is removed.
        for (int i = 0; i < super.values.length; ++i) {
            if (i != 5) {
                this.currentStats[i] -= effect.values[i];
            }
        }
        for (int j = 0; j < super.params.length; ++j) {
            this.currentBuffs[j] -= effect.params[j];
        }
        for (int k = 0; k < 3; ++k) {
            this.skillChances[k][0] -= effect.grid[k][0];
            this.skillChances[k][1] -= effect.grid[k][1];
            this.skillChances[k][2] = 0;
        }
        this.currentStats[2] -= effect.height;
        this.currentStats[2] -= effect.values[2];
        this.currentStats[0] -= this.baseStats[0] * effect.width / 100;
        this.currentStats[0] -= effect.values[0];
        this.currentStats[1] -= this.baseStats[1] * effect.width / 100;
        this.currentStats[1] -= effect.values[1];
    }
    
    public void applyBuff(final GameState effect) {
        // Percent-of-max heal from buffer[1] plus a flat heal from buffer[0]; for a BattleUnit
        // negative parts become 0, and HP is kept at 1 or more, so this never drops a unit to 0.
        int i = this.baseStats[5] * effect.buffer[1] / 100;
        short j = effect.buffer[0];
        if (this instanceof BattleUnit) {
            if (i < 0) {
                i = 0;
            }
            if (j < 0) {
                j = 0;
            }
        }
        this.currentStats[5] += i;
        this.currentStats[5] = Utils.clamp(this.currentStats[5], 1, this.baseStats[5]);
        this.currentStats[5] += j;
        this.currentStats[5] = Utils.clamp(this.currentStats[5], 1, this.baseStats[5]);
        this.currentStats[0] += this.baseStats[0] * effect.width / 100;
        this.currentStats[1] += this.baseStats[1] * effect.width / 100;
        this.currentStats[4] += effect.buffer[9];
        this.currentStats[3] += effect.buffer[8];
        this.currentStats[2] += effect.buffer[7];
        this.currentBuffs[1] += effect.buffer[11];
        // Hit chance is set to 100 plus buffer[10], not added to.
        this.currentBuffs[0] = 100;
        this.currentBuffs[0] += effect.buffer[10];
    }
    
    public void removeBuff(final GameState effect) {
        this.currentStats[0] -= this.baseStats[0] * effect.width / 100;
        this.currentStats[1] -= this.baseStats[1] * effect.width / 100;
        this.currentStats[4] -= effect.buffer[9];
        this.currentStats[3] -= effect.buffer[8];
        this.currentStats[2] -= effect.buffer[7];
        this.currentBuffs[1] -= effect.buffer[11];
        // Hit chance returns to the base value instead of subtracting buffer[10]; HP gained in
        // applyBuff stays.
        this.currentBuffs[0] = this.baseBuffs[0];
    }
    
    public int[] getSkillOutcome(final GameState effect) {
        final int[] outcome = new int[5];
        for (int i = 0; i < outcome.length; ++i) {
            outcome[i] = 0;
        }
        // Effects with lives up to 2 deal no damage and carry only a flag: 8 if x or values[5] is
        // positive, else 64 if y or speed is positive, else 128.
        if (effect.lives <= 2) {
            if (effect.x <= 0 && effect.values[5] <= 0) {
                if (effect.y <= 0 && effect.speed <= 0) {
                    outcome[4] = 128;
                }
                else {
                    outcome[4] = 64;
                }
            }
            else {
                outcome[4] = 8;
            }
        }
        else if (effect.health == 0) {
            // maxHealth adds a percent to the rolled damage, so a roll of 50 with maxHealth 20
            // gives 60; the hit flag comes from the roll.
            final int[] roll = this.rollAction();
            outcome[0] = roll[0] * (100 + effect.maxHealth) / 100;
            outcome[4] = roll[1];
        }
        else {
            // Otherwise damage scales from the caster's max HP, and result[4] stays 0.
            outcome[0] = this.baseStats[5] * (100 + effect.maxHealth) / 100;
        }
        // Status turns come from buffer entries 13 to 15 in every branch.
        outcome[1] = effect.buffer[13];
        outcome[2] = effect.buffer[14];
        outcome[3] = effect.buffer[15];
        return outcome;
    }
    
    public void applyHitResult(final int[] result) {
        final int[] damage = new int[result.length];
        Utils.copyArray(result, 0, damage, 0, damage.length);
        this.hitResult = damage[4];
        // Flags 8, 64 and 128 skip damage; subtracting current HP turns an earlier HP snapshot, as
        // applyDebuff stores it, into the amount lost.
        if ((damage[4] & 0x8) != 0x0 || (damage[4] & 0x40) != 0x0 || (damage[4] & 0x80) != 0x0) {
            this.lastDamage -= this.currentStats[5];
            return;
        }
        if (this.currentBuffs[2] != 0) {
            this.currentBuffs[1] = super.params[1] + this.currentStats[2] / this.currentBuffs[2];
            this.currentBuffs[1] = Utils.clamp(this.currentBuffs[1], 1, 99);
        }
        // There is no avoidance roll here, unlike applyStatChanges; the same percent cut applies.
        damage[0] *= 100 - this.currentBuffs[1];
        damage[0] /= 100;
        this.currentStats[5] -= damage[0];
        this.lastDamage -= this.currentStats[5];
        for (int i = 0; i < 3; ++i) {
            // A status lands only if its resist is below 100, with no roll, and only the
            // lowest-numbered eligible one lands.
            if (damage[i + 1] > 0 && this.skillChances[i][0] < 100) {
                this.skillChances[i][2] = damage[i + 1];
                this.currentSkill = i;
                this.skillTurns = damage[i + 1];
                break;
            }
        }
    }
    
    public int[] getStatusCodes() {
        // The array is sized before the Boss check, so for a Boss the extra entries stay 0.
        int count = 1;
        if (this.currentStats[2] != this.baseStats[2]) {
            ++count;
        }
        if (this.currentStats[0] > this.baseStats[0]) {
            ++count;
        }
        final int[] codes = new int[count];
        int index = 0;
        // The first code is currentSkill + 1, so 0 means no status.
        codes[index++] = this.currentSkill + 1;
        if (!(this instanceof Boss)) {
            if (this.currentStats[2] != this.baseStats[2]) {
                if (this.currentStats[2] > this.baseStats[2]) {
                    // 5 when currentStats[2] is above base and 6 when below; 4 when
                    // currentStats[0] is above base.
                    codes[index++] = 5;
                }
                else {
                    codes[index++] = 6;
                }
            }
            if (this.currentStats[0] > this.baseStats[0]) {
                codes[index++] = 4;
            }
        }
        return codes;
    }
    
    public void loadFrom(final DataProvider provider) {
        // DataProvider fields are paired by position and their names do not match these fields;
        // skills takes the provider's array itself, not a copy.
        super.copyFromLoaded(provider);
        this.startLevel = provider.groupId;
        this.exp = provider.layer;
        this.label = provider.label;
        this.targetSlot = provider.linkId;
        this.description = provider.text;
        this.eventId = provider.offsetY;
        this.typeId = provider.typeId;
        this.gold = provider.width;
        this.specialPoints = provider.height;
        this.skills = provider.extraShorts;
    }
    
    public void setParams(final short hp, final short mp, final short atk, final short def, final short speed, final short luck, final short sp) {
    }
    
    public void takeTurn(final BattleScene battleScene) {
        // Status 0 skips the action, status 2 takes the non-acting path through
        // executeTurn(false), and any other value, including -1, acts normally.
        switch (this.currentSkill) {
            case 0: {
                break;
            }
            case 2: {
                this.executeTurn(battleScene, false);
                break;
            }
            default: {
                this.executeTurn(battleScene, true);
                break;
            }
        }
        this.endTurn();
    }
    
    public void executeTurn(final BattleScene battleScene, final boolean flag) {
        // The non-acting path calls only onEvent, which does nothing here, and skips checkTurnEnd.
        if (!flag) {
            this.onEvent(battleScene.playerParty);
        }
        else {
            // When isAuto is set the unit uses useSkillOn; otherwise it uses attackTarget.
            if (battleScene.isAuto) {
                this.useSkillOn(battleScene.playerParty, battleScene.enemyParty);
            }
            else {
                this.attackTarget(battleScene.playerParty, battleScene.enemyParty);
            }
            battleScene.checkTurnEnd();
        }
    }
}
