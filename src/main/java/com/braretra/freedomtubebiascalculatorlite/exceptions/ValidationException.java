/*
 * Unchecked exception for a rejected input field. The two-argument form builds its message from
 * the field name, the colon and space resources, the cause and the dot resource. The no-argument
 * form keeps a resource prompt in message and an empty field name.
 */
package com.braretra.freedomtubebiascalculatorlite.exceptions;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.controller.AppController;

public class ValidationException extends RuntimeException {
	private String fieldName;
	private String message = null;

	public ValidationException() {
		fieldName = "";
		message = AppController.getAppResources().getString(
				R.string.errm_enter_a_valid);
	}

	public ValidationException(String cause, String fieldName) {
		super(fieldName
				+ AppController.getAppResources().getString(R.string.literal_colon)
				+ AppController.getAppResources().getString(R.string.single_space) + cause + AppController
				.getAppResources().getString(R.string.literal_dot));
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getMessage() {
		// Only the no-argument constructor sets a non-null message, which is followed by the empty
		// field name and the dot resource; otherwise the superclass message is used.
		return message != null ? message + fieldName
				+ AppController.getAppResources().getString(R.string.literal_dot) : super.getMessage();
	}
}
