/*
 * Holds one stick's mutable values for a Controller; type, x, y and count all start at zero.
 */
package tv.zalvetra.console.api;

class StickState {
    final Controller controller;
    public int type;
    public float x;
    public float y;
    public int count;
    
    StickState(final Controller controller) {
        this.controller = controller;
        type = 0;
        x = 0.0f;
        y = 0.0f;
        count = 0;
    }
}
