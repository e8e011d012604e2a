/*
 * Handles the confirm button for a download over a non-Wi-Fi connection. It rechecks the network,
 * records the user's consent on the fragment and in the per-key settings, then starts either one
 * entity's download or a list download.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;

import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.common.MaterialSettings;
import com.renvozo.library.util.net.NetworkUtil;

import java.util.List;

class NonWifiConfirmClickListener implements DialogInterface.OnClickListener {

    /**
     * Decides how target is read: as one MaterialEntity when true, otherwise as a list or null.
     */
    final boolean singleEntity;

    final Object target;

    final MaterialCenterFragment host;

    NonWifiConfirmClickListener(MaterialCenterFragment host, boolean singleEntity,
                              Object target) {
        this.host = host;
        this.singleEntity = singleEntity;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int networkType = NetworkUtil.getNetworkState(host.getActivity());
        // With no network at all, the dialog closes and the network error is shown without any
        // download starting.
        if (networkType != NetworkUtil.STATE_OK) {
            dialog.dismiss();
            NetworkUtil.setNetworkState(host.getActivity(), networkType);
            return;//DON'T start download
        }

        // Consent is stored on the fragment and, when a current key exists, as a settings option
        // named by the prefix plus that key's name.
        host.setNonWifiAllowed(true);
        if (host.currentKey != null) {
            MaterialSettings.SUB_MODULE_SETTINGS.put(host.currentKey, new Option(
                    "key_non_wifi_download_prefix" + host.currentKey.name(), Boolean.TRUE));
        }

        if (singleEntity) {
            // A target that is not a MaterialEntity starts no download, but the dialog still
            // closes.
            if (target != null && target instanceof MaterialEntity) {
                MaterialEntity entity = (MaterialEntity) target;
                host.downloadEntity(entity);
            }
        } else {
            // A null target is passed through as null for startDownloadList to handle.
            if (target == null) {
                host.startDownloadList(null);
            } else {
                host.startDownloadList((List<MaterialEntity>) target);
            }
        }
        dialog.dismiss();
    }
}
