/*
 * Panel visibility states; Hidden is the only value declared.
 */
package com.welvozo.core.enums;

public enum PanelState {
    Hidden
}
