/*
 * Function object; every invocation builds and returns a new AudioExtractTools.
 */
package com.valdenor.stream.tools

internal object AudioExtractToolsCompanionInstanceClosure2 : () -> AudioExtractTools {
    override fun invoke(): AudioExtractTools {
        return AudioExtractTools()
    }
}
