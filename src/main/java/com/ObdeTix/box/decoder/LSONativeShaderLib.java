/*
 * Declares Java bindings to a native library whose calls take pixel buffers, widths, heights,
 * strides, texture ids and long handles. A static initializer loads the library once, and almost
 * every member is a static native method bound to it. The class has no fields, so any long handle
 * or int id a native call returns must be kept by the caller and passed back in later calls. A
 * handful of plain Java methods add thin adapters: they rename calls, map a boolean to 1 or 0,
 * turn a status of 0 into true, and choose, resolve and load a model file from an OpenGL ES flag
 * and an int code.
 */
package com.ObdeTix.box.decoder;

import android.content.Context;

import com.ObdeTix.box.AssetResolver;
import com.ObdeTix.box.FileCheck;
import com.ObdeTix.box.LSOLog;

/**
 * Every member is static, so the class is used only as a namespace and never needs an instance.
 */
public class LSONativeShaderLib {
    static {
        // Runs once when the class is first initialized, before any native method here can be
        // called. If the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError,
        // class initialization fails, and later uses of the class get NoClassDefFoundError.
        System.loadLibrary("VisionSDKPixel");
    }

    /**
     * Native methods have no Java body. Each must match a function exported by the loaded library
     * by class, name and signature, or its first call throws UnsatisfiedLinkError.
     */
    static public native void releaseOnRGBA(long handle);
    static public native long splitDoubleFrame(byte[] data, int inWidth, int inHeight, boolean inMirrorX, boolean inMirrorY, int type, int inPos, int inScale);
    /**
     * The t4 calls below take a long handle as their first argument, and t4initOnGPU is the one
     * here that returns a long. This class stores none of them, so the caller keeps the handle
     * between calls.
     */
    static public native long t4initOnGPU(int w, int h, int surfaceW, int surfaceH);
    static public native void t4releaseOnGPU(long inHandle);
    static public native int t4draw(long handle,int inputTextureId);

    static public native void  t4setScaleValue(long handle, float inScaleX, float inScaleY);
    static public native void  t4setRotate(long handle, float inRotate);
    static public native void  t4setPosition(long handle, float x, float y);
    static public native void  t4setMirrorXY(long handle, boolean isX, boolean isY);
    static public native void  t4setAlphaPercent(long handle, float alphaPercent);

    /**
     * These gao calls both take and return a long. As elsewhere in this class, nothing is stored
     * on the Java side, so callers carry the value from call to call themselves.
     */
    static public native long gaoPushRgba(long handle, byte[] bufY, byte[] uBuf,int w, int h, int stride, int type) ;
    static public native long gaoPushRelease(long handle);
    static public native long gaoReadPixel(long handle, int w, int h, byte[] bufY, int stride, int type);
    static public native long gaoReadPixelRelease(long handle);
    static public native long gaoYuv420ToRgba(long handle, byte[] bufY, byte[] uBuf,int w, int h, int inStride) ;
    static public native long gaoNv21ToRgba(long handle, byte[] bufY, byte[] uBuf,int w, int h, int inStride) ;
    static public native long gaoNv12ToRgba(long handle, byte[] bufY, byte[] uBuf,int w, int h, int inStride) ;

    static public native long gaoNv21ToYuv420(long handle, byte[] bufIn, byte[] bufOut,int w, int h) ;
    static public native long gaoNv21ToNV12(long handle, byte[] bufIn, byte[] bufOut,int w, int h) ;

    static public native long pushNonPreMultiAlphaRgba(long handle, byte[] bufIn, byte[] bufOut, int w, int h, int stride, int type);

    static  public   native  boolean mattingOneFrameOnYuv(long inHandle, byte[] argb, byte[] outBuf);
    static public native void releaseOnYuv(long handle);
    static public native void initSDKWithTempTime( );
    static public native long initOnRGBA(String bigModelPath, String prePath, String orgPath, int run, int PostRun);
    static public native boolean mattingOneFrameOnRGBAWithFormat(long handle,byte[] inputData,int inW,int inH,int inWidthStep,int dataType,byte[] argb);

    static public native void setModelPathAI(String finger,String portrait,String probs,String indices,String bg, String matte, String bgx);
    static public native long initWithGoodModelAI();
    static public native long initWithFastModelAI();

    static public native void releaseOnRGBAAI(long bIsBig);
    static public native boolean mattingOneFrameOnRGBAWithFormatAI(long handle, byte[] input, int w, int h, int inWidthStep, int dataType,byte[] out);

