/**
 * Base for a group of Unit slots driven by loaded rules; loadFrom takes the type, the rule count
 * and the provider's rules array itself. applyMode resets the first count slots and then calls the
 * onUpdate hook. Mode 0 sets hit counts to 1000, modes 1 and 2 set them to 0, and other modes keep
 * them; every mode clears action counts and resets the slot arrays. slots must hold at least count
 * units.
 */
public abstract class Party {
   public int typeId = -1;
   public Unit[] slots = new Unit[0];
   public static final int[] zeroPair = new int[]{0, 0};
   public short[] rules = new short[0];
   public int count = 0;

   public void onUpdate() {
   }

   public void onDispose() {
   }

   public void loadFrom(DataProvider provider) {
      this.typeId = provider.typeId;
      this.count = provider.ruleCount;
      this.rules = provider.rules;
   }

   public void applyMode(int mode) {
      this.resetSlotsForMode(mode);
      this.onUpdate();
   }

   public void resetSlotsForMode(int mode) {
      switch(mode) {
      case 0:
         for(int slot = 0; slot < this.count; ++slot) {
            this.slots[slot].hitCount = 1000;
         }
         break;
      case 1:
      case 2:
         for(int slot = 0; slot < this.count; ++slot) {
            this.slots[slot].hitCount = 0;
         }
      }

      for(int slot = 0; slot < this.count; ++slot) {
         this.slots[slot].actionCount = 0;
         this.slots[slot].resetArrays();
      }

   }
}
