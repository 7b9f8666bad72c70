/**
 * Receives the action of a menu item; mode picks what the menu shows next.
 */
public interface ActionListener {
    void setMode(int mode);
}
