package com.ss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/** What reached Cocos2dxJavascriptJavaBridge.evalString, the main looper's time, and the test host. */
public final class JsBridge {

    /** The scripts sent since the last call, oldest first. */
    public static List<String> take() {
        List<String> scripts = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return scripts;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The argument of a one-argument window.jsb_callbacks script, with the JS quoting undone. */
    public static String arg(String script) {
        return script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"))
                .replace("\\'", "'").replace("\\\\", "\\");
    }

    /** Robolectric gives each test a new data folder, while FileProvider keeps the first one's roots. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
