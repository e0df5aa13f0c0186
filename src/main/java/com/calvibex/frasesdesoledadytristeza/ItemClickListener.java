/*
 * Callback that opens the content at the given grid position.
 */
package com.calvibex.frasesdesoledadytristeza;

public interface ItemClickListener {
    void openContent(int index);
}