    static public native long initSem();
    static public native void postSem(long handle,int inStatus);
    static public native void waitSem(long handle);
    static public native void releaseSem(long handle);

    static public native long startHardwareServer(String bufIn, String bufIn2, String bufIn3,int value1,int value2);
    static public native void setYuvGreenMaxThreshold(long inHandle,float value1);
    static public native void setYuvGreenMinThreshold(long inHandle,float value1);
    static public native void setYuvMattingLevel(long inHandle,int inLevel);
    static public native void setYuvGreenMattingType(long inHandle,int inType);

    static public native void setYuvBlueMaxThreshold(long inHandle,float value1);
    static public native void setYuvBlueMinThreshold(long inHandle,float value1);
    static public native void setYuvRedMaxThreshold(long inHandle,float value1);
    static public native void setYuvRedMinThreshold(long inHandle,float value1);

    static public native float getYuvGreenMaxThreshold(long inHandle);
    static public native float getYuvGreenMinThreshold(long inHandle);
    static public native float getYuvBlueMaxThreshold(long inHandle);
    static public native float getYuvBlueMinThreshold(long inHandle);

    static public native float getYuvRedMaxThreshold(long inHandle);
    static public native float getYuvRedMinThreshold(long inHandle);

    static public native boolean readOneFrame(long inHandle);
    static public native boolean isCanRead(long inHandle);
    static public native boolean isCanWrite(long inHandle);
    static public native void writeFinishFrame(long inHandle);
    static public native long getEncodeFramePtsUs(long inHandle);
    static public native int getMessageWhat(long inHandle);
    static public native boolean createEncoder(long inHandle, int width, int height, int frameRate, int bitRate, int format);
    static public native void initSDKWithArrayLicense(Context context,byte[] licenData,int dataLength,String appID,String appKey);

    static public native int smSetupServer();
    static public native int smSendOneFrame(byte[] bufY);

    /**
     * This is a separate native symbol from setYuvMattingLevel with the same signature, so calling
     * one from Java does not call the other.
     */
    static public native void setMattingLevel(long inHandle, int value);

    static public native void setBackGroundARGB(long inHandle,int width,int height, byte[] inDataARGB );


    static public    native   void fox57(String path,byte[] ss, int slices);
    static public    native   int  fox5(String path,byte[] ss, int w,int h);

    /**
     * These setters and the getters below share signatures with the setYuv and getYuv threshold
     * calls above but are distinct native symbols. Choosing one family in Java never reaches the
     * other.
     */
    static public    native   void   setRedMinThreshold(long inHandle, float value);
    static public    native   void   setRedMaxThreshold(long inHandle, float value);
    static public    native   void   setGreenMinThreshold(long inHandle, float value);
    static public    native   void   setGreenMaxThreshold(long inHandle, float value);
    static public    native   void   setBlueMinThreshold(long inHandle, float value);
    static public    native   void   setBlueMaxThreshold(long inHandle, float value);

    static public    native   void    setGreenMattingType(long inHandle, int maskType);
    static public    native   float   getGreenMinThreshold(long inHandle);
    static public    native   float   getGreenMaxThreshold(long inHandle);
    static public    native   float   getRedMinThreshold(long inHandle );
    static public    native   float   getRedMaxThreshold(long inHandle);
    static public    native   float   getBlueMinThreshold(long inHandle);
    static public    native   float   getBlueMaxThreshold(long inHandle);

    static public    native   int   testingRgba(byte[] data,byte[] dstData, int width, int height, float r0 );


    static public    native   boolean   onlyCheckFileExist(String path );
    static public    native   boolean   checkFileExist(long inHandle );

    static public native void gio1(int a,int b,int c,int d);
    static public native void gio2(int size);
    static public native void gio3();

    static public native int imageSPad1(int ww,int hh,int aa, int bb);
    static public native int imageSPad2(int ww,int hh,int aa, int bb);
    static public native int imageSPad4();


    static public native void slice4(String path, int[] face, int a);

    static public native boolean writeOneFrame(long handle,byte[] video,long us,int width,int height,int format);

    static public native boolean testingHBMattingOneFrame(long inHandle, byte[] bufY, int inWidth, int inHeight, int inStride, int inType, byte[] rgbBufIn);

    static public native long initConverter(String bigName);
    static public native void lsoReadPixelRelease(long handle);
    static public  native  long lsoFastReadPixelYuv(long handle,int w,int h,byte[] buf,int stride, boolean mirrorX,boolean mirrorY,int type, int code);
    static public native  void releaseConvert(long handle);

