/*
 * Shows the photos picked so far as a horizontal strip of thumbnails, with a counter and a go
 * button, for an album picker limited to maxCount photos or unlimited at -1. The ImageSelection is
 * shared with the hosting AlbumActivity, which hands it over in onActivityCreated, and child view
 * n of the strip always stands for selection image n. selectImage appends to both; tapping a
 * thumbnail removes it from both and reports its URI to the host listener. refresh rebuilds both,
 * dropping files that no longer exist, and updateButtonState keeps the counter and the button in
 * step after each change.
 */
package com.renvozo.album2.ui;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.provider.MediaPathUtil;
import com.renvozo.album2.util.ImageLoadUtils;
import com.renvozo.resources.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumSelectorFragment extends BaseGridFragment implements OnClickListener {

    public static final String TAG = AlbumSelectorFragment.class.getSimpleName();

    private OnSelectorClickListener listener;

    private ImageSelection selection = null;
    private TextView selectedNumView;
    private Button goButton;
    private final Handler handler = new Handler();
    private int maxCount = -1;
    private HorizontalScrollView scrollView;

    private LinearLayout selectorContainer;
    /**
     * Scrolls the strip so its right end lines up with the screen's right edge, for example a 1500
     * px container on a 1080 px display scrolls to 420. Any exception, such as a view that is
     * gone, is printed instead of thrown.
     */
    private final Runnable scrollToEnd = new Runnable() {
        public void run() {
            try {
                scrollView.smoothScrollTo(selectorContainer.getWidth() - getActivity().getWindowManager().getDefaultDisplay().getWidth(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates a selector limited to the given number of photos; -1 means no limit.
     */
    public static AlbumSelectorFragment newInstance(int maxCount) {
        AlbumSelectorFragment fragment = new AlbumSelectorFragment();
        Bundle args = new Bundle();
        args.putInt("key_amount_of_photos_to_select", maxCount);
        fragment.setArguments(args);
        return fragment;
    }

    private void addSelectedItem(String path) {
		View v = layoutInflater.inflate(AppResources.layout.album_select_item, null);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the index of the tapped thumbnail so the matching URI is read before it is
                // removed; reading after removeImage would report the wrong photo.
                for (int n = 0; n < selectorContainer.getChildCount(); n++) {
                    View image = selectorContainer.getChildAt(n);
                    if (image == v) {
                        selectorContainer.removeView(image);
                        listener.onPhotoSelected(selection.getImage(n));
                        selection.removeImage(n);
                        updateButtonState();
                    }
                }
            }
        });

        selectorContainer.addView(v);
        loadImage((ImageView) v.findViewById(AppResources.id.album_select_image), path);
    }

    /**
     * Rebuilds the strip from the shared selection as it already stands, without checking that the
     * files still exist.
     */
    private void reloadSelectedViews() {
        int count = selection.getCount();

        selectorContainer.removeAllViews();
        if (count > 0) {
            for (int n = 0; n < count; n++) {
                Uri uri = selection.getImage(n);
                String p = MediaPathUtil.getFilePath(getActivity(), uri);

                addSelectedItem(p);
            }
        }

        scrollView.invalidate();
    }

    /**
     * Keeps only entries whose resolved path is non-null and points at an existing file, then
     * refills the selection and the strip in the same order so their indices stay aligned; with
     * three photos and the middle file deleted, two remain.
     */
    @Override
    protected void refresh() {
        int count = selection.getCount();
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        ImageInfo ii = null;
        for (int n = 0; n < count; n++) {
            ii = new ImageInfo();
            ii.setUri(selection.getImage(n));
            ii.setImagePath(MediaPathUtil.getFilePath(getActivity(), ii.getUri()));
            if (ii.getImagePath() != null && new File(ii.getImagePath()).exists()) {
                list.add(ii);
            }
        }

        selection.clearImages();
        selectorContainer.removeAllViews();

        count = list.size();
        for (int n = 0; n < count; n++) {
            selection.addImage(list.get(n).getUri());
            addSelectedItem(list.get(n).getImagePath());
        }

        // Posted through the handler so the scroll runs after the new thumbnails are laid out and
        // the container width includes them.
        if (selection.getCount() >= 4)
            handler.post(scrollToEnd);
        updateButtonState();
        scrollView.invalidate();
    }

    public void selectImage(ImageInfo entry) {
        // Rejects the photo once the selection already holds maxCount items; with maxCount 9, the
        // tenth is refused with a toast.
        if (maxCount != -1 && selection.getCount() > maxCount - 1) {
            ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication()
                    .getString(AppResources.string.material_support_n_photos_only, maxCount));
            return;
        }

        if (ImageLoadUtils.isValidImage(entry.getImagePath())) {
            // The view and the URI are added together so thumbnail n and selection image n keep
            // matching.
            addSelectedItem(entry.getImagePath());
            selection.addImage(entry.getUri());
        } else {
            Application mBaseApplication = BaseApplication.getApplication();
            Application mContext = BaseApplication.getApplication();
            // An existing file that fails validation gets the unsupported-ratio message; a missing
            // file gets the deleted, try-again message.
            ToastUtil.show(mBaseApplication, mContext.getString(ImageLoadUtils.fileExists(entry.getImagePath()) ?
                    AppResources.string.unsurport_pic_ratio : AppResources.string.choosen_pic_del_retry));
        }

        if (selection.getCount() >= 4)
            handler.post(scrollToEnd);

        updateButtonState();
        scrollView.invalidate();
    }

    /**
     * With no limit the button is enabled for any non-empty selection; with a limit it is enabled
     * only at exactly maxCount, so 2 of 3 leaves it disabled.
     */
    public void updateButtonState() {
        boolean b = (selection.getCount() == 0);
        selectedNumView.setText(String.valueOf(selection.getCount()));
        selectedNumView.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
        if (maxCount == -1) {
            goButton.setEnabled(!b);
        } else {
            goButton.setEnabled(selection.getCount() == maxCount);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The selection is taken only from an AlbumActivity host; reloadSelectedViews still runs
        // either way and needs it set.
        if (AlbumActivity.class.isInstance(getActivity())) {
            selection = ((AlbumActivity) getActivity()).getSelectionManager();
            updateButtonState();
        }

        reloadSelectedViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnSelectorClickListener; otherwise attaching fails
            // with a ClassCastException carrying a clearer message.
            listener = (OnSelectorClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("onAttach Activity must implement OnSelectorClickListener");
        }
    }

    @Override
    public void onClick(View vw) {
        if (vw.getId() == AppResources.id.btn_goPintu) {
            listener.onGoPintu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater(savedInstanceState);
        // Reads the limit stored by newInstance, falling back to -1, meaning unlimited.
        maxCount = getArguments().getInt("key_amount_of_photos_to_select", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.layout.album_selector, container, false);
        selectedNumView = (TextView) v.findViewById(AppResources.id.tv_selected_num);
        // Only a limited picker replaces the prompt with one naming the required number of photos.
        if (maxCount != -1) {
            ((TextView) v.findViewById(AppResources.id.tv_selected)).setText(String.format(
                    getString(AppResources.string.album_please_select_n_photos), maxCount));
        }
        goButton = (Button) v.findViewById(AppResources.id.btn_goPintu);
        scrollView = (HorizontalScrollView) v.findViewById(AppResources.id.album_scroll);
        selectorContainer = (LinearLayout) v.findViewById(AppResources.id.album_selector);
        v.findViewById(AppResources.id.btn_goPintu).setOnClickListener(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        selectorContainer.removeAllViews();
        selectorContainer = null;
    }

    /**
     * Implemented by the host activity: onPhotoSelected gets the URI of a photo tapped out of the
     * strip, and onGoPintu fires when the go button is pressed.
     */
    public interface OnSelectorClickListener {

        public void onPhotoSelected(Uri uri);

        public void onGoPintu();
    }
}
