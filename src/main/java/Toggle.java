/**
 * Holds one enabled flag, which starts true.
 */
class Toggle {
   boolean enabled = true;

   public Toggle() {
   }
}
