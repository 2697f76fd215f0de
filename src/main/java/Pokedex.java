import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Pokedex extends Party {
	public int[] ids;
	public int[] extraIds;
	public int score, baseLevel, averageLevel;
	public short[] speciesIds;
	public short[] speciesCounts;
	public short[] itemIds;
	public short[] itemCounts;
	public static final int[] levelSteps = new int[]{
		0, 0,
		5, 5,
		10, 10,
	};
	public int gold;
	public int activeCount;
	public static Pokedex instance;
	private short[] savedSpeciesIds;
	private short[] savedSpeciesCounts;
	private short[] savedItemIds;
	private short[] savedItemCounts;
	private short startHero;

	public Pokedex() {
		ids = new int[0];
		extraIds = new int[0];
		score = 0;
		baseLevel = 1;
		averageLevel = 1;
		speciesIds = new short[0];
		speciesCounts = new short[0];
		itemIds = new short[0];
		itemCounts = new short[0];
		gold = 0;
		activeCount = 0;
		savedSpeciesIds = new short[0];
		savedSpeciesCounts = new short[0];
		savedItemIds = new short[0];
		savedItemCounts = new short[0];
		startHero = 1;

		slots = new Boss[4];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new Boss();
		}
		instance = this;
	}

	public void clear() {
		ids = new int[0];
		extraIds = new int[0];
		score = 0;
		updateAverageLevel();
	}

	public void updateAverageLevel() {
		averageLevel = 0;
		for (int i = 0; i < count; i++) {
			averageLevel += slots[i].level;
		}
		averageLevel /= count;
		averageLevel += baseLevel;
	}

	public void absorb(BattleUnit other) {
		// each entry is rolled against its chance; a non-guaranteed hit ends the rolls
		int[] ids = new int[this.ids.length + other.primaryTable.length];
		Utils.arraycopy(this.ids, 0, ids, 0, this.ids.length);
		int index = 0;
		for (int i = 0; i < other.primaryTable.length; i++) {
			if (Utils.randomInt(0, 99) < other.secondaryTable[i]) {
				ids[index + this.ids.length] = other.primaryTable[i];
				index++;
				if (other.secondaryTable[i] != 100) break;
			}
		}
		int length = this.ids.length;
		this.ids = null;
		this.ids = new int[length + index];
		Utils.arraycopy(ids, 0, this.ids, 0, this.ids.length);
		ids = null;

		int[] extraIds = new int[this.extraIds.length + other.tertiaryTable.length];
		Utils.arraycopy(this.extraIds, 0, extraIds, 0, this.extraIds.length);
		index = 0;
		for (int i = 0; i < other.tertiaryTable.length; i++) {
			if (Utils.randomInt(0, 99) < other.quaternaryTable[i]) {
				extraIds[index + this.extraIds.length] = other.tertiaryTable[i];
				index++;
				if (other.quaternaryTable[i] != 100) break;
			}
		}
		int extraLength = this.extraIds.length;
		this.extraIds = null;
		this.extraIds = new int[extraLength + index];
		Utils.arraycopy(extraIds, 0, this.extraIds, 0, this.extraIds.length);
		extraIds = null;

		score = Utils.clamp(
			(
				other.index +
				(
					(
						other.index *
						(other.level - averageLevel)
					) * Utils.scaleRate
				) /
				100
			),
			0, other.index * Utils.scaleMax
		);
	}

	public void load(DataProvider dataProvider) {
		super.loadFrom(dataProvider);

		baseLevel = dataProvider.version;
		speciesIds = dataProvider.pointsA;
		savedSpeciesIds = new short[speciesIds.length];
		Utils.arraycopy(speciesIds, 0, savedSpeciesIds, 0, speciesIds.length);
		speciesCounts = dataProvider.ruleSpans;
		savedSpeciesCounts = new short[speciesCounts.length];
		Utils.arraycopy(speciesCounts, 0, savedSpeciesCounts, 0, speciesCounts.length);
		itemIds = dataProvider.frames;
		savedItemIds = new short[itemIds.length];
		Utils.arraycopy(itemIds, 0, savedItemIds, 0, itemIds.length);
		itemCounts = dataProvider.ruleExtras;
		savedItemCounts = new short[itemCounts.length];
		Utils.arraycopy(itemCounts, 0, savedItemCounts, 0, itemCounts.length);

		activeCount = 1;
		count = 1;
		for (int i = 0; i < activeCount; i++) {
			slots[i] = Boss.allHeroes[rules[i]];
		}
	}

	public void addItem(int id) {
		addItemCount(id, 1);
	}

	public void addItemCount(int id, int count) {
		for (int i = 0; i < itemIds.length; i++) {
			if (id == itemIds[i]) {
				itemCounts[i] += count;
				itemCounts[i] = (short)Utils.clamp(itemCounts[i], 0, 99);
				return;
			}
		}
		short[] temp = new short[itemIds.length + 1];
		short[] counts = new short[temp.length];
		Utils.arraycopy(itemCounts, 0, counts, 0, itemCounts.length);
		counts[temp.length - 1] = (short)count;
		counts[temp.length - 1] = (short)Utils.clamp(counts[temp.length - 1], 0, 99);
		Utils.arraycopy(itemIds, 0, temp, 0, itemIds.length);
		temp[temp.length - 1] = (short)id;
		itemIds = temp;
		itemCounts = counts;
	}

	public void addEntry(int id) {
		addEntryCount(id, 1);
	}

	public void addEntryCount(int id, int count) {
		for (int i = 0; i < speciesIds.length; i++) {
			if (id == speciesIds[i]) {
				speciesCounts[i] += count;
				speciesCounts[i] = (short)Utils.clamp(speciesCounts[i], 0, 99);
				return;
			}
		}
		short[] temp = new short[speciesIds.length + 1];
		short[] counts = new short[temp.length];
		Utils.arraycopy(speciesCounts, 0, counts, 0, speciesCounts.length);
		counts[temp.length - 1] = (short)count;
		counts[temp.length - 1] = (short)Utils.clamp(counts[temp.length - 1], 0, 99);
		Utils.arraycopy(speciesIds, 0, temp, 0, speciesIds.length);
		temp[temp.length - 1] = (short)id;
		speciesIds = temp;
		speciesCounts = counts;
	}

	public void removeItem(int id) {
		for (int i = 0; i < itemIds.length; i++) {
			if (id == itemIds[i]) {
				itemCounts[i]--;
				if (itemCounts[i] <= 0) {
					for (int k = i; k < itemIds.length - 1; k++) {
						itemIds[k] = itemIds[k + 1];
						itemCounts[k] = itemCounts[k + 1];
					}
					short temp[] = new short[itemIds.length - 1];
					short[] counts = new short[temp.length];
					Utils.arraycopy(itemCounts, 0, counts, 0, counts.length);
					Utils.arraycopy(itemIds, 0, temp, 0, temp.length);
					itemIds = temp;
					itemCounts = counts;
				}
				break;
			}
		}
	}

	public void removeEntry(int id) {
		for (int i = 0; i < speciesIds.length; i++) {
			if (id == speciesIds[i]) {
				speciesCounts[i]--;
				if (speciesCounts[i] <= 0) {
					for (int k = i; k < speciesIds.length - 1; k++) {
						speciesIds[k] = speciesIds[k + 1];
						speciesCounts[k] = speciesCounts[k + 1];
					}
					short temp[] = new short[speciesIds.length - 1];
					short[] counts = new short[temp.length];
					Utils.arraycopy(speciesCounts, 0, counts, 0, counts.length);
					Utils.arraycopy(speciesIds, 0, temp, 0, temp.length);
					speciesCounts = counts;
					speciesIds = temp;
				}
				break;
			}
		}
	}

	public void activate(short id) {
		for (int i = 0; i < activeCount; i++) {
			if (rules[i] == id) return; // already activated
		}
		slots[activeCount] = Boss.allHeroes[id];
		activeCount++;
		short[] temp = new short[activeCount];
		Utils.arraycopy(rules, 0, temp, 0, activeCount - 1);
		temp[activeCount - 1] = id;
		rules = null;
		rules = temp;
		for (int i = 0; i < rules.length; i++) {
			slots[i] = Boss.allHeroes[rules[i]];
		}
		if (Boss.allHeroes[id].needsRefresh) moveToSlot(count, id);
	}

	public void deactivate(short id) {
		for (int i = 0; i < activeCount; i++) {
			if (rules[i] == id) {
				activeCount--;
				if (((Boss) slots[i]).needsRefresh) count--;
				for (int k = i; k < activeCount; k++) {
					rules[k] = rules[k + 1];
				}
				short[] temp = new short[activeCount];
				Utils.arraycopy(rules, 0, temp, 0, activeCount);
				rules = temp;
				for (int k = 0; k < rules.length; k++) {
					slots[k] = Boss.allHeroes[rules[k]];
				}
				return;
			}
		}
	}

	public void moveToSlot(int slot, int id) {
		int location = -1;

		for (int i = 0; i < activeCount; i++) {
			if (rules[i] == id) {
				location = i;
				break;
			}
		}

		if (location == -1) return; // can't move what's not activated

		if (slot == count) count++;

		Unit tmp = slots[slot];
		slots[slot] = slots[location];
		slots[location] = tmp;
		short tmp2 = rules[slot];
		rules[slot] = rules[location];
		rules[location] = tmp2;
	}

	public int getRemaining(int id, int type) {
		switch (type) {
			case 1:
				for (int i = 0; i < speciesIds.length; i++) {
					if (id == speciesIds[i]) return 99 - speciesCounts[i];
				}
			break;
			case 0:
				for (int i = 0; i < itemIds.length; i++) {
					if (id == itemIds[i]) return 99 - itemCounts[i];
				}
			break;
		}
		return 99;
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeShort(speciesIds.length);
		for (int i = 0; i < speciesIds.length; i++) {
			dos.writeShort(speciesIds[i]);
			dos.writeShort(speciesCounts[i]);
		}
		dos.writeShort(itemIds.length);
		for (int i = 0; i < itemIds.length; i++) {
			dos.writeShort(itemIds[i]);
			dos.writeShort(itemCounts[i]);
		}
		dos.writeInt(gold);
		dos.writeByte(activeCount);
		dos.writeByte(count);
		for (int i = 0; i < activeCount; i++) {
			dos.writeByte(rules[i]);
		}
		for (int i = 0; i < Boss.allHeroes.length; i++) {
			Boss.allHeroes[i].writeState(dos);
		}
	}

	public void read(DataInputStream dis) throws IOException {
		short size = dis.readShort();
		speciesIds = new short[size];
		speciesCounts = new short[speciesIds.length];
		for (int i = 0; i < speciesIds.length; i++) {
			speciesIds[i] = dis.readShort();
			speciesCounts[i] = dis.readShort();
		}
		size = dis.readShort();
		itemIds = new short[size];
		itemCounts = new short[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = dis.readShort();
			itemCounts[i] = dis.readShort();
		}
		gold = dis.readInt();
		activeCount = dis.readByte();
		count = dis.readByte();
		count = count < activeCount ? count : activeCount;
		rules = new short[activeCount];
		for (int i = 0; i < activeCount; i++) {
			rules[i] = (short)(dis.readByte());
			slots[i] = Boss.allHeroes[rules[i]];
		}
		for (int i = 0; i < Boss.allHeroes.length; i++) {
			Boss.allHeroes[i].readState(dis);
		}
	}

	public void initialize() {
		if (GameCanvas3.phase == 0) {
			deactivate((short)1);
			deactivate((short)2);
			deactivate((short)3);
			deactivate((short)4);
		} else {
			deactivate((short)0);
			deactivate((short)1);
			deactivate((short)2);
			deactivate((short)3);
			deactivate((short)4);
			activate(startHero);
		}
		gold = 100;
		speciesIds = new short[savedSpeciesIds.length];
		Utils.arraycopy(savedSpeciesIds, 0, speciesIds, 0, savedSpeciesIds.length);
		speciesCounts = new short[savedSpeciesCounts.length];
		Utils.arraycopy(savedSpeciesCounts, 0, speciesCounts, 0, savedSpeciesCounts.length);
		itemIds = new short[savedItemIds.length];
		Utils.arraycopy(savedItemIds, 0, itemIds, 0, savedItemIds.length);
		itemCounts = new short[savedItemCounts.length];
		Utils.arraycopy(savedItemCounts, 0, itemCounts, 0, savedItemCounts.length);
	}
}
