/*
 * Static drawing helpers for widgets: aligned placement of images, components and shadowed text in
 * an area, clip-limited image drawing, arrows, progress bars, diagonal line fills, color
 * interpolation and word wrapping. The alignment flags are shared: bit 1 centres horizontally, bit
 * 8 aligns right, bit 2 centres vertically, bit 32 aligns to the bottom, and 0 draws at the given
 * point. Helpers that draw inside a narrowed clip restore it themselves, but clipComponent and
 * clipIfVisible leave the narrowed clip for the caller to save and restore.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	// Draws a line whose coordinates are rotated by the quarter turn selected by direction.
	private static void drawBevelLine(Graphics graphics, int x1, int y1, int x2, int y2, int direction) {
		// The fifth row repeats the first so that direction 3 can read row direction+1, which
		// means direction must be 0 to 3. Row direction+1 gives the x coefficients and row
		// direction the y coefficients, so 0 keeps (x, y), 1 gives (-y, x), 2 gives (-x, -y) and 3
		// gives (y, -x).
		int[][] rotations = new int[][]{{0, 1}, {1, 0}, {0, -1}, {-1, 0}, {0, 1}};
		graphics.drawLine(x1 * rotations[direction + 1][0] + y1 * rotations[direction + 1][1], x1 * rotations[direction][0] + y1 * rotations[direction][1], x2 * rotations[direction + 1][0] + y2 * rotations[direction + 1][1], x2 * rotations[direction][0] + y2 * rotations[direction][1]);
	}

	/**
	 * Draws a triangle whose base centre is at (x, y) and whose tip points toward negative y for
	 * direction 0, rotated for 1 to 3. After size drops by 2, white rows shrink from half-width
	 * size-1 at y -1 to a point at y -size. Black lines then trace the base at y 0 and the two
	 * sides up to the tip at y -size-1. For example, size 6 gives a base from -4 to 4 and a tip at
	 * -5.
	 */
	public static final void drawArrow(Graphics graphics, int x, int y, int size, int direction) {
		graphics.translate(x, y);
		graphics.setColor(0xFFFFFF);
		size -= 2;

		for(int row = 0; row < size; ++row) {
			int startX = -size + row + 1;
			int lineY = -row - 1;
			int endX = -startX;
			drawBevelLine(graphics, startX, lineY, endX, lineY, direction);
		}

		graphics.setColor(0);
		drawBevelLine(graphics, -size, 0, size, 0, direction);
		drawBevelLine(graphics, -size, -1, 0, -size - 1, direction);
		drawBevelLine(graphics, size, -1, 0, -size - 1, direction);
		// Undoing the translate leaves the caller's origin as it was.
		graphics.translate(-x, -y);
	}

	/**
	 * Bit 1 takes precedence over bit 8. Centring uses half the free space, so area 100 and width
	 * 30 give 35; bit 8 gives 70 and neither gives 0. The offset is negative when the item is
	 * wider than the area.
	 */
	private static int alignX(int areaWidth, int width, int align) {
		if ((align & 1) != 0) {
			return (areaWidth - width) / 2;
		} else {
			return (align & 8) != 0 ? areaWidth - width : 0;
		}
	}

	/**
	 * Uses the same rule as alignX vertically, with bit 2 for centring and bit 32 for the bottom
	 * edge.
	 */
	private static int alignY(int areaHeight, int height, int align) {
		if ((align & 2) != 0) {
			return (areaHeight - height) / 2;
		} else {
			return (align & 32) != 0 ? areaHeight - height : 0;
		}
	}

	public static final int scaleByRatio(int value, int base, int ratio) {
		return FixedMath.toInt((value - base) * ratio);
	}

	/**
	 * Paints exactly the current clip rectangle, so the filled area is whatever earlier clipping
	 * has left open.
	 */
	public static final void fillClip(Graphics graphics, int color) {
		graphics.setColor(color);
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		graphics.fillRect(clipX, clipY, graphics.getClipWidth(), graphics.getClipHeight());
	}

	public static final void drawImageAligned(Graphics graphics, Image image, int x, int y, int areaWidth, int areaHeight, int align) {
		if (align != 0) {
			x += alignX(areaWidth, image.getWidth(), align);
			y += alignY(areaHeight, image.getHeight(), align);
		}

		graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final void drawImageInRect(Graphics graphics, Image image, int sourceX, int sourceY, int width, int height, int x, int y) {
		drawImageClipped(graphics, image, sourceX, sourceY, width, height, x, y, 0);
	}

	/**
	 * setClip replaces the caller's clip rather than intersecting with it, and shifting the image
	 * by the source offset shows only the region starting at (sourceX, sourceY). The previous clip
	 * is restored afterward.
	 */
	private static void drawImageClipped(Graphics graphics, Image image, int sourceX, int sourceY, int width, int height, int x, int y, int anchor) {
		ClipState saved = new ClipState().saveClip(graphics);
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - sourceX, y - sourceY, anchor);
		saved.restoreClip(graphics);
	}

	public static final void drawComponentAt(Graphics graphics, Component widget, long time, int style, int x, int y, int areaWidth, int areaHeight, int align) {
		if (align != 0) {
			x += alignX(areaWidth, widget.getWidth(), align);
			y += alignY(areaHeight, widget.getHeight(), align);
		}

		widget.paintSimple(graphics, x, y, time, style);
	}

	/**
	 * Only intersects the clip with the widget's aligned bounds and draws nothing, so the caller
	 * must save and restore the clip around it.
	 */
	public static final void clipComponent(Graphics graphics, Component widget, int x, int y, int areaWidth, int areaHeight, int align) {
		if (align != 0) {
			x += alignX(areaWidth, widget.getWidth(), align);
			y += alignY(areaHeight, widget.getHeight(), align);
		}

		graphics.clipRect(x, y, widget.getWidth(), widget.getHeight());
	}

	public static final boolean clipIfVisible(Graphics graphics, Component widget, int x, int y, int areaWidth, int areaHeight, int align) {
		int width = widget.getWidth();
		int height = widget.getHeight();
		if (align != 0) {
			x += alignX(areaWidth, width, align);
			y += alignY(areaHeight, height, align);
		}

		boolean visible = false;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipRight = clipX + graphics.getClipWidth();
		int clipBottom = clipY + graphics.getClipHeight();
		// The strict comparisons treat rectangles that only touch at an edge as not overlapping.
		// In that case the clip is left unchanged and false is returned.
		if (x < clipRight && y < clipBottom && clipX < x + width && clipY < y + height) {
			graphics.clipRect(x, y, widget.getWidth(), widget.getHeight());
			visible = true;
		}

		return visible;
	}

	public static final void drawShadowText(Graphics graphics, String text, int width, int x, int y, int style) {
		drawShadowTextAligned(graphics, text, width, x, y, 0, 0, 0, style);
	}

	public static final void drawShadowTextAligned(Graphics graphics, String text, int width, int x, int y, int areaWidth, int areaHeight, int align, int style) {
		int[] colors;
		// Style bit 1 selects the text palette and otherwise the shadow palette. Either array
		// supplies colors[0] for the text and colors[1] for its shadow.
		if ((style & 1) != 0) {
			colors = Theme.textColors;
		} else {
			colors = Theme.shadowColors;
		}

		drawAlignedText(graphics, text, width, x, y, areaWidth, areaHeight, align, colors);
	}

	private static void drawAlignedText(Graphics graphics, String text, int width, int x, int y, int areaWidth, int areaHeight, int align, int[] colors) {
		Font font;
		// The text height includes one extra pixel for the shadow.
		int textHeight = (font = graphics.getFont()).getHeight() + 1;
		if (align != 0) {
			// A width of 0 means the string is measured with the current font, also plus one
			// pixel; it matters only when aligning.
			if (width == 0) {
				width = font.stringWidth(text) + 1;
			}

			x += alignX(areaWidth, width, align);
			y += alignY(areaHeight, textHeight, align);
		}

		drawTextShadow(graphics, text, x, y, 0, colors);
	}

	/**
	 * The shadow is drawn first, one pixel right and down, so the main text drawn afterward lies
	 * over it.
	 */
	private static void drawTextShadow(Graphics graphics, String text, int x, int y, int anchor, int[] colors) {
		graphics.setColor(colors[1]);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(colors[0]);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Fills a strip of barHeight rows ending just above bottom. It has a solid part up to the
	 * percent position minus half the gradient, then gradientWidth+1 one-pixel columns whose color
	 * rises by colorStep each, then the rest up to totalWidth in the last color. For example,
	 * percent 50, totalWidth 100 and gradientWidth 10 give a solid fill over 0 to 44, columns 45
	 * to 55, and the remainder from 56.
	 */
	public static final void drawProgressBar(Graphics graphics, int percent, int bottom, int totalWidth, int barHeight, int color, int colorStep, int gradientWidth) {
		int x = percent * totalWidth / 100 - gradientWidth / 2;
		graphics.setColor(color);
		graphics.fillRect(0, bottom - barHeight, x, barHeight);

		for(int column = 0; column <= gradientWidth; ++column) {
			graphics.setColor(color);
			graphics.drawLine(x, bottom - barHeight, x, bottom - 1);
			color += colorStep;
			++x;
		}

		// colorStep and totalWidth are reused here as the start and width of the final fill.
		colorStep = x;
		totalWidth -= x;

		graphics.setColor(color);
		graphics.fillRect(colorStep, bottom - barHeight, totalWidth, barHeight);
	}

	/**
	 * Maps value in 0..range onto the colors using 8 fractional bits: position is
	 * value*(n-1)*256/range, index is its integer part and the fraction is the blend weight. For
	 * example, 3 colors with value 50 and range 100 give position 256, index 1 and weight 0, which
	 * is colors[1]. When value equals range the index would be the last color, so it steps back
	 * one and blends with weight 256, giving the last color exactly.
	 */
	public static final int interpolateColor(int[] colors, int value, int range) {
		int position;
		int index;
		if ((index = (position = (value * (colors.length - 1) << 8) / range) >> 8) == colors.length - 1) {
			index--;
		}
		return blendColor(colors[index], colors[index + 1], position - (index << 8), 256);
	}

	/**
	 * Blends all four 8-bit channels, alpha included, one at a time as from*(scale-weight)/scale
	 * plus to*weight/scale. Each term is truncated separately, so a channel can come out one below
	 * the exact mix, for example 255 and 255 at weight 128 give 254.
	 */
	private static int blendColor(int from, int to, int weight, int scale) {
		int result = 0;

		int channel;
		for(channel = 0; channel < 4; ++channel) {
			result += ((from >> channel * 8 & 255) * (scale - weight) / scale << channel * 8);
		}

		for(channel = 0; channel < 4; ++channel) {
			result += ((to >> channel * 8 & 255) * weight / scale << channel * 8);
		}

		return result;
	}

	/**
	 * Greedy wrap of one paragraph: spaces at a line start are skipped, and the line grows one
	 * character at a time while it fits maxWidth. On overflow it breaks at the last space seen, or
	 * inside the word when there is none. The break space is left out of the line and skipped on
	 * the next pass.
	 */
	private static void wrapText(String text, int maxWidth, Font font, Vector lines) {
		int length = text.length();
		char[] chars = text.toCharArray();
		int start = 0;

		while(start < length) {
			if (text.charAt(start) == ' ') {
				++start;
				continue;
			}

			int lastSpace = start;
			int end;

			// The width test covers only the characters before end, so the loop stops one past the
			// character that made the line too wide, and that character is still checked as a
			// break point.
			for(end = start; end < length && font.charsWidth(chars, start, end - start) <= maxWidth; ++end) {
				if (text.charAt(end) == ' ') {
					lastSpace = end;
				}
			}

			// For example, 'ab cd' with room for four characters runs to end 5, is too wide, and
			// breaks at the space, giving 'ab' and then 'cd'.
			if (font.charsWidth(chars, start, end - start) > maxWidth) {
				if (lastSpace == start) {
					// no space to break at: cut the word where it still fits
					while(end > start && font.charsWidth(chars, start, end - start) > maxWidth) {
						--end;
					}
				} else {
					end = lastSpace;
				}
			}

			lines.addElement(text.substring(start, end));
			start = end;
		}

	}

	public static final String[] wrapLines(String text, int maxWidth, Font font) {
		Vector lines = new Vector();
		String[] paragraphs = StringUtil.split(text, '|');

		for(int i = 0; i < paragraphs.length; ++i) {
			// Paragraphs come from splitting at '|', so a blank or space-only paragraph becomes
			// one empty line; 'a||b' gives 'a', '', 'b'.
			if (paragraphs[i] == null || paragraphs[i].trim().length() == 0) {
				lines.addElement("");
			} else {
				wrapText(paragraphs[i].trim(), maxWidth, font, lines);
			}
		}

		String[] result = new String[lines.size()];

		for(int i = 0; i < lines.size(); ++i) {
			result[i] = (String)lines.elementAt(i);
		}

		return result;
	}

	/**
	 * Snaps to target when the distance is below minStep, so current 10, target 13 and minStep 4
	 * return 13. Otherwise it adds the distance scaled by FixedMath.multiply with factor, plus
	 * minStep signed to match the direction of travel.
	 */
	public static final int stepToward(int current, int target, int factor, int minStep) {
		int distance;
		if (Math.abs(distance = target - current) < minStep) {
			return target;
		} else {
			int scaled = FixedMath.multiply(distance, factor);
			if (distance < 0) {
				minStep = -minStep;
			}

			return current + scaled + minStep;
		}
	}

	/**
	 * Draws black lines running down and right at 45 degrees, two pixels apart, each shortened to
	 * stay in the width-by-height box. The first loop starts them along the top edge and the
	 * second along the left edge, so offset 0 draws the main diagonal twice.
	 */
	public static void drawCheckerPattern(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(0);

		int offset;
		for(offset = 0; offset < width; offset += 2) {
			int length = Math.min(width - offset, height);
			graphics.drawLine(x + offset, y, x + offset + length - 1, y + length - 1);
		}

		for(offset = 0; offset < height; offset += 2) {
			int length = Math.min(height - offset, width);
			graphics.drawLine(x, y + offset, x + length - 1, y + offset + length - 1);
		}

	}
}
