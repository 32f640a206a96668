/*
 * HostnameVerifier whose verify method returns true for every hostname and SSL session it is
 * given.
 */
package tv.zalvetra.syncadapter.app.version;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier
{
	@Override
	public boolean verify(String hostname, SSLSession session)
	{
		// Accept it
		return true;
	}
}
