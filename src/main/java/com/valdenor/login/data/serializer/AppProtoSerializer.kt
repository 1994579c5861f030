/*
 * Converts the stored AppProto message to and from protobuf bytes for DataStore, using the empty
 * default instance when nothing has been stored.
 */
package com.valdenor.login.data.serializer

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.protobuf.InvalidProtocolBufferException
import com.valdenor.login.AppProto
import java.io.InputStream
import java.io.OutputStream

object AppProtoSerializer: Serializer<AppProto> {
    override val defaultValue: AppProto = AppProto.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): AppProto {
        try {
            return AppProto.parseFrom(input)
        } catch (exception: InvalidProtocolBufferException) {
            // Wrapping the parse error as CorruptionException makes DataStore treat the data as
            // corrupt instead of as an ordinary I/O failure.
            throw CorruptionException("Cannot read proto.", exception)
        }
    }

    override suspend fun writeTo(t: AppProto, output: OutputStream) {
        t.writeTo(output)
    }
}
