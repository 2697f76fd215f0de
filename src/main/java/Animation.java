/*
 * Loads sprite animations from a binary description and draws their frames from one sheet image.
 * Data arrives either through the name-based constructor, which opens a .bin resource that names
 * its PNG, or through load, which picks a sheet from the shared imageCache by number. Both then
 * read source rectangles, per-frame parts and per-sprite entries in that fixed order. draw builds
 * one frame by clipping the graphics to each part's rectangle and drawing the whole sheet,
 * possibly mirrored, so that the wanted region falls inside the clip. releaseData drops the
 * per-instance arrays, while cached sheets stay shared by all instances.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
   String[] frameNames;
   public int frameIndex = -1;
   byte[] rawData = null;
   private String pngPath = "";
   /**
    * Sheets shared by every instance loaded through load, keyed by imageNumber minus one, so valid
    * numbers run from 1 to 53. A slot is filled once and reused after that.
    */
   public static Image[] imageCache = new Image[53];
   public int frameNumber;
   public int imageNumber;
   public int imageIndex;
   /**
    * Size of the sheet in use, held in width and height. draw trims rectangles against it and
    * mirrors offsets with it, so it stays 0 until an image is attached.
    */
   private short width;
   private short height;
   /**
    * Flat list of rectangles, four shorts each (x, y, width, height); rectangle r starts at r * 4.
    */
   private short[] sourceRects;
   /**
    * One array per frame, selected by draw's frame argument; its length is always a multiple of
    * four.
    */
   private short[][] frameParts;
   /**
    * Per-sprite lists of 16-bit entries read little-endian.
    */
   public short[][] frameSprites;
   /**
    * Two bytes per sprite, at sprite * 2 and sprite * 2 + 1.
    */
   public byte[] frameFlags;
   /**
    * Set only by the .bin constructor or loadImage; while null, draw falls back to
    * imageCache[imageIndex].
    */
   public Image image = null;

   public Animation(String[] frameNames) {
      this.frameNames = frameNames;
   }

   /**
    * Opens name + ".bin" through the String class's resource lookup; the file's first field is a
    * UTF base name for the PNG. With loadNow the image is created at once. Otherwise only its path
    * is kept, and loadImage must run before draw, because width and height stay 0 and draw would
    * trim every part away.
    */
   public Animation(String name, int imageId, boolean loadNow) {
      try {
         StringBuffer binPath = new StringBuffer();
         binPath.append(name);
         binPath.append(".bin");
         DataInputStream stream = new DataInputStream(binPath.toString().getClass().getResourceAsStream(binPath.toString()));
         // From here on name holds the base name read from the file, not the argument.
         name = stream.readUTF();
         StringBuffer pngName = new StringBuffer();
         pngName.append(name);
         pngName.append(".png");
         if (loadNow) {
            this.image = Utils.createImage(imageId, pngName.toString());
            this.width = (short)this.image.getWidth();
            this.height = (short)this.image.getHeight();
         } else {
            this.pngPath = pngName.toString();
         }

         // These reads must keep this order, since each one continues the stream where the
         // previous one stopped.
         this.readRects(stream);
         this.readParts(stream);
         this.readFrameSprites(stream);
         stream.close();
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the constructor unchanged through rethrow.
         throw rethrow(thrown);
      }
   }

   public short[] getSourceRects() {
      return this.sourceRects;
   }

   /**
    * Reads a two-byte image number and attaches the matching cached sheet, loading it from "/" +
    * frameNames[number] on first use. The name table is indexed by the number itself and the cache
    * by number - 1: number 5 reads frameNames[5] and fills slot 4. A number of 0 gives index -1
    * and fails with an index exception, which is rethrown. image is not set, so draw uses the
    * cache.
    */
   public void load(DataInputStream stream) {
      try {
         this.imageNumber = stream.readUnsignedShort();
         this.imageIndex = this.imageNumber - 1;
         // Both branches record the sheet's size, so an instance that finds the slot already
         // filled still gets correct trimming bounds.
         if (imageCache[this.imageIndex] == null) {
            String fileName = this.frameNames[this.imageNumber];
            imageCache[this.imageIndex] = Utils.loadImage(new StringBuffer().append("/").append(fileName).toString());
            this.width = (short)imageCache[this.imageIndex].getWidth();
            this.height = (short)imageCache[this.imageIndex].getHeight();
         } else {
            this.width = (short)imageCache[this.imageIndex].getWidth();
            this.height = (short)imageCache[this.imageIndex].getHeight();
         }

         this.readRects(stream);
         this.readParts(stream);
         this.readFrameSprites(stream);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Reads an int count, then four ints per rectangle narrowed to short, so values outside the
    * short range wrap. A negative count throws from the array allocation.
    */
   public void readRects(DataInputStream stream) {
      try {
         int rectCount = stream.readInt();
         this.sourceRects = new short[rectCount * 4];

         for(int rect = 0; rect < rectCount; ++rect) {
            this.sourceRects[rect * 4] = (short)stream.readInt();
            this.sourceRects[rect * 4 + 1] = (short)stream.readInt();
            this.sourceRects[rect * 4 + 2] = (short)stream.readInt();
            this.sourceRects[rect * 4 + 3] = (short)stream.readInt();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Reads an unsigned byte frame count (0 to 255). Each frame has two skipped bytes, an unsigned
    * byte part count and four unsigned shorts per part.
    */
   public void readParts(DataInputStream stream) {
      try {
         int frameCount = stream.readUnsignedByte();
         this.frameParts = new short[frameCount][];

         for(int frame = 0; frame < frameCount; ++frame) {
            stream.skipBytes(2);
            int partCount = stream.readUnsignedByte();
            this.frameParts[frame] = new short[partCount * 4];

            for(int value = 0; value < partCount * 4; ++value) {
               // Narrowing keeps the bits, so 65535 becomes -1. draw masks the index and flags
               // with 0xffff again but uses the offsets signed, which allows negative placement.
               this.frameParts[frame][value] = (short)stream.readUnsignedShort();
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Each sprite record is one skipped byte, an unsigned byte entry count, two bytes per entry,
    * then two shorts of which only the high byte is kept.
    */
   public void readFrameSprites(DataInputStream stream) {
      try {
         int spriteCount = stream.readUnsignedByte();
         this.frameSprites = new short[spriteCount][];
         this.frameFlags = new byte[spriteCount * 2];

         for(int sprite = 0; sprite < spriteCount; ++sprite) {
            stream.skipBytes(1);
            int entryCount = stream.readUnsignedByte();
            this.frameSprites[sprite] = new short[entryCount];

            for(int entry = 0; entry < entryCount; ++entry) {
               // Example: bytes 16 then 1 give (1 << 8) + 16 = 272.
               int low = stream.readUnsignedByte();
               int high = stream.readUnsignedByte();
               // little-endian 16-bit value
               this.frameSprites[sprite][entry] = (short)((high << 8) + low);
            }

            // >> 8 is arithmetic, so the high byte keeps its sign; the low byte of each short is
            // read and dropped.
            this.frameFlags[sprite * 2] = (byte)(stream.readShort() >> 8);
            this.frameFlags[sprite * 2 + 1] = (byte)(stream.readShort() >> 8);
         }

      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Draws the given frame with its origin at (x, y) into the canvas buffer; flipX and flipY
    * mirror the whole frame about that origin. Parts are clipped one at a time, and the clip is
    * reset to the full screen afterwards so later drawing is not confined to the last part.
    */
   public void draw(GameCanvas2 canvas, int x, int y, boolean flipX, boolean flipY, int frame) {
      Graphics g = canvas.bufferGraphics;
      Image img;
      if (this.image == null) {
         img = imageCache[this.imageIndex];
      } else {
         img = this.image;
      }

      short[] parts = this.frameParts[frame];

      // each part: rect index, flip flags, x offset, y offset
      for(int part = 0; part < parts.length; part += 4) {
         // Shifting by 2 multiplies by four, which reaches the rectangle's x in sourceRects.
         int rectOffset = (parts[part] & '\uffff') << 2;
         int partFlags = parts[part + 1] & '\uffff';
         short srcX = this.sourceRects[rectOffset];
         short srcY = this.sourceRects[rectOffset + 1];
         short srcW = this.sourceRects[rectOffset + 2];
         short srcH = this.sourceRects[rectOffset + 3];
         // Rectangles that overhang the sheet are trimmed: with width 100, srcX 90 and srcW 20,
         // srcW becomes 10. A rectangle starting at or past the edge ends up non-positive and is
         // skipped below.
         if (srcX + srcW > this.width) {
            srcW = (short)(this.width - srcX);
         }

         if (srcY + srcH > this.height) {
            srcH = (short)(this.height - srcY);
         }

         if (srcW > 0 && srcH > 0) {
            // A part's own flip bits (1 horizontal, 2 vertical) are XORed with the frame flip, so
            // a part that is already mirrored is drawn unmirrored when the whole frame flips.
            boolean mirrorX = flipX ^ (partFlags & 1) != 0;
            boolean mirrorY = flipY ^ (partFlags & 2) != 0;
            int drawX = x;
            int drawY = y;
            // Offsets are negated along a flipped axis, so the part lands on the opposite side of
            // the origin.
            if (flipX) {
               drawX = x - parts[part + 2];
            } else {
               drawX = x + parts[part + 2];
            }

            if (flipY) {
               drawY = y - parts[part + 3];
            } else {
               drawY = y + parts[part + 3];
            }

            // A mirrored part grows leftward or upward from its anchor, so its size is subtracted
            // to keep the top-left corner convention.
            if (mirrorX) {
               drawX -= srcW;
            }

            if (mirrorY) {
               drawY -= srcH;
            }

            int transform = flipMode(mirrorX, mirrorY);
            // The test is horizontal only: parts wholly left of 0, or starting at or beyond 240,
            // are skipped, and visible ones are clipped to that span. No vertical test is made.
            if (drawX + srcW >= 0 && drawX < 240) {
               int clipX = drawX;
               int clipY = drawY;
               int clipW = srcW;
               short clipH = srcH;
               if (drawX < 0) {
                  clipW = drawX + srcW;
                  clipX = 0;
               }

               if (clipX + clipW > 240) {
                  clipW = 240 - clipX;
               }

               g.setClip(clipX, clipY, clipW, clipH);
               g.clipRect(clipX, clipY, clipW, clipH);
               // Moves the sheet so the rectangle's corner meets the clip corner. In a mirrored
               // sheet the rectangle's left edge sits at width - srcX - srcW: width 100, srcX 10
               // and srcW 20 put it at 70, so the sheet is drawn 70 pixels left of the part.
               drawX -= mirrorX ? this.width - srcX - srcW : srcX;
               drawY -= mirrorY ? this.height - srcY - srcH : srcY;
               // Anchor 20 is Graphics.TOP | Graphics.LEFT. While MapObject.chasing is set, sheets
               // 37 and 13 are never drawn, 38 is drawn only when GameCanvas3.phase is 1 and 39
               // only when it is 0; other sheets draw normally. The drawRegion branch applies the
               // same rule.
               if (transform == 0) {
                  if (MapObject.chasing) {
                     if (this.imageIndex != 39 && this.imageIndex != 38 && this.imageIndex != 37 && this.imageIndex != 13) {
                        g.drawImage(img, drawX, drawY, 20);
                     } else if (GameCanvas3.phase == 1) {
                        if (this.imageIndex == 38) {
                           g.drawImage(img, drawX, drawY, 20);
                        }
                     } else if (GameCanvas3.phase == 0 && this.imageIndex == 39) {
                        g.drawImage(img, drawX, drawY, 20);
                     }
                  } else {
                     g.drawImage(img, drawX, drawY, 20);
                  }
               } else if (MapObject.chasing) {
                  if (this.imageIndex != 39 && this.imageIndex != 38 && this.imageIndex != 37 && this.imageIndex != 13) {
                     g.drawRegion(img, 0, 0, this.width, this.height, transform, drawX, drawY, 20);
                  } else if (GameCanvas3.phase == 1) {
                     if (this.imageIndex == 38) {
                        g.drawRegion(img, 0, 0, this.width, this.height, transform, drawX, drawY, 20);
                     }
                  } else if (GameCanvas3.phase == 0 && this.imageIndex == 39) {
                     g.drawRegion(img, 0, 0, this.width, this.height, transform, drawX, drawY, 20);
                  }
               } else {
                  g.drawRegion(img, 0, 0, this.width, this.height, transform, drawX, drawY, 20);
               }
            }
         }
      }

      g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
      g.clipRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
   }

   /**
    * Drops the per-instance image and arrays so they can be collected. imageCache is untouched, so
    * shared sheets stay loaded. Before the next draw the instance needs load or a new
    * construction, because draw reads frameParts and sourceRects directly.
    */
   public void releaseData() {
      this.image = null;
      this.sourceRects = null;
      int index;
      if (this.frameParts != null) {
         for(index = 0; index < this.frameParts.length; ++index) {
            this.frameParts[index] = null;
         }

         this.frameParts = (short[][])null;
      }

      if (this.frameSprites != null) {
         for(index = 0; index < this.frameSprites.length; ++index) {
            this.frameSprites[index] = null;
         }

         this.frameSprites = (short[][])null;
      }

      this.frameFlags = null;
   }

   /**
    * Returns the Sprite transform codes that drawRegion expects: 0 none, 2 horizontal mirror, 1
    * mirror rotated 180 degrees (a vertical flip), 3 rotation by 180 degrees (both flips).
    */
   public static int flipMode(boolean mirrorX, boolean mirrorY) {
      return mirrorX ? (mirrorY ? 3 : 2) : (mirrorY ? 1 : 0);
   }

   /**
    * Finishes deferred loading for the .bin constructor called with loadNow false, using the PNG
    * path it stored.
    */
   public void loadImage(int imageId) {
      this.image = Utils.createImage(imageId, this.pngPath);
      this.width = (short)this.image.getWidth();
      this.height = (short)this.image.getHeight();
   }

   /**
    * Throws the given exception unchanged. T is inferred as an unchecked type at each call site,
    * so checked exceptions escape without a throws clause; the RuntimeException return type only
    * lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
