/*
 * Declares a selectable route for the map: an opaque tag, id, title and summary, display strings
 * for distance and duration, a numeric duration, its point list and its legs.
 */
package com.welvozo.api.map.interfaces;

import com.welvozo.route.RouteLeg;

import java.util.List;

public interface IRoute {

    void select();

    void deselect();

    void setTag(Object tag);

    Object getTag();

    String getSummary();

    List<? extends ILocation> getLocations();

    long getValueDuration();

    long getId();

    void setId(long id);

    String getTitle();

    void setTitle(String title);

    String getDistance();

    String getDuration();

    boolean isSelected();

    int getIndex();

    void setSummary(String summary);

    void setValueDuration(long valueDuration);

    List<RouteLeg> getLegs();
}
