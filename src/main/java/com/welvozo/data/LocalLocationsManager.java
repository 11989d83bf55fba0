/*
 * Static helpers over the LocationDao, looked up through the application's Database on each call.
 * Received places are inserted with a fresh row id and the current time. Rows are read back whole
 * or filtered by type, and can be turned into ILocation values for map code.
 */
package com.welvozo.data;

import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.data.poco.Location;
import com.welvozo.data.poco.LocationType;
import com.utility.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The places kept on the device, favourites and received ones, in the LOCATION table told apart
 * by their LocationType.
 */
public class LocalLocationsManager {

    private static LocationDao getLocationDao() {
        return WelvozoApplication.getInstance().getDatabase().getLocationDao();
    }

    public static void addReceivedLocation(ILocation location, String description, String mainAddress) {
        // A null id lets SQLite assign the row id and a null ServerId stays NULL; the description
        // is stored as the name and the icon is left empty.
        getLocationDao().insert(new Location(null, null, LocationType.Received.ordinal(), description,
                location.getLatitude(), location.getLongitude(), DateUtil.toUnixTime(new Date()), "", mainAddress));
    }

    public static List<ILocation> getAll() {
        List<ILocation> locations = new ArrayList<>();
        for (Location location : getLocationDao().loadAll())
            locations.add(ConvertDaoLocationToILocation(location));
        return locations;
    }

    public static List<Location> getFavoriteLocations() {
        return getByType(LocationType.FavoriteLocation);
    }

    public static List<Location> getReceivedLocations() {
        return getByType(LocationType.Received);
    }

    /**
     * Filters on the enum ordinal stored in TYPE and sorts on CREATED descending, so the newest
     * place comes first.
     */
    private static List<Location> getByType(LocationType type) {
        return getLocationDao().queryBuilder().where(LocationDao.Properties.Type.eq(type.ordinal()))
                .orderDesc(LocationDao.Properties.Created).list();
    }

    public static void remove(Location location) {
        getLocationDao().delete(location);
    }

    /**
     * Only name, position and address carry over; id, type, server id, icon and creation time are
     * dropped.
     */
    public static ILocation ConvertDaoLocationToILocation(Location location) {
        ILocation result = LogicLocation.create(location.getName(), location.getLatitude(), location.getLongitude(), 0f);
        result.setAddress(location.getAddress());
        return result;
    }
}
