/*
 * Concrete empty subclass that makes SdkBase's setup and tracking behaviour instantiable.
 */
package app.core;

public final class SmartlookImpl extends SdkBase {

}
