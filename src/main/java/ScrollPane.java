/*
 * Shows one Component through a viewport that scrolls vertically. The constructor fixes the outer
 * size, given or taken from the content, and computeLayout decides from it whether a bar is needed
 * and narrows the viewport for it. paintContent draws the shifted content inside the viewport clip
 * and then the bar, and handleKey moves scrollY by step pixels per up or down key.
 */
import javax.microedition.lcdui.Graphics;

  public final class ScrollPane extends InteractiveWidget 
  {
    private Component content;

    // scroll offset
    private int scrollX;
    private int scrollY;

    // scroll bar width
    private int barWidth;

    public int step = 16;

    // show scroll images or not
    private boolean hasHorizontalScroll;
    private boolean hasVerticalScroll;

    // view port size
    private int viewWidth;
    private int viewHeight;

    // content wrapper constructor
    public ScrollPane(Component screen, int macroWidth, int macroHeight, int macroPadding, int macroBarWidth, int macroStep)
    {
      content = screen;
      super.margin = macroPadding;
      if (macroBarWidth == 0)
      {
        // scale bar width to screen
        barWidth = Theme.scale;
      }
      else
      { // set custom bar width
        barWidth = macroBarWidth;
      }
      step = macroStep;
      // A nonzero size is an outer size with padding taken from both sides, so 100 with padding 4
      // leaves 92; 0, or a size used up by padding, means fit the content.
      if (macroWidth != 0)
      {
        macroWidth -= 2 * macroPadding;
      }
      if (macroHeight != 0)
      {
        macroHeight -= 2 * macroPadding;
      }
      super.width = macroWidth;
      super.height = macroHeight;
      // With a content-sized height this pass sees height 0 or less and finds no bar, so a
      // content-sized width never includes bar room.
      computeLayout();
      if (macroWidth <= 0)
      { // dynamically set width from screen
        super.width = screen.getWidth() + (hasVerticalScroll ? barWidth + macroPadding : 0);
      }
      if (macroHeight <= 0)
      { // dynamically set height from screen
        super.height = screen.getHeight() + (hasHorizontalScroll ? barWidth + macroPadding : 0);
      }
      // The viewport is measured again from the final size.
      computeLayout();
    }

    private void computeLayout()
    {
      viewWidth = super.width;
      viewHeight = super.height;

      // detect if need h/v scrolls
      hasHorizontalScroll = false;
      hasVerticalScroll = false;
      if (super.height > 0)
      {
        if (content.getHeight() > viewHeight)
        {
          hasVerticalScroll = true;
          viewWidth -= super.margin + barWidth;
        }
      }
      resetScroll();
    }

    private void resetScroll()
    {
      scrollX = 0;
      scrollY = 0;
    }

    public final void paintContent(Graphics graphics, int w, int h, long timeMillis, int flags)
    {

      ClipState area = new ClipState();
      area.saveClip(graphics);
      graphics.clipRect(0, 0, viewWidth, viewHeight);
      content.paintClipped(graphics, -scrollX, -scrollY, Math.max(viewWidth, content.getWidth()), Math.max(viewHeight,
          content.getHeight()), timeMillis, flags);
      area.restoreClip(graphics);

      // paint scrollbars
      if (hasVerticalScroll)
      {
        graphics.setColor(Theme.textColors[2]);
        graphics.fillRect(w - barWidth, 0, barWidth, viewHeight);
        graphics.setColor(Theme.textColors[0]);

        // Thumb length is the visible share of the bar: view 100 and content 400 give 25, and
        // scrollY 150 places it at 150 * 75 / 300 = 37.5, rounded to 38.
        final int slider = viewHeight * viewHeight / content.getHeight();
        final int slideY = scrollThumb(scrollY * (viewHeight - slider), content.getHeight() - viewHeight);
        graphics.fillRect(w - barWidth, slideY, barWidth, slider);
      }
    }

    // scroll thumb position
    private static int scrollThumb(int position, int scale)
    {
      // Rounds position / scale to nearest by halving 2 * position / scale + 1: 22500 / 300 = 75,
      // then (75 + 1) / 2 = 38.
      return (2 * position / scale + 1) / 2;
    }

    public final int getArrowFlags()
    {
      // Bit 1 means more content above, 4 below, 8 to the left and 2 to the right.
      int flags = 0;
      if (hasVerticalScroll)
      {
        flags |= scrollY > 0 ? 1 : 0;
        flags |= scrollY + super.height < content.getHeight() ? 4 : 0;
      }
      if (hasHorizontalScroll)
      {
        flags |= scrollX > 0 ? 8 : 0;
        flags |= scrollX + super.width < content.getWidth() ? 2 : 0;
      }
      return flags;
    }

    public final boolean handleKey(KeyInput event)
    {
      final int prevOffsetX = scrollX;
      final int prevOffsetY = scrollY;
      if (event.eventType != KeyInput.EVENT_PRESSED && event.eventType != KeyInput.EVENT_REPEATED)
      {
        return false;
      }
      Board origin = new Board();
      boolean hasDirection = event.toDirection(origin);
      if (!hasDirection)
      {
        return false;
      }

      if (hasVerticalScroll)
      {
        scrollY += origin.y * step;
        clampScroll();
      }

      // Reports true only when the offset moved, so a key at either end returns false.
      if (prevOffsetX == scrollX && prevOffsetY == scrollY)
      {
        return false;
      }
      else
      {
        return true;
      }
    }

    private void clampScroll()
    {
      // Keeps scrollY from 0 to content height minus view height; it is only called with a bar
      // showing, so that maximum is positive.
      if (scrollY < 0)
        scrollY = 0;
      else if (scrollY > content.getHeight() - viewHeight)
      {
        scrollY = content.getHeight() - viewHeight;
      }
    }
  }
