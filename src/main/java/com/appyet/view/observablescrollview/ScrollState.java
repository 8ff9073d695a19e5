package com.appyet.view.observablescrollview;

/**
 * The direction of the last drag: UP when the content moved up (the user scrolled down the list).
 */
public enum ScrollState {
    /**
     * STOP also means that no direction has been seen since the last down event, which resets the
     * value to it.
     */
    STOP, UP, DOWN
}
