package com.selnorex.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvozo.api.renderer.GoogleMapRenderer;
import com.welvozo.core.WelvozoApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Hosts the map view. Once the map is ready, a renderer is made over it and handed to the app's map.
 */
public class MapViewFragment extends Fragment {
    private MapView mapView;
    private GoogleMapRenderer renderer;

    public static MapViewFragment newInstance() {
        return new MapViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                renderer = new GoogleMapRenderer(googleMap);
                WelvozoApplication.getInstance().getMap().init(renderer);
            }
        });
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * The renderer of a map that is gone stops taking location fixes.
     */
    @Override
    public void onDestroyView() {
        if (renderer != null) {
            renderer.disconnect();
        }
        mapView.onDestroy();
        super.onDestroyView();
    }
}
