/**
 * Holds a game object's numbers, texts, skill buffer and owner on top of Entity. copyFrom
 * duplicates another GameState, and loadFrom fills the fields from a DataProvider record, mapping
 * each source field to a differently named field here.
 */
public class GameState extends Entity {
	public int score = 0;
	public int lives = 0;
	public int level = 0;
	public int speed = 0;
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	public boolean visible = false;
	public static GameState[] pool = new GameState[0];
	public int timer = 0;
	public int phase = 0;
	public int maxHealth = 100;
	public int health = 0;
	public boolean alive = false;
	public int ammo = 0;
	public boolean paused = false;
	public int count = 1;
	public short[] buffer = new short[16];
	public int delay = 0;
	public int mode = 2;
	public int flags = 0;
	public String nameText = "";
	public String labelText = "";
	public MapObject owner = null;
	public int bonus = 0;
	public int penalty = 0;
	
	/**
	 * t must be a GameState, or the cast throws ClassCastException; the Entity part is copied
	 * first.
	 */
	public void copyFrom(Entity t) {
		super.copyFrom(t);
		GameState other = (GameState)t;
		score = other.score;
		lives = other.lives;
		speed = other.speed;
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
		timer = other.timer;
		phase = other.phase;
		maxHealth = other.maxHealth;
		health = other.health;
		alive = other.alive;
		paused = other.paused;
		count = other.count;
		delay = other.delay;
		mode = other.mode;
		flags = other.flags;
		level = other.level;
		ammo = other.ammo;
		nameText = other.nameText;
		labelText = other.labelText;
		bonus = other.bonus;
		penalty = other.penalty;
		// The target is this object's own buffer, using its length, so the array reference is not
		// shared with the source.
		Utils.copyArray(other.buffer, 0, buffer, 0, buffer.length);
		// A non-null owner is replaced by the result of owner.copy, and a null owner stays null.
		if(other.owner != null){
			owner = other.owner.copy(other.owner);
		} else {
			owner = other.owner;
		}
	}
	
	public void loadFrom(DataProvider t) {
		super.copyFromLoaded(t);
		timer = t.endFrame;
		phase = t.levelIndex;
		score = t.step;
		lives = t.mode;
		level = t.state;
		speed = t.frameCounter;
		x = t.tileX;
		y = t.tileY;
		width = t.bonusX;
		height = t.bonusY;
		maxHealth = t.maxLife;
		health = t.gold;
		alive = t.isBoss;
		ammo = t.exp;
		paused = t.isFlying;
		count = t.multiplier;
		delay = t.cooldown;
		mode = t.targetCount;
		flags = t.rarity;
		nameText = t.titleText;
		labelText = t.descriptionText;
		bonus = t.goldReward;
		penalty = t.expReward;
		// Unlike copyFrom, this assigns the provider's array itself, so a change made through
		// either object is seen by the other.
		buffer = t.skillIds;
	}
}
