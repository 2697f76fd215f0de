/**
 * Adds eight integer adjustments on top of Entity data and fills them either from another instance
 * or from a loaded DataProvider. Both paths run the matching Entity method first, so inherited
 * fields are set before these.
 */
public abstract class Modifiers extends Entity {
    public int attackBonus;
    public int defenseBonus;
    public int speedBonus;
    public int hpBonus;
    public int magicBonus;
    public int critBonus;
    public int evadeBonus;
    public int levelCap;
    
    /**
     * Every field starts at 0 except hpBonus and levelCap, which start at -1.
     */
    public Modifiers() {
        this.attackBonus = 0;
        this.defenseBonus = 0;
        this.speedBonus = 0;
        this.hpBonus = -1;
        this.magicBonus = 0;
        this.critBonus = 0;
        this.evadeBonus = 0;
        this.levelCap = -1;
    }
    
    /**
     * The cast throws ClassCastException if other is not a Modifiers.
     */
    public void copyFrom(final Entity other) {
        super.copyFrom(other);
        final Modifiers collectable = (Modifiers)other;
        this.attackBonus = collectable.attackBonus;
        this.defenseBonus = collectable.defenseBonus;
        this.speedBonus = collectable.speedBonus;
        this.hpBonus = collectable.hpBonus;
        this.magicBonus = collectable.magicBonus;
        this.critBonus = collectable.critBonus;
        this.evadeBonus = collectable.evadeBonus;
        this.levelCap = collectable.levelCap;
    }
    
    /**
     * Provider fields are paired by position and their names do not match, for example count feeds
     * attackBonus and targetIndex feeds levelCap.
     */
    public void loadFrom(final DataProvider provider) {
        super.copyFromLoaded(provider);
        this.attackBonus = provider.count;
        this.defenseBonus = provider.bonusValue;
        this.speedBonus = provider.mode;
        this.hpBonus = provider.lastIndex;
        this.magicBonus = provider.startFrame;
        this.critBonus = provider.tileX;
        this.evadeBonus = provider.tileY;
        this.levelCap = provider.targetIndex;
    }
}
