/*
 * Stand-in for the component framework's exception for a value that a component rejects.
 */
package org.welnetra.services.wgui.validator;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
