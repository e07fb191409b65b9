/*
 * Stand-in for the device's ResultReceiver delivery: as Android does, a result sent to a receiver
 * made with a Handler runs later on that Handler's thread (Robolectric's own shadow runs it at once
 * on the sender's thread, e.g. a service's worker thread).
 */
package com.zentetec.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ResultReceiver.class)
public class ShadowResultReceiver {
    @RealObject
    private ResultReceiver receiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler == null) {
            deliver.run();
        } else {
            handler.post(deliver);
        }
    }
}
