// Small replacement for firebase-perf's FirebasePerfOkHttpClient (no resolvable firebase-perf is served here):
// it only hands the call on to OkHttp; no performance data is recorded.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
