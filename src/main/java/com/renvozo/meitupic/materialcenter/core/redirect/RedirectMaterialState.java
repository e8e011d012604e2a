/*
 * States of redirect materials that handleMaterialState reacts to.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

enum RedirectMaterialState {
    NONE,

    PREPARE,

    DOWNLOADING,

    FINISHED,

    FAILED
}
