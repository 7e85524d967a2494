/*
 * Immutable notice carrying the locale id passed to LocaleManager.setLocaleId.
 */
package app.locale.model;

public class LocaleEvent {
    public final int localeId;

    public LocaleEvent(int localeId) {
        this.localeId = localeId;
    }
}
