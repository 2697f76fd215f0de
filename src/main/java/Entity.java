/**
 * Named data record with a kind, int values, short params and a short grid. copyFrom copies
 * element by element into this object's existing arrays, looping over its own lengths, so the
 * other object's arrays must be at least as large. copyFromLoaded instead takes the provider's
 * arrays by reference, with tag becoming description. Because each provider read allocates new
 * arrays, later reads replace those arrays in the provider rather than changing the ones this
 * entity holds.
 */
public abstract class Entity {
   public boolean ready = false;
   public String name = "";
   public String description = "";
   public int kindId = -1;
   public int[] values = new int[6];
   public short[] params = new short[3];
   public short[][] grid = new short[3][3];

   public void copyFrom(Entity other) {
      this.name = other.name;
      this.description = other.description;
      this.kindId = other.kindId;

      int index;
      for(index = 0; index < this.values.length; ++index) {
         this.values[index] = other.values[index];
      }

      for(index = 0; index < this.params.length; ++index) {
         this.params[index] = other.params[index];
      }

      for(index = 0; index < this.grid.length; ++index) {
         for(int column = 0; column < this.grid[index].length; ++column) {
            this.grid[index][column] = other.grid[index][column];
         }
      }

   }

   public void copyFromLoaded(DataProvider provider) {
      this.name = provider.name;
      this.description = provider.tag;
      this.kindId = provider.typeId;
      this.values = provider.values;
      this.params = provider.shortParams;
      this.grid = provider.shortGrid;
   }

   public String toString() {
      return this.name;
   }
}
