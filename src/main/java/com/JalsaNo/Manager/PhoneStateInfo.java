/*
 * Tracks the phone's cellular state and publishes it through static fields of JalsaNoMain. The
 * constructor takes a first signal reading in dBm from the first cell info entry. On Android P and
 * later it then overwrites that value with a direct SignalStrength query. Later signal callbacks
 * go through checkSignalStrength to keep the same field current, and cell location callbacks
 * record a cell id and a change count. The data connection and service state callbacks share the
 * isOutServiceRaised flag, so an in-service broadcast is sent only after a no-service broadcast
 * has set it.
 */
package com.JalsaNo.Manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Util.Log;
import com.JalsaNo.permission.MTPermissionManager;

import java.util.List;

/**
 * Listens for telephony changes and copies signal strength, cell location and service state into
 * static fields of JalsaNoMain. It also raises the no-service and in-service broadcasts.
 */
@SuppressLint("NewApi")
public class PhoneStateInfo extends PhoneStateListener
{

    /**
     * Tag for most log lines here; several other lines log under "PTT" or "[PTT]" instead.
     */
    public static String LOG_TAG = "PhoneStateInfo";

    /**
     * Kept after construction because checkSignalStrength reads the network type from it on
     * releases before Q; if the service lookup returns null, the constructor takes no reading at
     * all.
     */
    private TelephonyManager mTelephonyManager = null;
    /**
     * Context used to send the no-service and in-service broadcasts; it is held as passed for the
     * listener's lifetime.
     */
    private Context mAppContext;

