/*
 * Immutable holder of three dialog texts, set once in the constructor and read through public
 * final fields.
 */
package d.f.a.permission;

/**
 * Texts of the dialog that leads to the settings page when a permission is permanently denied.
 */
public class Rationale {
    public final String title;
    public final String content;
    public final String confirmText;

    public Rationale(String title, String content, String confirmText) {
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
    }
}
