/*
 * Turns drag, click, move and long-press gestures on the text sticker's drag view into calls on
 * TextEditController, reaching its state only through the controller's static _access methods. A
 * view state of -1, or a click that can't edit, takes the cancel path: onEditCancel on the
 * _access$000 object when it exists, then _access$100. A click with editable text calls
 * startTextEditing instead. Moves and releases reach the _access$500 object only while _access$200
 * is false. Long presses set a flag on the _access$400 object and hide the compose view, and the
 * release undoes both.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.graphics.PointF;
import android.text.TextUtils;

import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.helper.TextDragHelper;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;

/**
 * Drag listener for the text sticker; forwards drag geometry and edit-state changes to the owning
 * controller.
 */
class TextDragListener extends DragImageView.OnDragListener {
    /**
     * Four point objects are kept as fields and rewritten on every move, so a move event allocates
     * nothing new for the corners passed to updateVertices.
     */
    PointF pointA = new PointF();
    PointF pointB = new PointF();
    PointF pointC = new PointF();
    PointF pointD = new PointF();
    final TextEditController controller;

    TextDragListener(TextEditController controller) {
        this.controller = controller;
    }

    @Override
    public void onHideMaterialSelector() {
        Debug.log(TextEditController.TAG, "onHideMaterialSelector");
    }

    @Override
    public void onDragViewChange(int viewState) {
        Debug.log(TextEditController.TAG, "onDragViewChange position: " + viewState);
        // A view state of -1 ends editing: the edit callback is cancelled, then the controller's
        // cleanup runs.
        if (viewState == -1) {
            if (TextEditController._access$000(this.controller) != null) {
                TextEditController._access$000(this.controller).onEditCancel();
            }
            TextEditController._access$100(this.controller);
        }
    }

    @Override
    public void onDown(float[] coordinates) {
        Debug.log(TextEditController.TAG, "onDown");
    }

    @Override
    public void onTouchBegan() {
        Debug.log(TextEditController.TAG, "onTouchBegan");
    }

    @Override
    public void onClickDragView(int position) {
        Debug.log(TextEditController.TAG, "onClickDragView: " + position);
        // When _access$200 is false, editing starts only if the first user-editable piece has
        // non-empty text; otherwise editing is cancelled.
        if (!TextEditController._access$200(this.controller)) {
            TextEntity textEntity = TextEditController._access$300(this.controller).getTextEntity();
            String text = null;
            // A null entity, a null list, or an empty piece list all leave text null, which leads
            // to the cancel path.
            StickerEntity.InnerPiece firstPiece = (textEntity == null || textEntity.userOptEditableTextPieces == null || textEntity.userOptEditableTextPieces.isEmpty()) ? null : textEntity.userOptEditableTextPieces.get(0);
            if (firstPiece != null) {
                text = firstPiece.text;
            }
            // For example, a first piece whose text is null or "" counts as empty for
            // TextUtils.isEmpty and cancels, while a piece whose text is "Hi" starts editing at
            // the clicked position.
            if (!TextUtils.isEmpty(text)) {
                this.controller.startTextEditing(position);
            } else {
                if (TextEditController._access$000(this.controller) != null) {
                    TextEditController._access$000(this.controller).onEditCancel();
                }
                TextEditController._access$100(this.controller);
            }
        } else {
            // When _access$200 is true, a click always cancels, without reading the text entity at
            // all.
            if (TextEditController._access$000(this.controller) != null) {
                TextEditController._access$000(this.controller).onEditCancel();
            }
            TextEditController._access$100(this.controller);
        }
    }

    @Override
    public void onMove(float[] coordinates) {
        // The incoming array holds four x,y pairs. Points are passed in the order indices 4-5,
        // 6-7, 2-3, 0-1, so reordering them changes which corner each vertex maps to.
        if (TextEditController._access$500(this.controller) != null && !TextEditController._access$200(this.controller)) {
            // The array needs at least eight values, or this throws
            // ArrayIndexOutOfBoundsException. For example, {0,1,2,3,4,5,6,7} gives A=(4,5),
            // B=(6,7), C=(2,3) and D=(0,1).
            this.pointA.x = coordinates[4];
            this.pointA.y = coordinates[5];
            this.pointB.x = coordinates[6];
            this.pointB.y = coordinates[7];
            this.pointC.x = coordinates[2];
            this.pointC.y = coordinates[3];
            this.pointD.x = coordinates[0];
            this.pointD.y = coordinates[1];
            // The first argument 2 and the point order must stay consistent with what
            // updateVertices expects.
            TextEditController._access$500(this.controller).updateVertices(2, this.pointA, this.pointB, this.pointC, this.pointD);
        }
    }

    @Override
    public void onLongPressedDown() {
        Debug.log(TextEditController.TAG, "onLongPressedDown");
        if (TextEditController._access$400(this.controller) != null) {
            // The long-press flag is set before the compose view hides, and cleared in
            // onLongPressedUp before it is shown again.
            TextEditController._access$400(this.controller).setLongPressed(true);
        }
        // The compose view is hidden even when _access$400 is null; only the flag depends on that
        // object.
        this.controller.hideComposeView();
    }

    @Override
    public void onUp(float[] coordinates) {
        Debug.log(TextEditController.TAG, "onUp");
        // On release, the touch state is set to (1, 1) before the drag-end notification.
        if (TextEditController._access$500(this.controller) != null && !TextEditController._access$200(this.controller)) {
            TextEditController._access$500(this.controller).updateTouchState(1, 1);
        }
        // The drag end is reported whenever _access$200 is false, even when _access$500 is null
        // and no touch state was sent.
        if (!TextEditController._access$200(this.controller)) {
            // ActivityPicturePostProcess handles drag end itself; any other host goes through
            // TextDragHelper.
            if (!(TextEditController._access$600(this.controller) instanceof ActivityPicturePostProcess)) {
                TextDragHelper.onDragEnd(TextEditController._access$800(this.controller));
            } else {
                ((ActivityPicturePostProcess) TextEditController._access$700(this.controller)).onTextDragEnd();
            }
        }
    }

    @Override
    public void onLongPressedUp() {
        Debug.log(TextEditController.TAG, "onLongPressedUp");
        if (TextEditController._access$400(this.controller) != null) {
            TextEditController._access$400(this.controller).setLongPressed(false);
        }
        // As with the long-press down, the compose view is shown regardless of whether _access$400
        // exists.
        this.controller.showComposeView();
    }
}
