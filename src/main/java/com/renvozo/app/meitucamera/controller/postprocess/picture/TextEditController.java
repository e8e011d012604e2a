package com.renvozo.app.meitucamera.controller.postprocess.picture;

/**
 * The text editing of the post-process screen, whose state (TextEditState: turn, scale, move,
 * alpha of the text) the picture saver draws into the saved picture.
 */
public class TextEditController {
}
