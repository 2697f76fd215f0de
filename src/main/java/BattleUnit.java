public class BattleUnit extends Unit {
	public short[] primaryTable;
	public short[] secondaryTable;
	public short[] tertiaryTable;
	public short[] quaternaryTable;
	public short[] quinaryTable;
	public int index;
	public int delay;
	public static final short[][] POSITIONS = { { 40, 140 }, { 40, 192 }, { 40, 244 }, { 96, 166 }, { 96, 218 } };
	public static BattleUnit[] allMonsters = new BattleUnit[0];

	public BattleUnit() {
		this.primaryTable = new short[0];
		this.secondaryTable = new short[0];
		this.tertiaryTable = new short[0];
		this.quaternaryTable = new short[0];
		this.quinaryTable = new short[0];
		this.index = 0;
		this.delay = 20;
	}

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
		this.primaryTable = new short[c.primaryTable.length];
		Utils.arraycopy(c.primaryTable, 0, primaryTable, 0, this.primaryTable.length);
		this.secondaryTable = new short[c.secondaryTable.length];
		Utils.arraycopy(c.secondaryTable, 0, secondaryTable, 0, this.secondaryTable.length);
		this.tertiaryTable = new short[c.tertiaryTable.length];
		Utils.arraycopy(c.tertiaryTable, 0, tertiaryTable, 0, this.tertiaryTable.length);
		this.quaternaryTable = new short[c.quaternaryTable.length];
		Utils.arraycopy(c.quaternaryTable, 0, quaternaryTable, 0, this.quaternaryTable.length);
		this.quinaryTable = new short[c.quinaryTable.length];
		Utils.arraycopy(c.quinaryTable, 0, quinaryTable, 0, this.quinaryTable.length);
		this.index = c.index;
		this.rank = c.rank;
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
		this.level = this.moveId;
		this.index = p.rowIndex;
		this.delay = p.delay;
		this.primaryTable = p.pointsA;
		this.secondaryTable = p.pointsB;
		this.tertiaryTable = p.frames;
		this.quaternaryTable = p.pointsC;
		this.quinaryTable = p.pointsD;
	}
}
