/*
 * Single-method factory that LoadingCache calls to build a value for a missing key.
 */
package com.aliyun.im;

interface Loader<K, V> {
    V load(K k);
}
