/*
 * A plain holder for one navigation menu entry: its title and icon text, plus an enabled flag that
 * NavigationAdapter uses to grey out the row.
 */
package com.utility.ui;

public class NavItem {

    private String title;
    private String icon;
    private String badgeCount = "0";
    private boolean enabled = true;
    private boolean selected = false;

    public NavItem() {
    }

    public NavItem(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
