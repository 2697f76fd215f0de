/*
 * Holds one image reference and can drop it and request garbage collection.
 */
import javax.microedition.lcdui.Image;

public class ImageHolder {
    private Image image;
    
    public void release() {
        this.image = null;
        System.gc();
    }
}
