/*
 * Callback contract for reporting drag movement over a ListView and a dragged item's start and
 * end.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
    void onDrag(int x, int y, ListView listView);
    void onStartDrag(View itemView);
    void onStopDrag(View itemView);
}
