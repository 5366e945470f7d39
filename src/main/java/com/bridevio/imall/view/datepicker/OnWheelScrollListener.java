package com.bridevio.imall.view.datepicker;

/**
 * Wheel scrolled listener interface. <br>
 * The onScrollingStarted() and onScrollingFinished() methods are called when scrolling 
 * starts and ends respectively.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
