package com.welvozo.core.interfaces;

import com.welvozo.core.navigation.Screen;

/**
 * A screen shown in the window.
 */
public interface ScreenView {
    Screen getScreen();

    boolean isBackHandled();

    void onScreenHidden();
}
