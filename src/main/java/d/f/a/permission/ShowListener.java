/*
 * Single hook the fragment implements to bind itself to its permission callbacks.
 */
package d.f.a.permission;

interface ShowListener {
    void attach();
}
