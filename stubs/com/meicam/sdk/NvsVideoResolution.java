// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
