// Stands in for the recording library's @RenderingModeOption annotation (marks the String parameter that takes
// one of its constant names).
package com.smartlook.sdk.smartlook;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RenderingModeOption {
}
