import java.io.DataInputStream;
import java.io.IOException;

public class Stage extends Party {
    public static final int[] levelThresholds;
    public static short[][] tileGrid;
    
    public Stage() {
        super.units = new BattleUnit[5];
        for (int i = 0; i < super.units.length; ++i) {
            super.units[i] = new BattleUnit();
        }
    }
    
    public Stage(final int index) {
        final String s = "/et";
        final DataInputStream dataInputStream = new DataInputStream(s.getClass().getResourceAsStream(s));
        try {
            dataInputStream.skip(GameCanvas3.levelOffsets[index]);
            super.width = dataInputStream.readShort();
            super.count = dataInputStream.readShort();
            super.tileList = new short[super.count];
            for (int i = 0; i < super.count; ++i) {
                super.tileList[i] = dataInputStream.readShort();
                System.out.println();
            }
            super.units = new BattleUnit[5];
            for (int j = 0; j < super.units.length; ++j) {
                super.units[j] = new BattleUnit();
            }
            dataInputStream.close();
            final Object released = null;
        }
        catch (IOException ex) {}
    }
    
    public void removeAt(final int index) {
        for (int i = index; i < super.count - 1; ++i) {
            super.units[i] = super.units[i + 1];
        }
        --super.count;
    }
    
    static {
        levelThresholds = new int[] { 0, 0, 5, 5, 10, 10, 15, 15, 20, 20 };
        Stage.tileGrid = new short[0][0];
    }
}
