/*
 * Loads objects from a binary level record and runs their per-tick behaviour: player input and
 * tile collision, patrolling and chasing for type 0, followers that trail a leader, and the doors,
 * scripts, pickups and blockers the player touches. Static fields are shared by every instance and
 * link them: load registers special types into player, spawns, switches, exitA and exitB, and
 * later think, update and the trigger methods read those slots. Each tick think picks the
 * behaviour by type and sets velocity or fires triggers, update applies the velocity or steps the
 * follow history, and advanceFrame moves the animation on. load must run before the others, and
 * setAnimation, advanceFrame and draw need animation set, since they read its frameSprites.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class MapObject {
	// An object placed on a level map: player, followers, patrolling enemies, exits and triggers.
	Hud level;
	String[] strings;
	/**
	 * Direction of the player's latest move, set in updateMovementInput: 1 up, 2 down, 3 right, 4
	 * left, 0 before any move. pushPlayer reads it to choose which side of a blocker to push the
	 * player out through.
	 */
	static byte heading = 0;
	/**
	 * Side on which a blocker stopped the player, using the heading codes, or 0 for none.
	 * pushPlayer and collectItem reset it to 0 on each call. updateMovementInput ignores a held
	 * key toward this side but still accepts a fresh press, so holding against a blocker does not
	 * move the player.
	 */
	static byte blockedSide = 0;
	static Pokedex game;
	static Boss scene;
	/**
	 * While true the player walks with animations 8 to 11 and ignores blockedSide, patrollers
	 * stand still, pushPlayer does nothing, and tile collision only updates onPath without moving
	 * anything.
	 */
	public static boolean chasing = false;
	/**
	 * Written only by checkTileBlock, which runs in place of the push-out when chasing is true.
	 */
	public static boolean onPath = false;
	public static MapObject player;
	/**
	 * load fills index type - 8 for types 8 to 11, so this code writes only slots 0 to 3.
	 */
	public static MapObject[] switches = new MapObject[6];
	public static MapObject exitA;
	public static MapObject exitB;
	/**
	 * Slots 0 to 3, filled by load from objects of types 1 to 4.
	 */
	public static MapObject[] spawns = new MapObject[4];
	public short[] flags = new short[0];
	/**
	 * Shorts read after the fixed 16-byte part of the record. Their meaning depends on type: a
	 * type 6 door with animIndex 0, for example, reads target map, x, y, tile flag, data index and
	 * required value from indices 0 to 5.
	 */
	public short[] params = new short[0];
	public boolean flipX = false;
	public MapObject leader = null;
	/**
	 * Two-row ring of leader snapshots. Each row holds x, y, layer, animIndex mod 8 and a loop
	 * flag of 1 or 0. stepHistory replays the older row into the follower and overwrites it with
	 * the leader's current state.
	 */
	private int[][] history = null;
	/**
	 * Follow mode shared by all followers. 0 records a step only when the leader has moved, 1
	 * records on every tick, and 2 places the follower on the leader.
	 */
	public static int moveMode = 0;
	/**
	 * Row written most recently.
	 */
	private int histIndex = 0;
	/**
	 * Row that stepHistory replays next.
	 */
	private int histOldest = 0;
	/**
	 * Rows filled since setLeader; it stops counting at 2.
	 */
	private int histCount = 0;
	public boolean awake = true;
	/**
	 * Half the side of a type 0 object's starting sight square; load turns it into bounds of -32
	 * to 32 on both axes.
	 */
	public int range = 32;
	/**
	 * Sight rectangle, as offsets from posX and posY. Only type 0 replaces these defaults, and
	 * expandZone and shrinkZone scale the rectangle when the object wakes or loses sight.
	 */
	public int zoneX1 = 0;
	public int zoneY1 = 1;
	public int zoneX2 = 2;
	public int zoneY2 = 3;
	public int number;
	/**
	 * Collision box, stored as offsets from posX and posY rather than as map coordinates.
	 */
	public int boxLeft;
	public int boxTop;
	public int boxRight;
	public int boxBottom;
	public int type;
	public Animation animation;
	protected int animIndex;
	/**
	 * When false, advanceFrame holds the last frame instead of wrapping back to the first.
	 */
	protected boolean loop = true;
	/**
	 * Set when a sequence passes its last frame. setAnimation clears it, and finishAnimation uses
	 * it to free the exit marker.
	 */
	protected boolean animEnded;
	protected int frameIndex;
	public int frameId;
	protected int frameTimer;
	protected boolean flipped;
	protected boolean flipY;
	protected boolean activated;
	/**
	 * Height layer. collidesWith only matches objects on the same layer, except for types 5 and 6.
	 * load sets 0 or 2, tiles set it to even values, and 8 marks exit markers, which tile
	 * collision and updateSurface skip.
	 */
	protected int layer = 0;
	protected int prevFrame;
	public boolean visible = true;
	public boolean following = true;
	public int moveSpeed;
	public int waitCounter = 0;
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	public int prevX;
	public int prevY;
	public int targetY;
	public int spareCounter;
	public static boolean prompted = false;
	public static int pressedKey = -1;
	/**
	 * While true, think calls only recover and update moves the object by velocity even outside
	 * mode 3 and even with a leader.
	 */
	public boolean returning = false;
	public static boolean actionDone = false;
	public static int pendingCost = 0;
	public static int msgUnlock = 0;
	public static int msgOpenDoor = 54;
	public static int msgNoItem = 53;
	public static int msgNeedKey = 8;
	public static int msgNeedCoins = 7;
	public static int msgNeedMore = 6;
	public static short grabbing = 0;
	public static String itemName = "";
	public static boolean exitRequested = false;
	public int idleTicks = 0;
	/**
	 * Side flags from the last tile collision: 1 up, 2 down, 4 left, 8 right.
	 */
	private int collisionMask = 0;
	/**
	 * Ends of the patrol segment chosen by pickPatrolPath; one axis has equal ends.
	 */
	private int patrolX1;
	private int patrolY1;
	private int patrolX2;
	private int patrolY2;
	private boolean patrolHorizontal = true;
	public int maxStep = 8;

	public MapObject() {
	}

	public MapObject(
		final Hud levelMap,
		final String[] birthpointStr
	) {
		level = levelMap;
		strings = birthpointStr;
	}

	public void load(final DataInputStream dis, int id) throws IOException {
		// The record length counts a 16-byte fixed part: type, animation, flags, one skipped byte
		// and six shorts. Every 2 bytes beyond that is one parameter, so a length of 28 gives 6
		// params.
		int propCount = (dis.readShort() - 16) / 2;
		int objectType = dis.readUnsignedByte();
		number = id;
		type = objectType;
		animIndex = dis.readUnsignedByte();
		int d = dis.readUnsignedByte();
		// Flag bits: 0x1 mirrors horizontally, 0x2 vertically and 0x8 marks the object activated.
		// When bit 0x10 is set the layer is 0, otherwise 2.
		flipX = (d & 0x1) != 0;
		flipY = (d & 0x2) != 0;
		activated = (d & 0x8) != 0;
		layer = (d & 0x10) != 0 ? 0 : 2;
		dis.skipBytes(1);
		posX = dis.readShort();
		posY = dis.readShort();
		// The file stores box edges as map coordinates, which are turned into offsets here. With
		// posX 100 and a stored left edge of 92, boxLeft becomes -8.
		boxLeft = dis.readShort() - posX;
		boxTop = dis.readShort() - posY;
		boxRight = dis.readShort() - posX;
		boxBottom = dis.readShort() - posY;
		// With no parameters params keeps its empty array, so later length checks read 0 instead
		// of failing on null.
		if (propCount != 0) {
			params = new short[propCount];
			for (int p = 0; p < propCount; ++p) {
				params[p] = dis.readShort();
			}
		}
		switch (objectType) {
			case 0: {
				// moveSpeed must be set before pickPatrolPath, which scales the first patrol
				// velocity by it. The object starts asleep with a square sight zone of range on
				// each side.
				moveSpeed = 2;
				pickPatrolPath();
				awake = false;
				zoneX1 = -range;
				zoneY1 = -range;
				zoneX2 = range;
				zoneY2 = range;
				break;
			}
			case 1:
			case 2:
			case 3: {
				// Type 1 becomes the player only when GameCanvas3.phase is 0, and type 2 only when
				// it is 1; the camera is pointed at the player. Each type 1 to 3 object is also
				// stored in spawns at index type - 1.
				switch (objectType) {
					case 1: {
						if (GameCanvas3.phase == 0) {
							MapObject.player = this;
							Globals.camera = MapObject.player;
						}
						MapObject.spawns[0] = this;
						break;
					}
					case 2: {
						if (GameCanvas3.phase == 1) {
							MapObject.player = this;
							Globals.camera = MapObject.player;
						}
						MapObject.spawns[1] = this;
						break;
					}
					case 3: {
						MapObject.spawns[2] = this;
						break;
					}
					case 4: {
						MapObject.spawns[3] = this;
						break;
					}
					default: {
						break;
					}
				}
				// Player-sized box, 8 wide and 8 tall, with its bottom at posY; it replaces the
				// box read from the file.
				moveSpeed = 8;
				boxLeft = -4;
				boxTop = -8;
				boxRight = 4;
				boxBottom = 0;
				velX = 0;
				velY = 0;
				break;
			}
			case 4: {
				// For type 4 only the case 4 branch matches here, so the object goes into
				// spawns[3] and gets the same speed and box as types 1 to 3.
				switch (objectType) {
					case 1: {
						MapObject.player = this;
						Globals.camera = MapObject.player;
						MapObject.spawns[0] = this;
						break;
					}
					case 2: {
						MapObject.spawns[1] = this;
						break;
					}
					case 3: {
						MapObject.spawns[2] = this;
						break;
					}
					case 4: {
						MapObject.spawns[3] = this;
						break;
					}
					default: {
						break;
					}
				}
				moveSpeed = 8;
				boxLeft = -4;
				boxTop = -8;
				boxRight = 4;
				boxBottom = 0;
				velX = 0;
				velY = 0;
				break;
			}
			case 7: {
				// Exit marker on layer 8, which tile collision and updateSurface skip. It starts
				// inactive so that the first openExitA call can claim it.
				layer = 8;
				MapObject.exitA = this;
				activated = false;
				break;
			}
			case 8:
			case 9:
			case 10:
			case 11: {
				// The six-slot array passes this check, and types 8 to 11 map to slots 0 to 3.
				if (MapObject.switches.length > 0) {
					MapObject.switches[objectType - 8] = this;
				}
				break;
			}
			case 16: {
				int isSet = 0;
				// Selects animation 1 when bit params[3] of level.bits is set, otherwise 0. With
				// params[3] 2 and bits 5 (binary 101), the shift and mask give 1. collectItem only
				// hands out an item while animIndex is 0.
				if (((level.bits >> params[3] & 0x1) == 0x1)) {
					animIndex = 1;
				} else {
					animIndex = 0;
				}
				break;
			}
			case 46: {
				layer = 8;
				MapObject.exitB = this;
				activated = false;
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Moves the shared exitA marker 25 pixels above the caller and starts animation animationId.
	 * Triggers call this on every tick while the player overlaps them, and the activated guard
	 * keeps the animation from restarting on each call. finishAnimation clears activated again
	 * once a type 7 marker's animation has ended.
	 */
	public void openExitA(int animationId) {
		if (!MapObject.exitA.activated) {
			MapObject.exitA.setAnimation(animationId, true);
			MapObject.exitA.activated = true;
			MapObject.exitA.loop = true;
			MapObject.exitA.posX = posX;
			MapObject.exitA.posY = posY - 25;
		}
	}

	/**
	 * Same as openExitA for the exitB marker, but placed exactly at the caller's position.
	 */
	public void openExitB(short animationId) {
		if (!MapObject.exitB.activated) {
			MapObject.exitB.setAnimation(animationId, true);
			MapObject.exitB.activated = true;
			MapObject.exitB.loop = true;
			MapObject.exitB.posX = posX;
			MapObject.exitB.posY = posY;
		}
	}

	/**
	 * Places the follower on the leader and seeds row 0 with the leader's state, so the first
	 * recorded step fills row 1 and later steps replay from row 0. Callers must pass a non-null
	 * leader, since its fields are read at once.
	 */
	public void setLeader(final MapObject pl) {
		leader = pl;
		history = new int[2][5];
		history[0][0] = leader.posX;
		history[0][1] = leader.posY;
		history[0][2] = leader.layer;
		history[0][3] = leader.animIndex;
		loop = leader.loop;
		histIndex = 0;
		histCount = 1;
		posX = leader.posX;
		posY = leader.posY;
		histOldest = 0;
	}

	/**
	 * Trace after setLeader, with row 0 holding L0. The leader moves to L1: row 1 takes L1 and the
	 * follower stays put. At L2: the follower takes L0 and row 0 takes L2. At L3: the follower
	 * takes L1 and row 1 takes L3. From then on the follower sits two recorded positions behind
	 * the leader.
	 */
	private void stepHistory() {
		if (histCount < 2) {
			histIndex = (histIndex + 1) % 2;
			history[histIndex][0] = leader.posX;
			history[histIndex][1] = leader.posY;
			history[histIndex][2] = leader.layer;
			// Stores the animation mod 8, so the chase animations 8 to 11 are replayed as 0 to 3.
			history[histIndex][3] = leader.animIndex % 8;
			history[histIndex][4] = (leader.loop ? 1 : 0);
			++histCount;
		} else {
			posX = history[histOldest][0];
			posY = history[histOldest][1];
			layer = history[histOldest][2];
			animIndex = history[histOldest][3];
			loop = (history[histOldest][4] == 1);
			setAnimation(animIndex, false);
			histIndex = histOldest;
			history[histIndex][0] = leader.posX;
			history[histIndex][1] = leader.posY;
			history[histIndex][2] = leader.layer;
			history[histIndex][3] = leader.animIndex % 8;
			history[histIndex][4] = (leader.loop ? 1 : 0);
			histOldest = (histOldest + 1) % 2;
		}
	}

	/**
	 * In mode 0 a follower coming back from mode 2 restarts its history from the leader's current
	 * spot. It then records only when the leader's position differs from the newest row, so a
	 * leader standing still does not close the gap.
	 */
	private void updateFollow() {
		switch (MapObject.moveMode) {
			case 0: {
				if (!following) {
					following = true;
					setLeader(leader);
					setAnimation(leader.animIndex % 8, false);
				}
				if (history[histIndex][0] == leader.posX && history[histIndex][1] == leader.posY) {
					break;
				}
				stepHistory();
				break;
			}
			case 1: {
				following = true;
				stepHistory();
				break;
			}
			case 2: {
				// Mode 2 keeps the follower on the leader on every tick and copies the leader's
				// layer once, when following switches to false.
				posX = leader.posX;
				posY = leader.posY;
				if (following) {
					layer = leader.layer;
					following = false;
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Builds the copy from source only; this object is not read. The animation reference is
	 * shared, params gets a new array of the same length filled by Utils.copyShorts, and fields
	 * not set here, such as level, layer and moveSpeed, keep their defaults.
	 */
	public MapObject copy(final MapObject source) {
		MapObject src = source;
		final MapObject n = new MapObject();
		n.type = src.type;
		n.animation = src.animation;
		n.animIndex = src.animIndex;
		n.flipX = src.flipX;
		n.flipY = src.flipY;
		n.activated = false;
		n.posX = src.posX;
		n.posY = src.posY;
		n.boxLeft = src.boxLeft;
		n.boxTop = src.boxTop;
		n.boxRight = src.boxRight;
		n.boxBottom = src.boxBottom;
		n.params = new short[src.params.length];
		Utils.copyShorts(src.params, 0, n.params, 0, src.params.length);
		return n;
	}

	/**
	 * Frees the animation data and drops the arrays. think, advanceFrame and draw read params or
	 * animation, so the object should not be updated or drawn after this.
	 */
	public void release() {
		if (animation != null) {
			animation.releaseData();
			animation = null;
		}
		params = null;
		flags = null;
	}

	/**
	 * Without force the call does nothing when the index equals animIndex, which lets per-tick
	 * callers keep a running sequence going. A negative index selects sequence -index mirrored
	 * against flipX: with flipX false, setAnimation(-3, true) plays sequence 3 with flipped true.
	 */
	public void setAnimation(int index, final boolean force) {
		if (!force && animIndex == index) {
			return;
		}
		if (index < 0) {
			index = -index;
			flipped = !flipX;
		} else {
			flipped = flipX;
		}
		prevFrame = animIndex;
		animIndex = index;
		frameIndex = 0;
		// Each frameSprites entry packs the frame id in its low 10 bits and the frame's duration
		// in ticks in bits 10 to 15.
		frameId = (animation.frameSprites[animIndex][0] & 1023);
		frameTimer = 0;
		animEnded = false;
	}

	public void advanceFrame() {
		// An index past the sequence table leaves the frame as it is instead of failing.
		if (animIndex >= animation.frameSprites.length) {
			return;
		}
		if (frameIndex >= animation.frameSprites[animIndex].length) {
			frameIndex = animation.frameSprites[animIndex].length - 1;
		}
		++frameTimer;
		// With an entry of 0x0C05 the frame id is 5 and the duration (0x0C05 >> 10) is 3 ticks. A
		// duration of 0 or 1 advances on every tick, because frameTimer has already been
		// incremented to 1.
		if (frameTimer < (animation.frameSprites[animIndex][frameIndex] & 0xFFFF) >> 10) {
			return;
		}
		++frameIndex;
		// animEnded becomes true on each wrap of a looping sequence, and on every tick once a
		// non-looping sequence reaches its end, where the last frame is held.
		if (frameIndex >= animation.frameSprites[animIndex].length) {
			animEnded = true;
			if (loop) {
				frameIndex = 0;
			} else {
				frameIndex = animation.frameSprites[animIndex].length - 1;
			}
		}
		frameId = (animation.frameSprites[animIndex][frameIndex] & 1023);
		frameTimer = 0;
	}

	public void update() {
		// Outside active mode 3 only returning objects move.
		if (GameCanvas3.activeMode != 3 && !returning) {
			return;
		}
		if (leader != null && !returning) {
			updateFollow();
		} else {
			prevX = posX;
			prevY = posY;
			posX += velX;
			posY += velY;
			if (this == MapObject.player) {
				// Keeps the player's whole box on the stage. With boxLeft -4, posX cannot go below
				// 4, and with boxRight 4 it cannot go above pMaxX - 4.
				posX = Utils.clamp(posX, 0 - boxLeft, level.stage.pMaxX - boxRight);
				posY = Utils.clamp(posY, 0 - boxTop, level.stage.pMaxY - boxBottom);
			}
		}
	}

	public void draw(final GameCanvas2 g, final int viewX, final int viewY) {
		// Converts map coordinates to screen coordinates by subtracting the view origin.
		int drawX = posX - viewX;
		int drawY = posY - viewY;
		animation.draw(g, drawX, drawY, flipped, flipY, frameId);
	}

	public void think() {
		// An object that is returning handles nothing else until recover clears the flag.
		if (returning) {
			recover();
			return;
		}
		// Exit markers release themselves even outside mode 3, so a marker can finish its
		// animation while a script or menu is showing.
		if (type == 7) {
			finishAnimation();
		}
		if (GameCanvas3.activeMode != 3) {
			return;
		}
		// Cleared on every call before any behaviour runs.
		MapObject.pressedKey = -1;
		if (this == MapObject.player) {
			updatePlayer();
			return;
		}
		// All types above 16 act as solid blockers that may start a script or a mode change when
		// bumped.
		if (type > 16) {
			pushPlayer();
			return;
		}
		switch (type) {
			case 0: {
				patrol();
				break;
			}
			case 5: {
				enterTrigger();
				break;
			}
			case 6: {
				handleTrigger();
				break;
			}
			case 13: {
				interact();
				break;
			}
			case 16: {
				collectItem();
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * While the player overlaps, shows the exit marker with animation 3. Pressing key 256 marks a
	 * save and switches to state 21.
	 */
	private void interact() {
		if (collidesWith(this, MapObject.player)) {
			openExitA(3);
			if (GameCanvas2.isPressed(256)) {
				GameCanvas3.hasSave = true;
				GameCanvas3.gameCanvas.setState(21);
			}
		}
	}

	/**
	 * The object's animIndex, read from the record, selects the trigger variant. 0 is a door
	 * opened by key 256 once a script value reaches a minimum, 1 runs a script automatically at a
	 * minimum, 2 and 3 do the same on an exact value, 4 is a door gated by the first party slot's
	 * level, and 5 is a door with its own script.
	 */
	private void handleTrigger() {
		if (collidesWith(this, MapObject.player)) {
			switch (animIndex) {
				case 0: {
					openExitA(3);
					if (GameCanvas2.isPressed(256)) {
						// Rounds the player's animation down to a multiple of 8 (13 gives 8) and
						// adds it to the target y below.
						int playerType = MapObject.player.animIndex >> 3 << 3;
						// params[4] indexes ScriptRunner.data and params[5] is the minimum. If the
						// door cannot open the player sees the msgNeedKey script instead. Each
						// outcome sets actionDone.
						if (ScriptRunner.data[params[4]] >= params[5]) {
							level.levelChanged = true;
							// params[3] equal to 1 tells the stage that the next map changes
							// tiles.
							level.stage.tilesChanged = (params[3] == 1);
							level.nextMap = params[0];
							level.nextX = params[1];
							level.nextY = playerType + params[2];
							ScriptRunner.startScript(MapObject.msgUnlock);
							GameCanvas3.gameCanvas.setState(9);
							MapObject.actionDone = true;
						} else {
							ScriptRunner.startScript(MapObject.msgNeedKey);
							GameCanvas3.gameCanvas.setState(9);
							MapObject.actionDone = true;
						}
					}
					break;
				}
				case 1: {
					// Runs script params[0] without a key press as soon as data[params[1]] reaches
					// params[2]; it fires again on every tick while the player overlaps and the
					// condition holds.
					if (ScriptRunner.data[params[1]] >= params[2]) {
						ScriptRunner.startScript(params[0]);
						GameCanvas3.gameCanvas.setState(9);
						MapObject.actionDone = true;
					}
					break;
				}
				case 2: {
					int playerType = MapObject.player.animIndex >> 3 << 3;
					// Same door move as variant 0, but automatic and only on an exact match with
					// params[5].
					if (ScriptRunner.data[params[4]] == params[5]) {
						level.levelChanged = true;
						level.stage.tilesChanged = (params[3] == 1);
						level.nextMap = params[0];
						level.nextX = params[1];
						level.nextY = playerType + params[2];
						ScriptRunner.startScript(MapObject.msgUnlock);
						GameCanvas3.gameCanvas.setState(9);
						MapObject.actionDone = true;
					}
					break;
				}
				case 3: {
					if (ScriptRunner.data[params[1]] == params[2]) {
						ScriptRunner.startScript(params[0]);
						GameCanvas3.gameCanvas.setState(9);
						MapObject.actionDone = true;
					}
					break;
				}
				case 4: {
					openExitA(3);
					// Sets the state from Utils.eventIds[params[4]] on every overlapping tick,
					// before the key check.
					GameCanvas3.gameCanvas.setState(Utils.eventIds[params[4]]);
					if (GameCanvas2.isPressed(256)) {
						int playerType = MapObject.player.animIndex >> 3 << 3;
						// Opens when data[params[4]] is positive and the first party slot's level
						// reaches params[5]. If the level is short, the needed level goes into
						// pendingCost for the msgNeedMore script: with params[5] 10 and level 8,
						// pendingCost becomes 10. Otherwise msgNeedCoins is shown.
						if (ScriptRunner.data[params[4]] > 0 && Pokedex.instance.slots[0].level >= params[5]) {
							level.levelChanged = true;
							level.stage.tilesChanged = (params[3] == 1);
							level.nextMap = params[0];
							level.nextX = params[1];
							level.nextY = playerType + params[2];
							ScriptRunner.startScript(MapObject.msgUnlock);
							GameCanvas3.gameCanvas.setState(9);
							MapObject.actionDone = true;
						} else if (Pokedex.instance.slots[0].level < params[5]) {
							MapObject.pendingCost = params[5];
							ScriptRunner.startScript(MapObject.msgNeedMore);
							GameCanvas3.gameCanvas.setState(9);
							MapObject.actionDone = true;
						} else {
							ScriptRunner.startScript(MapObject.msgNeedCoins);
							GameCanvas3.gameCanvas.setState(9);
							MapObject.actionDone = true;
						}
					}
					break;
				}
				case 5: {
					// This variant reads its check from params[5] and params[6], and runs script
					// params[4] instead of msgUnlock.
					if (ScriptRunner.data[params[5]] == params[6]) {
						int playerType = MapObject.player.animIndex >> 3 << 3;
						level.levelChanged = true;
						level.stage.tilesChanged = (params[3] == 1);
						level.nextMap = params[0];
						level.nextX = params[1];
						level.nextY = playerType + params[2];
						ScriptRunner.startScript(params[4]);
						GameCanvas3.gameCanvas.setState(9);
						MapObject.actionDone = true;
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	private void finishAnimation() {
		// Once the animation has ended the marker becomes inactive, so the next openExitA call can
		// move and restart it.
		if (animEnded) {
			activated = false;
			loop = true;
		}
	}

	/**
	 * Blocks the player at the edge it came through and runs the object's action. params.length
	 * selects the action: 1 runs script params[0]; 2 sets GameCanvas3.mode and animCount from
	 * params[0] and params[1] and goes to state 8 and then mode 3; 3 does the same and also runs
	 * script params[2] with nextState 8. Other lengths only block.
	 */
	private void pushPlayer() {
		MapObject.blockedSide = 0;
		if (chasing) {
			return;
		}
		if (collidesWith(this, MapObject.player)) {
			// Both boxes are taken once, before any push, so every test below compares the
			// player's bounds from before this tick's correction.
			int pLeft = MapObject.player.posX + MapObject.player.boxLeft;
			int pTop = MapObject.player.posY + MapObject.player.boxTop;
			int pRight = MapObject.player.posX + MapObject.player.boxRight;
			int pBottom = MapObject.player.posY + MapObject.player.boxBottom;
			int oLeft = posX + boxLeft;
			int oTop = posY + boxTop;
			int oRight = posX + boxRight;
			int oBottom = posY + boxBottom;
			if (collidesWith(this, MapObject.player)) {
				switch (MapObject.heading) {
					case 1: {
						// Moving up and still near the object's bottom: the player is put 15
						// pixels below that bottom. With oBottom 100 posY becomes 115, which puts
						// a top offset of -8 at 107, clear of the box. The object's own animIndex
						// shows the side that was hit, 0 to 3; it is set directly, so frameId
						// changes at the next advanceFrame step.
						if (pBottom <= oBottom + 10) {
							MapObject.player.posY = oBottom + 15;
							animIndex = 1;
							MapObject.blockedSide = 1;
							// The inner switch repeats the outer test with the same heading and
							// the same saved bounds, so it writes the same position, animIndex and
							// blockedSide before the action runs.
							if (params.length == 1) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								ScriptRunner.startScript(params[0]);
								GameCanvas3.gameCanvas.setState(9);
							}
							// Two parameters start a mode change instead of a script.
							if (params.length == 2) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								GameCanvas3.mode = params[0];
								GameCanvas3.animCount = params[1];
								GameCanvas3.gameCanvas.setState(8);
								GameCanvas3.gameCanvas.changeState(3, true);
							}
							// Three parameters start the mode change and also run script
							// params[2], whose end leads back to state 8.
							if (params.length == 3) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								GameCanvas3.mode = params[0];
								GameCanvas3.animCount = params[1];
								GameCanvas3.gameCanvas.setState(8);
								GameCanvas3.gameCanvas.changeState(3, true);
								ScriptRunner.nextState = 8;
								ScriptRunner.startScript(params[2]);
								GameCanvas3.gameCanvas.setState(9);
							}
						}
						break;
					}
					case 2: {
						// Moving down: the player is placed 10 pixels above the object's top.
						if (pTop <= oTop) {
							MapObject.player.posY = oTop - 10;
							MapObject.blockedSide = 2;
							animIndex = 0;
							if (params.length == 1) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								ScriptRunner.startScript(params[0]);
								GameCanvas3.gameCanvas.setState(9);
							}
							if (params.length == 2) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								GameCanvas3.mode = params[0];
								GameCanvas3.animCount = params[1];
								GameCanvas3.gameCanvas.setState(8);
								GameCanvas3.gameCanvas.changeState(3, true);
							}
							if (params.length == 3) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								GameCanvas3.mode = params[0];
								GameCanvas3.animCount = params[1];
								GameCanvas3.gameCanvas.setState(8);
								GameCanvas3.gameCanvas.changeState(3, true);
								ScriptRunner.nextState = 8;
								ScriptRunner.startScript(params[2]);
								GameCanvas3.gameCanvas.setState(9);
							}
						}
						break;
					}
					case 3: {
						// Moving right: the player's posX becomes the object's left edge minus
						// this object's boxRight.
						if (pRight <= oRight) {
							MapObject.player.posX = oLeft - boxRight;
							MapObject.blockedSide = 3;
							animIndex = 2;
							if (params.length == 1) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								ScriptRunner.startScript(params[0]);
								GameCanvas3.gameCanvas.setState(9);
							}
							if (params.length == 2) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								GameCanvas3.mode = params[0];
								GameCanvas3.animCount = params[1];
								GameCanvas3.gameCanvas.setState(8);
								GameCanvas3.gameCanvas.changeState(3, true);
							}
							if (params.length == 3) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								GameCanvas3.mode = params[0];
								GameCanvas3.animCount = params[1];
								GameCanvas3.gameCanvas.setState(8);
								GameCanvas3.gameCanvas.changeState(3, true);
								ScriptRunner.nextState = 8;
								ScriptRunner.startScript(params[2]);
								GameCanvas3.gameCanvas.setState(9);
							}
						}
						break;
					}
					case 4: {
						// Moving left: the player's posX becomes the object's right edge plus this
						// object's boxRight.
						if (pLeft >= oLeft) {
							MapObject.player.posX = oRight + boxRight;
							MapObject.blockedSide = 4;
							animIndex = 3;
							if (params.length == 1) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								ScriptRunner.startScript(params[0]);
								GameCanvas3.gameCanvas.setState(9);
							}
							if (params.length == 2) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								GameCanvas3.mode = params[0];
								GameCanvas3.animCount = params[1];
								GameCanvas3.gameCanvas.setState(8);
								GameCanvas3.gameCanvas.changeState(3, true);
							}
							if (params.length == 3) {
								switch (MapObject.heading) {
									case 1: {
										if (pBottom <= oBottom + 10) {
											System.out.println(MapObject.heading);
											MapObject.player.posY = oBottom + 15;
											animIndex = 1;
											MapObject.blockedSide = 1;
										}
										break;
									}
									case 2: {
										if (pTop <= oTop) {
											MapObject.player.posY = oTop - 10;
											MapObject.blockedSide = 2;
											animIndex = 0;
										}
										break;
									}
									case 3: {
										if (pRight <= oRight) {
											MapObject.player.posX = oLeft - boxRight;
											MapObject.blockedSide = 3;
											animIndex = 2;
										}
										break;
									}
									case 4: {
										if (pLeft >= oLeft) {
											MapObject.player.posX = oRight + boxRight;
											MapObject.blockedSide = 4;
											animIndex = 3;
										}
										break;
									}
									default: {
										break;
									}
								}
								GameCanvas3.mode = params[0];
								GameCanvas3.animCount = params[1];
								GameCanvas3.gameCanvas.setState(8);
								GameCanvas3.gameCanvas.changeState(3, true);
								ScriptRunner.nextState = 8;
								ScriptRunner.startScript(params[2]);
								GameCanvas3.gameCanvas.setState(9);
							}
						}
						break;
					}
					default: {
						break;
					}
				}
				if (MapObject.heading != 0) {
				}
			}
		}
	}

	private void collectItem() {
		MapObject.blockedSide = 0;
		int pLeft = MapObject.player.posX + MapObject.player.boxLeft;
		int pTop = MapObject.player.posY + MapObject.player.boxTop;
		int pRight = MapObject.player.posX + MapObject.player.boxRight;
		int pBottom = MapObject.player.posY + MapObject.player.boxBottom;
		int oLeft = posX + boxLeft;
		int oTop = posY + boxTop;
		int oRight = posX + boxRight;
		int oBottom = posY + boxBottom;
		if (collidesWith(this, MapObject.player)) {
			// animIndex 0 means the item is still there. The marker is placed over the player
			// rather than the item, because openExitA runs on the player.
			if (animIndex == 0) {
				MapObject.player.openExitA(1);
				if (GameCanvas2.isPressed(256)) {
					// A nonzero params[1] requires GameCanvas3.keyUnlocked. Without it the
					// msgNoItem script runs with grabbing set to 1; once taken, the same script
					// runs with grabbing 0.
					if (params[1] != 0 && !GameCanvas3.keyUnlocked) {
						MapObject.grabbing = 1;
						ScriptRunner.startScript(MapObject.msgNoItem);
						GameCanvas3.gameCanvas.setState(9);
					} else {
						// params[0] 0 adds an ordinary item and any other value adds a skill book;
						// params[2] indexes both the inventory and the name table.
						if (params[0] == 0) {
							Pokedex.instance.addItem(params[2]);
							MapObject.itemName = GameCanvas3.itemNames[params[2]];
						} else {
							Pokedex.instance.addBook(params[2]);
							MapObject.itemName = GameCanvas3.skillNames[params[2]];
						}
						StringBuffer str = new StringBuffer();
						// The message is a fixed prefix followed by the item or skill name, shown
						// through overlay 4 and state 17.
						str.append("\u83b7\u53d6");
						str.append(MapObject.itemName);
						GameCanvas3.goldCount++;
						GameCanvas3.gameCanvas.setOverlay(4);
						GameCanvas3.gameCanvas.showMessage(str.toString(), 2, 10);
						GameCanvas3.gameCanvas.setState(17);
						// Moving to animation 1 stops this item from being taken again. Bit
						// params[3] of the Hud.flags entry for level.nextMap is set as well.
						setAnimation(animIndex + 1, false);
						Hud.flags[level.nextMap] |= 1 << params[3];
					}
				}
			} else if (GameCanvas2.isPressed(256)) {
				MapObject.grabbing = 0;
				ScriptRunner.startScript(MapObject.msgNoItem);
				GameCanvas3.gameCanvas.setState(9);
			}
		}
	}

	/**
	 * Fires on contact with no key press, so walking onto the tile is enough to leave the map. A
	 * six-parameter trigger first requires the first party slot's level to reach params[4], and
	 * otherwise runs script params[5] and keeps the player here.
	 */
	private void enterTrigger() {
		if (collidesWith(this, MapObject.player)) {
			if (params.length == 6 && Pokedex.instance.slots[0].level < params[4]) {
				ScriptRunner.startScript(params[5]);
				GameCanvas3.gameCanvas.setState(9);
				return;
			}
			level.levelChanged = true;
			level.stage.tilesChanged = (params[3] == 1);
			level.nextMap = params[0];
			level.nextX = params[1];
			// Adds the player's animation block, animIndex rounded down to a multiple of 8, to
			// target y params[2].
			level.nextY = (MapObject.player.animIndex >> 3 << 3) + params[2];
			MapObject.exitRequested = true;
		}
	}

	/**
	 * update keeps moving a returning object by its velocity; this only decides when to stop. With
	 * moveSpeed 8, posX 100 and hitX 94 the gap is 6, so the object stops. The last object to stop
	 * resets GameCanvas3.frameCounterA.
	 */
	private void recover() {
		prevX = posX;
		prevY = posY;
		if ((velX != 0 && Math.abs(posX - GameCanvas3.hitX) <= moveSpeed) || (velY != 0 && Math.abs(posY - GameCanvas3.targetY) <= moveSpeed)) {
			returning = false;
			velX = 0;
			velY = 0;
			if (allSettled()) {
				GameCanvas3.frameCounterA = 0;
			}
		}
	}

	public boolean allSettled() {
		// Scans level.objects up to objectCount and returns false at the first object still
		// returning.
		for (int i = 0; i < level.objectCount; ++i) {
			if (level.objects[i].returning) {
				return false;
			}
		}
		return true;
	}

	private void patrol() {
		// During a chase patrollers stand still and count idle ticks.
		if (MapObject.chasing) {
			velX = 0;
			velY = 0;
			++idleTicks;
			if (idleTicks >= 400) {
			}
			return;
		}
		// A patroller that has prompted the player waits here 400 ticks before it can act again.
		if (!following) {
			velX = 0;
			velY = 0;
			++idleTicks;
			if (idleTicks >= 400) {
				following = true;
			}
			return;
		}
		if (!awake) {
			// Asleep, the position is clamped to the patrol segment, which snaps it onto an end so
			// the reversal test below can match even when the half-length is not a multiple of the
			// speed.
			posX = Utils.clamp(posX, patrolX1, patrolX2);
			posY = Utils.clamp(posY, patrolY1, patrolY2);
		}
		resolveTileCollision();
		// The first contact while no prompt is pending picks a random entry of params as the party
		// id and sets the shared prompted flag, which stops other patrollers from prompting until
		// it is cleared.
		if (!MapObject.prompted && following && collidesWith(this, MapObject.player) && params.length >= 1) {
			MapObject.prompted = true;
			idleTicks = 0;
			int pathIndex = Utils.randomRange(0, params.length - 1);
			GameCanvas3.gameCanvas.partyId = params[pathIndex];
			return;
		}
		// Seeing the player wakes the object: its zone grows by half, its speed rises to 6 and its
		// velocity points at the player. Losing sight puts it back to sleep with speed 2 and a new
		// patrol path around where it stopped.
		if (inSightOf(MapObject.player)) {
			if (!awake) {
				awake = true;
				expandZone();
				moveSpeed = 6;
			}
			setVelocity(posX - MapObject.player.posX, posY - MapObject.player.posY);
		} else {
			if (awake) {
				awake = false;
				shrinkZone();
				moveSpeed = 2;
				pickPatrolPath();
			}
			// The velocity on the patrol axis flips only when the position sits exactly on an end
			// of the segment.
			if (patrolHorizontal) {
				if (posX == patrolX1 || posX == patrolX2) {
					velX *= -1;
				}
			} else if (posY == patrolY1 || posY == patrolY2) {
				velY *= -1;
			}
		}
	}

	/**
	 * Chooses a random axis, a half-length from Utils.randomRange(2, 8) centred on the current
	 * position, and a random direction at moveSpeed.
	 */
	private void pickPatrolPath() {
		patrolHorizontal = (Utils.randomRange(0, 1) == 0);
		int pathLen = Utils.randomRange(2, 8);
		if (patrolHorizontal) {
			patrolX1 = posX - pathLen;
			patrolX2 = posX + pathLen;
			patrolY2 = (patrolY1 = posY);
			velX = (Utils.randomRange(0, 1) == 0 ? 1 : -1) * moveSpeed;
			velY = 0;
		} else {
			patrolY1 = posY - pathLen;
			patrolY2 = posY + pathLen;
			patrolX2 = (patrolX1 = posX);
			velY = (Utils.randomRange(0, 1) == 0 ? 1 : -1) * moveSpeed;
			velX = 0;
		}
	}

	/**
	 * Splits moveSpeed between the axes in proportion to the distance on each, moving against the
	 * sign of the offset, that is toward the target. With speed 6, dx 30 and dy -10: xRatio is 6 *
	 * 30 / 40 = 4 and yRatio is 2, giving velX -4 and velY 2. With both offsets 0, each axis gets
	 * the full speed in the positive direction.
	 */
	private void setVelocity(final int dx, final int dy) {
		int absX = Math.abs(dx);
		int absY = Math.abs(dy);
		int xRatio = moveSpeed;
		int yRatio = moveSpeed;
		if (absX != 0 || absY != 0) {
			xRatio = moveSpeed * absX / (absX + absY);
			yRatio = moveSpeed - xRatio;
		}
		velX = (dx > 0 ? -1 : 1) * xRatio;
		velY = (dy > 0 ? -1 : 1) * yRatio;
	}

	private boolean collidesWith(final MapObject a, final MapObject b) {
		// Trigger types 5 and 6 as a reach any layer; every other pair must share a layer. Both
		// boxes are turned into map coordinates before the overlap test.
		return (a.layer == b.layer || a.type == 5 || a.type == 6) && Utils.rectsOverlap(b.posX + b.boxLeft, b.posY + b.boxTop, b.posX + b.boxRight, b.posY + b.boxBottom, a.posX + a.boxLeft, a.posY + a.boxTop, a.posX + a.boxRight, a.posY + a.boxBottom);
	}

	/**
	 * Scales the zone by 3/2 with integer division, so -32 to 32 becomes -48 to 48. Division
	 * truncates toward zero, so an odd bound may not come back exactly: 33 becomes 49, and
	 * shrinkZone then gives 32.
	 */
	private void expandZone() {
		zoneX1 *= 3;
		zoneY1 *= 3;
		zoneX2 *= 3;
		zoneY2 *= 3;
		zoneX1 /= 2;
		zoneY1 /= 2;
		zoneX2 /= 2;
		zoneY2 /= 2;
	}

	/**
	 * Reverse of expandZone: multiplies by 2 and divides by 3, so 48 becomes 32.
	 */
	private void shrinkZone() {
		zoneX1 *= 2;
		zoneY1 *= 2;
		zoneX2 *= 2;
		zoneY2 *= 2;
		zoneX1 /= 3;
		zoneY1 /= 3;
		zoneX2 /= 3;
		zoneY2 /= 3;
	}

	/**
	 * The zone is placed around posX and posY and tested against the player's box; different
	 * layers never see each other.
	 */
	private boolean inSightOf(final MapObject p) {
		if (layer == p.layer) {
			return Utils.rectsOverlap(posX + zoneX1, posY + zoneY1, posX + zoneX2, posY + zoneY2, p.posX + p.boxLeft, p.posY + p.boxTop, p.posX + p.boxRight, p.posY + p.boxBottom);
		}
		return false;
	}

	/**
	 * Collision is resolved against the velocity set on the previous tick, then input sets the
	 * velocity that update applies next.
	 */
	private void updatePlayer() {
		resolveMovement();
		updateMovementInput();
	}

	private void pauseTrigger() {
		GameCanvas3 gameCanvas = GameCanvas3.gameCanvas;
		// Each call has a 2 in 100 chance of picking a party id from the first random table. A
		// result of -1 means none and resets the id to 0; any other value sets prompted.
		if (GameCanvas3.randomEnabled && Utils.randomRange(0, 99) < 2) {
			GameCanvas3.gameCanvas.partyId = pickRandomValue();
			if (GameCanvas3.gameCanvas.partyId != -1) {
				MapObject.prompted = true;
			} else {
				GameCanvas3.gameCanvas.partyId = 0;
			}
		}
	}

	private int pickRandomValue() {
		int idx = 0;
		int length = Utils.randomTables[idx].length;
		return Utils.randomTables[idx][Utils.randomRange(0, length - 1)];
	}

	private void updateMovementInput() {
		// Velocity is cleared first, so no key held means no movement. Keys are checked in order
		// up (1), down (16), left (64) and right (4), and the first match wins.
		velX = 0;
		velY = 0;
		if (MapObject.chasing) {
			if (GameCanvas3.activeMode == 3) {
				if (GameCanvas2.isPressed(1) || GameCanvas2.isHeld(1)) {
					velX = 0;
					velY = -moveSpeed;
					loop = true;
					// On layer 8 the player still moves but keeps its animation and cannot trigger
					// a random encounter.
					if (layer != 8) {
						setAnimation(8, false);
						pauseTrigger();
					}
				} else if (GameCanvas2.isPressed(16) || GameCanvas2.isHeld(16)) {
					velX = 0;
					velY = moveSpeed;
					loop = true;
					if (layer != 8) {
						setAnimation(9, false);
						pauseTrigger();
					}
				} else if (GameCanvas2.isPressed(64) || GameCanvas2.isHeld(64)) {
					velY = 0;
					velX = -moveSpeed;
					loop = true;
					if (layer != 8) {
						setAnimation(10, false);
						pauseTrigger();
					}
				} else if (GameCanvas2.isPressed(4) || GameCanvas2.isHeld(4)) {
					velY = 0;
					velX = moveSpeed;
					loop = true;
					if (layer != 8) {
						setAnimation(11, false);
						pauseTrigger();
					}
				} else {
					// With no direction key the idle animation keeps the block of 8 and takes
					// animIndex mod 4: walking animation 5 gives 1, 7 gives 3.
					setAnimation((animIndex >> 3 << 3) + animIndex % 4, false);
				}
			}
		} else if (GameCanvas3.activeMode == 3) {
			if (GameCanvas2.isPressed(1) || (GameCanvas2.isHeld(1) && MapObject.blockedSide != 1)) {
				velX = 0;
				velY = -moveSpeed;
				loop = true;
				MapObject.heading = 1;
				if (layer != 8) {
					setAnimation(4, false);
					pauseTrigger();
				}
			} else if (GameCanvas2.isPressed(16) || (GameCanvas2.isHeld(16) && MapObject.blockedSide != 2)) {
				velX = 0;
				velY = moveSpeed;
				loop = true;
				MapObject.heading = 2;
				if (layer != 8) {
					setAnimation(5, false);
					pauseTrigger();
				}
			} else if (GameCanvas2.isPressed(64) || (GameCanvas2.isHeld(64) && MapObject.blockedSide != 4)) {
				velY = 0;
				velX = -moveSpeed;
				loop = true;
				MapObject.heading = 4;
				if (layer != 8) {
					setAnimation(6, false);
					pauseTrigger();
				}
			} else if (GameCanvas2.isPressed(4) || (GameCanvas2.isHeld(4) && MapObject.blockedSide != 3)) {
				velY = 0;
				velX = moveSpeed;
				loop = true;
				MapObject.heading = 3;
				if (layer != 8) {
					setAnimation(7, false);
					pauseTrigger();
				}
			} else {
				setAnimation((animIndex >> 3 << 3) + animIndex % 4, false);
			}
		}
	}

	public void updateSurface() {
		// Exit markers keep layer 8.
		if (layer == 8) {
			return;
		}
		int tileCode = findTileCode();
		// Codes 8 and 9 give layers 0 and 2, and codes 4 to 7 give layers 0, 2, 4 and 6. Other
		// codes leave the layer as it is.
		if (tileCode >= 8) {
			layer = (tileCode - 8) * 2;
		} else if (tileCode >= 4) {
			layer = (tileCode - 4) * 2;
		}
	}

	/**
	 * Returns 0 as soon as any covered tile has code 0. Otherwise it returns the code of the last
	 * tile scanned, the bottom-right one, because the clamped ranges always cover at least one
	 * tile.
	 */
	private int findTileCode() {
		int left = posX + boxLeft;
		int right = posX + boxRight;
		int top = posY + boxTop;
		int bottom = posY + boxBottom;
		// Integer division turns pixel edges into tile indexes. The clamp keeps indexes inside the
		// stage, so a box partly off the map reads the border tiles.
		int colL = left / level.stage.tileW;
		int rowT = top / level.stage.tileH;
		int colR = right / level.stage.tileW;
		int rowB = bottom / level.stage.tileH;
		int startCol = Utils.clamp(colL, 0, level.stage.w - 1);
		int endCol = Utils.clamp(colR, 0, level.stage.w - 1);
		int startRow = Utils.clamp(rowT, 0, level.stage.h - 1);
		int endRow = Utils.clamp(rowB, 0, level.stage.h - 1);
		byte c = -1;
		for (int x = startCol; x <= endCol; ++x) {
			for (int y = startRow; y <= endRow; ++y) {
				c = level.stage.attributes[y * level.stage.w + x];
				if (c == 0) {
					return c;
				}
			}
		}
		return c;
	}

	/**
	 * Works in three passes. The first takes the layer from the first ramp tile (code 4 to 7)
	 * under the box. The second pushes the box out of solid tiles on the edges it is moving
	 * toward. The third slides the object around a corner when the tile it hit is of a given kind.
	 * Only one slide is applied per call.
	 */
	private void resolveTileCollision() {
		collisionMask = 0;
		if (MapObject.chasing) {
			checkTileBlock();
			return;
		}
		// Exit markers do not collide with tiles.
		if (layer == 8) {
			return;
		}
		int left = posX + boxLeft;
		int right = posX + boxRight;
		int top = posY + boxTop;
		int bottom = posY + boxBottom;
		int colL = left / level.stage.tileW;
		int rowT = top / level.stage.tileH;
		int colR = right / level.stage.tileW;
		int rowB = bottom / level.stage.tileH;
		int startCol = Utils.clamp(colL, 0, level.stage.w - 1);
		int endCol = Utils.clamp(colR, 0, level.stage.w - 1);
		int startRow = Utils.clamp(rowT, 0, level.stage.h - 1);
		int endRow = Utils.clamp(rowB, 0, level.stage.h - 1);
		collisionMask = 0;
		for (int x = startCol; x <= endCol; ++x) {
			for (int y = startRow; y <= endRow; ++y) {
				byte c = level.stage.attributes[y * level.stage.w + x];
				if (c >= 4 && c < 8) {
					layer = (c - 4) * 2;
					collisionMask = 1;
					break;
				}
			}
			if (collisionMask == 1) {
				break;
			}
		}
		collisionMask = 0;
		for (int x = startCol; x <= endCol; ++x) {
			for (int y = startRow; y <= endRow; ++y) {
				byte c = level.stage.attributes[y * level.stage.w + x];
				// A tile is solid when its code is 0, or 9 on layer 0, or 8 on layer 2; all other
				// tiles are skipped.
				if (c != 0 && (layer != 0 || c != 9) && (layer != 2 || c != 8)) {
					continue;
				}
				if (x == startCol && velX < 0) {
					// Moving left into a solid tile in the left column puts the box's left edge on
					// that tile's right edge. With tileW 16, x 3 and boxLeft -4, posX becomes 68
					// and the left edge 64.
					posX = (x + 1) * level.stage.tileW - boxLeft;
					collisionMask |= 4;
				}
				if (x == endCol && velX > 0) {
					// The -1 leaves one pixel between the right edge and the tile, so the next
					// scan does not count the same column as overlapped.
					posX = x * level.stage.tileW - boxRight - 1;
					collisionMask |= 8;
				}
				if (y == startRow && velY < 0) {
					posY = (y + 1) * level.stage.tileH - boxTop;
					collisionMask |= 1;
				}
				if (y == endRow && velY > 0) {
					posY = y * level.stage.tileH - boxBottom - 1;
					collisionMask |= 2;
				}
			}
		}
		int seg = -1;
		if ((collisionMask & 4) != 0) {
			byte c = level.stage.attributes[startRow * level.stage.w + startCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				// Slides by the part of the step lost in the push. With moveSpeed 8 and 2 pixels
				// gained horizontally the object moves up by 6. The max keeps the slide from going
				// beyond the box's starting row.
				posY -= moveSpeed - Math.abs(posX - prevX);
				posY = Math.max((startRow + 1) * level.stage.tileH - boxBottom - 1, posY);
				return;
			}
			c = level.stage.attributes[endRow * level.stage.w + startCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				// Slides down by the lost part of the step instead, limited so that the box does
				// not go past its ending row.
				posY += moveSpeed - Math.abs(posX - prevX);
				posY = Math.min(endRow * level.stage.tileH - boxTop + 1, posY);
				return;
			}
		}
		if ((collisionMask & 8) != 0) {
			byte c = level.stage.attributes[startRow * level.stage.w + endCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				posY -= moveSpeed - Math.abs(posX - prevX);
				posY = Math.max((startRow + 1) * level.stage.tileH - boxBottom - 1, posY);
				return;
			}
			c = level.stage.attributes[endRow * level.stage.w + endCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				posY += moveSpeed - Math.abs(posX - prevX);
				posY = Math.min(endRow * level.stage.tileH - boxTop + 1, posY);
				return;
			}
		}
		if ((collisionMask & 0x1) != 0) {
			byte c = level.stage.attributes[startRow * level.stage.w + startCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				// Blocked vertically: the same sliding rule works along x, using the vertical
				// progress made since prevY.
				posX -= moveSpeed - Math.abs(posY - prevY);
				posX = Math.max(posX, (startCol + 1) * level.stage.tileW - boxRight - 1);
				return;
			}
			c = level.stage.attributes[startRow * level.stage.w + endCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				posX += moveSpeed - Math.abs(posY - prevY);
				posX = Math.min(posX, endCol * level.stage.tileW - boxLeft + 1);
				return;
			}
		}
		if ((collisionMask & 0x2) != 0) {
			byte c = level.stage.attributes[endRow * level.stage.w + startCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				posX -= moveSpeed - Math.abs(posY - prevY);
				posX = Math.max(posX, (startCol + 1) * level.stage.tileW - boxRight - 1);
				return;
			}
			c = level.stage.attributes[endRow * level.stage.w + endCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				posX += moveSpeed - Math.abs(posY - prevY);
				posX = Math.min(posX, endCol * level.stage.tileW - boxLeft + 1);
				return;
			}
		}
	}

	/**
	 * Chase variant of the tile scan: it moves nothing and only sets onPath. A ramp tile under the
	 * box sets it to true. In the second scan each non-solid tile clears it and a solid tile on an
	 * edge being moved toward sets it, so the value depends on the last such tile in column-major
	 * order.
	 */
	private void checkTileBlock() {
		int left = posX + boxLeft;
		int right = posX + boxRight;
		int top = posY + boxTop;
		int bottom = posY + boxBottom;
		int colL = left / level.stage.tileW;
		int rowT = top / level.stage.tileH;
		int colR = right / level.stage.tileW;
		int rowB = bottom / level.stage.tileH;
		int startCol = Utils.clamp(colL, 0, level.stage.w - 1);
		int endCol = Utils.clamp(colR, 0, level.stage.w - 1);
		int startRow = Utils.clamp(rowT, 0, level.stage.h - 1);
		int endRow = Utils.clamp(rowB, 0, level.stage.h - 1);
		collisionMask = 0;
		for (int x = startCol; x <= endCol; ++x) {
			for (int y = startRow; y <= endRow; ++y) {
				byte c = level.stage.attributes[y * level.stage.w + x];
				if (c >= 4 && c < 8) {
					MapObject.onPath = true;
					break;
				}
			}
			if (collisionMask == 1) {
				break;
			}
		}
		collisionMask = 0;
		for (int x = startCol; x <= endCol; ++x) {
			for (int y = startRow; y <= endRow; ++y) {
				byte c = level.stage.attributes[y * level.stage.w + x];
				if (c != 0 && (layer != 0 || c != 9) && (layer != 2 || c != 8)) {
					MapObject.onPath = false;
					continue;
				}
				if (x == startCol && velX < 0) {
					MapObject.onPath = true;
				}
				if (x == endCol && velX > 0) {
					MapObject.onPath = true;
				}
				if (y == startRow && velY < 0) {
					MapObject.onPath = true;
				}
				if (y == endRow && velY > 0) {
					MapObject.onPath = true;
				}
			}
		}
		int seg = -1;
		if ((collisionMask & 4) != 0) {
			byte c = level.stage.attributes[startRow * level.stage.w + startCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				MapObject.onPath = true;
				return;
			}
			c = level.stage.attributes[endRow * level.stage.w + startCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				MapObject.onPath = true;
				return;
			}
		}
		if ((collisionMask & 8) != 0) {
			byte c = level.stage.attributes[startRow * level.stage.w + endCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				MapObject.onPath = true;
				return;
			}
			c = level.stage.attributes[endRow * level.stage.w + endCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				MapObject.onPath = true;
				return;
			}
		}
		if ((collisionMask & 0x1) != 0) {
			byte c = level.stage.attributes[startRow * level.stage.w + startCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				MapObject.onPath = true;
				return;
			}
			c = level.stage.attributes[startRow * level.stage.w + endCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				MapObject.onPath = true;
				return;
			}
		}
		if ((collisionMask & 0x2) != 0) {
			byte c = level.stage.attributes[endRow * level.stage.w + startCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				MapObject.onPath = true;
				return;
			}
			c = level.stage.attributes[endRow * level.stage.w + endCol];
			if (c == -1 || (layer == 0 && c == 8) || (layer == 2 && c == 9)) {
				MapObject.onPath = true;
				return;
			}
		}
	}

	/**
	 * The player uses the same tile collision as patrollers.
	 */
	private void resolveMovement() {
		int step = maxStep;
		this.resolveTileCollision();
	}
}
