/*
 * A single shared holder for the cloud filter flow. loadGroups fetches the effect group list on a
 * background executor and stores it. findGroup and findEffect look up entries by the ids in a
 * CFModel. applyEffect builds a beautify task from the current picture and face data and submits
 * it. Until the list is loaded, the lookups return null and applyEffect returns early. The list
 * request and the last beautify session are kept so they can be cancelled, and release drops these
 * references and clears the beautifier cache.
 */
package com.renvozo.meitupic.modularcloudfilter.engine;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;

import com.renvozo.core.types.FaceData;
import com.renvozo.library.cloudbeautify.BeautifyCallback;
import com.renvozo.library.cloudbeautify.BeautifyTask;
import com.renvozo.library.cloudbeautify.CloudBeautifier;
import com.renvozo.library.cloudbeautify.ImageInfo2;
import com.renvozo.library.cloudbeautify.ResultData;
import com.renvozo.library.cloudbeautify.bean.EffectBean;
import com.renvozo.library.cloudbeautify.bean.GroupBean;
import com.renvozo.library.cloudbeautify.bean.PointGroup;
import com.renvozo.library.cloudbeautify.task.BaseTask;
import com.renvozo.library.cloudbeautify.task.BeautifyListQueryTask;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig.CloudFilterSettings;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig.FaceDetectState;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.cloudfilter.CloudFilterStatistics;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi;
import com.renvozo.meitupic.modularcloudfilter.callback.FilterCallback;
import com.renvozo.meitupic.modularcloudfilter.model.CFModel;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils;

import java.util.List;

public class CloudFilterManager{

    private static CloudFilterManager instance;
    private BaseTask session;
    private BeautifyListQueryTask task;
    private List<GroupBean> groups = null;

    private CloudFilterManager(){

    }

    public static CloudFilterManager getInstance(){

        // Created on the first call and returned for every later call.
        if (instance == null){
            instance = new CloudFilterManager();
        }
        return instance;

    }

    public EffectBean findEffect(CFModel model,GroupBean groupBean){

        // Both ids must be present even though only the effect id is compared below. The loaded
        // list must also exist, although the search runs over the group passed in.
        if (groups == null || model == null || model.getEffectId() == null || model.getGroupId() == null || groupBean == null){
            return null;
        }

        List<EffectBean> effects = groupBean.getEffectList();

        for (int i = 0;i < effects.size(); i++){
            EffectBean effectBean = effects.get(i);
            if (effectBean.getEffectId().equals(model.getEffectId())){
                return effectBean;
            }

        }
        return null;

    }

    public GroupBean findGroup(CFModel model){

        if (groups == null || model == null || model.getEffectId() == null || model.getGroupId() == null){
            return null;
        }

        for (int i = 0;i < groups.size();i++){
            GroupBean groupBean = groups.get(i);
            if (model.getGroupId().equals(groupBean.getGroupId())){
                return groupBean;
            }
        }
        return null;

    }

    @MainThread
    public void applyEffect(EffectBean effect, @NonNull BeautifyCallback callback){
        // Without a loaded group list the method returns without calling the callback.
        if (groups == null){
            return;
        }

        CloudFilterApi.updateUid(CloudFilterUtils.getUserIdString(),AccountHelper.getAccessToken());

        BeautifyTask.Builder builder;
        // Sketch selfie mode sends the cut image and otherwise the original image. The face data
        // below is chosen by the same flag, so the landmarks belong to the submitted picture.
        if (CloudFilterSettings.isSketchSelfie){
            builder = new BeautifyTask.Builder(CloudFilterPaths.cutEffectBitmapPath,effect);
        }else {
            builder = new BeautifyTask.Builder(CloudFilterPaths.originBitmapPath,effect);
        }

        builder.setKeepCache(true);
        builder.setEnableBeautify(true);
        // The album check comes first: an album picture in sketch selfie mode still gets source 1.
        if (CloudFilterStatistics.isFromAlbum()){
            builder.setPicSource(1);
        }else if (CloudFilterSettings.isSketchSelfie){
            builder.setPicSource(2);
        }else {
            builder.setPicSource(3);
        }

        FaceData faceData;
        if (CloudFilterSettings.isSketchSelfie){
            faceData = FaceDetectState.cutFaceData;
        }else {
            faceData = FaceDetectState.originFaceData;
        }
        // Each detected face adds one point group labelled "106" with that face's landmarks. When
        // there is no face data, nothing is added.
        if (faceData != null && faceData.getFaceCount() > 0){
            for (int i = 0;i < faceData.getFaceCount();i++){
                PointGroup pointGroup = new PointGroup("106",faceData.getFaceLandmark(i,2,1,1));
                builder.addPoint(pointGroup);
            }
        }

        ExifInterface exifInterface = FaceDetectState.exifInterface;
        ImageInfo2 imageInfo = new ImageInfo2();
        if (exifInterface != null){
            imageInfo.setExif(exifInterface);
        }
        imageInfo.setFrontOrBack(FaceDetectState.detectMode);
        builder.setImageInfo(imageInfo);

        BeautifyTask task = builder.build();
        // The session is stored so cancelProcessing can stop it; results go to the given callback.
        session = CloudBeautifier.getInstance().beautify(task,callback);

    }

    @MainThread
    public void loadGroups(@Nullable final FilterCallback callback){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;//默认效果列表请求失败
                try {
                    // A new list request is created only when none exists or the previous one was
                    // cancelled. So cancelLoading followed by loadGroups starts a fresh request.
                    if (task == null || task.isCancelled()){
                        task = CloudBeautifier.newStatus(1,null); //刷新效果列表请求
                    }
                    ResultData result = (ResultData) task.run();
                    // Groups are replaced before the code is checked, so a non-zero code still
                    // stores whatever items the result holds.
                    groups = result.getItems();
                    CloudFilterLogger.log("获取效果列表结果 " + result.getPictureInfo().getCode());
                    // 返回码为 0 表示请求成功
                    ret = result.getPictureInfo().getCode() == 0;
                } catch (Exception e) {
                    CloudFilterLogger.logError("请求效果列表失败",e);
                    ret = false;
                }finally {
                    // Placed in finally and run on the executor thread, so the callback fires once
                    // for success, for a non-zero code, or for an exception.
                    if (callback != null){
                        callback.onResult(ret);
                    }
                }

            }
        });

    }

    public List<GroupBean> getGroups(){
        return groups;
    }

    public void cancelLoading(){

        if (task != null){
            task.cancel();
        }

    }

    public void cancelProcessing(){
        if (session != null){
            session.cancel();
        }
    }

    public void release(){

        // Only drops references; it does not call cancel on the task or the session.
        session = null;
        task = null;
        groups = null;
        CloudBeautifier.getInstance().clearCache();

    }

}
