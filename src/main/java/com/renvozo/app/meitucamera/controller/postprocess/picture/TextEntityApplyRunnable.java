/*
 * When run, applies the captured TextEntity to the controller's _access$300 object with the flags
 * true, true, false. It then decodes from _access$900 and _access$1000 into a fresh DecodedParams,
 * so no values from an earlier run carry over. Finally it writes the results back through
 * _access$1102, _access$1202 and _access$1302.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextView;

class TextEntityApplyRunnable implements Runnable {
    /**
     * Captured at construction, the same entity is both applied and stored as the controller's
     * current entity, so the two can't diverge within a run.
     */
    final TextEntity entity;
    final TextEditController controller;

    TextEntityApplyRunnable(TextEditController controller, TextEntity textEntity) {
        this.controller = controller;
        this.entity = textEntity;
    }

    @Override
    public void run() {
        // The entity is applied first, so decodeAndApply works on the sticker view already
        // carrying it.
        TextEditController._access$300(this.controller).applyTextEntity(this.entity, true, true, false);
        StickerTextView.TextJsonHelper.DecodedParams decodedParams = new StickerTextView.TextJsonHelper.DecodedParams();
        StickerTextView.TextJsonHelper.decodeAndApply(TextEditController._access$900(this.controller), TextEditController._access$300(this.controller), TextEditController._access$1000(this.controller), decodedParams);
        // The two decoded values and the current entity are stored on the controller only after
        // decoding completes.
        TextEditController._access$1102(this.controller, decodedParams.primaryValue);
        TextEditController._access$1202(this.controller, decodedParams.secondaryValue);
        TextEditController._access$1302(this.controller, this.entity);
    }
}
