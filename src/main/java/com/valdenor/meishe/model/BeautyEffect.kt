package com.valdenor.meishe.model

open class BeautyEffect(
    val effectName:String, // Name of the effect
    var value:Double, // Current value of the effect
    val defaultValue:Double,
    val valueRange: ValueRange?=null,
    val effectPackageId:String?=null// Package ID
)
