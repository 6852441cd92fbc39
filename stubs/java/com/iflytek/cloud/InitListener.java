// Stand-in for the speech SDK's init callback: told the engine's init code (0 = ok).
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
