/*
 * Feeds a navigation list whose first row is a header and whose other rows are menu entries taken
 * from a list of NavItem. Position 0 is not clickable and inflates a header that depends on
 * whether the user is signed in. For signed-in users the header shows their name from the cached
 * profile, and tapping the name opens the profile screen. Both headers have a site link, and each
 * header tap also closes the window through the application's window handler. Menu rows show each
 * item's icon and title, greyed when the item is disabled.
 */
package com.utility.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.Profile;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.app.resources.AppResources;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    private ArrayList<NavItem> items;
    private Context context;

    /**
     * The list is kept by reference, and index 0 belongs to the header, so the list needs an entry
     * there even though getView never reads it.
     */
    public NavigationAdapter(Context context, ArrayList<NavItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds of row, header and menu row, matching the values getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header and menu rows have different layouts, so each is recycled only as its own kind.
        return (position==0)? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {

        // Disabling position 0 stops the header from firing item clicks. Menu rows stay clickable
        // even when their NavItem is disabled, which only changes their colour.
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // position 0 is the header, which differs for signed-in users and guests
        if(position==0) {

            // The header is built only when no recycled view is passed in. A recycled header is
            // returned as is, so its signed-in or guest layout and the profile name stay as they
            // were when first built.
            if(convertView == null) {

                if(AccountService.isLoggedIn()) {
                    convertView = inflater.inflate(AppResources.layout.nav_header_user, null);

                    final TextView userName = convertView.findViewById(AppResources.id.user_name);
                    TextView siteLink = convertView.findViewById(AppResources.id.welvozo_link);

                    userName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WelvozoApplication.getInstance().openScreen(Screen.Profile);
                            WelvozoApplication.getInstance().getWindowHandler().close();
                        }
                    });

                    siteLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WelvozoApplication.getInstance().openUrl(context.getString(AppResources.string.welvozo_site_link));
                            WelvozoApplication.getInstance().getWindowHandler().close();
                        }
                    });

                    // The name is filled in only when the profile callback succeeds; on failure
                    // the field keeps whatever text the layout gave it. userName is final so the
                    // callback can reach it.
                    AccountService.getCachedProfile(new ApiCallback<Profile>() {
                        @Override
                        public void success(Profile profile) {
                            bindProfile(profile);
                        }

                        public void bindProfile(Profile profile) {
                            // For example, first name A and last name B show as "A B".
                            userName.setText(profile.getFirstName()+" "+profile.getLastName());
                        }

                        @Override
                        public void fail(int errorCode, String errorMessage) {

                        }
                    });
                }
                else {
                    convertView = inflater.inflate(AppResources.layout.nav_header_main, null);

                    TextView siteLink = convertView.findViewById(AppResources.id.welvozo_link);

                    siteLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WelvozoApplication.getInstance().openUrl(context.getString(AppResources.string.welvozo_site_link));
                            WelvozoApplication.getInstance().getWindowHandler().close();
                        }
                    });
                }

            }


        }
        else {

            // Menu rows reuse any recycled view, because getItemViewType keeps header views out of
            // this branch.
            if(convertView == null) {

                convertView = inflater.inflate(AppResources.layout.menu_item, null);
            }

            TextView icon = convertView.findViewById(AppResources.id.icon);
            TextView title = convertView.findViewById(AppResources.id.title);

            // The colour is set in both branches so a recycled row never keeps the previous item's
            // colour.
            if(!items.get(position).isEnabled()) {
                title.setTextColor(Color.GRAY);
            }
            else {
                title.setTextColor(Color.WHITE);
            }

            String mIcon = items.get(position).getIcon();

            // A null icon or title leaves whatever text the recycled row already shows.
            if(mIcon!=null && icon!=null) {
                icon.setText(mIcon);
            }

            String mTitle = items.get(position).getTitle();

            if(title!=null && mTitle!=null) {
                title.setText(mTitle);
            }
        }

        return convertView;
    }
}
