/*
 * Holds one analog input's mutable values for a Controller, with every numeric field starting at
 * zero.
 */
package tv.zalvetra.console.api;

class AnalogState {
    final Controller controller;
    public int kind;
    public float dx;
    public float dy;
    public int steps;

    AnalogState(final Controller controller) {
        this.controller = controller;
        kind = 0;
        dx = 0.0f;
        dy = 0.0f;
        steps = 0;
    }
}
