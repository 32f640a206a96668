package tv.zalvetra.console.internal;

import android.os.IInterface;

/**
 * Service interface whose requests all return nothing. Results come back only through the listener
 * binder passed with each call.
 */
public interface UserServiceDefinition extends IInterface {
    /**
     * Query, sort, order, page, limit and subtag all travel as strings, including the paging
     * values.
     */
    public void queryApps(java.lang.String query, java.lang.String sort, java.lang.String order, java.lang.String page, java.lang.String limit, java.lang.String subtag, VoidListener pListener);

    public void registerStringListener(StringListener pListener);

    public void queryAppsWithFilters(java.lang.String query, java.lang.String sort, java.lang.String order, java.lang.String page, java.lang.String limit, java.lang.String subtag, java.lang.String filters, VoidListener pListener);

    public void subscribeStringListener(java.lang.String url, StringListener pListener);

    public void unsubscribeStringListener(java.lang.String url, StringListener pListener);

    public void requestVoidWithKey(java.lang.String key, VoidListener pListener);

    public void requestVoid(VoidListener pListener);

    public void requestString(java.lang.String key, VoidListener pListener);

    public void unsubscribeAppListener(java.lang.String url, StringListener pListener);

    public void registerAppListener(CreditCardInfoListener pListener);

    public void unregisterVoidListener(VoidListener pListener);
}
