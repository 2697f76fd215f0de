/*
 * Loads a two-layer tile map from a resource stream and draws it through a wrap-around off-screen
 * buffer onto a 240x320 screen. Load must run first, then loadImages(true), which creates the
 * buffer and marks a full redraw. Each frame, scroll moves scrollX/scrollY toward the camera and
 * drawView paints only the tile rows and columns newly brought into view, then copies the visible
 * part of the buffer to the screen. release drops the layers, the attributes and, depending on its
 * flag and tilesChanged, the buffer and the tileset images.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Globals {
	public boolean tilesChanged = true; // 地图发生了变化，需要重新加载图片

	public Globals(GameCanvas2 gc,String imgs[]) {
		
		this.gc = gc;
		g = gc.bufferGraphics;
		this.imageNames = imgs;
	}
	// 地图数据结构
	long stamp1 =0l;
	long stamp2 = 0l;
	
	int img0;
	int img1;
	int w,h; // 地图宽高，单位：块
	int tileW,tileH; // 图块宽高
	byte[] attributes;

	int minX;
	int pMaxX;
	int maxX;
	int pMaxY;
	int maxY;
	int scrollX;
	int scrollY;
	private short[][] layers;
	byte[] dataBuffer = null;
	public void load(String nm,int level) throws IOException {

		StringBuffer s=new StringBuffer();
		s.append(nm);
		s.append(level);
		// The resource path is nm followed by the decimal level, so "map" with level 3 opens
		// "map3".
		this.reader=new DataInputStream(s.toString().getClass().getResourceAsStream(s.toString()));
		// The stream holds two longs, two image indices, the width and height in tiles, and the
		// tile size, then w*h shorts for each layer and w*h attribute bytes; reads must stay in
		// this order.
		stamp1=reader.readLong();
		stamp2=reader.readLong();
		img0=reader.readUnsignedByte();
		img1=reader.readUnsignedByte();
		w=(reader.readUnsignedShort()); h=(reader.readUnsignedShort());
		tileW=reader.readUnsignedByte(); tileH=reader.readUnsignedByte();
		layers=new short[2][w*h];
		for (int i = 0; i < layers[0].length; i++) {
			layers[0][i] = reader.readShort();
		}
		
		for (int i = 0; i < layers[1].length; i++) {
			layers[1][i] = reader.readShort();
			
		}
		attributes = new byte[w*h];
		
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = reader.readByte();
			
		}
		this.minX = 0;
		this.pMaxX=(w*tileW);
		this.maxX=this.pMaxX;
		this.maxY=0;
		this.pMaxY=(h*tileH);
		// This is the last scroll row at which a 320-pixel view still fits, e.g. 30 rows of 16
		// pixels gives 480-320-1 = 159; for maps shorter than the screen it is clamped to 0.
		this.maxY=(this.pMaxY-320-1);
		this.maxY=Math.max(0, this.maxY);
		reader.close();reader=null;
	}public void loadImages(boolean createBuffer) {
		try {
			// When tilesChanged is false the old tileset images are reused for this call only, because
			// tilesChanged is set back to true below.
			if(tilesChanged) {
				tilesImgs = new Image[2];
				tilesImgs[0] = Utils.loadImage("/"+imageNames[img0]);
				if(img1==img0)
					tilesImgs[1] = tilesImgs[0];
				else
					tilesImgs[1] = Utils.loadImage("/"+imageNames[img1]);
				// tilesPerRow holds how many tiles fit across each tileset row, which drawTiles uses to
				// turn a tile index into source coordinates.
				tilesPerRow[0]=tilesImgs[0].getWidth()/tileW;
				tilesPerRow[1]=tilesImgs[1].getWidth()/tileW;
			}
			tilesChanged=true;
		} catch(Exception ex) { ex.printStackTrace(); System.out.println(new StringBuffer().append("文件名是：").append(imageNames[img0]).append("  ").append(imageNames[img1]).toString()); }
		
		if(createBuffer) {
			// With 16-pixel tiles this gives (240+31)/16*16 = 256 by (320+31)/16*16 = 336, so the
			// buffer is whole tiles and larger than the screen by at least one tile.
			bufferWidth=((240+(tileW<<1)-1)/tileW*tileW);
			bufferHeight=((320+(tileH<<1)-1)/tileH*tileH);
			buf=null;
			buf=Utils.createImage(bufferWidth,bufferHeight);
			bufG=buf.getGraphics();
		}
		// needDrawSelf forces the next drawView to repaint the whole view, and ch makes the next
		// scroll jump straight to its target.
		needDrawSelf = true;
		ch = true;
	}
	public void drawView() {
		// Tile columns and rows come from shifting by 4, i.e. 16-pixel cells; clamping any edge to
		// the map forces a full redraw.
		int m = scrollX>>4, n = scrollY>>4;
		int m2 = (scrollX+240)>>4;
		int n2 = (scrollY+320)>>4;
		if(m2>=w) {
			m2=w-1;
			needDrawSelf=true;
		}
		if(n2>=h) {
			n2=h-1;
			needDrawSelf=true;
		}
		if(m<0) {
			m=0;
			needDrawSelf=true;
		}
		if(n<0) {
			n=0;
			needDrawSelf=true;
		}
		if(needDrawSelf) {
			needDrawSelf=false;
			drawTiles(m,n,m2,n2);
			drawnLeft = m;
			drawnTop=n;
			drawnRight = m2;
			drawnBottom = n2;
		} else {

			// Only the newly exposed columns are drawn: with columns 0..15 drawn and a move of one
			// tile right (m=1, m2=16), the else branch draws column 16 alone.
			if(drawnLeft!=m ||drawnRight!=m2) {
				int z, z2;
				if(drawnLeft>=m&&drawnRight>=m2) {
					z = m;
					z2 = drawnLeft-1;
				} else {
					z = drawnRight+1;
					z2 = m2;
				}
				drawTiles(z,n,z2,n2);
				drawnLeft = m; drawnRight = m2;
			}
			// The row pass uses the already updated column range m..m2, so a diagonal move also
			// fills the corner.
			if(drawnTop!=n||drawnBottom!=n2) {
				int z, z2;
				if(drawnTop>=n&&drawnBottom>=n2) {
					z = n;
					z2 = drawnTop-1;
				} else {
					z=drawnBottom+1;
					z2 = n2;
				}
				drawTiles(m,z,m2,z2);
				drawnTop=n; drawnBottom=n2;
			}
		}
		// Buffer positions wrap modulo its size, so the view can straddle the right or bottom edge
		// and is then copied in two or four pieces.
		int w = scrollX%bufferWidth, z = scrollY%bufferHeight;
		int w2 = (scrollX+240)%bufferWidth, z2 = (scrollY+320)%bufferHeight;
		// 缓冲区是环形的，视口跨越边界时分块绘制
		if(w2>w) {
			if(z2>z)
				blitRegion(w,z,240,320,0,0);
			else	{
				blitRegion(w,z,240,320-z2,0,0);
				blitRegion(w,0,240,z2,0,320-z2);
			}
		} else {
			if(z2>z) {
				blitRegion(w,z,240-w2,320,0,0);
				blitRegion(0,z,w2,320,240-w2,0);
			} else {
				blitRegion(w,z,240-w2,320-z2,0,0);
				blitRegion(w,0,240-w2,z2,0,320-z2);
				blitRegion(0,z,w2,320-z2,240-w2,0);
				blitRegion(0,0,w2,z2,240-w2,320-z2);
			}
		}
		g.setClip(0,0,240,320);
		g.clipRect(0,0,240,320);
		
	}
	private void drawTiles(int startCol, int startRow, int endCol, int endRow) {
		// Tile positions in the buffer wrap with the same modulo as drawView, so a column keeps
		// its buffer slot while it stays on screen.
		int x = (startCol<<4)%bufferWidth;
		for (int i = 0; i < layers.length; i++) {
			for (int k = startRow; k <= endRow; k++) {
				if(k>=h) continue;
				int x3 = x;
				int y = (k<<4)%bufferHeight;
				if(y>=bufferHeight)y-=bufferHeight;
				for (int s5 = startCol; s5 <= endCol; s5++) {
					// A value of -1 is an empty cell; bits 15 and 14 are flip flags for
					// Animation.flipMode and the low 10 bits are the tile index.
					int a = layers[i][k*w+s5];
					if(a!=-1) {
						int b = Animation.flipMode((a&32768)!=0, (a&16384)!=0);
						a&=1023;
						// With 8 tiles per tileset row, index 19 gives source x (19%8)*16 = 48 and
						// y (19/8)*16 = 32.
						int c = (a%tilesPerRow[i])<<4, d = (a/tilesPerRow[i])<<4;
						bufG.setClip(x3, y, tileW, tileH);
						bufG.clipRect(x3, y, tileW, tileH);
						// With no flip the whole tileset is drawn shifted so that only the clipped
						// tile shows; 20 is TOP|LEFT.
						if(b == 0)
							bufG.drawImage(tilesImgs[i], x3-c, y-d, 20);
						else
							bufG.drawRegion(tilesImgs[i], c, d, tileW, tileH, b, x3, y, 0);
					}
					x3+=tileW;
					if(x3>=bufferWidth)x3-=bufferWidth;
				}
			}
		}
	}
	private void blitRegion(int x, int y, int w, int h, int gx, int gy) {
		// Shows buffer area (x, y, w, h) at screen position (gx, gy) by clipping to the target and
		// offsetting the whole buffer image.
		g.setClip(gx,gy,w,h);
		g.clipRect(gx, gy, w, h);
		g.drawImage(buf, gx-x, gy-y, 0);
	}
	public void scroll(boolean moved) {
		if(moved) {
			MapObject cam = camera;
			int s = cam.posX, j = cam.posY;
			// The target puts the camera at screen centre (120, 160), clamped so the view never
			// passes the map edges.
			scrollTargetX = s-120;
			scrollTargetY = j-160;
			scrollTargetX=Utils.clamp(scrollTargetX, minX, pMaxX-240-1);
			scrollTargetY=Utils.clamp(scrollTargetY, 0, maxY);
		}
		// The view moves at most scrollStep (8) pixels per call on each axis and never passes its
		// target.
		if(scrollX < scrollTargetX) {
			scrollX+=scrollStep;
			if(scrollX>scrollTargetX)
				scrollX=scrollTargetX;
		}
		if(scrollX > scrollTargetX) {
			scrollX-=scrollStep;
			if(scrollX<scrollTargetX)
				scrollX=scrollTargetX;
		}
		if(scrollY < scrollTargetY) {
			scrollY+=scrollStep;
			if(scrollY>scrollTargetY)
				scrollY=scrollTargetY;
		}
		if(scrollY > scrollTargetY) {
			scrollY-=scrollStep;
			if(scrollY<scrollTargetY)
				scrollY=scrollTargetY;
		}
		if(scrollX==scrollTargetX && scrollY==scrollTargetY)
			isScrolling=false;
		if(ch) {
			scrollX = scrollTargetX;
			scrollY = scrollTargetY;
			ch=false;
		}
	}
	public static MapObject camera = null;
	public void release(boolean drawonly) {
		if(drawonly) {
			bufG=null;
			buf=null;
		}
		if(layers!=null) {
			for (int i = 0; i < layers.length; i++) {
				layers[i] = null;
			}
			layers=null;
		}
		attributes = null;
		// The tileset images are kept when tilesChanged is false, matching loadImages reusing them.
		if(tilesChanged&&tilesImgs!=null) {
			tilesImgs[0] = null;
			tilesImgs[1] = null;
			tilesImgs = null;
		}
		
	}
	public GameCanvas2 gc;
	private Graphics g;
	String imageNames[];
	int bufferWidth;
	int bufferHeight;
	private Image buf;
	private Graphics bufG;
	Image tilesImgs[];
	private int tilesPerRow[] = new int[2];
	boolean needDrawSelf, ch;
	int drawnLeft, drawnTop, drawnRight, drawnBottom;
	int scrollTargetX, scrollTargetY, scrollStep=8;
	boolean isScrolling;
	DataInputStream reader;
}
