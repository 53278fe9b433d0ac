/*
 * The constructor opens one region decoder per readable tile file and derives each column's x and
 * each row's y offset from the tile sizes. draw() puts a TileRequest on a queue read by a
 * TileDecoderThread for each visible tile that is not cached. The thread answers through
 * onTileDecoded, which fills the LRU cache and posts an invalidate, so the next draw finds the
 * bitmap. The requested map records when each key was last asked for, so per-frame redraws do not
 * flood the queue. release() is one-way: after it, callbacks are dropped and both draw methods
 * return at once.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.SystemClock;
import android.util.LruCache;
import android.util.TypedValue;

import app.geo.GeoBounds;
import app.geo.GeoZone;
import app.geo.PolygonArea;
import app.geo.TrackingMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Draws a floor plan made of tile files (files[column][row], as StorageManager.getTileFiles gives
 * them) for a TouchImageView, with the layers the view holds on top.
 * <p>
 * draw() paints in plan pixels under the view's image (and camera) matrix: the tiles that are
 * visible, decoded on a TileDecoderThread at the level the zoom needs and kept in an LRU cache
 * (while a tile is missing, a cached copy of another level stands in); the marked areas'
 * highlight fill, the flash areas' outline, the route (edge track and node dots), the location's
 * circle and field of view. drawOverlay() paints in view coordinates after the camera is undone:
 * pins, area icons and titles, the location bitmap and hotspots, upright whatever the tilt.
 */
public class TileDrawable extends Drawable implements TileDecoderThread.TileListener {

    /** Side of a tile file that cannot be read, in plan pixels. */
    private static final int TILE_SIZE = 1024;
    /** A request still unanswered after this long (its queue was dropped) is made again. */
    private static final long REQUEST_RETRY_MS = 3000;
    /**
     * Length of one blink and one bounce cycle; blinkPhaseRaw runs from 0 to just under 1 over
     * this time.
     */
    private static final long BLINK_PERIOD_MS = 1000;
    /**
     * While anything animates, draw schedules the next frame after 40 ms, about 25 frames per
     * second.
     */
    private static final long FRAME_DELAY_MS = 40;
    private static final int ROUTE_COLOR = Color.rgb(0x00, 0x7A, 0xCC);
    private static final int MISSING_TILE_COLOR = Color.rgb(0xEE, 0xEE, 0xEE);
    /**
     * Sweep of the field-of-view cone in degrees, centred on the heading.
     */
    private static final float FOV_ANGLE = 60f;

    private final TouchImageView view;
    private final BitmapRegionDecoder[][] decoders;
    /**
     * Prefix sums of column widths, with columns + 1 entries; columnX[c] is the left edge of
     * column c and the last entry is the plan width (rowY does the same for rows and height).
     */
    private final int[] columnX;
    private final int[] rowY;
    private final int[][] tileWidths;
    private final int[][] tileHeights;
    private final int width;
    private final int height;
    private final BlockingQueue<TileRequest> queue = new LinkedBlockingQueue<TileRequest>();
    /**
     * Tile key to the uptime in ms of its last request; it is shared between the UI thread and the
     * decoder callback, hence the synchronized blocks.
     */
    private final Map<String, Long> requested = new HashMap<String, Long>();
    private final LruCache<String, Bitmap> cache;
    private final TileDecoderThread decoderThread;
    private final float density;

    private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GeoBounds gpsArea;
    private Bitmap pinBitmap;
    private PinPivot pinPivot = PinPivot.BOTTOM;
    private TrackingMode rotationMode = TrackingMode.NOTHING;
    private boolean released;

