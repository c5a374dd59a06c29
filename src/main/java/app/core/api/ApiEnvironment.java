/*
 * Immutable wrapper for an environment code; ApiSettings holds the one in use.
 */
package app.core.api;

/**
 * Which upload environment the key belongs to: 0 production, 1 beta.
 */
public final class ApiEnvironment {

    public final int type;

    public ApiEnvironment(int type) {
        this.type = type;
    }
}
