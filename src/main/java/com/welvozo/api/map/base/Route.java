/*
 * Holds one route in one of two shapes. A computed alternative carries an index, legs, duration
 * and distance texts, a numeric duration and a summary. A stored route carries an id and a title.
 * Selection is a plain flag flipped by select and deselect, and tag carries any object a caller
 * attaches. Lists are stored as passed, so later changes by the caller show through the getters.
 */
package com.welvozo.api.map.base;

import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.route.RouteLeg;

import java.util.List;

public class Route implements IRoute {
  private int index;
  private List<? extends ILocation> locations;
  private String duration;
  private long valueDuration;
  private String distance;
  private List<RouteLeg> legs;
  private String summary;
  private String title;
  private long id;
  private boolean selected;
  private Object tag;

  public Route() {
  }

  /**
   * Computed-route form; id stays 0 and title null until set.
   */
  public Route(int index, List<ILocation> locations, List<RouteLeg> legs, String duration, long valueDuration, String distance,
               String summary) {
    this.index = index;
    this.locations = locations;
    this.duration = duration;
    this.valueDuration = valueDuration;
    this.distance = distance;
    this.legs = legs;
    this.summary = summary;
  }

  /**
   * Stored-route form; duration, distance, legs and summary stay null and index stays 0.
   */
  public Route(long id, List<? extends ILocation> locations, String title) {
    this.id = id;
    this.locations = locations;
    this.title = title;
  }

  /**
   * Builds a stored route with no location list from an id and a title.
   */
  public static IRoute create(long id, String title, String description) {
    return new Route(id, null, title);
  }

  @Override
  public void deselect() {
    this.selected = false;
  }

  @Override
  public String getDistance() {
    return distance;
  }

  @Override
  public String getDuration() {
    return duration;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public List<RouteLeg> getLegs() {
    return legs;
  }

  @Override
  public List<? extends ILocation> getLocations() {
    return locations;
  }

  @Override
  public String getSummary() {
    return summary;
  }

  @Override
  public Object getTag() {
    return tag;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public long getValueDuration() {
    return valueDuration;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  public void load(int i) {
  }

  public void save() {
  }

  @Override
  public void select() {
    this.selected = true;
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }

  @Override
  public void setSummary(String summary) {
    this.summary = summary;
  }

  @Override
  public void setTag(Object tag) {
    this.tag = tag;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public void setValueDuration(long valueDuration) {
    this.valueDuration = valueDuration;
  }

  /**
   * Unset fields print as "null" under %s, so a stored route prints "null null".
   */
  @Override
  public String toString() {
    return String.format("%s %s", duration, distance);
  }
}
