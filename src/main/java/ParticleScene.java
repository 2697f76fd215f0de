/*
 * Draws a sprite with a rippling mirror image under it, which slides down while its vertical
 * offset is negative, plus ten spark particles that fly across and respawn. init has to run before
 * render, because it loads both images, seeds the particle table and derives the offsets. Each
 * render draws the sprite and its reflection, then the particles, then moves the sprite 3 pixels.
 * release drops the images and particles.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleScene {
	private int frame = 0;
	private int imageHeight;
	private int imageWidth;
	public Image sprite;
	private int offsetX;
	private int offsetY;
	private int viewWidth;
	private int viewHeight;
	private final int baseX;
	private final int spriteCount;
	private int baseY;
	public int[][] particles;
	private Random random;
	public Image sparkImage;

	public ParticleScene() {
		this.baseX = 0;
		this.spriteCount = 3;
		this.random = new Random();
	}

	public void init(String fileName, int viewWidth, int viewHeight) {
		this.sprite = Utils.loadImage("/pic_51.png");
		this.sparkImage = Utils.loadImage("/pic_50.png");
		// Each particle row is {x, y, x step, y step, animation frame}; x starts in -150..149, y
		// in -100..-1, both steps in 3..5 and the frame in 0..3.
		this.particles = new int[10][5];
		for (int i = 0; i < this.particles.length; i++) {
			this.particles[i][0] = Math.abs(this.random.nextInt() % 300) - 150;
			this.particles[i][1] = Math.abs(this.random.nextInt() % 100) - 100;
			this.particles[i][2] = Math.abs(this.random.nextInt() % 3) + 3;
			this.particles[i][3] = Math.abs(this.random.nextInt() % 3) + 3;
			this.particles[i][4] = Math.abs(this.random.nextInt() % 4);
		}
		this.imageWidth = this.sprite.getWidth();
		this.imageHeight = this.sprite.getHeight();
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// An offsetX of -viewWidth/2 puts the horizontally centred sprite at mid-view; for
		// viewHeight 320 and an image 400 tall, offsetY is -400 + 320 - 160 = -240, which render
		// raises by 3 per frame until it is 0 or more.
		this.offsetX = -this.viewWidth / 2;
		this.offsetY = -this.imageHeight + this.viewHeight - this.viewHeight / 2;
		this.baseY = -this.offsetY;
	}

	public void release() {
		this.sprite = null;
		this.sparkImage = null;
		this.particles = null;
		System.gc();
	}

	public void render(Graphics graphics) {
		if (this.sprite != null) {
			// Anchor 33 is HCENTER|BOTTOM and the reflection uses 17, HCENTER|TOP, so the mirrored
			// copy starts exactly where the sprite ends.
			graphics.drawRegion(this.sprite, 0, 0, this.imageWidth, this.imageHeight, 0,
					this.viewWidth + this.offsetX, this.viewHeight + this.offsetY, 33);
			drawReflection(graphics, this.sprite, true, 0.5D, 0, 0, this.imageWidth, this.imageHeight,
					this.viewWidth + this.offsetX, this.viewHeight + this.offsetY, 17);
		}
		drawParticles(graphics);
		if (this.offsetY < 0)
			this.offsetY += 3;
	}

	// Draws the image one row at a time, shifting each row along a sine wave.
	private void drawReflection(Graphics g, Image img, boolean flip, double spread, int dx, int dy, int width,
			int height, int srcX, int srcY, int anchor) {
		// Only anchors made of one horizontal and one vertical MIDP flag are accepted; every other
		// value throws.
		switch (anchor) {
		case 3:
		case 6:
		case 10:
		case 17:
		case 20:
		case 24:
		case 33:
		case 36:
		case 40:
			if ((spread < 0.0D) || (spread > 1.0D))
				throw new IllegalArgumentException();
			if ((dx < 0) || (dy < 0) || (width < 0) || (height < 0) || (dx + width > img.getWidth())
					|| (dy + height > img.getHeight()))
				throw new IllegalArgumentException();
			// A row's shift is at most amplitude*(n+20)/height*spread pixels, so lower rows sway
			// more; adding frame to the sine's phase makes the ripple move on each call.
			int amplitude = height >> 3;
			int alignX = -((anchor & 0x8) != 0 ? width
					: (anchor & 0x1) != 0 ? width >> 1 : 0);
			int alignY = -((anchor & 0x20) != 0 ? height
					: (anchor & 0x2) != 0 ? height >> 1 : 0);
			this.frame += 1;
			for (int n = 0; n < height; n++) {
				int shift = (int) (amplitude * (n + 20)
						* Math.sin((double) amplitude * (height - n) / (n + 1) + this.frame) / height * spread);
				// Clamping keeps n+shift in 0..height-1, so each row copies a source row inside
				// the region.
				if (n + shift < 0)
					shift = -n;
				else if (n + shift >= height)
					shift = height - n - 1;
				// Clipping to one destination row means each drawImage shows only row n; with
				// flip, the image is placed so that row shows source row height-1-n-shift,
				// mirroring it.
				g.setClip(srcX + alignX, srcY + alignY + n, width, 1);
				if (flip)
					g.drawImage(img, srcX + alignX - dx, srcY + alignY - dy - height + 1 + (n << 1) + shift, 20);
				else
					g.drawImage(img, srcX + alignX - dx, srcY + alignY - dy - shift, 20);
			}
			break;
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
		case 19:
		case 21:
		case 22:
		case 23:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 34:
		case 35:
		case 37:
		case 38:
		case 39:
		default:
			throw new IllegalArgumentException();
		}
	}

	private void resetParticle(int i) {
		this.particles[i][0] = Math.abs(this.random.nextInt() % 300) - 150;
		this.particles[i][1] = Math.abs(this.random.nextInt() % 100) - 100;
		this.particles[i][2] = Math.abs(this.random.nextInt() % 3) + 3;
		this.particles[i][3] = Math.abs(this.random.nextInt() % 3) + 3;
		this.particles[i][4] = Math.abs(this.random.nextInt() % 4);
	}

	public void drawParticles(Graphics g) {
		// Restores a full-view clip, since drawReflection leaves it on its last single row.
		g.setClip(0, 0, this.viewWidth, this.viewHeight);
		for (int i = 0; i < this.particles.length; i++) {
			if (this.sparkImage != null)
				GameCanvas3.gameCanvas.drawClippedRegion(g, this.sparkImage, this.particles[i][4]++ % 4 * 15, 0, 15, 12, 0,
						this.particles[i][0], this.particles[i][1], 0);

			// The bounds 240 and 320 are fixed and do not follow viewWidth or viewHeight; a
			// particle reset here still moves once in this call.
			if ((this.particles[i][0] > 240) || (this.particles[i][1] > 320))
				resetParticle(i);
			this.particles[i][0] += this.particles[i][2];
			this.particles[i][1] += this.particles[i][3];
		}
	}
}
