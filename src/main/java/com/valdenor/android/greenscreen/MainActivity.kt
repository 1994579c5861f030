package com.valdenor.android.greenscreen

import com.valdenor.barrage.BarrageFlutterPlugin
import com.valdenor.oss_flutter.OssFlutterPlugin
import com.valdenor.tts_flutter.TtsFlutterPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(BarrageFlutterPlugin())
        flutterEngine.plugins.add(TtsFlutterPlugin())
        flutterEngine.plugins.add(OssFlutterPlugin())
    }
}
