/*
 * Holds one touch entry's state for a Controller: start and end begin at zero, and selected begins
 * as an empty int-to-boolean map.
 */
package tv.zalvetra.console.api;

import android.util.SparseBooleanArray;

class TouchState {
    final Controller controller;
    public int start;
    public int end;
    
    public SparseBooleanArray selected;
    
    TouchState(final Controller controller) {
        this.controller = controller;
        start = 0;
        end = 0;
        
        selected = new SparseBooleanArray();
    }
}