    static public native  long fastReadYuvBind(long handle,int w,int h,int type, int code);
    static public native  void fastReadYuvUnbind(long handle,byte[] bufOut, int code);
    static public native  void fastReadYuvRelease(long handle);

    static public native  long fastReadBind(long handle,int w,int h,int type, int code);
    static public native  void fastReadUnbind(long handle,byte[] bufOut);
    static public native  void fastReadRelease(long handle);

    static public native  long zeroCopyBind(long handle,int w,int h,int type, int code);
    static public native  void zeroCopyRelease(long handle);
    static public native  void zeroCopyUnbind(long handle,byte[] bufOut);

    static public native boolean testingArrayNetWork(Context appContext,byte[] dataLic,int len,String key,String pwd);
    static public native int getPosition(int w);
    static public native int getPMatrix(int w);
    static public native int getTMatrix(int w);
    static public native int getTexCoord(int hh);
    static public native int getAlphaHandler(int program);
    static public native int getRedHandler(int program);
    static public native int getGreenHandler(int program);
    static public native int getBlueHandler(int program);
    static public native void genYuv420Frame(int w,int h,int time,byte[] out);
    static public native void genNv12Frame(int w,int h,int time,byte[] out);
    static public native void genNv21Frame(int w,int h,int time,byte[] out);

    static public native void mtx10(float[] data,int offset);
    static public native void mtx12(float[] data,int offset,float x,float y,float z,float angele);
    static public native void mtx11(float[] data,int offset,float x,float y,float z);
    static public native void mtx13(float[] data,int offset,float x,float y,float z);
    static public native void mtx23(float[] data,int offset,float[] b,int bi,float[] c,int ci);

    static public native int cph1(int type);
    static public native int cph2(int type);
    static public native void releaseProgramHandler(int program);

    /**
     * Passes type straight to cph1 and returns its int unchanged. cph1 is itself public, so this
     * is an alternative entry point, not a required one.
     */
    public static int createProgramHandler(int type)
    {
        return cph1(type);
    }

    /**
     * Maps the flag to an int for cph2: true becomes 1 and false becomes 0. For example,
     * yuvCreateProgram(true) calls cph2(1).
     */
    public static int yuvCreateProgram(boolean isYuv)
    {
        return cph2(isYuv ? 1 : 0);
    }

    static public native int cen1(int index);
    static public native int cen2(int slot);
    static public native int cen3(int a);
    static public native int cen4(int a);

    static public native int cen5(int format);
    static public native int cen6(int textureId);
    static public native int cen7(int fbo);
    /**
     * gg2 and gg3 are private, so outside code reaches them only through getPngWidth and
     * getPngHeight.
     */
    static private native int gg2(String path);
    static private native int gg3(String path);
    static public native int cen8(int fbo);

    static public native int cen9(int program);
    static public native int cen10(int program);
    static public native int cen11(int program);
    static public native int cen12(int program);
    static public native int cen13(int program);
    static public native int cen14(int slot);
    static public native int cen15(int slot);
    static public native int cen16(int slot);

    /**
     * Returns gg2's result for the path as is; no existence check is made in Java before the call.
     */
    public static int getPngWidth(String path)
    {
        return gg2(path);
    }

    /**
     * Same pattern as getPngWidth, using gg3 for the height.
     */
    public static int getPngHeight(String path)
    {
        return gg3(path);
    }

    static public native void gxo1();
    static public native void gxo2(int type,int slot);
    static public native void gxo5(int x,int y,int w,int h,int a,int which);

    static public native int pixel1(byte[] a,byte[] b,int d,int e,int f, byte[] bg,int ww,int hh);
    static public native int pixel3(byte[] face,int mode,byte[] output,int alg);

    static public native int drawHardwareClient(int program,int which);
    static public native int sendNativeBuf(int which,int si,byte[] a);
    static public native int getHeight(long layer);
    static public native void slice2r1(int m, byte[] bb);
    static public native int vf1();
    static public native int initHardwareClient();
    static public native int getWidth(long layer);
    static public native int initHardWareServer();
    static public native void   initHardWareDevice(String m,String n);

    static public native   void   layers3(int a,int b);

    static public native int   loadMNProgram();
    static public native int   load232So(boolean isLite);
    static public native int   load430So();
    static public native int   layers1(float x0,float y0,float x1,float y1);
    static public native int   layers12(float x0,float y0,float x1,float y1);
    static public native void   layers2();

