/*
 * Event from NetRunnable with the pin code data and whether the upload and QR steps succeeded.
 */
package com.renvozo.ibon;

import com.renvozo.ibon.bean.ServerDataPinCode;

class UpLoadFileAndGetQRcode {
    public boolean isSuccess = false;
    public ServerDataPinCode mServerDataPinCode;
}
