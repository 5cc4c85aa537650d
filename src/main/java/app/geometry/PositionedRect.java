/*
 * Pairs a rectangle with integer flags and an index in final fields; the RectF is stored as
 * passed, not copied.
 */
package app.geometry;

import android.graphics.RectF;

public final class PositionedRect {

    public final RectF bounds;
    public final int flags;
    public final int index;

    public PositionedRect(RectF bounds, int flags, int index) {
        this.flags = flags;
        this.bounds = bounds;
        this.index = index;
    }

}
