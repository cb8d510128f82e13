/*
 * Declares one callback, onRemove, which receives an int saying which item is affected.
 */
package com.lorvaro.android.zenio.ui.widget;

public interface RemoveListener {
    public void onRemove(int which);
}
