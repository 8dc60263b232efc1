// Stand-in for Google Play services maps (the real library needs the Google Play services host app, which does not run here).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: the polylines it was given, drawn on a plain background around the camera target
 * (Web Mercator, 256 pixels for the world at zoom 0).
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int mapType;
    private boolean myLocationEnabled;
    final View view;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(232, 232, 222));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                for (Polyline line : polylines) {
                    paint.setColor(line.getColor());
                    paint.setStrokeWidth(line.getWidth());
                    List<LatLng> points = line.getPoints();
                    for (int i = 0; i + 1 < points.size(); i++) {
                        canvas.drawLine(x(points.get(i)), y(points.get(i)), x(points.get(i + 1)), y(points.get(i + 1)), paint);
                    }
                }
            }
        };
    }

    private double scale() {
        return 256 * Math.pow(2, zoom) / (2 * Math.PI);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private float x(LatLng p) {
        return (float) (view.getWidth() / 2 + Math.toRadians(p.longitude - target.longitude) * scale());
    }

    private float y(LatLng p) {
        return (float) (view.getHeight() / 2 - (mercator(p.latitude) - mercator(target.latitude)) * scale());
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        view.postInvalidate();
        return line;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public void clear() {
        polylines.clear();
        view.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            target = update.target;
        if (update.zoom != null)
            zoom = update.zoom;
        view.postInvalidate();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once; the real map animates the camera.
        moveCamera(update);
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public void setMapType(int type) {
        // Kept but never drawn: the view shows only polylines on a plain background, without map
        // tiles.
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Kept only; no location dot or button appears.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
