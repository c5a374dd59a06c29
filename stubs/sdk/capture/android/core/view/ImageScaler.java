// Stands in for the recording library's ImageView scale-type table (FIT_XY, FIT_START,
// FIT_CENTER, FIT_END in ScaleType order, looked up by ordinal - 1).
package sdk.capture.android.core.view;

import android.graphics.Matrix;

public final class ImageScaler {

    public static final Matrix.ScaleToFit[] scaleToFits = {
            Matrix.ScaleToFit.FILL, Matrix.ScaleToFit.START, Matrix.ScaleToFit.CENTER, Matrix.ScaleToFit.END
    };
}
