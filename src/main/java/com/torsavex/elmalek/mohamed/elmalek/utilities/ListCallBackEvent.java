/*
 * Lets a list host show a page of data with its labels, or hide it.
 */
package com.torsavex.elmalek.mohamed.elmalek.utilities;

public interface ListCallBackEvent {
    void showData(int count, int page, String VisibleRange, String TotalWeightStr);
    void hideData();
}
