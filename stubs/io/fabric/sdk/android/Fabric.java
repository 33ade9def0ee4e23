/* Stand-in for the Fabric / Crashlytics crash-reporting service, which cannot be had here: it accepts the calls and reports nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    Fabric() {
    }

    /**
     * Starts no kits here, unlike the real one.
     */
    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
