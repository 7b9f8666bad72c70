/*
 * Records a Graphics clip rectangle in public fields through saveClip, which returns this for
 * chaining, so that restoreClip can reapply it after temporary clipping.
 */
import javax.microedition.lcdui.Graphics;

public final class ClipState {
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;

	public final ClipState saveClip(Graphics graphics) {
		this.clipX = graphics.getClipX();
		this.clipY = graphics.getClipY();
		this.clipWidth = graphics.getClipWidth();
		this.clipHeight = graphics.getClipHeight();
		return this;
	}

	public final void restoreClip(Graphics graphics) {
		graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
	}
}
