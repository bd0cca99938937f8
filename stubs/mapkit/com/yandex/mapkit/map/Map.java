/*
 * Stand-in for Yandex MapKit's Map (the library is not served here): keeps the camera position, the map
 * objects and the camera listeners of a MapView, and calls back on the main thread as the real map does:
 * listeners hear of a move with finished=false when it starts and finished=true when it has ended, and an
 * animated move's CameraCallback is told when it ends (false if another move cut it short). Nothing is
 * rendered.
 */
package com.yandex.mapkit.map;

import android.os.Handler;
import android.os.Looper;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.mapview.MapView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private static final float MAX_ZOOM = 21f;
    private static final double TILE_SIZE_DP = 256;

    private final MapView view;
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private final List<CameraListener> cameraListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 0f, 0f, 0f);
    private Runnable moveEnd;
    private CameraCallback moveCallback;

    /** The map of the given view; MapView makes it. */
    public Map(MapView view) {
        this.view = view;
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    /** A new collection of its own, apart from getMapObjects(). */
    public MapObjectCollection addMapObjectLayer(String layerId) {
        return new MapObjectCollection();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        cameraListeners.remove(listener);
    }

    public void move(CameraPosition position) {
        endMove(false);
        cameraPosition = position;
        notifyListeners(true);
    }

    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        endMove(false);
        cameraPosition = position;
        notifyListeners(false);
        moveCallback = callback;
        moveEnd = () -> {
            moveEnd = null;
            endMove(true);
            notifyListeners(true);
        };
        handler.postDelayed(moveEnd, (long) (animation.getDuration() * 1000));
    }

    /**
     * The camera position that shows the geometry whole in the focus rect (or else the MapView's focus rect,
     * or else the whole view), centred on it; a null azimuth or tilt keeps the current one.
     */
    public CameraPosition cameraPosition(Geometry geometry, Float azimuth, Float tilt, ScreenRect focus) {
        BoundingBox box = geometry.getBoundingBox();
        if (box == null) box = new BoundingBox(geometry.getPoint(), geometry.getPoint());
        if (focus == null) focus = view.getFocusRect();
        double width = focus != null ? focus.getBottomRight().getX() - focus.getTopLeft().getX() : view.getWidth();
        double height = focus != null ? focus.getBottomRight().getY() - focus.getTopLeft().getY() : view.getHeight();
        double worldAtZoom0 = TILE_SIZE_DP * view.getResources().getDisplayMetrics().density;
        double south = mercatorY(box.getSouthWest().getLatitude());
        double north = mercatorY(box.getNorthEast().getLatitude());
        double lonSpan = (box.getNorthEast().getLongitude() - box.getSouthWest().getLongitude()) / 360;
        double ySpan = (north - south) / (2 * Math.PI);
        double zoomX = lonSpan > 0 ? log2(width / (worldAtZoom0 * lonSpan)) : MAX_ZOOM;
        double zoomY = ySpan > 0 ? log2(height / (worldAtZoom0 * ySpan)) : MAX_ZOOM;
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        Point target = new Point(
                Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                (box.getSouthWest().getLongitude() + box.getNorthEast().getLongitude()) / 2);
        return new CameraPosition(target, zoom,
                azimuth != null ? azimuth : cameraPosition.getAzimuth(),
                tilt != null ? tilt : cameraPosition.getTilt());
    }

    private void endMove(boolean completed) {
        if (moveEnd != null) {
            handler.removeCallbacks(moveEnd);
            moveEnd = null;
        }
        CameraCallback callback = moveCallback;
        moveCallback = null;
        if (callback != null) callback.onMoveFinished(completed);
    }

    private void notifyListeners(boolean finished) {
        CameraPosition position = cameraPosition;
        handler.post(() -> {
            for (CameraListener listener : cameraListeners) {
                listener.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, finished);
            }
        });
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
