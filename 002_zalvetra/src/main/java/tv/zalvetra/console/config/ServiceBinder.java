package tv.zalvetra.console.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import tv.zalvetra.systemupdater.ISystemUpdaterService;
import tv.zalvetra.systemupdater.SystemUpdaterServiceStub;

/**
 * Binds to the system updater service and turns the asynchronous connection into a blocking bind.
 */
public class ServiceBinder implements ServiceConnection {
    private final Object lock = new Object();
    protected ISystemUpdaterService service;
    private Context context;

    public ServiceBinder(Context context) {
        this.context = context;
    }

    public void unbind() {
        if (service != null) {
            context.unbindService(this);
        }
    }

    /**
     * Returns at once if already connected. Otherwise it starts the bind and waits for
     * onServiceConnected; a bind the system refuses throws RemoteException.
     */
    public void bind() throws InterruptedException, RemoteException {
        // The class-level monitor guards the service field, because all connection callbacks and
        // requestUpdate also lock on ServiceBinder.class.
        synchronized (ServiceBinder.class) {
            if (service != null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClassName("tv.zalvetra", "tv.zalvetra.systemupdater.SystemUpdaterService");
            if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                throw new RemoteException();
            }
        }
        // Wait for onServiceConnected to signal that the service is bound; it may have come first.
        synchronized (lock) {
            while (service == null) {
                lock.wait();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (ServiceBinder.class) {
            this.service = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (ServiceBinder.class) {
            this.service = SystemUpdaterServiceStub.asInterface(service);
        }
        // Wake up the thread waiting in bind().
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Blocks until the callback reports a result, an error or a cancel.
     */
    public void requestUpdate(boolean forceReload, boolean onlyCached, UpdateCallback callback) throws RemoteException, InterruptedException {
        synchronized(ServiceBinder.class) {
            service.startUpdate(forceReload, onlyCached, callback);
        }
        callback.awaitResult();
    }
}
