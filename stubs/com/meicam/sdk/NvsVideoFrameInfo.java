// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
package com.meicam.sdk;

/** Description of a frame handed over in memory (the tree passes none). */
public class NvsVideoFrameInfo {
}
