/**
 * Extends Modifiers with a level, six boolean flags and two integers; copyFrom copies every field
 * after the parent's copy, and loadFrom fills them from a DataProvider.
 */
public class UnitState extends Modifiers {
	public int level;
	public boolean enabled;
	public boolean flag1;
	public boolean flag2;
	public boolean flag3;
	public boolean flag4;
	public boolean flag5;
	public int rank;
	public int group;
	public static UnitState[] allItems = new UnitState[0];

	public UnitState() {
		this.level = 2;
		this.enabled = true;
		this.flag1 = false;
		this.flag2 = false;
		this.flag3 = false;
		this.flag4 = false;
		this.flag5 = false;
		this.rank = 0;
		this.group = 0;
	}

	public void copyFrom(Entity e) {
		super.copyFrom(e);
		UnitState u = (UnitState) e;
		this.level = u.level;
		this.enabled = u.enabled;
		this.flag1 = u.flag1;
		this.flag2 = u.flag2;
		this.flag3 = u.flag3;
		this.flag4 = u.flag4;
		this.flag5 = u.flag5;
		this.rank = u.rank;
		this.group = u.group;
	}

	public void loadFrom(DataProvider p) {
		super.loadFrom(p);
		this.level = p.level;
		int flags = p.dataId;
		// Each flag is one bit of dataId, so 5 (binary 101) sets enabled and flag2 only.
		this.enabled = ((flags & 1) != 0);
		this.flag1 = ((flags & 2) != 0);
		this.flag2 = ((flags & 4) != 0);
		this.flag3 = ((flags & 8) != 0);
		this.flag4 = ((flags & 16) != 0);
		this.flag5 = ((flags & 32) != 0);
		this.rank = p.timeLeft;
		// group reads the same provider field as level.
		this.group = p.level;
	}
}
