package com.s10.launcher;

/** A page of a paged grid of cells. */
public interface CellLayoutContainer {
    void clearPage();

    int getCellCount();
}
