/* Stand-in for Kongzue DialogV3's OnMenuItemClickListener: written from this app's callers. */
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
