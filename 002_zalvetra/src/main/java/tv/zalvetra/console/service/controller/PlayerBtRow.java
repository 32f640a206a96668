package tv.zalvetra.console.service.controller;

/**
 * Result of findByBtAddress; btName may be null when unset.
 */
class PlayerBtRow {
    final ControllerDataStore store;
    int playerNum;
    int inputDeviceId;
    String btName;

    PlayerBtRow(ControllerDataStore store) {
        this.store = store;
    }
}
