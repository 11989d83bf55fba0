/*
 * Reads the current NarratorSound and offers two separate ways to change it.
 */
package com.welvozo.core.interfaces;

import com.welvozo.core.NarratorManager.NarratorSound;

public interface Narrator {
    NarratorSound getSound();

    void applySound(NarratorSound sound);

    void setSound(NarratorSound sound);
}
