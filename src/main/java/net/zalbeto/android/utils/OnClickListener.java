package net.zalbeto.android.utils;

/**
 * Called with the item of the row that was tapped.
 */
public interface OnClickListener<T> {

    void onClick(T item);
}
