package com.cysavan.salivasaver;

/**
 * Called by the Behind menu, e.g., when the user selects a menu item.
 */
public interface BehindMenuAdapter {
    /**
     * Called when a menu item is selected.
     * @param item - The data model associated with this action
     * @param actionId - Maps the selected action via its id, e.g., R.id.psqa_EDIT.
     */
    void onMenuItemSelected(Sound item, int actionId);
}
