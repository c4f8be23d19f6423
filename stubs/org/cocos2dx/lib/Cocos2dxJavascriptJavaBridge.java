// Stand-in for the Cocos2d-x engine's JS bridge: there is no JS engine here, so each script that
// would run is written to the log under this class's name and to standard output.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        System.out.println("evalString: " + value);
    }
}
