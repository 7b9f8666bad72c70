/*
 * A small widget whose kind selects what paintContent draws: a solid fill, shadowed text, a whole
 * image, a window into an image, or a filled box with right and bottom edge lines. Text components
 * size themselves from their font, while other kinds take their size from the constructor or the
 * image factory. When an owner menu is set, the component also takes key presses and, on fire,
 * switches that menu to the stored ownerIndex mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ComboComponent extends Widget implements Navigable {
	/**
	 * Chooses the branch in paintContent: 1 fill, 2 text, 3 whole image, 4 image window, 7 edged
	 * box; 5, 6 and other values draw nothing.
	 */
	private int kind;
	private Image image;
	private int imageX;
	private int imageY;
	private ClipState clip;
	public String text;
	private Font font;
	public int color;
	public Navigable listener;
	public MainMenuScreen owner;
	public int ownerIndex;

	private ComboComponent() {
		this.clip = new ClipState();
	}

	public ComboComponent(String text, Font font) {
		this.clip = new ClipState();
		this.kind = 2;
		this.text = text;
		if (font == null) {
			font = Theme.boldFont;
		}

		this.font = font;
		// One extra pixel in each direction leaves room for the shadow copy, which drawTextShadow
		// draws one pixel right and down.
		super.width = this.font.stringWidth(text) + 1;
		super.height = this.font.getHeight() + 1;
	}

	public ComboComponent(String text, Font font, MainMenuScreen owner, int ownerIndex) {
		this(text, font);
		this.owner = owner;
		this.ownerIndex = ownerIndex;
	}

	public ComboComponent(int kind, int width, int height, int margin, int color) {
		this.clip = new ClipState();
		this.kind = kind;
		super.width = width;
		super.height = height;
		super.margin = margin;
		this.color = color;
	}

	public final ComboComponent setListener(Navigable listener) {
		this.listener = listener;
		return this;
	}

	public final void paintContent(Graphics graphics, int width, int height, long time, int style) {
		switch(this.kind) {
		case 1:
			graphics.setColor(this.color);
			graphics.fillRect(0, 0, width, height);
			return;
		case 2:
			graphics.setColor(this.color);

			graphics.setFont(this.font);
			GraphicsUtil.drawShadowTextAligned(graphics, this.text, 0, 0, 0, width, height, 0, style);
			return;
		case 3:
			graphics.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		case 4:
			this.clip.saveClip(graphics);
			// Intersecting with the component bounds keeps the image window inside the component,
			// and the clip saved just before is restored afterward so later drawing is not
			// narrowed.
			graphics.clipRect(0, 0, width, height);
			if (graphics.getClipWidth() > 0 && graphics.getClipHeight() > 0) {
				if (this.image != null) {
					// Negative offsets put source point (imageX, imageY) at the component's
					// top-left, so for example imageX 12 and imageY 118 show the region that
					// starts there.
					graphics.drawImage(this.image, -this.imageX, -this.imageY, 0);
				} else {
					// Without an image, the whole component area is filled with 0xFF00FF.
					graphics.setColor(0xFF00FF);
					graphics.fillRect(0, 0, width, height);
				}
			}

			this.clip.restoreClip(graphics);
			return;
		case 5:
		case 6:
		default:
			break;
		case 7:
			graphics.setColor(Theme.shadowColors[0]);
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(Theme.shadowColors[1]);
			// The right and bottom edges use the second and third shadow colors over a fill in the
			// first.
			graphics.drawLine(width, 1, width, height);
			graphics.setColor(Theme.shadowColors[2]);
			graphics.drawLine(1, height, width, height);
			return;
		}

	}

	public final int getArrowFlags() {
		// Flag 16 is reported only when an owner exists, the same case in which handleKey can act.
		return this.owner != null ? 16 : 0;
	}

	public final boolean handleKey(KeyInput key) {
		if (this.owner == null) {
			return false;
		} else if (key.eventType == KeyInput.EVENT_PRESSED && (key.gameCode == Canvas.FIRE || key.gameCode == -65536)) {
			this.owner.setMode(this.ownerIndex);
			return true;
		} else {
			return false;
		}
	}

	public final String toString() {
		return this.text != null ? this.text : "[ComboComponent_" + this.kind + "]";
	}

	/**
	 * Builds a kind-4 component that shows a width-by-height window of the image starting at
	 * (imageX, imageY); LoadingScreen cuts its labels and icons out of the panel image this way.
	 */
	public static ComboComponent createImageComponent(Image image, int imageX, int imageY, int width, int height, int margin) {
		ComboComponent component = new ComboComponent();
		component.kind = 4;
		component.image = image;
		component.imageX = imageX;
		component.imageY = imageY;
		component.width = width;
		component.height = height;
		component.margin = margin;
		return component;
	}
}
