/*
 * Exposes one shared WkimState, created when this class is first loaded.
 */
package wkim.constants;

public abstract class WkimExtraConstants {
    public static final WkimState STATE = new WkimState();
}
