/*
 * Declares a binder interface whose one method maps an integer code to another.
 */
package tv.zalvetra.console.internal;

import android.os.IInterface;

public interface ServiceCodeMapper extends IInterface {

	public int translateCode(int code);

}
