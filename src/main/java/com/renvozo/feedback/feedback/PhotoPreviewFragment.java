/*
 * Shows one image path given through setPhoto and reports taps on its container to an
 * OnPhotoClickListener. setPhoto must be called before the view is created, because the path and
 * load mode are read only in onCreateView. The host window's soft input mode is set when the
 * fragment is created and set again when its view is destroyed.
 */
package com.renvozo.feedback.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.glide.GlideHelper;

public class PhotoPreviewFragment extends Fragment {
    public static final String TAG = PhotoPreviewFragment.class.getSimpleName();
    private ImageView imageView;
    private String imagePath;
    private boolean loadOriginal;
    private OnPhotoClickListener listener;
    private LinearLayout container;

    public interface OnPhotoClickListener {
        void onPhotoClicked();
    }

    /**
     * Stores the path, load mode and listener; a null or empty path leaves the image view without
     * an image.
     */
    public void setPhoto(String imagePath, boolean loadOriginal, OnPhotoClickListener listener) {
        this.imagePath = imagePath;
        this.loadOriginal = loadOriginal;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2130968849, container, false);
        this.imageView = (ImageView) v.findViewById(2131887241);
        this.container = (LinearLayout) v.findViewById(2131887240);
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when no listener was set.
                if (PhotoPreviewFragment.this.listener != null) {
                    PhotoPreviewFragment.this.listener.onPhotoClicked();
                }
            }
        });
        if (!TextUtils.isEmpty(this.imagePath)) {
            // With loadOriginal, Glide loads the image at a 640x640 target size and skips its disk
            // cache; otherwise it uses its default sizing and caching. Both modes show the same
            // drawable while loading and on error.
            if (this.loadOriginal) {
                GlideHelper.withRetriever(getContext()).load(this.imagePath).apply(new RequestOptions().placeholder(2130838145).diskCacheStrategy(DiskCacheStrategy.NONE).error(2130838145).override(640, 640)).into(this.imageView);
            } else {
                GlideHelper.withRetriever(getContext()).load(this.imagePath).apply(new RequestOptions().placeholder(2130838145).error(2130838145)).into(this.imageView);
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(5);
    }
}
