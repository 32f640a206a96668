/*
 * Thread that calls abort on the request's cached HttpGet, so abortGetRequest returns without
 * waiting for it.
 */
package tv.zalvetra.console.http;

class GetAborter extends Thread {
    final BaseRequest request;
    GetAborter(final BaseRequest request) {
        this.request = request;
    }
    @Override
    public void run() {
        request.httpGet.abort();
    }
}
