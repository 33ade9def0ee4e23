/* Stand-in for the Fabric / Crashlytics crash-reporting service, which cannot be had here: it accepts the calls and reports nothing. */
package io.fabric.sdk.android;

public abstract class Kit {
}
