import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Party subclass that tracks which heroes are active and in what order, using `rules` as hero ids
 * and `slots` as their `Boss` objects. It also keeps book and item inventories as parallel
 * id/count arrays, the battle loot picked up so far, and a saved inventory that `initialize`
 * restores.
 */
public class Pokedex extends Party {
	public int[] lootItems;
	public int[] lootBooks;
	public int lootGold, baseLevel, averageLevel;
	public short[] bookIds;
	public short[] bookCounts;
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
	/**
	 * Separate copies of the inventory taken in `load`, so that later adds and removes on the live
	 * arrays do not change what `initialize` restores.
	 */
	private short[] savedBookIds;
	private short[] savedBookCounts;
	private short[] savedItemIds;
	private short[] savedItemCounts;
	private short startHero;

	/**
	 * Stores itself in the static `instance` and fills all four slots with fresh `Boss` objects,
	 * so `activate` can index up to `slots[3]` before any load.
	 */
	public Pokedex() {
		lootItems = new int[0];
		lootBooks = new int[0];
		lootGold = 0;
		baseLevel = 1;
		averageLevel = 1;
		bookIds = new short[0];
		bookCounts = new short[0];
		itemIds = new short[0];
		itemCounts = new short[0];
		gold = 0;
		activeCount = 0;
		savedBookIds = new short[0];
		savedBookCounts = new short[0];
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
		lootItems = new int[0];
		lootBooks = new int[0];
		lootGold = 0;
		updateAverageLevel();
	}

	/**
	 * Integer mean of the first `count` slot levels plus `baseLevel`; for example, levels 3 and 6
	 * with `count` 2 give 9/2 = 4, plus `baseLevel` 1 = 5.
	 */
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
		int[] items = new int[this.lootItems.length + other.itemDrops.length];
		Utils.arraycopy(this.lootItems, 0, items, 0, this.lootItems.length);
		int index = 0;
		for (int i = 0; i < other.itemDrops.length; i++) {
			if (Utils.randomInt(0, 99) < other.itemChances[i]) {
				items[index + this.lootItems.length] = other.itemDrops[i];
				index++;
				if (other.itemChances[i] != 100) break;
			}
		}
		int length = this.lootItems.length;
		this.lootItems = null;
		this.lootItems = new int[length + index];
		Utils.arraycopy(items, 0, this.lootItems, 0, this.lootItems.length);
		items = null;

		int[] books = new int[this.lootBooks.length + other.bookDrops.length];
		Utils.arraycopy(this.lootBooks, 0, books, 0, this.lootBooks.length);
		index = 0;
		for (int i = 0; i < other.bookDrops.length; i++) {
			if (Utils.randomInt(0, 99) < other.bookChances[i]) {
				books[index + this.lootBooks.length] = other.bookDrops[i];
				index++;
				if (other.bookChances[i] != 100) break;
			}
		}
		int bookLength = this.lootBooks.length;
		this.lootBooks = null;
		this.lootBooks = new int[bookLength + index];
		Utils.arraycopy(books, 0, this.lootBooks, 0, this.lootBooks.length);
		books = null;

