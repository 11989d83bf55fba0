/*
 * A static page that inflates fragment_contacts and reports itself as Screen.Contacts, with no
 * data or listeners.
 */
package com.welvozo.screens.extra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvozo.R;
import com.welvozo.core.navigation.Screen;
import com.welvozo.screens.BaseScreenFragment;

/**
 * A page telling how to reach the service.
 */
public class ContactsScreen extends BaseScreenFragment {

    public static ContactsScreen newInstance() {
        return new ContactsScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.Contacts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }
}
