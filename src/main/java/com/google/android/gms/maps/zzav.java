/*
 * Lazily builds a map fragment delegate for an androidx Fragment and buffers map-ready callbacks
 * until it exists. zzc() does the work only when zzc holds an Activity, a holds a listener and no
 * delegate exists; a() stores the listener and then tries. zzb hands callbacks straight to the
 * delegate when present, otherwise queues them in zzd for zzc() to replay.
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
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting
final class zzav extends DeferredLifecycleHelper<zzau> {
    Activity zzc;
    protected OnDelegateCreatedListener<zzau> a;
    private final Fragment zzb;
    // Callbacks queued until the delegate has been created.
    private final List<OnMapReadyCallback> zzd = new ArrayList<>();

    @VisibleForTesting
    zzav(Fragment fragment) {
        this.zzb = fragment;
    }

    @Override
    protected final void a(OnDelegateCreatedListener<zzau> onDelegateCreatedListener) {
        this.a = onDelegateCreatedListener;
        // zzc may already be set, so creation can happen here.
        zzc();
    }

    public final void zzb(OnMapReadyCallback onMapReadyCallback) {
        if (getDelegate() != null) {
            getDelegate().getMapAsync(onMapReadyCallback);
        } else {
            this.zzd.add(onMapReadyCallback);
        }
    }

    public final void zzc() {
        IMapFragmentDelegate delegate;
        if (this.zzc != null && this.a != null && getDelegate() == null) {
            try {
                // Maps initialization runs before the delegate is requested.
                MapsInitializer.initialize(this.zzc);
                delegate = zzca.zza(this.zzc, null).zzf(ObjectWrapper.wrap(this.zzc));
                // A null delegate leaves zzd untouched so a later zzc() can retry.
                if (delegate != null) {
                    this.a.onDelegateCreated(new zzau(this.zzb, delegate));
                    for (OnMapReadyCallback callback : this.zzd) {
                        getDelegate().getMapAsync(callback);
                    }
                    // Emptied only after every queued callback has reached the delegate, so none
                    // is sent twice.
                    this.zzd.clear();
                }
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException e2) {
            }
        }
    }
}
