/*
 * Per-texture hook; by default returns -1 and does nothing on release.
 */
package io.flutter.plugins.frame;

public interface TextureTransferListener {

    default int transferTexture(int textureId, int width, int height){
        return -1;
    }

    default void releaseTexture(){

    }
}
