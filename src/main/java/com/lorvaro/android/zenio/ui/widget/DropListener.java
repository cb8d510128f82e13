/*
 * Callback contract for delete or share actions on an item, identified by its index.
 */
package com.lorvaro.android.zenio.ui.widget;

public interface DropListener {
    void onDelete(int index);
    void onShare(int index);
}
