// Stand-in for the Easemob chat SDK's EaseMobException: the checked error of attribute look-ups and read receipts.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
