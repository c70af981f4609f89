/*
 * Picks a recovery strategy for a server error code and creates a new instance on every call. Any
 * throttling lives in static fields of the strategies, so it is shared across instances.
 */
package com.ralsadex.navigator.connectionService.error;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.error.imp.EncryptErrorSolution;
import com.ralsadex.navigator.connectionService.error.imp.NumbSolution;
import com.ralsadex.navigator.connectionService.error.imp.SessionInvalidSolution;

public class ErrorSolutionFactory {
	private static final String tag = "ErrorSolutionFactory";

	private ErrorSolutionFactory() {
	}

	public static ErrorSolution createErrorSolution(int errCode) {
		ErrorSolution solution;
		switch (errCode) {
		case ErrorCode.SESSION_INVALID:
			solution = new SessionInvalidSolution();
			break;
		case ErrorCode.MSG_ENCRYPT_VERIFY_ERROR:
			solution = new EncryptErrorSolution();
			break;
		// Codes 0, 1 and 2, and any unlisted value, fall through here. They get the log-only
		// strategy plus an error log entry.
		default:
			solution = new NumbSolution();
			Logger.e(tag, "unknown errorcode: " + errCode);
			break;
		}
		return solution;
	}
}
