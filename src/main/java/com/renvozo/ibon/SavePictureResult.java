/*
 * Event that carries whether the bitmap save reported success.
 */
package com.renvozo.ibon;

class SavePictureResult {
    public boolean isSuccess;
}
