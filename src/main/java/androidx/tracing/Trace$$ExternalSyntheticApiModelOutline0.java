/*
 * Static helpers that each do exactly one thing with their arguments: set gesture exclusion rects
 * on a time bar, write a color field of BitmapFactory.Options, or build a content trigger URI or
 * Gainmap. No state is kept, so calls may come in any order.
 */
package androidx.tracing;

import android.app.job.JobInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Gainmap;
import android.net.Uri;

import androidx.media3.ui.DefaultTimeBar;

import java.util.List;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }

    /**
     * Takes nothing and does nothing.
     */
    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    public static /* synthetic */ void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * Shares its parameter types with the previous method, so it needs a different name; it sets
     * the output color space rather than the preferred one.
     */
    public static /* synthetic */ void m$1(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }

    /**
     * The int goes straight to the constructor as its flags.
     */
    public static /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static /* synthetic */ Gainmap m$1(Bitmap bitmap) {
        return new Gainmap(bitmap);
    }
}
