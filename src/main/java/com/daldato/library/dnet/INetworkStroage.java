/*
 * Per-URL download state read and written by column name; getString may return null, and each put
 * reports whether a row was changed.
 */
package com.daldato.library.dnet;

import android.support.annotation.NonNull;

interface INetworkStroage {

    void deleteData(@NonNull String url);

    int getInt(@NonNull String column, int defaultValue);

    long getLong(@NonNull String column, long defaultValue);

    String getString(@NonNull String column);

    void initData(@NonNull String url);

    boolean putInt(@NonNull String column, int value);

    boolean putLong(@NonNull String column, long value);

    boolean putString(@NonNull String column, String value);
}
