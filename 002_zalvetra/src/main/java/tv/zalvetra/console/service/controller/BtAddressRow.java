/*
 * Holds one row's Bluetooth address and player number from findBluetoothEntry.
 */
package tv.zalvetra.console.service.controller;

class BtAddressRow {
    final ControllerDataStore store;
    String btAddress;
    int playerNum;

    BtAddressRow(ControllerDataStore store) {
        this.store = store;
    }
}
