// Stand-in for RxPermissions 0.x (tbruyelle) written for this project: the headless fragment that
// asks the system for permissions and reports the answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Holds pending requests; each gets its own request code and subject. */
public class RxPermissionsFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 42;
    private final SparseArray<PublishSubject<Boolean>> pending = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    Observable<Boolean> request(String[] permissions) {
        PublishSubject<Boolean> subject = PublishSubject.create();
        int requestCode = nextRequestCode++;
        if (nextRequestCode > 0xff) {
            nextRequestCode = FIRST_REQUEST_CODE;
        }
        pending.put(requestCode, subject);
        // The subject is returned before the system answers, so the subscriber is in place.
        return subject.doOnSubscribe(d -> requestPermissions(permissions, requestCode));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PublishSubject<Boolean> subject = pending.get(requestCode);
        if (subject == null) {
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
        subject.onNext(all);
        subject.onComplete();
    }
}
