// Stand-in for the Baidu location SDK's listener (not served by any registry).
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the main thread with each fix; a failed one has getLocType() == BDLocation.TypeNone. */
    void onReceiveLocation(BDLocation location);
}
