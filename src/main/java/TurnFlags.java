/**
 * Holds three flags and an int level behind plain getters and setters. reset() and clear() both
 * turn active and paused off and differ only in ready, which reset sets true and clear sets false.
 */
public class TurnFlags {
    private boolean active;
    private boolean ready;
    private boolean paused;
    /**
     * reset and clear leave level alone; only setLevel changes it.
     */
    private int level;
    
    public void reset() {
        this.active = false;
        this.ready = true;
        this.paused = false;
    }
    
    public void clear() {
        this.active = false;
        this.ready = false;
        this.paused = false;
    }
    
    public void setReady(final boolean ready) {
        this.ready = ready;
    }
    
    public void setPaused(final boolean paused) {
        this.paused = paused;
    }
    
    public void setLevel(final int level) {
        this.level = level;
    }
    
    public int getLevel() {
        return this.level;
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    public boolean isReady() {
        return this.ready;
    }
    
    public boolean isPaused() {
        return this.paused;
    }
}