    /**
     * Passes the four values to layers1 in the order given and turns its int into a boolean. Only
     * a return of 0 gives true; any other value, negative or positive, gives false.
     */
    public static boolean  buildLayer(float top,float bottom,float left,float right)
    {
        return  layers1( top,bottom, left, right)==0;
    }

    public static void initLayer()
    {

    }

    /**
     * Forwards a and b to layers3 unchanged and returns nothing, so any status stays on the native
     * side.
     */
    public static void runLayer(int a,int b)
    {
        layers3( a, b);
    }

    /**
     * Calls layers2 with no arguments; no Java state is reset, since the class has none.
     */
    public static void destroyLayer()
    {
        layers2();
    }

    public static void releaseLayer()
    {

    }


    public static native int   loadFastConvertModel();

    public static native  int   loadGmSo(String path,int type);
    /**
     * Picks a model file name from two inputs, resolves it with AssetResolver, and loads it
     * through loadGmSo only if FileCheck reports that the file exists. A true ES3 flag selects the
     * gmLite22 family and false selects gmBig11. Within a family, resVar 2 picks H0, 1 picks H2,
     * and any other value, such as 0 or 5, picks H1. For example, (false, 1) resolves
     * gmBig11H2.dataModel. Returns loadGmSo's result, or -1 when the file is missing.
     */
    public static int liveHardWareProgram(Context context,boolean isOpenGL_ES3, int resVar)
    {
        // Every branch below assigns a name, so this empty start value never reaches resolvePath.
        String gm="";
        if(!isOpenGL_ES3)
        {
            if(resVar==2)
            {
                gm="gmBig11H0.dataModel";
            }
            else
            if(resVar==1)
            {
                gm="gmBig11H2.dataModel";
            }
            else
            {
               gm="gmBig11H1.dataModel";
            }
        }
        else
        {
            if(resVar==2)
            {
                gm="gmLite22H0.dataModel";
            }
            else
            if(resVar==1)
            {
                gm="gmLite22H2.dataModel";
            }
            else
            {
                gm="gmLite22H1.dataModel";
            }
        }
        // Replaces the bare name with the path AssetResolver returns for this context. The
        // existence check, both log lines and the load all use that resolved path.
        gm= AssetResolver.resolvePath(context,gm);
        // Stays -1 when the file is missing, because loadGmSo is not called then. A returned -1
        // can therefore come from either branch.
        int ret=-1;
        if(FileCheck.fileExists(gm))
        {
            LSOLog.i("load liveHardWareProgram "+gm);
            // The second argument to loadGmSo is always 0 on this path.
            ret=  loadGmSo(gm,0);
        }
        else
        {
            LSOLog.e(gm+"not found..");
        }
        return  ret;
    }


    public static native int   getRotateAngle(long m);
    public static native long initOnYuv(String path, int w,int h);
    public static native int   getFirstSlice3AtPtsUs(long handle,int slotId);
    public static native int getSliceAtPtsUs(long handle,long ptsUs,int slice1,int slice2,int slice3);
    public static native int getSlice2AtPtsUs(long handle,long ptsUs,int slice1,int slice2);
    public static native int   getSlice3AtPtsUs(long handle,long ptsUs,int slotId);

    /**
     * Takes the same parameters in the same order as splitDoubleFrame, so a caller can switch
     * between them without changing arguments.
     */
    static public native long splitTopBottomFrame(byte[] data, int inWidth, int inHeight, boolean inMirrorX, boolean inMirrorY, int type, int inPos, int inScale);

    static public native int getFrameRate(long handle);

    static public native int yunD(byte[] data);

    /**
     * Forwards to gxo5, passing format as its fifth argument and type as the last one, named
     * which. Nothing in this method calls OpenGL from Java.
     */
    static public void glReadPixels(int x, int y, int width, int height, int format, int type) {
        gxo5(x, y, width, height, format, type);
    }

    static public native void scaleSize(long handle, float scx, float scy) ;

    static public native int yuv420ToRGBA(byte[] bufY, byte[] rgbBufIn, int inWidth, int inHeight);

    static public native int nv21ToRGBA(byte[] bufY, byte[] rgbBufIn, int inWidth, int inHeight);

    static public native int pushSliceToTexture(byte[] data,int textureId, int textureW ,int textureH);

    /**
     * Forwards m and bb to slice2r1 unchanged and returns nothing, so any result comes back only
     * through bb if the native call writes into it.
     */
    static public void readPBO(int m, byte[] bb) {
        slice2r1(m, bb);
    }
}
