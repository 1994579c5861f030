/*
 * Reaches into a separately loaded video plugin by reflection, always through the class loader
 * that the platform utilities return for one fixed plugin package name. Each method calls a static
 * method on the plugin's VideoPluginFacade class, to fetch the init center, fetch the auth module,
 * forward an auth activity result or toggle internal debug mode.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.android.dy.sdk.api.IOpenEESdkInitCenter;
import com.bytedance.android.dy.sdk.api.login.AoAuthInjection;
import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils;
import com.bytedance.android.live.base.api.JavaCallsUtils;

public class AwemeReflectFacade {

  public static IOpenEESdkInitCenter getOpenEESdkClass(){
    ClassLoader classLoader = ZeusPlatformUtils.getPluginClassloader("com.zaltatro.saas.video");
    IOpenEESdkInitCenter openEESdkInitCenter = null;
    try {
      // The class is loaded with initialization enabled, so its static initializers run before the
      // static no-argument getter is invoked with a null receiver.
      Class openEESdkFacadeClazz = Class.forName("com.bytedance.android.openvideo.plugin.VideoPluginFacade", true, classLoader);
      openEESdkInitCenter = (IOpenEESdkInitCenter) openEESdkFacadeClazz.getMethod("getOpenEESdkInitCenter").invoke(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return openEESdkInitCenter;
  }

  public static AoAuthInjection getVideoAuthModule() {
    Object result = JavaCallsUtils.callStaticMethodWithClassLoader("com.bytedance.android.openvideo.plugin.VideoPluginFacade"
        ,"getVideoAuthModule", ZeusPlatformUtils.getPluginClassloader("com.zaltatro.saas.video"));
    // The returned object is cast directly; a null result stays null.
    return (AoAuthInjection) result;
  }

  public static void invokeAuthActivityBack(Intent intent, Activity activity) {
    JavaCallsUtils.callStaticMethodWithClassLoader("com.bytedance.android.openvideo.plugin.VideoPluginFacade"
        ,"invokeAuthCallBackActivity", ZeusPlatformUtils.getPluginClassloader("com.zaltatro.saas.video"), intent, activity);
  }

  public static void setInternalDebug(boolean isDebug) {
    JavaCallsUtils.callStaticMethodWithClassLoader("com.bytedance.android.openvideo.plugin.VideoPluginFacade"
        , "setInternalDebug", ZeusPlatformUtils.getPluginClassloader("com.zaltatro.saas.video"), isDebug);
  }

}
