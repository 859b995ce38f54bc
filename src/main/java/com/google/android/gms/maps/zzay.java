/*
 * Lazily builds a Street View panorama fragment delegate for an androidx Fragment and buffers
 * panorama-ready callbacks until then. zzc() acts only when zzc holds an Activity, a holds a
 * listener and no delegate exists; a() stores the listener and then calls zzc(). zzb forwards a
 * callback directly once a delegate exists, otherwise adds it to zzd, which zzc() replays in order
 * and clears.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting
final class zzay extends DeferredLifecycleHelper<zzax> {
    Activity zzc;
    protected OnDelegateCreatedListener<zzax> a;
    private final Fragment zzb;
    // Callbacks queued until the delegate has been created.
    private final List<OnStreetViewPanoramaReadyCallback> zzd = new ArrayList<>();

    @VisibleForTesting
    zzay(Fragment fragment) {
        this.zzb = fragment;
    }

    @Override
    protected final void a(OnDelegateCreatedListener<zzax> onDelegateCreatedListener) {
        this.a = onDelegateCreatedListener;
        zzc();
    }

    public final void zzb(OnStreetViewPanoramaReadyCallback onStreetViewPanoramaReadyCallback) {
        if (getDelegate() != null) {
            getDelegate().getStreetViewPanoramaAsync(onStreetViewPanoramaReadyCallback);
        } else {
            // Kept in arrival order until zzc() succeeds.
            this.zzd.add(onStreetViewPanoramaReadyCallback);
        }
    }

    public final void zzc() {
        // If any of the three conditions fails the call is a no-op, and callers can try again
        // later.
        if (this.zzc != null && this.a != null && getDelegate() == null) {
            try {
                MapsInitializer.initialize(this.zzc);
                IStreetViewPanoramaFragmentDelegate delegate = zzca.zza(this.zzc, null).zzh(ObjectWrapper.wrap(this.zzc));
                // The replay below reads the delegate back through getDelegate(), so this call
                // must come first.
                this.a.onDelegateCreated(new zzax(this.zzb, delegate));
                for (OnStreetViewPanoramaReadyCallback callback : this.zzd) {
                    getDelegate().getStreetViewPanoramaAsync(callback);
                }
                this.zzd.clear();
            } catch (RemoteException e) {
                // RemoteException is rethrown unchecked; GooglePlayServicesNotAvailableException
                // ends the attempt with zzd still queued.
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException e2) {
            }
        }
    }
}
