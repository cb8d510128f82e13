package com.lorvaro.android.zenio;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", // will not be used
			formUri = "https://crashlogger.example/api/v1/logger", // crash report server
			mode = ReportingInteractionMode.SILENT		)

public class ZenioApplication extends Application {

	/**
	 * ACRA starts before super.onCreate so crashes later in startup are reported; SILENT mode
	 * sends without asking.
	 */
	public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        super.onCreate();
	}
}
