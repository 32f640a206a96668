/*
 * Receives a value as boolean, int or boxed Integer through overloaded setters.
 */
package tv.zalvetra.console.ui;

public interface ValueSetter {
    void setValue(boolean value);
    void setValue(int value);
    void setValue(Integer value);
}
