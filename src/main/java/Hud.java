/*
 * The level in play: the tile map (a Globals) and its objects. load reads "/map" + number and
 * "/obj" + number, which holds a short count and, for each object, its MapObject record followed
 * by the Animation record of its sheet. Each map frame the objects think, update and advance their
 * animations, the view scrolls to the player, and a door's request loads the next map.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Hud {
	// One int per map: bit n set means the chest whose params[3] is n has been opened.
	public static int[] flags = new int[2];
	// Sprite sheets by the number an Animation record names.
	static final String[] SHEETS = { "", "s1.png", "s2.png", "s3.png", "s4.png", "s5.png", "s6.png", "s7.png", "s8.png", "s9.png" };
	public Globals stage;
	public MapObject[] objects = new MapObject[0];
	public int objectCount = 0;
	public int bits = 0;
	public boolean levelChanged = false;
	// The map in play once loaded; a door sets the map it leads to, the arrival object's index
	// (nextX) and the way the player faces (nextY).
	public int nextMap = 0;
	public int nextX = 0;
	public int nextY = 0;

	public Hud(GameCanvas2 canvas) {
		stage = new Globals(canvas, new String[] { "tiles.png" });
	}

	// Loads a map and its objects; on arrival through a door the player stands on object nextX.
	public void load(int map, boolean arrive) throws IOException {
		for (int i = 0; i < objectCount; i++) {
			objects[i].release();
		}
		stage.release(false);
		stage.load("/map", map);
		stage.loadImages(true);
		GameCanvas3.randomEnabled = stage.stamp1 != 0;
		nextMap = map;
		bits = flags[map];
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/obj" + map));
		objectCount = in.readShort();
		objects = new MapObject[objectCount];
		for (int i = 0; i < objectCount; i++) {
			objects[i] = new MapObject(this, SHEETS);
			objects[i].load(in, i);
			objects[i].animation = new Animation(SHEETS);
			objects[i].animation.load(in);
			objects[i].setAnimation(objects[i].animIndex, true);
		}
		in.close();
		if (arrive) {
			MapObject.player.posX = objects[nextX].posX;
			MapObject.player.posY = objects[nextX].posY;
			MapObject.player.setAnimation(nextY, true);
		}
		follow();
	}

	// The protagonist of the other phase stays hidden; followers trail the player from where it is.
	void follow() {
		for (int i = 0; i < objectCount; i++) {
			MapObject o = objects[i];
			o.visible = o == MapObject.player || (o.type != 1 && o.type != 2);
			if (o.type == 3) {
				o.setLeader(MapObject.player);
			}
		}
		stage.scroll(true);
	}

	public void update() {
		if (levelChanged) {
			levelChanged = false;
			MapObject.exitRequested = false;
			try {
				load(nextMap, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		for (int i = 0; i < objectCount; i++) {
			objects[i].think();
		}
		for (int i = 0; i < objectCount; i++) {
			objects[i].update();
		}
		for (int i = 0; i < objectCount; i++) {
			objects[i].advanceFrame();
		}
		stage.scroll(true);
	}

	// Draws the view and the objects, the player last; a bubble (type 7 or 46) shows only while it
	// is activated.
	public void draw(Graphics g) {
		stage.drawView();
		for (int i = 0; i < objectCount; i++) {
			MapObject o = objects[i];
			if (o.visible && o != MapObject.player && (o.activated || (o.type != 7 && o.type != 46))) {
				o.draw(stage.gc, stage.scrollX, stage.scrollY);
			}
		}
		MapObject.player.draw(stage.gc, stage.scrollX, stage.scrollY);
		g.setClip(0, 0, 240, 320);
	}
}
