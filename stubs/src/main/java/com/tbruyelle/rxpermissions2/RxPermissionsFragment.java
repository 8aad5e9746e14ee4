// Stand-in for RxPermissions 0.x (tbruyelle) written for this project: the headless fragment that
// asks the system for permissions and reports the answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Holds pending requests, each under its own request code. An answer with no results (the system
 * refused to ask, e.g. while another request was open) counts as not granted.
 */
public class RxPermissionsFragment extends Fragment {

    /**
     * Each open request gets its own code from 42 to 255, wrapping back to 42. The library's
     * fragment always uses the single code 42.
     */
    private static final int FIRST_REQUEST_CODE = 42;
    private static final int LAST_REQUEST_CODE = 0xff;
    private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    /** Asks for the permissions once subscribed; emits whether all were granted, then completes. */
    Observable<Boolean> request(final String[] permissions) {
        return Observable.create(emitter -> {
            final int requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : nextRequestCode + 1;
            pending.put(requestCode, emitter);
            emitter.setCancellable(() -> pending.remove(requestCode));
            // The emitter is registered first, so an answer given synchronously is not lost.
            requestPermissions(permissions, requestCode);
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ObservableEmitter<Boolean> emitter = pending.get(requestCode);
        if (emitter == null) {
            return;
        }
        pending.remove(requestCode);
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                all = false;
                break;
            }
        }
        emitter.onNext(all);
        emitter.onComplete();
    }
}
