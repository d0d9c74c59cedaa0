/*
 * Subclasses MainActivity without changes, so it behaves exactly like MainActivity under its own
 * class name.
 */
package hk.selnonor.chw;

import hk.ralteto.schoolinkdev.MainActivity;

public class LaunchActivity extends MainActivity {
}