    /**
     * rows comes from the first column, so every column is expected to have the same length; a
     * null files array gives a 0 by 0 plan.
     */
    public TileDrawable(TouchImageView view, File[][] files) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
        int columns = files == null ? 0 : files.length;
        int rows = columns == 0 ? 0 : files[0].length;
        decoders = new BitmapRegionDecoder[columns][rows];
        tileWidths = new int[columns][rows];
        tileHeights = new int[columns][rows];
        for (int c = 0; c < columns; c++) {
            for (int r = 0; r < rows; r++) {
                tileWidths[c][r] = TILE_SIZE;
                tileHeights[c][r] = TILE_SIZE;
                File file = files[c][r];
                // A missing or unreadable tile keeps the 1024-pixel default size and a null
                // decoder, so the grid layout stays intact and drawTiles paints it grey.
                if (file == null || !file.isFile()) {
                    continue;
                }
                try {
                    decoders[c][r] = BitmapRegionDecoder.newInstance(file.getPath(), false);
                    tileWidths[c][r] = decoders[c][r].getWidth();
                    tileHeights[c][r] = decoders[c][r].getHeight();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        columnX = new int[columns + 1];
        for (int c = 0; c < columns; c++) {
            // Column widths come from row 0 and row heights from column 0; for example, widths
            // 1024 and 800 give columnX = {0, 1024, 1824} and a plan width of 1824.
            columnX[c + 1] = columnX[c] + tileWidths[c][0];
        }
        rowY = new int[rows + 1];
        for (int r = 0; r < rows; r++) {
            rowY[r + 1] = rowY[r] + tileHeights[0][r];
        }
        width = columnX[columns];
        height = rowY[rows];

        // An eighth of the maximum heap, measured in bytes because sizeOf counts bytes; with a 256
        // MB heap the cache holds 32 MB, that is eight 1024 by 1024 tiles at 4 bytes per pixel.
        int cacheBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                view.getResources().getDisplayMetrics()));
        // The halo copies the text settings and draws them as a 3 dp white stroke, which drawTitle
        // paints under the black text as an outline.
        haloPaint.set(textPaint);
        haloPaint.setColor(Color.WHITE);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(3 * density);

        decoderThread = new TileDecoderThread(queue);
        // The listener is set before start, so the thread has it from its first tile; as a daemon
        // the thread does not keep the process alive.
        decoderThread.setListener(this);
        decoderThread.setDaemon(true);
        decoderThread.start();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public GeoBounds getGpsArea() {
        return gpsArea;
    }

    public void setGpsArea(GeoBounds gpsArea) {
        this.gpsArea = gpsArea;
        invalidateSelf();
    }

    /** The geo bounds that place locations on this plan. */
    public GeoBounds getProjection() {
        return gpsArea;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        haloPaint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setPinBitmap(Bitmap pinBitmap) {
        this.pinBitmap = pinBitmap;
        invalidateSelf();
    }

    public void setPinPivot(PinPivot pinPivot) {
        this.pinPivot = pinPivot;
        invalidateSelf();
    }

    public void setRotationMode(TrackingMode rotationMode) {
        this.rotationMode = rotationMode;
        invalidateSelf();
    }

    /** Stops decoding and drops the cached tiles and decoders. */
    public void release() {
        // The flag is set first, so a tile the thread finishes afterwards is discarded in
        // onTileDecoded instead of refilling the emptied cache.
        released = true;
        decoderThread.shutdown();
        queue.clear();
        cache.evictAll();
        for (BitmapRegionDecoder[] column : decoders) {
            for (BitmapRegionDecoder decoder : column) {
                if (decoder != null) {
                    decoder.recycle();
                }
            }
        }
    }

    @Override
    public void onTileDecoded(String key, Bitmap b) {
        if (released) {
            return;
        }
        // LruCache is internally synchronized, so this put from the decoder callback is allowed
        // while draw reads the cache; the invalidate goes through view.post to reach the view's
        // thread.
        cache.put(key, b);
        synchronized (requested) {
            requested.remove(key);
        }
        view.post(new InvalidateRunnable(this));
    }

    @Override
    public void draw(Canvas canvas) {
        if (released) {
            return;
        }
        // Refreshes view.scale before it is read; a non-positive scale falls back to 1, so the
        // divisions by zoom below never divide by zero.
        view.updateMatrixValues();
        float zoom = view.scale > 0 ? view.scale : 1f;
        boolean animate = false;

        drawTiles(canvas, zoom);

        // marked areas: highlight fill, blinking ones pulse in alpha
        for (PolygonArea area : view.getMarkedAreas()) {
            // Areas with their own icon get no fill here; drawOverlay draws their icon instead.
            if (!area.isVisible() || area.getPath() == null || area.getIcon() != null) {
                continue;
            }
            fillPaint.setColor(view.getAreaRectColor());
            if (area.getAnimationType() == PolygonArea.AnimationType.ANIMATION_TYPE_BLINK) {
                // setColor has just reset the alpha, so the blink scales the colour's own alpha:
                // an alpha of 200 gives 70 at the start of a period and 200 at mid-period.
                fillPaint.setAlpha((int) (Color.alpha(view.getAreaRectColor()) * blinkLevel()));
                animate = true;
            }
            canvas.drawPath(area.getPath(), fillPaint);
        }

        List<PolygonArea> flashAreas = view.getFlashAreas();
        if (flashAreas != null && !flashAreas.isEmpty()) {
            strokePaint.setColor(view.getStrokeColor());
            strokePaint.setAlpha((int) (255 * blinkLevel()));
            // The canvas is scaled by zoom, so dividing by zoom keeps the outline at 3 dp on
            // screen: with density 2 and zoom 4 it is 1.5 plan pixels, which shows as 6 screen
            // pixels.
            strokePaint.setStrokeWidth(3 * density / zoom);
            for (PolygonArea area : flashAreas) {
                if (area.getPath() != null) {
                    canvas.drawPath(area.getPath(), strokePaint);
                }
            }
            animate = true;
        }

        Path track = view.getEdgeNavigationPath();
        if (track != null) {
            strokePaint.setColor(ROUTE_COLOR);
            strokePaint.setStrokeWidth(view.getNavigationPathWidth() * density / zoom);
            canvas.drawPath(track, strokePaint);
        }
        Path nodes = view.getNodeNavigationPath();
        if (nodes != null) {
            fillPaint.setColor(Color.WHITE);
            canvas.drawPath(nodes, fillPaint);
            strokePaint.setColor(ROUTE_COLOR);
            strokePaint.setStrokeWidth(2 * density / zoom);
            canvas.drawPath(nodes, strokePaint);
        }

        Point location = locationPixel();
        if (location != null) {
            float radius = view.getLocationBitmapSize() / zoom;
            Location fix = view.getLocation();
            if (fix.hasAccuracy() && gpsArea != null && gpsArea.getWidthMeters() > 0) {
                // The accuracy in metres becomes plan pixels through the plan width per metre: 5 m
                // on a 2000-pixel plan spanning 100 m is 100 pixels, and the circle is never
                // smaller than the location bitmap.
                radius = Math.max(radius, fix.getAccuracy() * width / gpsArea.getWidthMeters());
            }
            if (view.isShowFOV()) {
                // the cone points along the heading relative to the plan's up, clockwise
                float reach = 4 * view.getLocationBitmapSize() / zoom;
                RectF oval = new RectF(location.x - reach, location.y - reach, location.x + reach, location.y + reach);
                // drawArc counts clockwise from the 3 o'clock direction, so subtracting 90 makes 0
                // point up and subtracting half the sweep centres the cone; baseRotation 0 gives
                // -120 to -60 degrees.
                float start = view.baseRotation - 90 - FOV_ANGLE / 2;
                fillPaint.setColor(view.getFOVColor());
                canvas.drawArc(oval, start, FOV_ANGLE, true, fillPaint);
                strokePaint.setColor(view.getFOVStrokeColor());
                strokePaint.setStrokeWidth(density / zoom);
                canvas.drawArc(oval, start, FOV_ANGLE, true, strokePaint);
            }
            if (view.isAlwaysShowLocationCircle() || fix.hasAccuracy()) {
                fillPaint.setColor(view.getLocationCircleColor());
                canvas.drawCircle(location.x, location.y, radius, fillPaint);
                strokePaint.setColor(view.getLocationCircleStrokeColor());
                strokePaint.setStrokeWidth(density / zoom);
                canvas.drawCircle(location.x, location.y, radius, strokePaint);
            }
        }

        // Any visible area with an animation type other than none keeps frames coming, including
        // bounce icons, which only drawOverlay moves.
        for (PolygonArea area : view.getMarkedAreas()) {
            if (area.isVisible() && area.getAnimationType() != null
                    && area.getAnimationType() != PolygonArea.AnimationType.ANIMATION_TYPE_NONE) {
                animate = true;
            }
        }
        if (animate) {
            // Without animation no further frame is scheduled, so drawing stops until something
            // invalidates the view.
            view.postInvalidateDelayed(FRAME_DELAY_MS);
        }
    }

    /**
     * Paints in view coordinates: area icons and pins, titles, hotspots and the location bitmap,
     * each placed where its plan point shows on screen.
     */
    public void drawOverlay(Canvas canvas) {
        if (released) {
            return;
        }
        // Maps plan pixels to view pixels: the image matrix, then the padding, then the camera
        // only when a rotation mode is active. Bitmaps are then drawn unrotated at the mapped
        // points, which keeps them upright.
        Matrix toScreen = new Matrix(view.imageMatrix);
        toScreen.postTranslate(view.getPaddingLeft(), view.getPaddingTop());
        if (rotationMode != TrackingMode.NOTHING) {
            toScreen.postConcat(view.cameraMatrix);
        }
        float[] pt = new float[2];

        for (PolygonArea area : view.getMarkedAreas()) {
            if (!area.isVisible() || area.getCentroid() == null) {
                continue;
            }
            mapPoint(toScreen, area.getCentroid().x, area.getCentroid().y, pt);
            Bitmap icon = area.getIcon() != null ? area.getIcon() : pinBitmap;
            // An area's own icon uses its own render mode; otherwise the shared pin bitmap and pin
            // pivot apply. Without either, only the title is drawn.
            PinPivot pivot = area.getIcon() != null ? area.getRenderMode() : pinPivot;
            if (icon != null) {
                float iconScale = area.getScale();
                float w = icon.getWidth() * iconScale;
                float h = icon.getHeight() * iconScale;
                float lift = 0;
                iconPaint.setAlpha(255);
                if (area.getAnimationType() == PolygonArea.AnimationType.ANIMATION_TYPE_BOUNCE) {
                    // |sin(pi * phase)| rises from 0 to 1 and back within each period, so the icon
                    // hops up to 10 dp times the pulse factor: 20 pixels at mid-period with
                    // density 2 and factor 1.
                    lift = 10 * density * area.getPulseFactor() * (float) Math.abs(Math.sin(Math.PI * blinkPhaseRaw()));
                } else if (area.getAnimationType() == PolygonArea.AnimationType.ANIMATION_TYPE_BLINK) {
                    iconPaint.setAlpha((int) (255 * blinkLevel()));
                }
                // BOTTOM puts the icon's bottom edge on the point and CENTER its middle: with h =
                // 40 and a point at y = 300, top is 260 or 280.
                float top = pivot == PinPivot.BOTTOM ? pt[1] - h - lift : pt[1] - h / 2 - lift;
                canvas.drawBitmap(icon, null, new RectF(pt[0] - w / 2, top, pt[0] + w / 2, top + h), iconPaint);
            }
            drawTitle(canvas, area, toScreen);
        }

        List<GeoZone> hotspots = view.getHotspots();
        if (hotspots != null && gpsArea != null) {
            for (GeoZone zone : hotspots) {
                Point p = zone.getPixelPosition(String.valueOf(view.getCurrentMapId()), gpsArea, width, height,
                        view.mapRotation == null ? 0f : view.mapRotation);
                mapPoint(toScreen, p.x, p.y, pt);
                if (zone.getIcon() != null) {
                    iconPaint.setAlpha(255);
                    canvas.drawBitmap(zone.getIcon(), pt[0] - zone.getIcon().getWidth() / 2f,
                            pt[1] - zone.getIcon().getHeight() / 2f, iconPaint);
                } else {
                    fillPaint.setColor(view.getHotSpotColor());
                    canvas.drawCircle(pt[0], pt[1], view.getHotSpotSize() / 2f, fillPaint);
                }
                if (zone.getLabel() != null) {
                    // A copy, so the label's colour and size do not leak into textPaint, which
                    // drawTitle uses.
                    Paint label = new Paint(textPaint);
                    label.setColor(view.getHotSpotTextColor());
                    label.setTextSize(view.getHotSpotTextSize());
                    // The label's baseline sits one text size below the bottom of the hotspot
                    // circle.
                    canvas.drawText(zone.getLabel(), pt[0], pt[1] + view.getHotSpotSize() / 2f + label.getTextSize(), label);
                }
            }
        }

        Point location = locationPixel();
        Bitmap position = view.getPositionBitmap();
        if (location != null && position != null) {
            mapPoint(toScreen, location.x, location.y, pt);
            float size = view.getLocationBitmapSize();
            // save and restore confine the arrow rotation to the location bitmap.
            canvas.save();
            Float direction = view.getArrowDirection();
            if (direction != null) {
                // the direction is a heading on the plan; its screen angle follows the plan's turn
                double rad = Math.toRadians(direction);
                float[] tip = new float[2];
                // A point 100 plan pixels along the heading (0 is plan up and y grows downward,
                // hence -cos) is mapped to screen; the angle between the two screen points is the
                // arrow's on-screen heading, so it follows both zoom and camera turn. A heading of
                // 90 on an unturned plan gives a tip straight to the right and an angle of 90.
                mapPoint(toScreen, location.x + (float) Math.sin(rad) * 100, location.y - (float) Math.cos(rad) * 100, tip);
                float angle = (float) Math.toDegrees(Math.atan2(tip[0] - pt[0], -(tip[1] - pt[1])));
                canvas.rotate(angle, pt[0], pt[1]);
            }
            iconPaint.setAlpha(255);
            canvas.drawBitmap(position, null,
                    new RectF(pt[0] - size / 2, pt[1] - size / 2, pt[0] + size / 2, pt[1] + size / 2), iconPaint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the tile bitmaps, not the overlays.
        tilePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        tilePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Draws each tile that meets the clip at the level the zoom asks for, requesting it when it is
     * not cached; meanwhile another cached level of the same tile stands in.
     */
    private void drawTiles(Canvas canvas, float zoom) {
        Rect clip = new Rect();
        if (!canvas.getClipBounds(clip)) {
            // When the clip is empty, the whole plan is treated as visible.
            clip.set(0, 0, width, height);
        }
        long now = SystemClock.uptimeMillis();
        List<String> wanted = new ArrayList<String>();
        for (int c = 0; c < decoders.length; c++) {
            for (int r = 0; r < decoders[c].length; r++) {
                Rect tile = new Rect(columnX[c], rowY[r], columnX[c] + tileWidths[c][r], rowY[r] + tileHeights[c][r]);
                if (!Rect.intersects(tile, clip)) {
                    continue;
                }
                BitmapRegionDecoder decoder = decoders[c][r];
                if (decoder == null) {
                    fillPaint.setColor(MISSING_TILE_COLOR);
                    canvas.drawRect(tile, fillPaint);
                    continue;
                }
                // Judging by standIn, the first two comma-separated fields of the key name the
                // tile and the last one holds its sample size at this zoom.
                TileRequest request = new TileRequest(decoder, new Rect(0, 0, tileWidths[c][r], tileHeights[c][r]),
                        columnX[c], rowY[r], zoom);
                wanted.add(request.getKey());
                Bitmap bitmap = cache.get(request.getKey());
                if (bitmap == null) {
                    // The request is repeated each frame while the tile is missing, and request()
                    // throttles it.
                    request(request, now);
                    bitmap = standIn(request);
                }
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, tile, tilePaint);
                }
            }
        }
        // tiles that scrolled out of sight are not decoded any more
        for (TileRequest queued : queue.toArray(new TileRequest[0])) {
            // queue.remove fails if the thread has already taken the request; its requested entry
            // is then left to onTileDecoded or the retry timeout. Removed requests lose their
            // entry, so they are asked for again at once if they come back into view.
            if (!wanted.contains(queued.getKey()) && queue.remove(queued)) {
                synchronized (requested) {
                    requested.remove(queued.getKey());
                }
            }
        }
    }

    private void request(TileRequest request, long now) {
        synchronized (requested) {
            Long since = requested.get(request.getKey());
            // A key asked for less than 3 s ago is skipped: a request at 1000 ms blocks the frames
            // up to 3999 ms, and at 4000 ms it is made again.
            if (since != null && now - since < REQUEST_RETRY_MS) {
                return;
            }
            requested.put(request.getKey(), now);
        }
        // The contains check keeps at most one queued entry per equal request.
        if (!queue.contains(request)) {
            queue.offer(request);
        }
    }

    /** The nearest cached level of the same tile: coarser first, then finer. */
    private Bitmap standIn(TileRequest request) {
        String[] parts = request.getKey().split(",");
        String prefix = parts[0] + "," + parts[1] + ",";
        int level = request.getSampleSize();
        // With sample size 4 this tries 5, 3, 6, 2 and so on up to 9 and -1; levels that were
        // never cached simply miss.
        for (int distance = 1; distance <= 5; distance++) {
            Bitmap bitmap = cache.get(prefix + (level + distance));
            if (bitmap == null) {
                bitmap = cache.get(prefix + (level - distance));
            }
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * An area's title (lines split at '\n') centred on it, with a white halo; left out when it is
     * wider than the area shows on screen.
     */
    private void drawTitle(Canvas canvas, PolygonArea area, Matrix toScreen) {
        String title = area.getTitle();
        if (title == null || title.isEmpty()) {
            return;
        }
        RectF bounds = new RectF(area.getBounds());
        toScreen.mapRect(bounds);
        String[] lines = title.split("\n");
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        float lineHeight = textPaint.getFontSpacing();
        // && binds tighter than ||, so a single-line title is tested only on width: on an area 100
        // screen pixels wide, a 130-pixel line is left out and a 115-pixel line is drawn.
        if (widest > bounds.width() * 1.2f || lineHeight * lines.length > bounds.height() * 1.5f && lines.length > 1) {
            return;
        }
        float[] pt = new float[2];
        PointF centre = area.getCentroid();
        mapPoint(toScreen, centre.x, centre.y, pt);
        float y = pt[1] - lineHeight * (lines.length - 1) / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        for (String line : lines) {
            // The halo is stroked first so the filled text lies on top of it.
            canvas.drawText(line, pt[0], y, haloPaint);
            canvas.drawText(line, pt[0], y, textPaint);
            y += lineHeight;
        }
    }

    /** Where the view's location lies on the plan, or null when it is not to be shown. */
    private Point locationPixel() {
        Location location = view.getLocation();
        if (location == null || gpsArea == null || !view.isShowLocationOnMap()) {
            return null;
        }
        // Unless off-map locations are allowed, a fix outside the geo area is hidden too.
        if (!view.isShowOffMapLocation() && !gpsArea.containsLocation(location, view.mapRotation)) {
            return null;
        }
        return gpsArea.toPixel(location, width, height, view.mapRotation);
    }

    private static void mapPoint(Matrix matrix, float x, float y, float[] out) {
        out[0] = x;
        out[1] = y;
        matrix.mapPoints(out);
    }

    /** The alpha factor of blinking things: 0.35..1..0.35 over one blink period. */
    private static float blinkLevel() {
        // Phase 0 gives 0.35, phase 0.25 gives 0.675 and phase 0.5 gives 1.
        return 0.35f + 0.65f * (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * blinkPhaseRaw()));
    }

    private static float blinkPhaseRaw() {
        // All callers read the same uptime clock, so every blinking and bouncing item stays in
        // step.
        return (SystemClock.uptimeMillis() % BLINK_PERIOD_MS) / (float) BLINK_PERIOD_MS;
    }
}
