package tv.zalvetra.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Custom wrapper class for reflection utilities
 *
 */
public class ReflectionUtils {

	private static final Class<?>[] noArgs = new Class<?>[0];

	/*
	 * Get the pid by calling Process.myPid() through reflection
	 *
	 * @return this process's pid
	 */
	public static int getMyPid() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// myPid is static, so the receiver is null, and the null argument array means no
		// arguments.
		return (Integer)(android.os.Process.class.getMethod("myPid", noArgs)).invoke(null, (Object[])null);
	}

}
