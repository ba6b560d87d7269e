/*
 * Callback for keypad output: the text to insert, action codes, and clear-all.
 */
package keypad;

public interface KeypadListener {
    void onKey(String key);
    void onAction(int type);
    void onClear();
}
