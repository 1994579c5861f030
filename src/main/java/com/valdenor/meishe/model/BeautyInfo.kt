package com.valdenor.meishe.model

const val SHARPEN_EFFECT = "SHARPEN_EFFECT" // Effect name of the sharpen effect

// Beauty information data class
data class BeautyInfo(
    val name: String, // Beauty name
    val unSelectImageRes: Int, // Unselected image resource
    val selectedImageRes: Int, // Selected image resource
    val disableImageRes: Int, // Disabled image resource
    val beautyType: BeautyType, // Beauty type
    var effect: BeautyEffect?, // Applied effect
    val packagePath: String?=null, // Package path
    val packageLicensePath:String?=null, // Package license path
)
