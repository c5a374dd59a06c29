// Stands in for the recording library's view filter: ignored views are skipped, excluded views
// are drawn as an outline with an icon.
package sdk.capture.android.core.view.model;

import android.view.View;

public interface ViewFilter {
    boolean isIgnored(View view);

    boolean isExcluded(View view);
}
