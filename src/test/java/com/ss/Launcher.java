package com.ss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MainActivity under Robolectric, then does the JS side's part. It calls the
 * static methods named in the system property "calls" ("Class.method" or "Class.method(arg)",
 * ";" between calls) as jsb.reflection.callStaticMethod would, lets the main looper run, and
 * prints each return value; the bridge prints each script that reaches evalString.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String[] PACKAGES = {"", "com.ss.", "com.ss.functions.", "com.ss.common.base.functions.", "com.ss.common.base.util."};
    private static final Pattern CALL = Pattern.compile("\\s*([\\w.]+)\\.(\\w+)(?:\\((.*)\\))?\\s*", Pattern.DOTALL);

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String call : System.getProperty("calls", "").split(";")) {
            Matcher m = CALL.matcher(call);
            if (!m.matches()) {
                continue;
            }
            Method method = find(m.group(1), m.group(2), m.group(3) == null ? 0 : 1);
            Object result = m.group(3) == null ? method.invoke(null)
                    : method.invoke(null, method.getParameterTypes()[0] == boolean.class ? (Object) Boolean.parseBoolean(m.group(3)) : m.group(3));
            System.out.println(call.trim() + " -> " + result);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static Method find(String className, String name, int argCount) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                for (Method method : Class.forName(pkg + className).getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                        return method;
                    }
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(className + "." + name + " with " + argCount + " argument(s)");
    }
}
