/*
 * Checks that KeyboardWatcher, once shown, reports the keyboard from height changes of an overlay
 * view that it adds through the window manager. A dynamic proxy takes the place of the
 * WindowManager: it keeps the view passed to addView and returns null for every call. A
 * ContextWrapper hands that proxy out for WINDOW_SERVICE, so the test can lay the overlay out at
 * heights it chooses.
 */
package com.evrarel.lonpic.keyboard;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyboardWatcherTest {

    @Test
    public void overlayChangeBeyondSixtyPercentTogglesTheKeyboard() {
        final View[] overlay = new View[1];
        final WindowManager windowManager = (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        overlay[0] = (View) args[0];
                    }
                    return null;
                });
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? windowManager : super.getSystemService(name);
            }
        };
        final List<String> events = new ArrayList<>();
        new KeyboardWatcher(context, new KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                events.add("shown");
            }

            @Override
            public void onKeyboardHidden() {
                events.add("hidden");
            }
        }).show();

        // 610 lies just above, and 590 just below, sixty percent of 1000; over the whole series
        // the listener must get exactly one shown followed by one hidden.
        for (int bottom : new int[] {1000, 610, 1000, 590, 820, 500, 1000}) {
            // overlay[0] is set only after show() has called addView.
            overlay[0].layout(0, 0, 1, bottom);
        }
        assertEquals(Arrays.asList("shown", "hidden"), events);
    }
}
