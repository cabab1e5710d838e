/*
 * Stand-in for the auto image slider library's com.smarteist.autoimageslider.SliderAnimations:
 * the page transformation between slides. The stand-in SliderView only records the choice.
 */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION, FADETRANSFORMATION, ZOOMOUTTRANSFORMATION, DEPTHTRANSFORMATION,
    CUBEINROTATIONTRANSFORMATION
}
