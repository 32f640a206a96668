/*
 * Holds one controller's button values; value and previous start at -1, and pressed starts false.
 */
package tv.zalvetra.console.api;

class ButtonState {
    final Controller controller;
    public int value;
    public int previous;
    public boolean pressed;
    
    ButtonState(final Controller controller) {
        this.controller = controller;
        value = -1;
        previous = -1;
        pressed = false;
    }
}
