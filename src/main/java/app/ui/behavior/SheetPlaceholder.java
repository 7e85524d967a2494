/*
 * Empty class with no members, state or behavior.
 */
package app.ui.behavior;

public class SheetPlaceholder {
}
