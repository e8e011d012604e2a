/*
 * Fragment for editing a text sticker's style with a color picker, an alpha seek bar, and bold,
 * shadow and pinyin switches. The bind methods copy values into fields, and refreshViews pushes
 * those fields into whichever views exist. Binding before onCreateView therefore only stores the
 * values, and onCreateView applies them. User changes go to a StyleChangeListener taken from the
 * host context or the parent fragment in onAttach. Calls to setChecked from refreshViews also fire
 * onCheckedChanged, so per-switch skip counters keep those programmatic changes out of analytics
 * while still forwarding them to the listener.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.util.ui.fragment.OpenTypeFragment;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextUtils;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.view.TextColorPickerView;

public class TextStyleFragment extends OpenTypeFragment implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, TextColorPickerView.OnColorChangeListener {
    private TextColorPickerView colorPicker;
    private TextView alphaText;
    private SeekBar alphaSeekBar;
    private SwitchCompat boldSwitch = null;
    private SwitchCompat shadowSwitch = null;
    private SwitchCompat pinyinSwitch = null;
    private TextView pinyinText = null;
    private View currentColorView = null;

    /**
     * Defaults shown until a bind: white text, alpha 100 (displayed as a percentage), and all
     * switches off.
     */
    private int textColor = Color.WHITE;
    private boolean pinyinChecked = false;
    private boolean pinyinAvailable = false;
    private boolean hasPinyin = false;
    private boolean shadowEnabled = false;
    private boolean boldEnabled = false;
    private int textAlpha = 100;

    /**
     * Each counter holds the number of pending programmatic setChecked calls whose callback should
     * not be logged. refreshViews raises a counter only when the switch state will actually
     * change, since only a change fires the callback.
     */
    private int boldEventSkips = 0;
    private int shadowEventSkips = 0;
    private int pinyinEventSkips = 0;

    /**
     * 根据InnerPiece和TextEntity对内部的View进行数据绑定
     */
    public void bindPiece(TextEntity bindedEntity, StickerEntity.InnerPiece piece) {
        if (piece != null) {
            this.textColor = piece.textColor;
            this.boldEnabled = piece.isBold;
            this.textAlpha = piece.textAlpha;
            this.shadowEnabled = piece.showShadow;

            if (bindedEntity != null) {
                hasPinyin = StickerTextUtils.hasUserEditableText(bindedEntity);//是否有拼音
                pinyinChecked = StickerTextUtils.getInstance().isShowPinyin();//拼音是否应该显示
                pinyinAvailable = StickerTextUtils.isFirstPieceSingleChineseLine(bindedEntity);//拼音是否可用(单行中文第一行显示拼音)
            }

            refreshViews();
        }
    }

    /**
     * showPinyin drives all three pinyin flags, so the pinyin switch is either hidden or visible,
     * enabled and checked at once.
     */
    public void bindSimpleEntity(FragmentStickerPieceEditor.TextSimpleEntity simpleEntity) {
        if (simpleEntity != null) {
            this.textColor = simpleEntity.textColor;
            this.boldEnabled = simpleEntity.isBold;
            this.textAlpha = simpleEntity.textAlpha;
            this.shadowEnabled = simpleEntity.showShadow;

            this.hasPinyin = simpleEntity.showPinyin;
            this.pinyinChecked = simpleEntity.showPinyin;
            this.pinyinAvailable = simpleEntity.showPinyin;

            refreshViews();
        }
    }

    /**
     * 取色器颜色改变时调用的方法
     *
     * @param view        取色器View对象
     * @param trackHeight 用于确定取色器上某个颜色的位置
     */
    @Override
    public void onColorPicked(TextColorPickerView view, int trackHeight) {
        // White gets its own drawable; any other color tints the preview shape. The textColor
        // field is not updated here, so a later refreshViews shows the last bound color.
        try {
            int colorSelected = view.getColorAt(trackHeight);
            if (currentColorView != null) {
                if (colorSelected != Color.WHITE) {
                    currentColorView.setBackgroundResource(R.drawable.shape_text_color_preview);
                    GradientDrawable previewBack = (GradientDrawable) currentColorView.getBackground();
                    previewBack.setColor(colorSelected);
                } else {
                    currentColorView.setBackgroundResource(R.drawable.meitu_text__sticker_piece_editor__current_color_view_white);
                }
            }
            listener.onColorChanged(this, colorSelected);
        } catch (ClassCastException ace) {
            // Raised when the preview background, after setBackgroundResource, is not a
            // GradientDrawable.
            throw new ClassCastException("颜色预览视图背景色一定要为一个ShapeDrawable对象");
        }
    }

    /**
     * Every view is null-checked, so this can be called before onCreateView.
     */
    public void refreshViews() {
        if (currentColorView != null) {
            if (textColor != Color.WHITE) {
                currentColorView.setBackgroundResource(R.drawable.shape_text_color_preview);
                GradientDrawable previewBack = (GradientDrawable) currentColorView.getBackground();
                previewBack.setColor(textColor);
            } else {
                currentColorView.setBackgroundResource(R.drawable.meitu_text__sticker_piece_editor__current_color_view_white);
            }
        }
        if (alphaText != null && alphaSeekBar != null) {
            alphaText.setText(textAlpha + "%");
            // setProgress also reaches onProgressChanged and so the listener whenever the value
            // changes, because onProgressChanged does not check fromUser.
            alphaSeekBar.setProgress(textAlpha);
        }

        if (boldSwitch != null) {
            if (boldSwitch.isChecked() != boldEnabled) {
                this.boldEventSkips++;
            }
            boldSwitch.setChecked(boldEnabled);
        }

        if (shadowSwitch != null) {
            if (shadowSwitch.isChecked() != shadowEnabled) {
                this.shadowEventSkips++;
            }
            shadowSwitch.setChecked(shadowEnabled);
        }

        if (pinyinSwitch != null) {
            // Without pinyin both pinyin views are hidden and the method returns. This block is
            // last, so nothing else is skipped.
            if (!hasPinyin) {
                if (pinyinText != null) {
                    pinyinText.setVisibility(View.GONE);
                }
                pinyinSwitch.setVisibility(View.GONE);
                return;
            } else {
                if (pinyinText != null) {
                    pinyinText.setVisibility(View.VISIBLE);
                }
                pinyinSwitch.setVisibility(View.VISIBLE);
            }

            if (!pinyinAvailable) {
                if (pinyinText != null) {
                    pinyinText.setTextColor(0xff343134);
                }
                // When pinyin is not available the switch is disabled but still shows
                // pinyinChecked; its skip counter is not raised in this branch.
                pinyinSwitch.setEnabled(false);
                pinyinSwitch.setChecked(pinyinChecked);
            } else {
                if (pinyinText != null) {
                    pinyinText.setTextColor(
                            getResources().getColor(R.color.ios7_white));
                }
                // Raise the counter before setChecked, because setChecked fires onCheckedChanged
                // synchronously, and only when the state really changes.
                if (pinyinSwitch.isChecked() != pinyinChecked) {
                    this.pinyinEventSkips++;
                }
                pinyinSwitch.setEnabled(true);
                pinyinSwitch.setChecked(pinyinChecked);
            }
        }
    }

    private void releaseColorPicker() {
        if (colorPicker != null) {
            colorPicker.release();
        }
    }

    private StyleChangeListener listener = null;

    public interface StyleChangeListener {
        void onColorChanged(TextStyleFragment tsf, int color);

        void onBoldChanged(TextStyleFragment tsf, boolean isBold);

        void onAlphaChanged(TextStyleFragment tsf, int alpha);

        void onShadowChanged(TextStyleFragment tsf, boolean toShow);

        void onPinyinChanged(TextStyleFragment tsf, boolean toShow);
    }

    /**
     * The host context takes priority over the parent fragment. If neither implements
     * StyleChangeListener, listener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StyleChangeListener) {
            listener = (StyleChangeListener) context;
        } else {
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof StyleChangeListener) {
                listener = (StyleChangeListener) parent;
            }
        }
    }

    public void trackPositionAdjust() {
        EventLogger.onEvent(AnalyticsConfig.EVENT_TEXT_STYLE_POSITION, "调节位置", "文字编辑页的样式");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // A pending skip is used up instead of logging a click. The listener is told in both
        // cases.
        if (buttonView == boldSwitch) {
            if (boldEventSkips > 0) {
                boldEventSkips--;
            } else {
                EventLogger.onEvent(AnalyticsConfig.EVENT_TEXT_STYLE_SWITCH, "粗体", isChecked ? "点击开" : "点击关");
            }
            listener.onBoldChanged(this, isChecked);
        } else if (buttonView == shadowSwitch) {
            if (shadowEventSkips > 0) {
                shadowEventSkips--;
            } else {
                EventLogger.onEvent(AnalyticsConfig.EVENT_TEXT_STYLE_SWITCH, "阴影", isChecked ? "点击开" : "点击关");
            }
            listener.onShadowChanged(this, isChecked);
        } else if (buttonView == pinyinSwitch) {
            if (pinyinEventSkips > 0) {
                pinyinEventSkips--;
            } else {
                EventLogger.onEvent(AnalyticsConfig.EVENT_TEXT_STYLE_SWITCH, "拼音", isChecked ? "点击开" : "点击关");
            }
            listener.onPinyinChanged(this, isChecked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.meitu_text__style_menu, container, false);
        //主背景
        v.findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //消费掉Touch事件，使其不传递下去
                return true;
            }
        });
        //当前颜色显示的视图
        currentColorView = v.findViewById(R.id.view_current_color);
        //取色器
        colorPicker = (TextColorPickerView) v.findViewById(R.id.text_color_picker);
        //开启白背景取色模式
        colorPicker.setWhiteBgEdition(true);
        colorPicker.setListener(this);

        //字体透明度
        alphaText = (TextView) v.findViewById(R.id.textview_text_alpha);
        alphaSeekBar = (SeekBar) v.findViewById(R.id.seekbar_text_alpha);
        alphaSeekBar.setOnSeekBarChangeListener(this);

        //是否加粗/是否显示字体阴影
        boldSwitch = (SwitchCompat) v.findViewById(R.id.btn_bold_text);
        shadowSwitch = (SwitchCompat) v.findViewById(R.id.btn_shadow_text);
        pinyinSwitch = (SwitchCompat) v.findViewById(R.id.btn_pinyin_text);
        pinyinText = (TextView) v.findViewById(R.id.tv_pinyin_text);

        boldSwitch.setOnCheckedChangeListener(this);
        shadowSwitch.setOnCheckedChangeListener(this);

        // The pinyin switch may be absent from the layout; the bold and shadow switches are
        // assumed present.
        if (pinyinSwitch != null) {
            pinyinSwitch.setOnCheckedChangeListener(this);
        }
        // Applies the values bound before the views existed.
        refreshViews();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The color picker is released on every pause.
        releaseColorPicker();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        alphaText.setText(progress + "%");
        listener.onAlphaChanged(this, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