		// `lootGold` is replaced, not added to: `index` plus `index` × (`level` − `averageLevel`)
		// × `scaleRate` / 100, clamped to 0..`index` × `scaleMax`, so a unit below the average
		// level yields less than `index` and can yield 0.
		lootGold = Utils.clamp(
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

	/**
	 * The live inventory arrays point straight at the provider's arrays, while the saved ones are
	 * independent copies; the party is then reset to the single hero whose id sits in `rules[0]`.
	 */
	public void load(DataProvider dataProvider) {
		super.loadFrom(dataProvider);

		baseLevel = dataProvider.version;
		bookIds = dataProvider.pointsA;
		savedBookIds = new short[bookIds.length];
		Utils.arraycopy(bookIds, 0, savedBookIds, 0, bookIds.length);
		bookCounts = dataProvider.ruleSpans;
		savedBookCounts = new short[bookCounts.length];
		Utils.arraycopy(bookCounts, 0, savedBookCounts, 0, bookCounts.length);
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

	/**
	 * An existing id gets `count` added and is kept within 0..99 (for example, 95 + 10 becomes
	 * 99). An unknown id is appended with its count clamped the same way, so a negative count adds
	 * an entry holding 0.
	 */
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

	public void addBook(int id) {
		addBookCount(id, 1);
	}

	public void addBookCount(int id, int count) {
		for (int i = 0; i < bookIds.length; i++) {
			if (id == bookIds[i]) {
				bookCounts[i] += count;
				bookCounts[i] = (short)Utils.clamp(bookCounts[i], 0, 99);
				return;
			}
		}
		short[] temp = new short[bookIds.length + 1];
		short[] counts = new short[temp.length];
		Utils.arraycopy(bookCounts, 0, counts, 0, bookCounts.length);
		counts[temp.length - 1] = (short)count;
		counts[temp.length - 1] = (short)Utils.clamp(counts[temp.length - 1], 0, 99);
		Utils.arraycopy(bookIds, 0, temp, 0, bookIds.length);
		temp[temp.length - 1] = (short)id;
		bookIds = temp;
		bookCounts = counts;
	}

	/**
	 * Only the first matching id is decremented; when it reaches zero, later entries shift left
	 * one place and both arrays shrink by one, keeping ids and counts aligned. An unknown id does
	 * nothing.
	 */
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

	/**
	 * Same decrement, shift and shrink as `removeItem`, applied to the book arrays.
	 */
	public void removeBook(int id) {
		for (int i = 0; i < bookIds.length; i++) {
			if (id == bookIds[i]) {
				bookCounts[i]--;
				if (bookCounts[i] <= 0) {
					for (int k = i; k < bookIds.length - 1; k++) {
						bookIds[k] = bookIds[k + 1];
						bookCounts[k] = bookCounts[k + 1];
					}
					short temp[] = new short[bookIds.length - 1];
					short[] counts = new short[temp.length];
					Utils.arraycopy(bookCounts, 0, counts, 0, counts.length);
					Utils.arraycopy(bookIds, 0, temp, 0, temp.length);
					bookCounts = counts;
					bookIds = temp;
				}
				break;
			}
		}
	}

	/**
	 * Needs `activeCount` below `slots.length` (4). The new id goes to the end of `rules` and all
	 * slots are rebuilt from `rules`. A hero flagged `needsRefresh` is then moved to index
	 * `count`, which grows the party; for example, with `rules` {0,2} and `count` 1, activating 3
	 * gives {0,3,2} and `count` 2.
	 */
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

	/**
	 * Drops the id from `rules`, shifts later ids left and rebuilds slots from the shortened list.
	 * `count` shrinks only when the removed hero is flagged `needsRefresh`.
	 */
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

	/**
	 * Swaps the activated hero at `location` with whatever sits at `slot`, in both `slots` and
	 * `rules`; `count` grows by one only when `slot` equals `count`, which appends to the party.
	 */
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

	/**
	 * Returns the room left under the 99 cap: type 1 searches books, type 0 searches items. Any
	 * other type, or an id not held, reports the full 99.
	 */
	public int getRemaining(int id, int type) {
		switch (type) {
			case 1:
				for (int i = 0; i < bookIds.length; i++) {
					if (id == bookIds[i]) return 99 - bookCounts[i];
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

	/**
	 * Layout that `read` must mirror exactly: book total and id/count pairs, item total and pairs,
	 * gold as an int, `activeCount` and `count` as bytes, one byte per active id, then the state
	 * of every hero in `Boss.allHeroes` order.
	 */
	public void write(DataOutputStream dos) throws IOException {
		dos.writeShort(bookIds.length);
		for (int i = 0; i < bookIds.length; i++) {
			dos.writeShort(bookIds[i]);
			dos.writeShort(bookCounts[i]);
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
			// Ids are written as single bytes, so they are kept only when they fit in a byte.
			dos.writeByte(rules[i]);
		}
		for (int i = 0; i < Boss.allHeroes.length; i++) {
			Boss.allHeroes[i].writeState(dos);
		}
	}

	public void read(DataInputStream dis) throws IOException {
		short size = dis.readShort();
		bookIds = new short[size];
		bookCounts = new short[bookIds.length];
		for (int i = 0; i < bookIds.length; i++) {
			bookIds[i] = dis.readShort();
			bookCounts[i] = dis.readShort();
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
		// Keeps the party size from exceeding the number of active heroes read.
		count = count < activeCount ? count : activeCount;
		rules = new short[activeCount];
		for (int i = 0; i < activeCount; i++) {
			rules[i] = (short)(dis.readByte());
			// Each id read must index into `Boss.allHeroes`.
			slots[i] = Boss.allHeroes[rules[i]];
		}
		for (int i = 0; i < Boss.allHeroes.length; i++) {
			Boss.allHeroes[i].readState(dis);
		}
	}

	/**
	 * Phase 0 deactivates heroes 1–4, leaving hero 0 if it is active. Otherwise every hero is
	 * deactivated and only `startHero` is activated. Gold then resets to 100.
	 */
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
		// The inventory is restored into new arrays, so later edits leave the saved copies
		// untouched for the next reset.
		bookIds = new short[savedBookIds.length];
		Utils.arraycopy(savedBookIds, 0, bookIds, 0, savedBookIds.length);
		bookCounts = new short[savedBookCounts.length];
		Utils.arraycopy(savedBookCounts, 0, bookCounts, 0, savedBookCounts.length);
		itemIds = new short[savedItemIds.length];
		Utils.arraycopy(savedItemIds, 0, itemIds, 0, savedItemIds.length);
		itemCounts = new short[savedItemCounts.length];
		Utils.arraycopy(savedItemCounts, 0, itemCounts, 0, savedItemCounts.length);
	}
}
