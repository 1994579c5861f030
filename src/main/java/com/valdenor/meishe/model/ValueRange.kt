package com.valdenor.meishe.model

// Range of an effect's value (the panel shows it ×100 on its seek bar)
data class ValueRange(val min: Double, val max: Double)
