/*
 * Builds and manages an in-app debug settings panel. setSections must come before attachTo.
 * attachTo inflates the layout into the container, fills spinners from sections 0, 1, 2 and 7 with
 * the current AppSettings values selected, wires the buttons and starts a DebugPanelTrigger whose
 * callback calls show. collectSettings reads the widgets back, writes each value to AppSettings
 * and returns the values as strings in a fixed order for SaveClickListener. In log-upload mode
 * applyVisibility cuts the panel down to the log part of its second page.
 */
package com.renvozo.debugpanel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtxx.settings.debug.model.bean.DebugSection;
import com.renvozo.resources.R;
import com.renvozo.util.DebugPanelTrigger;

import java.util.ArrayList;
import java.util.List;

public class DebugPanel {

    /**
     * Application context, which the listener classes in this package read directly.
     */
    Context context;

    /**
     * Root of the inflated layout; null until attachTo runs, and the listener classes read it
     * directly.
     */
    View panelView;

    private DebugPanelTrigger loader;

    private ViewGroup container;

    public DebugPanel(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Read by position: attachTo uses entries 0, 1, 2 and 7, so the list needs at least eight
     * entries.
     */
    private List<DebugSection> sections;

    // 环境名称与环境代码互相转换
    private String toEnvCode(String env) {
        // The mapping runs both ways in two steps: "正式环境" gives code 3 and returns "0", and "0"
        // gives code 0 and returns "正式环境". "预上线环境" pairs with "2", and "测试环境" pairs with "1". Any
        // other input returns an empty string.
        int code = -1;
        switch (env) {
            case "正式环境":
                code = 3;
                break;
            case "预上线环境":
                code = 4;
                break;
            case "测试环境":
                code = 5;
                break;
            case "0":
                code = 0;
                break;
            case "2":
                code = 1;
                break;
            case "1":
                code = 2;
                break;
            default:
                break;
        }
        switch (code) {
            case 0:
                return "正式环境";
            case 1:
                return "预上线环境";
            case 2:
                return "测试环境";
            case 3:
                return "0";
            case 4:
                return "2";
            case 5:
                return "1";
            default:
                return "";
        }
    }

    private void setCheckBox(int id, boolean needCheck) {
        ((CheckBox) panelView.findViewById(id)).setChecked(needCheck);
    }

    /**
     * Without a network it shows a toast and leaves the panel as it is. Otherwise it pushes the
     * logs, resets the panel to its first page and hides it.
     */
    final void upload() {
        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
            ToastUtil.show(R.string.feedback_error_network);
            return;
        }
        ModuleLauncher.pushLog();
        panelView.findViewById(R.id.ly_container_first).setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.ly_container_second).setVisibility(View.GONE);
        panelView.setVisibility(View.GONE);
        ToastUtil.show("正在上传中...");
    }

    /**
     * A null source leaves the spinner untouched. Each matching index is selected in turn, so the
     * last duplicate wins, and with no match the spinner keeps its default selection.
     */
    private void setupSpinner(String value, int id, List<String> source) {
        if (source != null) {
            ArrayAdapter<String> adapter1 = new ArrayAdapter(context, R.layout.layout_spinner_item, source);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (panelView != null) {
                ((Spinner) panelView.findViewById(id)).setAdapter(adapter1);
                if (!TextUtils.isEmpty(value)) {
                    for (int i = 0; i < source.size(); i++) {
                        if (value.equals(source.get(i))) {
                            ((Spinner) panelView.findViewById(id)).setSelection(i);
                        }
                    }
                }
            }
        }
    }

    private void applyVisibility() {
        // Outside log-upload mode nothing is changed, so visibility set by earlier clicks stays as
        // it is.
        if (AppSettings.isLogUploadMode()) {
            panelView.findViewById(R.id.ly_container_first).setVisibility(View.GONE);
            panelView.findViewById(R.id.ly_container_second).setVisibility(View.VISIBLE);
            panelView.findViewById(R.id.ly_cloud).setVisibility(View.GONE);
            panelView.findViewById(R.id.ly_ab).setVisibility(View.GONE);
            panelView.findViewById(R.id.ly_h5debug).setVisibility(View.GONE);
            panelView.findViewById(R.id.ly_channel).setVisibility(View.GONE);
            panelView.findViewById(R.id.tv_more).setVisibility(View.GONE);
        }
    }

    public void show() {
        // Does nothing unless the debug panel is enabled in AppSettings; visibility is applied
        // again on each show.
        if (AppSettings.isDebugPanelEnabled()) {
            applyVisibility();
            panelView.setVisibility(View.VISIBLE);
        }
    }

    public void attachTo(ViewGroup container) {
        this.container = container;
        // The view is inflated with a null parent and added to the container explicitly below.
        panelView = LayoutInflater.from(context).inflate(R.layout.activity_custom, null);
        applyVisibility();

        container.addView(panelView);

        setupSpinner(AppSettings.getInstance().getCloudName(), R.id.spinder_1, sections.get(0).getOptions());
        setupSpinner(AppSettings.getAbTestName() + "", R.id.spinder_2, sections.get(1).getOptions());
        // The value preselected here is read back in collectSettings by comparing it with "社区".
        setupSpinner(AppSettings.isCommunityMode() ? "社区" : "工具", R.id.spinder_3, sections.get(2).getOptions());
        setCheckBox(R.id.cb_4, AppSettings.isCheckOptionEnabled());
        // The environment is stored as a code but listed by name, so the code is turned into its
        // name before matching; for example "0" becomes "正式环境".
        setupSpinner(toEnvCode(AppSettings.getEnvironment() + ""), R.id.spinder_8, sections.get(7).getOptions());

        String code = AppSettings.getCode();
        EditText tv_code = (EditText) panelView.findViewById(R.id.tv_code);
        tv_code.setText(TextUtils.isEmpty(code) ? "" : code);

        panelView.findViewById(R.id.tv_ok).setOnClickListener(SaveClickListener.create(this, container));

        panelView.findViewById(R.id.tv_cancle).setOnClickListener(CloseClickListener.create(this));

        panelView.findViewById(R.id.tv_more).setOnClickListener(MoreToggleListener.create(this));

        panelView.findViewById(R.id.ly_log).setOnClickListener(UploadLogClickListener.create(this));

        // A new trigger is created on each attach, and detach stops it.
        loader = new DebugPanelTrigger(context);
        loader.start(ReloadListener.create(this));
    }

    public void setSections(List<DebugSection> sections) {
        this.sections = sections;
    }

    /**
     * Needs an earlier attachTo, because loader and container are set there.
     */
    public void detach() {
        loader.stop();
        container.removeView(panelView);
    }

    /**
     * Returns nine entries in this order: cloud name, AB name, AB flag, environment code,
     * community flag, code text, check option, debug panel flag and log-upload flag. Each spinner
     * needs a selected item.
     */
    public List<String> collectSettings() {

        List<String> settings = new ArrayList<>();

        String cloudName = ((Spinner) panelView.findViewById(R.id.spinder_1)).getSelectedItem().toString();
        AppSettings.getInstance().setCloudName(cloudName);
        settings.add(cloudName);
        String abName = ((Spinner) panelView.findViewById(R.id.spinder_2)).getSelectedItem().toString();
        AppSettings.setAbTestName(abName);
        settings.add(abName);
        // The AB flag is read from AppSettings after the name has been set; no widget supplies it.
        boolean abBoolean = AppSettings.isAbTestEnabled();
        settings.add(abBoolean + "");
        String envNameEntity = ((Spinner) panelView.findViewById(R.id.spinder_8)).getSelectedItem().toString();
        // The selected name becomes its code again, so "正式环境" is stored as "0".
        envNameEntity = toEnvCode(envNameEntity);
        AppSettings.setEnvironment(envNameEntity);
        settings.add(envNameEntity);

        String cb_3 = ((Spinner) panelView.findViewById(R.id.spinder_3)).getSelectedItem().toString();
        if (cb_3.equals("社区")) {
            AppSettings.setCommunityMode("true");
            settings.add("true");
        } else {
            AppSettings.setCommunityMode("false");
            settings.add("false");
        }

        EditText tv_code = (EditText) panelView.findViewById(R.id.tv_code);

        String code = tv_code.getText().toString();
        AppSettings.setCode(code);
        settings.add(TextUtils.isEmpty(code) ? "" : code);

        String cb_4 = ((CheckBox) panelView.findViewById(R.id.cb_4)).isChecked() + "";
        AppSettings.setCheckOptionEnabled(cb_4);
        settings.add(cb_4);

        //for debug panel
        settings.add(AppSettings.isDebugPanelEnabled() + "");

        settings.add(AppSettings.isLogUploadMode() + "");

        return settings;
    }
}
