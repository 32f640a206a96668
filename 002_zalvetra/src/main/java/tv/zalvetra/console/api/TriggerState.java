/*
 * Holds a trigger's min and max for a Controller, both starting at zero.
 */
package tv.zalvetra.console.api;

class TriggerState {
    final Controller controller;
    public int min;
    public int max;
    
    TriggerState(final Controller controller) {
        this.controller = controller;
        min = 0;
        max = 0;
    }
}
