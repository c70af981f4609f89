/*
 * Contract for a recovery step that runs on a server error response.
 */
package com.ralsadex.navigator.connectionService.error;

import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

public interface ErrorSolution {
	void act(TspXmlObject doc);
}
