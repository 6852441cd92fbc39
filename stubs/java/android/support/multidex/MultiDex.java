// Stand-in for support MultiDex: install is a no-op, as the platform loads all dex files itself.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    /**
     * Below API 21 the library installs secondary dex files; this never does.
     */
    public static void install(Context context) {
    }
}
