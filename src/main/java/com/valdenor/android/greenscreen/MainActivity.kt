package com.valdenor.android.greenscreen

import com.valdenor.basic.BasicFlutterPlugin
import com.valdenor.hotfix.HotfixFlutterPlugin
import com.valdenor.login.LoginFlutterPlugin
import com.valdenor.mine.MineFlutterPlugin
import com.valdenor.pay_flutter.PayFlutterPlugin
import com.valdenor.permission.PermissionFlutterPlugin
import com.valdenor.push.AliCloudPushFlutterPlugin
import com.valdenor.stream.StreamFlutterPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(BasicFlutterPlugin())
        flutterEngine.plugins.add(HotfixFlutterPlugin())
        flutterEngine.plugins.add(LoginFlutterPlugin())
        flutterEngine.plugins.add(MineFlutterPlugin())
        flutterEngine.plugins.add(PayFlutterPlugin())
        flutterEngine.plugins.add(PermissionFlutterPlugin())
        flutterEngine.plugins.add(AliCloudPushFlutterPlugin())
        flutterEngine.plugins.add(StreamFlutterPlugin())
    }
}
