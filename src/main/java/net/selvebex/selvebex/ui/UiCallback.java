/*
 * Callback through which a list UI reports toggled and selected items by integer id.
 */
package net.selvebex.selvebex.ui;

public interface UiCallback {
    void onItemToggled(int id, boolean enabled);

    void onItemSelected(int id);
}
