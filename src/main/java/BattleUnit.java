/**
 * Extends Unit with five short-array tables, an index and a delay, and lets the unit choose its
 * own target. Fields come either from a DataProvider row in loadFrom or from another instance in
 * copyFrom, which clone uses; attackTarget hands off to useSkillOn, which uses indexOfMax to pick
 * the enemy slot with the most current HP, rolls damage against it and applies it.
 */
public class BattleUnit extends Unit {
	public short[] itemDrops;
	public short[] itemChances;
	public short[] bookDrops;
	public short[] bookChances;
	public short[] quinaryTable;
	public int index;
	public int delay;
	/**
	 * Five fixed {x, y} coordinate pairs shared by all instances.
	 */
	public static final short[][] POSITIONS = { { 40, 140 }, { 40, 192 }, { 40, 244 }, { 96, 166 }, { 96, 218 } };
	public static BattleUnit[] allMonsters = new BattleUnit[0];

	/**
	 * Every table starts as an empty array rather than null, so copyFrom can read each length
	 * without a null check.
	 */
	public BattleUnit() {
		this.itemDrops = new short[0];
		this.itemChances = new short[0];
		this.bookDrops = new short[0];
		this.bookChances = new short[0];
		this.quinaryTable = new short[0];
		this.index = 0;
		this.delay = 20;
	}

	/**
	 * Returns the position of the largest value in a[i..i+n-1]; the strict comparison keeps the
	 * first on ties, so {-1, 30, 30} from 0 with n 3 gives 1.
	 */
	public int indexOfMax(int[] a, int i, int n) {
		int m = a[i];
		int idx = i;
		for (int index = i + 1; index < i + n; ++index) {
			if (m < a[index]) {
				m = a[index];
				idx = index;
			}
		}
		return idx;
	}

	// Attacks the living enemy with the highest stamina.
	public void useSkillOn(Pokedex enemies, Stage pieces) {
		int n = enemies.count;
		int[] stamina = new int[enemies.count];
		for (int i = 0; i < enemies.count; ++i) {
			// Dead slots get -1, so any living enemy with zero or more HP outranks them.
			stamina[i] = -1;
			if (enemies.slots[i].alive) {
				stamina[i] = ((Boss) enemies.slots[i]).currentHp;
			}
		}
		int maxIndex = indexOfMax(stamina, 0, n);
		Unit target = enemies.slots[maxIndex];
		int[] damage = this.rollAttack(target);
		target.applyStatChanges(damage);

		target.checkDeath();
	}

	@Override
	public void resetArrays() {
		loadBaseStats();
		super.resetArrays();
	}

	public void copyFrom(Entity e) {
		super.copyFrom(e);
		BattleUnit c = (BattleUnit) e;
		// Each table gets a newly allocated array, so the copy does not share arrays with the
		// source.
		this.itemDrops = new short[c.itemDrops.length];
		Utils.arraycopy(c.itemDrops, 0, itemDrops, 0, this.itemDrops.length);
		this.itemChances = new short[c.itemChances.length];
		Utils.arraycopy(c.itemChances, 0, itemChances, 0, this.itemChances.length);
		this.bookDrops = new short[c.bookDrops.length];
		Utils.arraycopy(c.bookDrops, 0, bookDrops, 0, this.bookDrops.length);
		this.bookChances = new short[c.bookChances.length];
		Utils.arraycopy(c.bookChances, 0, bookChances, 0, this.bookChances.length);
		this.quinaryTable = new short[c.quinaryTable.length];
		Utils.arraycopy(c.quinaryTable, 0, quinaryTable, 0, this.quinaryTable.length);
		this.index = c.index;
		this.exp = c.exp;
		this.delay = c.delay;
		this.targetSlot = c.targetSlot;
		if (c.equipment != null) {
			this.equipment = c.equipment.copy(c.equipment);
		} else {
			this.equipment = null;
		}
	}

	public void attackTarget(Pokedex enemies, Stage pieces) {
		useSkillOn(enemies, pieces);
	}

	public Object clone() {

		BattleUnit c = new BattleUnit();
		c.copyFrom(this);

		return c;
	}

	public void loadFrom(DataProvider p) {
		super.loadFrom(p);
		this.level = this.startLevel;
		this.index = p.rowIndex;
		this.delay = p.delay;
		// Unlike copyFrom, these keep the provider's arrays by reference.
		this.itemDrops = p.pointsA;
		this.itemChances = p.pointsB;
		this.bookDrops = p.frames;
		this.bookChances = p.pointsC;
		this.quinaryTable = p.pointsD;
	}
}
