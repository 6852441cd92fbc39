/*
 * Callback interface whose implementers receive a Bundle of parameters through onConduct.
 */
package com.ralvero.carbracket.overall;

import android.os.Bundle;

public interface IBundleCarrier {
    void onConduct(Bundle param);
}
