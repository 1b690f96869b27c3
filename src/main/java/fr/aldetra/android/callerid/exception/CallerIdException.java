/*
 * A checked exception for caller-ID errors, with or without a message.
 */
package fr.aldetra.android.callerid.exception;

@SuppressWarnings("serial")
public class CallerIdException extends Exception {

	public CallerIdException() {
		super();
	}

	public CallerIdException(String message) {
		super(message);
	}

}
