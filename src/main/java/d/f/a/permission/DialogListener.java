/*
 * Package-private callbacks for the permission dialog's two actions: close it, or go to settings.
 */
package d.f.a.permission;

interface DialogListener {
    void close();
    void openSettings();
}
