/*
 * Holds one location record: ids, kind, name, coordinates, creation time, icon and address. All
 * fields are nullable wrapper types behind plain getters and setters, with no behavior of their
 * own.
 */
package com.welvozo.data.poco;

public class Location {

    private String Address;
    private Double Created;
    private String Icon;
    private Long id;
    /**
     * Latitude and Longitude are Double, so a location may have no coordinates. Code that reads
     * them must check for null before unboxing, or a NullPointerException follows.
     */
    private Double Latitude;
    private Double Longitude;
    private String Name;
    private Integer ServerId;
    private Integer Type;

    public Location() {
    }

    /**
     * Sets only the local id, leaving every other field null.
     */
    public Location(Long id) {
        this.id = id;
    }

    /**
     * The parameters come in a different order from the field declarations: id, ServerId, Type,
     * Name, Latitude, Longitude, Created, Icon, Address. Positional callers must follow this
     * order, since same-typed arguments swap silently.
     */
    public Location(Long id, Integer ServerId, Integer Type, String Name, Double Latitude, Double Longitude, Double Created, String Icon, String Address) {
        this.id = id;
        this.ServerId = ServerId;
        this.Type = Type;
        this.Name = Name;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.Created = Created;
        this.Icon = Icon;
        this.Address = Address;
    }

    public String getAddress() {
        return Address;
    }

    public Double getCreated() {
        return Created;
    }

    public String getIcon() {
        return Icon;
    }

    public Long getId() {
        return id;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public String getName() {
        return Name;
    }

    public Integer getServerId() {
        return ServerId;
    }

    public Integer getType() {
        return Type;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setCreated(Double Created) {
        this.Created = Created;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLatitude(Double Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(Double Longitude) {
        this.Longitude = Longitude;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setServerId(Integer ServerId) {
        this.ServerId = ServerId;
    }

    public void setType(Integer Type) {
        this.Type = Type;
    }

}
