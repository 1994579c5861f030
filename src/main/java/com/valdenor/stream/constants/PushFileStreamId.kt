package com.valdenor.stream.constants

enum class PushFileStreamId(val value: Int) {
    BACKGROUND(16),//背景图
    FOREGROUND(17),//前景图
    GOODS_VIDEO(18),//商品视频
    RECORD_OR_AI(19),//录屏或者ai
    AUTO_REPLY(20),//自动回复
    ASSIST_AUDIO(21),//辅助音频
    LIVE_MUSIC(22), //直播配乐
    ASSIST_VIDEO(23), //辅助视频
    LIVE_EXPLAIN(24), //直播讲解
}
