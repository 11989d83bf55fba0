package com.welvozo.core.navigation;

/**
 * The dialogs the window can show; the name is the dialog's fragment tag.
 */
public enum DialogType {
    termsConditions,
    tip,
    exitPrompt,
    permissions,
    CameraGalleryChooser,
    GoogleServicesVersionCheck,
    traffic,
    startNav,
    saveFavorite
}
