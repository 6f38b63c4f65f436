/*
 * Callback that receives the clicked item, its view and its position.
 */
package com.galtedex.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    public void onItemClick(T entity, View view, int position);
}
