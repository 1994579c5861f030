// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
