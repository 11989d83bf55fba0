/*
 * Plans a route or a path from a request.
 */
package com.welvozo.navigation.factory;

public interface NavigationFactory {
    Route planRoute(Requests.RouteRequest request, boolean selected);

    Path planPath(Requests.PathRequest request, boolean showTraffic);

}
