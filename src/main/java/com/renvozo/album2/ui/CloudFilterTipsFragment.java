/*
 * Shows a tip panel of three lines, each built from an HTML string resource, with a close button.
 * Pressing close while the host is a live AlbumActivity sets the dismissed flag. The activity then
 * updates its bottom tips inside a fragment transaction, which is committed while allowing state
 * loss. If the host is gone, finishing, destroyed or not an AlbumActivity, the click does nothing.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.album.R;

public class CloudFilterTipsFragment extends Fragment implements View.OnClickListener{

    /**
     * Becomes true only through the close button; nothing in this class sets it back to false.
     */
    private boolean dismissed = false;

    protected boolean isDismissed(){
        return dismissed;
    }

    protected AlbumActivity getAlbumActivity(){

        final Activity activity = getActivity();

        // isDestroyed exists only from API 17, so the version check runs first; on older devices
        // only isFinishing is checked.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())){
            return null;
        }

        if (activity instanceof AlbumActivity){
            return (AlbumActivity)activity;
        } else {
            return  null;
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rl_close){

            AlbumActivity albumActivity = getAlbumActivity();

            if (albumActivity != null){
                dismissed = true;
                final FragmentTransaction ft = albumActivity.getSupportFragmentManager().beginTransaction();
                albumActivity.updateBottomTips(false,ft);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state, where a plain commit would throw.
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_cloud_filter_tips_fragment, container, false);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv_3);

        tv1.setText(Html.fromHtml(getResources().getString(R.string.album_cf_tips_1)));
        tv2.setText(Html.fromHtml(getResources().getString(R.string.album_cf_tips_2)));
        tv3.setText(Html.fromHtml(getResources().getString(R.string.album_cf_tips_3)));

        view.findViewById(R.id.rl_close).setOnClickListener(this);

        //点击空白处，避免透出其他控件点击效果
        view.findViewById(R.id.root_layout).setClickable(true);

        return view;
    }



}
