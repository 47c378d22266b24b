/*
 * Hook like Callback, but it takes any number of untyped arguments.
 */
package com.selmelia.wpchat.android.interfaces;

public interface Callback2 {

	public void callback(Object... args);
}
