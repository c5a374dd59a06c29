/*
 * Process-wide mutable environment, starting at type 0.
 */
package app.core.di;

import app.core.api.ApiEnvironment;

public final class ApiSettings {

    public static ApiEnvironment environment = new ApiEnvironment(0);
}
