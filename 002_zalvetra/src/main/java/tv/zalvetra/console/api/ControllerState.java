/*
 * Gathers the state objects kept for one Controller and creates every container empty in the
 * constructor. Entries keyed by int sit in SparseArray or SparseBooleanArray, while sticks,
 * triggers and analogs sit in Vectors, whose methods are synchronized.
 */
package tv.zalvetra.console.api;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Vector;

class ControllerState {
    final Controller controller;
    public SparseArray<ButtonState> buttons;
    public SparseBooleanArray pressedKeys;
    public Vector<StickState> sticks;
    public Vector<TriggerState> triggers;
    public SparseArray<TouchState> touches;
    public Vector<AnalogState> analogs;

    ControllerState(final Controller device) {
        this.controller = device;
        buttons = new SparseArray<ButtonState>();
        pressedKeys = new SparseBooleanArray();
        sticks = new Vector<StickState>();
        triggers = new Vector<TriggerState>();
        touches = new SparseArray<TouchState>();
        analogs = new Vector<AnalogState>();
    }
}
