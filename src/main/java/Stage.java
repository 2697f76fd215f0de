/*
 * Party holding five BattleUnit slots. The no-argument constructor only fills the slots. The
 * indexed one also reads a type id, a rule count and that many rules from a bundled resource,
 * starting at GameCanvas3.levelOffsets[index]. removeAt closes a gap by shifting slots down.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Stage extends Party {
    public static final int[] levelThresholds;
    public static short[][] tileGrid;
    
    public Stage() {
        super.slots = new BattleUnit[5];
        for (int i = 0; i < super.slots.length; ++i) {
            super.slots[i] = new BattleUnit();
        }
    }
    
    public Stage(final int index) {
        final String s = "/et";
        // Each value is a big-endian 16-bit number, as DataInputStream.readShort reads it.
        final DataInputStream dataInputStream = new DataInputStream(s.getClass().getResourceAsStream(s));
        try {
            // Jumps to this level's record; an IOException is ignored, and fields read before it
            // stay set.
            dataInputStream.skipBytes(GameCanvas3.levelOffsets[index]);
            super.typeId = dataInputStream.readShort();
            super.count = dataInputStream.readShort();
            super.rules = new short[super.count];
            for (int i = 0; i < super.count; ++i) {
                super.rules[i] = dataInputStream.readShort();
                System.out.println();
            }
            // Five fresh units are made whatever count was read.
            super.slots = new BattleUnit[5];
            for (int j = 0; j < super.slots.length; ++j) {
                super.slots[j] = new BattleUnit();
            }
            dataInputStream.close();
        }
        catch (IOException ex) {}
    }
    
    public void removeAt(final int index) {
        // index must be below count; later slots move down one place, count drops by one and the
        // array keeps length 5.
        for (int i = index; i < super.count - 1; ++i) {
            super.slots[i] = super.slots[i + 1];
        }
        --super.count;
    }
    
    static {
        // Entries rise by 5 every two indexes, from 0 at index 0 to 20 at indexes 8 and 9.
        levelThresholds = new int[] { 0, 0, 5, 5, 10, 10, 15, 15, 20, 20 };
        Stage.tileGrid = new short[0][0];
    }
}
