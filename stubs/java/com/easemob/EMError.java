// Stand-in for the Easemob chat SDK's EMError: the error codes the app compares against.
package com.easemob;

public class EMError {
	/** The same account signed in on another device. */
	public static final int CONNECTION_CONFLICT = -1014;
}
