/*
 * Unchecked application error whose message is either the one given or, by default, the
 * illegal-arguments string resource read through AppController.
 */
package com.braretra.freedomtubebiascalculatorlite.exceptions;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.controller.AppController;

public class AppException extends RuntimeException {

	public AppException() {
		super(AppController.getAppResources()
				.getString(R.string.illegal_arguments_err_msg));
	}

	public AppException(String string) {
		super(string);
	}

}
