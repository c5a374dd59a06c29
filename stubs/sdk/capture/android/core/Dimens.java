// Stands in for the recording library's wireframe dimensions, in pixels of this display.
package sdk.capture.android.core;

import android.content.res.Resources;

public final class Dimens {

    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static final float strokeWidth = 1f * density;
    public static final float iconSize = 24f * density;
    public static final float cornerRadius = 4f * density;
}
