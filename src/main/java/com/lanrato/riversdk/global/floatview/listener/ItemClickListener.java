package com.lanrato.riversdk.global.floatview.listener;

import android.view.View;

/** Hears a click on a list row: the row's view, its item and its position. */
public interface ItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
