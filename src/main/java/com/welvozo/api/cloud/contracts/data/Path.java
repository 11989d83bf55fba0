package com.welvozo.api.cloud.contracts.data;

/**
 * Body of complete_by_driver: the points of the ride, null when none were kept.
 */
public class Path {
    private Track[] Tracks;

    public static Path create(Track[] tracks) {
        Path path = new Path();
        path.Tracks = tracks;
        return path;
    }
}
