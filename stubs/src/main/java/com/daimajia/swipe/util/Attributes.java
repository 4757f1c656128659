// Stand-in for daimajia swipe's Attributes: only the Mode type the app uses.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
