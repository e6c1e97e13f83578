package net.zalbeto.android.utils;

/**
 * Called with the element whose check state changed and its new state.
 */
public interface OnCheckedChangeListener<T> {

    void onCheckedChanged(T element, boolean isChecked);
}
