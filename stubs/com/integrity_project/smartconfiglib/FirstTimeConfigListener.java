// Stands in for the listener interface of TI's SmartConfig library (not served): the events FirstTimeConfig reports.
package com.integrity_project.smartconfiglib;

public interface FirstTimeConfigListener {
	enum FtcEvent {
		FTC_ERROR, FTC_SUCCESS, FTC_TIMEOUT
	}

	void onFirstTimeConfigEvent(FtcEvent event, Exception e);
}
