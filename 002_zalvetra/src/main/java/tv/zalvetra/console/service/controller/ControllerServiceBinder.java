package tv.zalvetra.console.service.controller;

import tv.zalvetra.console.internal.ControllerServiceStub;

class ControllerServiceBinder extends ControllerServiceStub {
    final ControllerService service;
    
    ControllerServiceBinder(ControllerService service) {
        this.service = service;
    }

    /**
     * Returns the associate device id for a player. If the controller is not attached,
     * then returns -1
     */
    @Override
    public int translateCode(int player) {
        return service.playerRegistry.getDeviceIdForPlayer(player);
    }
}
