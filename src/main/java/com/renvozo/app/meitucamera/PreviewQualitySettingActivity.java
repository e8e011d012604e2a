/*
 * Settings screen for camera preview quality, kept in CameraSettings.previewQuality as 0 or 1.
 * Clicks write the option, and the check marks are redrawn from onValueChanged, since this
 * activity listens to the option from onCreate until onDestroy. Choosing 1 shows a warning for two
 * seconds and then finishes. If setValue reports false, the screen finishes at once instead.
 */
package com.renvozo.app.meitucamera;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.app.meitucamera.CameraResources.DrawableIds;
import com.renvozo.app.meitucamera.CameraResources.IdIds;
import com.renvozo.app.meitucamera.CameraResources.LayoutIds;
import com.renvozo.app.meitucamera.CameraResources.StringIds;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.uxkit.util.option.Option.OptionListener;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.mtxx.global.config.AppSettings;

public class PreviewQualitySettingActivity
        extends MTActivity
        implements View.OnClickListener, OptionListener
{
    private ImageView normalView;
    private ImageView higherView;
    private AnimatedTextTip statePrompt;

    /**
     * Value 1 shows only the higher mark; any other value, including 0, shows only the normal
     * mark.
     */
    private void updateQualityViews(int quality)
    {
        if (quality == 1)
        {
            this.higherView.setVisibility(View.VISIBLE);
            this.normalView.setVisibility(View.INVISIBLE);
            return;
        }
        this.higherView.setVisibility(View.INVISIBLE);
        this.normalView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isAutoCloseActivity()
    {
        return false;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == IdIds.mb_normal)
        {
            CameraSettings.previewQuality.setValue(0);
            finish();
        }
        else if (id == IdIds.mb_higher)
        {
            // A false result from setValue closes the screen without showing the warning.
            if (!CameraSettings.previewQuality.setValue(1))
            {
                finish();
                return;
            }
            if (this.statePrompt != null)
            {
                this.statePrompt.showTextFor(StringIds.meitu_camera__high_preview_warning, 2000L);
                // Finishes after the same 2000 ms the warning is shown, so the user sees the whole
                // tip.
                view.postDelayed(FinishActivityRunnable.create(this), 2000L);
            }
        }
        else if (id == IdIds.btn_back)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.meitu_camera__setting_preview_quality_layout);
        // Paired with removeListener in onDestroy, so changes made elsewhere also refresh the
        // marks while this screen is alive.
        CameraSettings.previewQuality.addListener(this);
        this.statePrompt = new AnimatedTextTip(this, IdIds.state_prompt);
        ((TextView) findViewById(IdIds.tv_toolbar_title)).setText(StringIds.meitu_camera__setting_preview_quality);
        this.normalView = ((ImageView) findViewById(IdIds.iv_normal));
        this.higherView = ((ImageView) findViewById(IdIds.iv_higher));
        // Without a theme, both marks use a fixed background drawable.
        if (!AppSettings.isThemeEnabled())
        {
            this.normalView.setBackgroundResource(DrawableIds.meirongmeihua__btn_ok_released);
            this.higherView.setBackgroundResource(DrawableIds.meirongmeihua__btn_ok_released);
        }
        findViewById(IdIds.mb_normal).setOnClickListener(this);
        findViewById(IdIds.mb_higher).setOnClickListener(this);
        findViewById(IdIds.btn_back).setOnClickListener(this);
        // Draws the marks for the stored value at startup.
        updateQualityViews(CameraSettings.previewQuality.getIntValue().intValue());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CameraSettings.previewQuality.removeListener(this);
    }

    @Override
    public void onValueChanged(Option option)
    {
        if (option == CameraSettings.previewQuality)
        {
            int value = option.getIntValue();
            // Switching to 1 also sets highPreviewQualityWarning to false before the marks update.
            if (value == 1) {
                CameraSettings.highPreviewQualityWarning.setValue(Boolean.valueOf(false));
            }
            updateQualityViews(value);
        }
    }
}
