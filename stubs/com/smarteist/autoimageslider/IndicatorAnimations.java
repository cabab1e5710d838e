/*
 * Stand-in for the auto image slider library's com.smarteist.autoimageslider.IndicatorAnimations:
 * how the page indicator moves between dots. The stand-in SliderView only records the choice.
 */
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
