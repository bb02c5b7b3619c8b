/*
 * Exposes one shared WkimConfig, created when this class is first loaded.
 */
package wkim.constants;

public abstract class WkimBaseConstants {
    public static final WkimConfig CONFIG = new WkimConfig();
}
