/*
 * The game's canvas and main loop. The constructor starts the splash and intro (GameCanvas); run
 * loads the tables and the scripts once, then each frame reads the keys, acts on activeMode, draws
 * into the buffer and shows it. Modes: 1 title, 3 map, 5 battle (8 starts one), 9 event script,
 * 17 message, 21 save, 30 party menu, 99 paused (defaultMode holds the mode to return to).
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameCanvas3 extends GameCanvas2 implements Runnable {
	public static GameCanvas3 gameCanvas;
	public static int activeMode = 0;
	public static int defaultMode = 0;
	public static int phase = 0;
	public static int mode = 0;
	public static int animCount = 0;
	public static boolean hasSave = false;
	public static boolean keyUnlocked = false;
	public static boolean randomEnabled = false;
	public static int bonusScore = 0;
	public static int goldCount = 0;
	public static int hitX = 0;
	public static int targetY = 0;
	public static int frameCounterA = 0;
	// Record offsets in /et and /md, as tools/MakeData.java prints them.
	public static int[] levelOffsets = { 0, 8 };
	public static int[] md2Data = { 2, 111, 219 };
	public static String[] skillNames = new String[0];
	public static String[] itemNames = new String[0];
	public static String[] armNames = new String[0];
	public int partyId = 0;

	static final String SAVE = "save";
	static final int FRAME = 50;
	GameCanvas intro;
	DataProvider data = new DataProvider();
	Hud hud;
	BattleScene battle;
	ParticleScene title;
	int returnState = 3;
	int cursor = 0;
	int hero = 0;
	String text = null;
	int textTime = 0;
	int textBorder = 0;
	int overlay = 0;
	boolean loaded = false;

	public GameCanvas3(MIDlet midlet) {
		super(midlet);
		gameCanvas = this;
		intro = new GameCanvas(midlet, this, 240, 320);
	}

	public void setState(int state) {
		activeMode = state;
		cursor = 0;
	}

	// Sets the mode a battle started from the map returns to after a victory.
	public void changeState(int state, boolean fromMap) {
		returnState = fromMap ? state : 1;
	}

	// Called by ScriptRunner.stop with the state the script leads to: 3 the map, 8 a battle.
	public void handleState(int state) {
		setState(state);
	}

	public void showMessage(String message, int border, int seconds) {
		text = message;
		textBorder = border;
		textTime = seconds * 1000 / FRAME;
	}

	// Flashes the screen for the given number of frames.
	public void setOverlay(int frames) {
		overlay = frames;
	}

	// A battle event: 4 is a critical hit that slew its target outright.
	public void triggerEvent(int event) {
		setOverlay(event);
		if (battle != null) {
			battle.note = "Critical!";
		}
	}

	// Script commands: 0 text, 1 give (0 item / 1 skill book, id, count), 2 text for a phase, 3 a
	// hero joins for a phase. A text waits for a key; the others are done at once.
	public void runCommand(int op, short[] registers) {
		switch (op) {
		case 0:
		case 2:
			text = (String) ScriptRunner.strings.elementAt(registers[0]);
			textTime = 0;
			return;
		case 1:
			if (registers[0] == 0) {
				Pokedex.instance.addItemCount(registers[1], registers[2]);
			} else {
				Pokedex.instance.addBookCount(registers[1], registers[2]);
			}
			break;
		case 3:
			Pokedex.instance.activate(registers[0]);
			break;
		}
		ScriptRunner.ready = true;
	}

	public void run() {
		loadTables();
		while (Main.gameLoop == this) {
			long start = System.currentTimeMillis();
			tick();
			repaintScreen();
			try {
				Thread.sleep(Math.max(10, FRAME - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	void loadTables() {
		data.loadCharacters();
		data.loadSkills();
		data.loadItems();
		data.loadArms();
		data.loadSettings();
		ScriptRunner.load("/sc");
		hud = new Hud(this);
		try {
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; stores != null && i < stores.length; i++) {
				hasSave |= SAVE.equals(stores[i]);
			}
		} catch (Exception e) {
		}
		loaded = true;
	}

	// One frame: keys, the work of the current mode, drawing.
	void tick() {
		updateKeys();
		Graphics g = bufferGraphics;
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		switch (activeMode) {
		case 1:
			title(g);
			break;
		case 3:
			if (MapObject.prompted) {
				setState(8);
			} else if (isPressed(4096)) {
				setState(30);
			} else {
				hud.update();
			}
			hud.draw(g);
			break;
		case 8:
			battle = new BattleScene(Pokedex.instance, MapObject.prompted ? partyId : mode);
			setState(5);
			break;
		case 5:
			battle.update();
			battle.draw(g);
			break;
		case 9:
			hud.draw(g);
			if (text != null) {
				drawText(g);
				if (isAnyPressed()) {
					text = null;
					ScriptRunner.ready = true;
				}
			} else if (ScriptRunner.ready) {
				ScriptRunner.run();
			}
			break;
		case 17:
			hud.draw(g);
			drawText(g);
			if (isAnyPressed() || --textTime <= 0) {
				text = null;
				setState(3);
			}
			break;
		case 21:
			try {
				save();
				showMessage("Saved.", 2, 3);
			} catch (Exception e) {
				showMessage("Could not save.", 2, 3);
			}
			setState(17);
			break;
		case 30:
			partyMenu(g);
			break;
		case 99:
			g.setColor(0xffffff);
			g.drawString("Paused - press a key", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
			if (isAnyPressed()) {
				activeMode = defaultMode;
			}
			break;
		}
		if (overlay > 0) {
			overlay--;
			g.setColor(0xffffff);
			g.drawRect(1, 1, 237, 317);
		}
		clearReleasedKeys();
	}

	// Moves a menu cursor with the up and down keys over count entries.
	int moveCursor(int count) {
		cursor = Math.min(cursor, count - 1);
		if (isPressed(1)) {
			cursor = (cursor + count - 1) % count;
		} else if (isPressed(16)) {
			cursor = (cursor + 1) % count;
		}
		return cursor;
	}

	void drawMenu(Graphics g, String[] entries, int x, int y) {
		for (int i = 0; i < entries.length; i++) {
			g.setColor(i == cursor ? 0xffff00 : 0xffffff);
			g.drawString(entries[i], x, y + i * (font.getHeight() + 2), Graphics.LEFT | Graphics.TOP);
		}
	}

	void title(Graphics g) {
		if (title == null) {
			title = new ParticleScene();
			title.init("", 240, 320);
		}
		title.render(g);
		g.setClip(0, 0, 240, 320);
		String[] entries = new String[hasSave ? 3 : 2];
		entries[0] = "New game: " + Boss.allHeroes[0].name;
		entries[1] = "New game: " + Boss.allHeroes[1].name;
		if (hasSave) {
			entries[2] = "Continue";
		}
		drawMenu(g, entries, 60, 220);
		int choice = moveCursor(entries.length);
		if (isPressed(256)) {
			title.release();
			title = null;
			try {
				if (choice < 2) {
					newGame(choice);
					hud.load(0, false);
				} else {
					continueGame();
				}
				setState(3);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// A fresh party and heroes at their starting levels for protagonist 0 or 1.
	void newGame(int protagonist) throws IOException {
		phase = protagonist;
		data.loadCharacters();
		data.loadSettings().initialize();
		for (int i = 0; i < Boss.allHeroes.length; i++) {
			Boss.allHeroes[i].setLevel(Boss.allHeroes[i].startLevel);
			Boss.allHeroes[i].advanceLevel(0);
			Boss.allHeroes[i].resetForBattle();
		}
		ScriptRunner.resetState();
		Hud.flags = new int[2];
		MapObject.prompted = false;
	}

	// The save record: phase, map, player position, opened chests, the party, the script variables.
	void save() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(phase);
		out.writeByte(hud.nextMap);
		out.writeShort(MapObject.player.posX);
		out.writeShort(MapObject.player.posY);
		out.writeByte(Hud.flags.length);
		for (int i = 0; i < Hud.flags.length; i++) {
			out.writeInt(Hud.flags[i]);
		}
		Pokedex.instance.write(out);
		ScriptRunner.writeState(out);
		byte[] record = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore(SAVE, true);
		if (store.getNumRecords() == 0) {
			store.addRecord(record, 0, record.length);
		} else {
			store.setRecord(1, record, 0, record.length);
		}
		store.closeRecordStore();
		hasSave = true;
	}

	void continueGame() throws IOException {
		byte[] record;
		try {
			RecordStore store = RecordStore.openRecordStore(SAVE, false);
			record = store.getRecord(1);
			store.closeRecordStore();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		newGame(in.readByte());
		int map = in.readByte();
		int x = in.readShort();
		int y = in.readShort();
		Hud.flags = new int[in.readByte()];
		for (int i = 0; i < Hud.flags.length; i++) {
			Hud.flags[i] = in.readInt();
		}
		Pokedex.instance.read(in);
		ScriptRunner.readState(in);
		hud.load(map, false);
		MapObject.player.posX = x;
		MapObject.player.posY = y;
		hud.follow();
	}

	void drawText(Graphics g) {
		if (text == null) {
			return;
		}
		g.setColor(0x000040);
		g.fillRect(4, 250, 232, 66);
		g.setColor(0xffffff);
		for (int i = 0; i < Math.max(1, textBorder); i++) {
			g.drawRect(4 + i, 250 + i, 231 - 2 * i, 65 - 2 * i);
		}
		// Wraps the text at spaces to fit the box.
		int y = 256, start = 0;
		while (start < text.length()) {
			int end = text.length();
			while (font.substringWidth(text, start, end - start) > 220 && text.lastIndexOf(' ', end - 1) > start) {
				end = text.lastIndexOf(' ', end - 1);
			}
			g.drawString(text.substring(start, end).trim(), 10, y, Graphics.LEFT | Graphics.TOP);
			y += font.getHeight();
			start = end;
		}
	}

	// The party menu: left and right choose a hero, up and down an entry, the centre key uses it:
	// an item is used on the hero, a skill book read, an arm slot takes the next arm or is emptied.
	void partyMenu(Graphics g) {
		Pokedex party = Pokedex.instance;
		if (isPressed(8192)) {
			text = null;
			setState(3);
			return;
		}
		if (isPressed(64) || isPressed(4)) {
			hero = (hero + (isPressed(4) ? 1 : party.activeCount - 1)) % party.activeCount;
		}
		Boss b = (Boss) party.slots[hero];
		g.setColor(0xffffff);
		g.drawString(b.name + "  Lv " + b.level + "  Exp " + b.exp + "  Gold " + party.gold, 4, 4, Graphics.LEFT | Graphics.TOP);
		g.drawString("HP " + b.currentStats[5] + "/" + b.baseStats[5] + "  MP " + b.currentHp + "/" + b.maxHp, 4, 20, Graphics.LEFT | Graphics.TOP);
		g.drawString("Atk " + b.baseStats[0] + "-" + b.baseStats[1] + "  Def " + b.baseStats[2], 4, 36, Graphics.LEFT | Graphics.TOP);
		int items = party.itemIds.length, books = party.bookIds.length;
		String[] entries = new String[items + books + b.arms.length];
		for (int i = 0; i < items; i++) {
			boolean usable = UnitState.allItems[party.itemIds[i]].enabled;
			entries[i] = (usable ? "Use " : "Arm ") + itemNames[party.itemIds[i]] + " x" + party.itemCounts[i];
		}
		for (int i = 0; i < books; i++) {
			entries[items + i] = "Read " + skillNames[party.bookIds[i]] + " x" + party.bookCounts[i];
		}
		for (int i = 0; i < b.arms.length; i++) {
			entries[items + books + i] = "Slot " + (i + 1) + ": " + (b.arms[i] == -1 ? "-" : armNames[b.arms[i]]);
		}
		if (entries.length > 0) {
			drawMenu(g, entries, 4, 60);
			int choice = moveCursor(entries.length);
			if (isPressed(256)) {
				text = useEntry(party, b, choice, items, books);
			}
		}
		g.setColor(0xffffff);
		if (text != null) {
			g.drawString(text, 4, 280, Graphics.LEFT | Graphics.TOP);
		}
		g.drawString("Back", 236, 318, Graphics.RIGHT | Graphics.BOTTOM);
	}

	static final String[] BOOK_RESULTS = { "Skill improved.", "Learn the tier before it first.", "Already known.", "Level too low.", "", "Skill learned." };

	String useEntry(Pokedex party, Boss b, int choice, int items, int books) {
		if (choice < items) {
			int id = party.itemIds[choice];
			if (!UnitState.allItems[id].enabled) {
				return "Equip it in an arm slot.";
			}
			b.computeHitResult(UnitState.allItems[id]);
			party.removeItem(id);
			return itemNames[id] + " used.";
		}
		if (choice < items + books) {
			int id = party.bookIds[choice - items];
			int result = b.learnSkill(id);
			if (result == 0 || result == 5) {
				party.removeBook(id);
			}
			return BOOK_RESULTS[result];
		}
		int slot = choice - items - books;
		for (int i = 0; i < items; i++) {
			if (!UnitState.allItems[party.itemIds[i]].enabled) {
				b.equipArm(slot, party.itemIds[i]);
				return armNames[b.arms[slot]] + " equipped.";
			}
		}
		if (b.arms[slot] != -1) {
			b.equipArm(slot, -1);
			return "Taken off.";
		}
		return "No arm to equip.";
	}
}