    /**
     * Takes an initial signal reading when constructed, so JalsaNoMain.signalStrength has a
     * value before the first callback arrives.
     */
    public PhoneStateInfo(Context c)
    {
        mAppContext = c;
        mTelephonyManager = (TelephonyManager)mAppContext.getSystemService( Context.TELEPHONY_SERVICE );

        Log.i(LOG_TAG, "Constructor Init ");

        if (mTelephonyManager != null)
        {
            // Use Cell Information to get signal strength
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try
                {
                    // Without location permission the cell list is not read, but the
                    // P-and-later query below still runs.
                    List<CellInfo> cellInfos = null;
                    if (MTPermissionManager.INSTANCE.checkLocationPermission()) {
                        cellInfos = mTelephonyManager.getAllCellInfo();
                    }
                    if ((cellInfos != null) && (cellInfos.size() > 0)) {
                        // Only the first entry is used; each branch copies its dBm, and a cell
                        // type that matches no branch leaves the shared field unchanged.
                        CellInfo cellInfo = cellInfos.get(0);
                        if (cellInfo instanceof android.telephony.CellInfoLte) {
                            JalsaNoMain.signalStrength = ((android.telephony.CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
                            Log.i(LOG_TAG, "signalStrength: " + JalsaNoMain.signalStrength);
                        } else if (cellInfo instanceof CellInfoCdma) {
                            JalsaNoMain.signalStrength = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
                            Log.i(LOG_TAG, "signalStrength: " + JalsaNoMain.signalStrength);
                        } else if (cellInfo instanceof CellInfoGsm) {
                            JalsaNoMain.signalStrength = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                            Log.i(LOG_TAG, "signalStrength: " + JalsaNoMain.signalStrength);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
                            JalsaNoMain.signalStrength = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
                            Log.i(LOG_TAG, "signalStrength: " + JalsaNoMain.signalStrength);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (cellInfo instanceof CellInfoNr) {
                                JalsaNoMain.signalStrength = ((CellInfoNr)cellInfo).getCellSignalStrength().getDbm();
                                Log.i(LOG_TAG, "signalStrength: " + JalsaNoMain.signalStrength);
                            } else if (cellInfo instanceof CellInfoTdscdma) {
                                JalsaNoMain.signalStrength = ((CellInfoTdscdma) cellInfo).getCellSignalStrength().getDbm();
                                Log.i(LOG_TAG, "signalStrength: " + JalsaNoMain.signalStrength);
                            } else if (cellInfo instanceof CellInfoWcdma) {
                                JalsaNoMain.signalStrength = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
                                Log.i(LOG_TAG, "signalStrength: " + JalsaNoMain.signalStrength);
                            }
                        }
                    } else {
                        Log.i(LOG_TAG,"no cell signal info");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i(LOG_TAG, "signalStrength Exception :- " + ex.getMessage());
                }
            }
            // Query the current signal strength directly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On P and later this replaces any value taken from the cell list; on P itself
                // checkSignalStrength follows its pre-Q path.
                JalsaNoMain.signalStrength = checkSignalStrength(mTelephonyManager.getSignalStrength());
            }
        }
    }

    /**
     * Returns the value stored in JalsaNoMain.signalStrength. It uses -120 as the floor
     * whenever no reading is available.
     */
    public int checkSignalStrength(SignalStrength signalStrength) {
        // A null reading yields -120, the same value returned when no level can be worked out.
        if (signalStrength == null) {
            return -120;
        }
        Log.i("PTT", "checkSignalStrength: " + signalStrength.toString());
        int level = -120;
        Log.i(LOG_TAG, "checkSignalStrength: " + signalStrength.toString() );
        // On Q and later the first CellSignalStrength supplies the dBm, whatever its technology;
        // an empty list leaves the -120 default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<CellSignalStrength> strengths = signalStrength.getCellSignalStrengths();
            if (strengths.size() > 0) {
                CellSignalStrength cdma = strengths.get(0);
                level = cdma.getDbm();
            } else {
                Log.i(LOG_TAG, "checkSignalStrength: no cell signal info");
            }
        } else {
            if (signalStrength.isGsm()) {
                int asu = signalStrength.getGsmSignalStrength();
                // GSM reports ASU, with 99 meaning unknown; for example ASU 15 gives -113 + 30 =
                // -83 dBm, and 99 gives -120.
                level = (asu == 99) ? -120 : -113 + 2 * asu;
            } else {
                // Non-GSM networks use the EVDO dBm when the current network type is any of the
                // three EVDO revisions, and the CDMA dBm otherwise.
                if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                        mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                        mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    level = signalStrength.getEvdoDbm();
                } else { //CDMA Or Unknown get CDMA signal value
                    level = signalStrength.getCdmaDbm();
                }
            }
        }
        return level;
    }

    @Override
    public void onCellLocationChanged(CellLocation location)
    {
        super.onCellLocationChanged(location);

        // The super call runs before this check, so a null location still reaches it but then
        // leaves the counter and id here untouched.
        if (location == null)
            return;

        JalsaNoMain.cellLocationChange = location.toString();

        Log.i("PTT", "onCellLocationChanged: " + location.toString());

        // Counts every non-null callback, even when the cell id below comes out the same.
        JalsaNoMain.numOfLocationsChanged++;
        Log.i("PTT", "onCellLocationChanged: numOfLocationsChanged: " + JalsaNoMain.numOfLocationsChanged);

        // Only CDMA and GSM locations update the id; any other subtype keeps the previous
        // cellLocationId.
        if (location instanceof CdmaCellLocation) {
            JalsaNoMain.cellLocationId = ((CdmaCellLocation) location).getBaseStationId();
        } else if (location instanceof GsmCellLocation) {
            JalsaNoMain.cellLocationId = ((GsmCellLocation) location).getCid();
        }

        Log.i("PTT", "onCellLocationChanged, cellLocationId: " + JalsaNoMain.cellLocationId);

    }

    @Override
    public void onDataConnectionStateChanged(int state) {

        Log.v("PTT",getClass().getSimpleName() + "Telephony Manager Data Connection State Changed, current state :" + state);
        // DATA_DISCONNECTED sends the no-service broadcast only while the flag is clear, and
        // DATA_CONNECTED sends the in-service broadcast only while it is set. Across this callback
        // alone, that gives at most one of each per outage.
        switch (state) {
            case TelephonyManager.DATA_CONNECTED:
                if (JalsaNoMain.isOutServiceRaised) {
                    Intent ii = new Intent();
                    ii.setAction("com.jalsano.CustomBroadcastInService");
                    mAppContext.sendBroadcast(ii);
                    JalsaNoMain.isOutServiceRaised = false;
                    Log.v("[PTT]",getClass().getSimpleName() + "Telephony Manager Data Connection State Connected");
                }
                break;
            case TelephonyManager.DATA_CONNECTING:
                Log.v("[PTT]",getClass().getSimpleName() + "Telephony Manager Data Connection State Connecting");
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                if (!JalsaNoMain.isOutServiceRaised) {
                    JalsaNoMain.isOutServiceRaised = true;
                    Intent i = new Intent();
                    i.setAction("com.jalsano.CustomBroadcastNoService");
                    mAppContext.sendBroadcast(i);
                    Log.v("[PTT]",getClass().getSimpleName() + "Telephony Manager Data Connection State Disconnected");
                }
                break;
            case TelephonyManager.DATA_SUSPENDED:
                Log.v("[PTT]",getClass().getSimpleName() + "Telephony Manager Data Connection State Suspended");
                break;
            default:
                break;
        }

        super.onDataConnectionStateChanged(state);

    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {

        Log.v("PTT",getClass().getSimpleName() + "Telephony Manager Service State:" + serviceState.getState());

        // The in-service case uses the same flag check as the data callback, so whichever callback
        // sees recovery first sends the broadcast and clears the flag.
        switch (serviceState.getState()) {
            case ServiceState.STATE_IN_SERVICE:
                if (JalsaNoMain.isOutServiceRaised) {
                    Log.v("[PTT]", getClass().getSimpleName() + "Telephony Manager In Service Broadcast Raised");
                    Intent ii = new Intent();
                    ii.setAction("com.jalsano.CustomBroadcastInService");
                    mAppContext.sendBroadcast(ii);
                    JalsaNoMain.isOutServiceRaised = false;
                }
                break;
            // This case has no flag check, so every out-of-service callback sends a no-service
            // broadcast and sets the flag, even if one was already sent.
            case ServiceState.STATE_OUT_OF_SERVICE:
                Log.v("[PTT]", getClass().getSimpleName() + "Telephony Manager Out Of Service Broadcast Raised");
                Intent ii = new Intent();
                ii.setAction("com.jalsano.CustomBroadcastNoService");
                mAppContext.sendBroadcast(ii);
                    JalsaNoMain.isOutServiceRaised = true;
                break;
            // Emergency-only and power-off states send nothing and leave the flag as it was.
            case ServiceState.STATE_EMERGENCY_ONLY:
                break;
            case ServiceState.STATE_POWER_OFF:
                break;
            default:
                break;
        }

        super.onServiceStateChanged(serviceState);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("LongLogTag")
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {

        super.onSignalStrengthsChanged(signalStrength);

        // Each update overwrites the shared value, and a null SignalStrength stores -120.
        JalsaNoMain.signalStrength = checkSignalStrength(signalStrength);
        Log.i(LOG_TAG, "checkSignalStrength: Strength:" + JalsaNoMain.signalStrength );
    }

}
