/**
 * Extends Modifiers with four integers, copied field by field after the parent's copy in copyFrom
 * and read in loadFrom from the provider's loopCount, extra, groupIndex and spawnX fields.
 */
public class StatBlock extends Modifiers {
	public int primary;
	public int secondary;
	public int tertiary;
	public int quaternary;
	public static StatBlock[] allArms = new StatBlock[0];

	public StatBlock() {
		this.primary = 0;
		this.secondary = 0;
		this.tertiary = 0;
		this.quaternary = 0;
	}

	public void copyFrom(Entity e) {
		super.copyFrom(e);
		StatBlock b = (StatBlock) e;
		this.primary = b.primary;
		this.secondary = b.secondary;
		this.tertiary = b.tertiary;
		this.quaternary = b.quaternary;
	}

	public void loadFrom(DataProvider p) {
		super.loadFrom(p);
		this.primary = p.loopCount;
		this.secondary = p.extra;
		this.tertiary = p.groupIndex;
		this.quaternary = p.spawnX;
	}
}
