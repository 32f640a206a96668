package tv.zalvetra.console.service.controller;

/**
 * Snapshot of one row's player and input device id; either may be -1.
 */
class PlayerRow {
    final ControllerDataStore store;
    int playerNum;
    int inputDeviceId;
    
    PlayerRow(ControllerDataStore store) {
        this.store = store;
    }
}
