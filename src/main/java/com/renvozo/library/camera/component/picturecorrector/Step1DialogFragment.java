/*
 * First dialog of the correction flow, showing an icon, a close button and a start button styled
 * with resource ids and a text colour supplied by the host. The styling travels in fragment
 * arguments and is copied into instance state so it survives recreation. The host must implement
 * Step1Listener. The close button, the start button and the back key each dismiss the dialog and
 * then call onClose or onCorrect on the host.
 */
package com.renvozo.library.camera.component.picturecorrector;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Step1DialogFragment extends DialogFragment {

    /**
     * Set from the host in onAttach and cleared in onDetach, so the click and key handlers depend
     * on the fragment being attached.
     */
    private Step1Listener listener;

    private int iconId;
    private int buttonBgId;
    private int dialogBgId;
    private int buttonTextColor;

    /**
     * Uses the same keys that the activity uses for its own saved state.
     */
    public static Step1DialogFragment newInstance(int iconId, int buttonBgId, int dialogBgId, int buttonTextColor) {
        Bundle bundle = new Bundle();
        bundle.putInt("correct_icon_id", iconId);
        bundle.putInt("correct_button_bg_id", buttonBgId);
        bundle.putInt("correct_dialog_bg_id", dialogBgId);
        bundle.putInt("correct_button_text_color", buttonTextColor);
        Step1DialogFragment fragment = new Step1DialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Step1Listener makes attaching fail at once with a
        // RuntimeException.
        if (context instanceof Step1Listener) {
            listener = (Step1Listener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, PictureCorrectorResources.Style.DialogStyle);
        Bundle bundle = getArguments();
        // Saved state is preferred over the arguments. getInt has no default here, so a missing
        // key reads as 0.
        if (savedInstanceState != null) {
            iconId = savedInstanceState.getInt("correct_icon_id");
            buttonBgId = savedInstanceState.getInt("correct_button_bg_id");
            dialogBgId = savedInstanceState.getInt("correct_dialog_bg_id");
            buttonTextColor = savedInstanceState.getInt("correct_button_text_color");
        } else if (bundle != null) {
            iconId = bundle.getInt("correct_icon_id");
            buttonBgId = bundle.getInt("correct_button_bg_id");
            dialogBgId = bundle.getInt("correct_dialog_bg_id");
            buttonTextColor = bundle.getInt("correct_button_text_color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(PictureCorrectorResources.Layout.fragment_step1_dialog, container, false);

        RelativeLayout mDialogBg = (RelativeLayout) view.findViewById(PictureCorrectorResources.Id.dialog_bg);
        // setBackgroundResource with an id of 0 leaves the view without a background.
        mDialogBg.setBackgroundResource(dialogBgId);

        ImageView mPictureCorrectIcon = (ImageView) view.findViewById(PictureCorrectorResources.Id.picture_correct_icon);
        mPictureCorrectIcon.setBackgroundResource(iconId);

        ImageButton mCloseDialog = (ImageButton) view.findViewById(PictureCorrectorResources.Id.close_dialog);
        mCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the host is told, since the host may finish the
                // activity in onClose.
                dismissAllowingStateLoss();
                listener.onClose();
            }
        });

        Button mStartCorrect = (Button) view.findViewById(PictureCorrectorResources.Id.start_correct);
        mStartCorrect.setBackgroundResource(buttonBgId);
        mStartCorrect.setTextColor(buttonTextColor);
        mStartCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // onCorrect makes the host take a picture, whose callback opens the second dialog.
                listener.onCorrect();
            }
        });
        return view;
    }

    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("correct_icon_id", iconId);
        outState.putInt("correct_button_bg_id", buttonBgId);
        outState.putInt("correct_dialog_bg_id", dialogBgId);
        outState.putInt("correct_button_text_color", buttonTextColor);
    }

    @Override
    public void onStart() {
        // The dialog exists once onStart runs, so its touch and key handling are set here. Outside
        // taps are ignored, so the dialog stays until a button or the back key dismisses it.
        super.onStart();
        //默认不能点击外部dialog消失
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed and handled like the close button; other keys keep
                // their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();
                    listener.onClose();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public interface Step1Listener {
        void onClose();

        void onCorrect();
    }
}
