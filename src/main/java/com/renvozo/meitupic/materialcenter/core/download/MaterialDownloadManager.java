/*
 * Tracks material downloads from submission to completion, keeping per-group counters so listeners
 * learn when a whole category, sub-category, special topic or module's topic set has finished.
 * startDownloads adds entities to downloadingEntities and increments referenceCounts; the base
 * downloader then drives startModuleDownload and startFileDownload, and onDownloadDone or
 * cancelDownloads call releaseReferences to decrement them. Status changes go through
 * postEntities, which saves them and posts each entity on the default EventBus. referenceCounts
 * and the list are guarded by the downloadingEntities lock, while status and progress writes use
 * the instance lock, and callbacks skip updates once status is 3 so a cancelled entity is not
 * revived.
 */
package com.renvozo.meitupic.materialcenter.core.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.renvozo.analytics.EventLogger;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.FileDownloadCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.UrlUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.common.StatisticsKeys;
import com.renvozo.meitupic.materialcenter.module.ModuleGroups;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 所有下载的素材提交到此类进行下载处理<br>
 * 下载包含:1.文件下载<br>
 * 下载完成后:1.更新{@link #referenceCounts}<br>
 */
public class MaterialDownloadManager extends BaseMaterialDownloader<MaterialEntity> {

    // 正在下载的素材会加入该列表
    private final List<MaterialEntity> downloadingEntities = new LinkedList<>();
    // 分类、子分类、专区的剩余下载计数
    private final LongSparseArray<Integer> referenceCounts = new LongSparseArray<>();
    /**
     * Volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile MaterialDownloadManager sInstance = null;


    // 下载状态: 0 未下载, 1 下载中, 2 已下载, 3 失败或已取消
    private void updateStatus(MaterialEntity entity, int status) {
        // Passing -1 keeps the entity's stored progress, because updateStatusAndProgress only
        // writes progress values above zero.
        updateStatusAndProgress(entity, status, -1);
    }

    /**
     * Status and progress are written under the instance lock, the same lock the progress
     * callbacks take before checking for status 3, so a cancel cannot interleave between that
     * check and the write.
     */
    private void updateStatusAndProgress(MaterialEntity entity, int status, int progress) {
        synchronized (this) {
            // refresh db download status, refresh ui download status
            entity.setDownloadStatus(status);
            // A progress of 0 is also ignored, so a reset to status 0 or 3 leaves the last
            // percentage on the entity.
            if (progress > 0) {
                entity.setDownloadProgress(progress);
            }
            // Each change is saved to the database and broadcast so the UI reflects it.
            postEntities(entity);
        }
    }

    /**
     * The database save runs first, so EventBus subscribers that read the database see the new
     * status.
     */
    private void postEntities(MaterialEntity... entities) {
        synchronized (this) {
            MaterialCenterDataManager.saveDownloadStatus(entities);
            for (MaterialEntity entity : entities) {
                EventBus.getDefault().post(entity);
            }
        }
    }

    /**
     * Posted on EventBus when a group's counter reaches zero; categoryId holds either a real
     * category, sub-category or topic id, or the composite module key built from SPECIAL_TOPIC
     * plus a sub-module id.
     */
    public static class CompletedCategory {
        public long categoryId;
        public final List<MaterialEntity> entities = new LinkedList<>();
    }

    /**
     * 素材下载完成或取消时:<br>
     * 1.更新{@link #referenceCounts}引用计数<br>
     * 2.计数归零时向外通知,全部归零后从队列中删除相关素材
     *
     * @param entity 下载结束的素材
     */
    private void releaseReferences(MaterialEntity entity) {
        // Takes the same lock as startDownloads and getReferenceCount so increments, decrements
        // and list removals never interleave.
        synchronized (downloadingEntities) {
            boolean hasTopicInSubModule = false, hasSubModule = false, hasCategory = false, hasSubCategory =
                    false;
            // 下载时会增加该计数<br>
            // 更新{@link #referenceCounts}引用计数<br>
            if (entity.getCategoryId() > 0) {
                // A missing counter reads as 0 and becomes -1 after the decrement, which still
                // counts as finished.
                int referenceCount =
                        referenceCounts.get(entity.getCategoryId(), 0);
                referenceCounts.put(entity.getCategoryId(),
                        --referenceCount);
                // Example: two entities in category 5 raise its counter to 2; the first release
                // leaves 1 and sets hasCategory, the second leaves 0 and posts a CompletedCategory
                // listing both entities.
                if (referenceCount <= 0) {
                    Debug.debug("MaterialCenter", "分类"
                            + entity.getCategoryId()
                            + "已下载完毕,准备向外通知");
                    CompletedCategory category = new CompletedCategory();
                    category.categoryId = entity.getCategoryId();
                    // Entities are collected from downloadingEntities before any removal, so the
                    // event lists every member of the group still tracked, including ones that
                    // failed.
                    for (MaterialEntity entityInList :
                            downloadingEntities) {
                        if (entityInList.getCategoryId() == entity.getCategoryId()) {
                            category.entities.add(entityInList);
                        }
                    }
                    EventBus.getDefault().post(category);
                } else {
                    // A non-zero remainder marks that this group still has pending downloads,
                    // which blocks the cleanup below.
                    hasCategory = true;
                }
            }

            // Sub-categories have their own counter in the same sparse array and follow the same
            // decrement-and-notify rule as categories.
            if (entity.getSubCategoryId() > 0) {
                int referenceCount =
                        referenceCounts.get(
                                entity.getSubCategoryId(), 0);
                referenceCounts.put(
                        entity.getSubCategoryId(),
                        --referenceCount);
                if (referenceCount <= 0) {
                    Debug.debug("MaterialCenter", "子分类"
                            + entity.getSubCategoryId()
                            + "已下载完毕,准备向外通知");
                    CompletedCategory category = new CompletedCategory();
                    category.categoryId = entity.getSubCategoryId();
                    for (MaterialEntity entityInList :
                            downloadingEntities) {
                        if (entityInList.getSubCategoryId() == entity.getSubCategoryId()) {
                            category.entities.add(entityInList);
                        }
                    }
                    EventBus.getDefault().post(category);
                } else {
                    hasSubCategory = true;
                }
            }

            //以子模块为范围
            if (entity.getSpecialTopicId() > 0) {
                // Topic entities are counted twice: once under a module key scoped to the entity's
                // sub-module, and once under the topic id itself.
                long id = entity.getSubModuleId();
                // This key must be built exactly as in startDownloads, otherwise the counter
                // decremented here would not be the one incremented there.
                long key = Category.SPECIAL_TOPIC.getCategoryId() + id;
                int referenceCount = referenceCounts.get(key, 0);
                referenceCounts.put(key, --referenceCount);
                if (referenceCount <= 0) {
                    Debug.debug("MaterialCenter",
                            "模块" + entity.getSubModuleId() + "内的专区数据已下载完毕,准备向外通知");
                    CompletedCategory category = new CompletedCategory();
                    category.categoryId = key;
                    for (MaterialEntity entityInList :
                            downloadingEntities) {
                        // Any topic entity in the same sub-module belongs to the module group,
                        // whatever its specific topic id.
                        if (entityInList.getSpecialTopicId() > 0 &&
                                entityInList.getSubModuleId() == entity.getSubModuleId()) {
                            category.entities.add(entityInList);
                        }
                    }
                    EventBus.getDefault().post(category);
                } else {
                    hasSubModule = true;
                }
                // The second counter tracks the individual topic, independent of the module-scoped
                // one above.
                referenceCount = referenceCounts.get(entity.getSpecialTopicId(), 0);
                referenceCounts.put(entity.getSpecialTopicId(), --referenceCount);
                if (referenceCount <= 0) {
                    Debug.debug("MaterialCenter",
                            "专区" + entity.getSpecialTopicId() + "已下载完毕,准备向外通知");
                    CompletedCategory topic = new CompletedCategory();
                    topic.categoryId = entity.getSpecialTopicId();
                    for (MaterialEntity entityInList :
                            downloadingEntities) {
                        if (entityInList.getSpecialTopicId() == entity.getSpecialTopicId()) {
                            topic.entities.add(entityInList);
                        }
                    }
                    EventBus.getDefault().post(topic);
                } else {
                    hasTopicInSubModule = true;
                }
            }

            // Cleanup runs only when every counter this entity touched has reached zero; an entity
            // with no positive category, sub-category or topic id skips all blocks and is removed
            // at once.
            if (!hasTopicInSubModule && !hasCategory &&!hasSubCategory&&!hasSubModule) {
                Debug.debug("MaterialCenter", "开始清理批量下载数据");
                //分类、子分类、专区和子模块都完成后，把跟他们相关的全部清空
                for (Iterator<MaterialEntity> itemsIterator =
                     downloadingEntities.iterator(); itemsIterator.hasNext(); ) {
                    MaterialEntity itemInList = itemsIterator.next();
                    // Matching on any one of the three ids removes related entities; only ids
                    // greater than zero are compared, so unset ids never match each other.
                    if (itemInList == entity
                            || (entity.getCategoryId() > 0 && itemInList.getCategoryId() == entity.getCategoryId())
                            || (entity.getSubCategoryId() > 0 && itemInList.getSubCategoryId() == entity.getSubCategoryId())
                            || (entity.getSpecialTopicId() > 0 && itemInList.getSpecialTopicId() ==
                            entity.getSpecialTopicId())) {
                        itemsIterator.remove();
                    }
                }
                Debug.debug("MaterialCenter",
                        "清理后还剩下:" + downloadingEntities.size());
            }
        }
    }

    /**
     * Lazily creates the single shared manager with double-checked locking on the class object.
     */
    public static BaseMaterialDownloader<MaterialEntity> getInstance() {
        if (sInstance == null) {
            synchronized (MaterialDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new MaterialDownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取某个分类的剩余下载数量
     *
     * @param categoryId 分类id
     * @return 下载数量
     */
    public int getReferenceCount(long categoryId) {
        // An id never counted returns 0; a stored value is returned as is, which can be zero or
        // negative after releases.
        synchronized (downloadingEntities) {
            Integer count = referenceCounts.get(categoryId);
            return count == null ? 0 : count;
        }
    }

    @Override
    public ThreadPoolExecutor createExecutor(int threadNum) {
        // A fixed pool of threadNum threads over an unbounded PriorityBlockingQueue, so waiting
        // tasks are taken by their natural ordering and must be Comparable; the keep-alive of 0
        // has no effect because the pool never grows past its core size.
        return new ThreadPoolExecutor(threadNum, threadNum,
                0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(11));
    }

    @Override
    protected void onStart() {
        // ignored
    }

    @Override
    protected void startDownloads(@NonNull List<MaterialEntity> entities) {
        // The whole batch is registered under the list lock so releaseReferences cannot see a
        // half-counted batch.
        synchronized (downloadingEntities) {
            Context context = BaseApplication.getApplication();
            // Wi-Fi state is sampled once at submission and stored per entity; startFileDownload
            // later aborts an entity flagged as Wi-Fi if the device is no longer on Wi-Fi.
            boolean isWifi = NetworkUtil.isWifi(context);
            for (MaterialEntity entity : entities) {
                // An entity already tracked with status 1 is skipped entirely, so its counters are
                // not raised twice; a tracked entity in any other status is restarted and counted
                // again.
                if (downloadingEntities.contains(entity)) {
                    // 无需处理已在队列中的下载
                    if (entity.getDownloadStatus() == 1) {
                        continue;
                    }
                } else {
                    // 添加到下载队列
                    downloadingEntities.add(entity);
                }

                entity.setWifi(isWifi);
                // Status is set directly without posting each entity; the whole batch is saved and
                // posted once at the end.
                entity.setDownloadStatus(1);

                // 下载完成会递减
                if (entity.getSpecialTopicId() > 0) {
                    int count =
                            referenceCounts.get(
                                    entity.getSpecialTopicId(), 0);
                    referenceCounts.put(
                            entity.getSpecialTopicId(), ++count);

                    long key = entity.getSubModuleId() + Category.SPECIAL_TOPIC.getCategoryId();
                    int moduleCount = referenceCounts.get(key, 0);
                    referenceCounts.put(key, ++moduleCount);
                }

                if (entity.getCategoryId() > 0) {
                    int count =
                            referenceCounts.get(entity.getCategoryId(),
                                    0);
                    referenceCounts.put(entity.getCategoryId(), ++count);
                }

                if (entity.getSubCategoryId() > 0) {
                    int subCategoryCount = referenceCounts.get(entity.getSubCategoryId(), 0);
                    referenceCounts.put(entity.getSubCategoryId(), ++subCategoryCount);
                }
            }
            // The batch post includes entities skipped as already downloading; they are saved and
            // posted unchanged.
            postEntities(entities.toArray(new MaterialEntity[entities.size()]));
        }
    }

    @Override
    protected void onDownloadDone(boolean isSuccess, MaterialEntity task) {
        // Only successful downloads release their counters here; a failed task keeps its counts,
        // and cancelDownloads is the other path that releases them.
        if (isSuccess) {
            releaseReferences(task);
        }
    }

    @Override
    protected boolean startModuleDownload(final MaterialEntity entity) {
        // Materials whose feature maps to a module group need those modules before the file
        // itself; others report true at once.
        if (ModuleGroups.hasGroup(entity.getMaterialFeature())) {
            // 下载依赖模块
            ModuleListenerAdapter listener =
                    new ModuleListenerAdapter() {
                        @Override
                        public void onIndexChanged(int index) {
                            // The instance lock plus the status-3 check keep module progress from
                            // overwriting a cancellation.
                            synchronized (MaterialDownloadManager.this) {
                                if (entity.getDownloadStatus() == 3) {
                                    return;
                                }
                                // Module progress is halved so it fills the lower half of the bar,
                                // while file progress later fills the upper half.
                                updateStatusAndProgress(entity, 1,
                                        index / 2);
                            }
                        }
                    };
            // 保存监听器用于取消下载时使用
            entity.setModuleDownloadListener(listener);
            boolean commited = ModuleManager.getInstance().requestModules(listener,
                    ModuleGroups.getGroupModules(entity.getMaterialFeature()));
            // 模块下载提交失败, 更新素材状态到未下载
            if (!commited) {
                // A rejected module request sets status 0 (not downloaded) rather than 3, and the
                // false result tells the caller not to continue.
                updateStatus(entity, 0);
            }
            return commited;
        }
        return true;
    }

    @Override
    protected void startFileDownload(final MaterialEntity entity) {
        // Each precondition failure below resets the entity to status 0 and returns without
        // issuing a request.
        final Context context = BaseApplication.getApplication();
        // wifi下载素材
        if (entity.isWifi() && !NetworkUtil.isWifi(context)) {
            updateStatus(entity, 0);
            return;
        }

        // 素材下载链接
        String downloadUrl = entity.getPackageUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            updateStatus(entity, 0);
            return;
        }

        // 获取下载存储地址
        File downloadDirectory = context.getExternalCacheDir();
        if (downloadDirectory == null) {
            updateStatus(entity, 0);
            return;
        }

        // 发起下载请求
        final String fileName = UrlUtils.toFileName(downloadUrl);
        final String fileExtension = FileUtils.getExtension(downloadUrl);
        Debug.debug("MaterialCenter", entity + ":download fileName: " + fileName);

        if (TextUtils.isEmpty(fileName)) {
            updateStatus(entity, 0);
            return;
        }

        // The temporary name is the URL-derived file name plus the URL's extension, so two
        // entities with the same URL share one temporary path.
        final String fullFileName = fileName + "." + fileExtension;
        Debug.debug("MaterialCenter",
                entity + ":filePath: " + downloadDirectory.getAbsoluteFile());
        final File temporaryFile = new File(downloadDirectory, fullFileName);
        final String temporaryPath = temporaryFile.getAbsolutePath();
        final HttpRequest request = new HttpRequest();
        // 保存请求用于取消下载时使用
        request.setUrl(downloadUrl);
        // The request is stored on the entity before enqueueing so cancelDownloads can cancel it.
        entity.setHttpRequest(request);
        HttpManager.getInstance().
                enqueue(request, new FileDownloadCallback(temporaryPath) {
                    @Override
                    public void onStart(long pos, long contentLength) {
                        // ignored
                    }

                    @Override
                    public void onProgress(long pos, long contentLength, long increment) {
                        float precent = ((pos - contentLength + increment) * 1.0f / pos);
                        int progress = (int) (100 * precent);
                        synchronized (MaterialDownloadManager.this) {
                            // The status check runs under the instance lock so a cancelled
                            // download stops reporting progress.
                            if (entity.getDownloadStatus() == 3) {
                                return;
                            }
                            int progress2 = progress;
                            // 依赖模块占前一半进度
                            if (ModuleGroups.hasGroup(entity.getMaterialFeature())) {
                                // Example: with a module group, 40 percent of the file maps to 40
                                // / 2 + 50 = 70 on the combined bar.
                                progress2 = progress / 2 + 50;
                            }
                            updateStatusAndProgress(entity, 1, progress2);
                        }
                    }

                    @Override
                    public void onError(HttpRequest httpRequest, int code, Exception e) {
                        Debug.debug("MaterialCentergrace_error", code + "  " + e.toString());
                        // A cancelled entity keeps status 3 without a second save or post.
                        if (entity.getDownloadStatus() == 3) {
                            return;
                        }
                        updateStatus(entity, 3);
                    }

                    @Override
                    public void onFinish(long pos, long contentLength, long increment) {
                        // A missing temporary file after the transfer is treated as a failure.
                        if (!temporaryFile.exists()) {
                            if (entity.getDownloadStatus() == 3) {
                                return;
                            }
                            updateStatus(entity, 3);
                            return;
                        }
                        boolean ret = false;
                        try {
                            // zip file
                            if ("zip".equals(fileExtension)) {
                                // Zip packages are unpacked under the entity's relative path and
                                // the temporary zip is deleted whatever the unzip result.
                                ret = MaterialCenterDataManager.unzipMaterialsTo(entity.getRelativeFilePath(),
                                        temporaryPath);
                                if (!temporaryFile.delete()) {
                                    Debug.warn("MaterialCenter",
                                            "remove material package file failure");
                                }
                            } else { // other file
                                // Other files move to the material root plus relative path, named
                                // with the material id and the original extension.
                                File moveDirectory =
                                        new File(
                                                MaterialCenterDataManager.getMaterialRootDir(
                                                        context) +
                                                        entity.getRelativeFilePath() +
                                                        entity.getMaterialId() +
                                                        "." + fileExtension);
                                File parent = moveDirectory.getParentFile(); // 获取所在文件夹
                                // Parent directories are created only when missing; if mkdirs
                                // fails, ret stays false and the download ends as failed.
                                if (parent != null && !parent.exists()) {
                                    if (parent.mkdirs()) {
                                        ret = temporaryFile.renameTo(moveDirectory); // 创建文件夹后重命名移动
                                    }
                                } else { // 已有文件夹则直接重命名移动到新路径
                                    ret = temporaryFile.renameTo(moveDirectory);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Success stamps the download time, sets status 2 at 100 percent and
                            // logs a download event keyed by category and material ids.
                            if (ret) {
                                entity.setDownloadedTime(System.currentTimeMillis());
                                updateStatusAndProgress(entity, 2, 100);
                                EventLogger.logEvent(StatisticsKeys.SOURCE_DOWNLOAD,
                                        entity.getCategoryId() + "",
                                        entity.getMaterialId() + "");
                            } else if (entity.getDownloadStatus() != 3) {
                                updateStatus(entity, 3);
                            }

                        }
                    }
                });
    }

    @Override
    protected void cancelDownloads(@NonNull List<MaterialEntity> entities) {
        // 更新下载状态， 如果是module任务则取消
        for (MaterialEntity entity : entities) {
            // Status 3 is set before cancelling so running callbacks see the cancellation and stop
            // updating this entity.
            entity.setDownloadStatus(3);
            if (entity.getHttpRequest() != null) {
                Debug.debug(
                        "FragmentMaterialShow",
                        "调用httpRequest.cancel()取消下载 "
                                + entity.getMaterialId());
                entity.getHttpRequest().cancel();
            }

            if (entity.getModuleDownloadListener() != null) {
                ModuleManager.getInstance().cancelTask(entity.getModuleDownloadListener());
            }

            // Cancelled entities release their counters just like successful ones, so a group can
            // still complete and its tracked entities be cleared.
            releaseReferences(entity);
        }
        // All cancelled entities are saved and posted together after their counters are released.
        postEntities(entities.toArray(new MaterialEntity[entities.size()]));
    }
}
