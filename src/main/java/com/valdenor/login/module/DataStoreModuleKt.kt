/*
 * Declares two DataStores bound to a Context: a preferences store and a proto store serialized by
 * AppProtoSerializer. It also adds generic helpers that read one preference from the first
 * snapshot and write one inside a single edit transaction.
 */
@file:JvmName("DataStoreModuleKt")

package com.valdenor.login.module

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.dataStore
import com.valdenor.login.AppProto
import com.valdenor.login.data.serializer.AppProtoSerializer
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

val Context.localDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "localDataStore"
)

val Context.appProto: DataStore<AppProto> by dataStore("app_data_store.pb", AppProtoSerializer)

/**
 * Yields null when the key is absent or the flow completes without emitting.
 */
suspend fun <T> getValue(dataStore: DataStore<Preferences>, key: Preferences.Key<T>): T? {
    return dataStore.data.map {
        it[key]
    }.firstOrNull()
}

suspend fun <T> saveValue(dataStore: DataStore<Preferences>, key: Preferences.Key<T>, value: T) {
    dataStore.edit {
        it[key] = value
    }
}
