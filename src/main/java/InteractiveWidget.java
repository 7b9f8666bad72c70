// Base class for widgets that react to keys.
public abstract class InteractiveWidget extends Widget implements Navigable
{
  /**
   * Returns true when the key changed the widget's state.
   */
  public abstract boolean handleKey(KeyInput e);
  public abstract int getArrowFlags();
}
