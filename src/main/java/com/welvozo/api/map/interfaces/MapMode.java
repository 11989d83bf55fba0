/*
 * Lists the four display modes the map can be switched between.
 */
package com.welvozo.api.map.interfaces;

public enum MapMode {
    Normal,
    Drive,
    AroundMe,
    NormalLock;
}
