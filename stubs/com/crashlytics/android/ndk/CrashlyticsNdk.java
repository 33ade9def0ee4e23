/* Stand-in for the Fabric / Crashlytics crash-reporting service, which cannot be had here: it accepts the calls and reports nothing. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
