/* Stand-in for the Fabric / Crashlytics crash-reporting service, which cannot be had here: it accepts the calls and reports nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
