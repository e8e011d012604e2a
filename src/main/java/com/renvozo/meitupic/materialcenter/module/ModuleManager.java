/*
 * Coordinates the download, MD5 check and unpacking of ModuleEnum resources, and reports progress
 * and outcome to listeners through queued ModuleTask objects. Callers register a task with addTask
 * or requestModules, and downloadModule sends an HTTP request for each missing module. Its
 * callback compares the file digest with the zip name and unzips the file. It then either
 * completes every waiting task whose modules are all usable or fails every unfinished task that
 * contains the module. moduleProgress keeps one value per module, and updateProgress averages
 * these for each task; getInstance is the entry point because it seeds those values.
 */
package com.renvozo.meitupic.materialcenter.module;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.core.segment.MteBodyDetectorCPU;
import com.renvozo.core.segment.MteHairDetector;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.materialcenter.core.ArchiveUtils;
import com.renvozo.meitupic.materialcenter.module.callback.ModuleListener;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.FileDownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public class ModuleManager {

    /**
     * Maps a module URL to its in-flight request. An entry exists from the moment the request is
     * handed to HttpManager until onError or onFinish removes it; isDownloading and cancelTask
     * read this map.
     */
    private final HashMap<String, HttpRequest> downloadTasks = new HashMap<>();

    /**
     * Progress value per module, seeded to 0 for every enum constant by initModules, so get never
     * returns null for a ModuleEnum.
     */
    private HashMap<ModuleEnum, Integer> moduleProgress = new HashMap<>();
    /**
     * Every ModuleEnum constant in declaration order; used wherever a module array argument is
     * null.
     */
    private ArrayList<ModuleEnum> moduleList = new ArrayList<>();

    /*排队中的任务列表*/
    private final ArrayList<ModuleTask> taskList = new ArrayList<>();

    /*发型检测检测器*/
    private static MteHairDetector hairDetector;
    /*分割检测检测器*/
    private static MteBodyDetectorCPU bodyDetector;

    private static ModuleManager instance;
    /**
     * Held only by downloadModule around its usable and redownload checks; getInstance locks the
     * class object instead.
     */
    private static final Object instanceLock = new Object();

    /**
     * Creates the singleton on first call and runs initModules while still holding the class lock,
     * so no caller receives an instance with an empty progress map.
     */
    public static ModuleManager getInstance() {
        synchronized (ModuleManager.class) {
            if (instance == null) {
                instance = new ModuleManager();
                instance.initModules();
            }
            return instance;
        }
    }

    private boolean unzip(String sourcePath, String unzipDirectory) {
        return ArchiveUtils
                .unzipArchive(BaseApplication.getApplication().getApplicationContext(), false, sourcePath,
                        unzipDirectory, "");
    }

    /**
     * Resets each module and registers it with progress 0; runs once, from getInstance.
     */
    private void initModules() {
        for (ModuleEnum module : ModuleEnum.values()) {
            module.reset();
            moduleList.add(module);
            moduleProgress.put(module, 0);
        }
    }

    /**
     * Called from each download progress callback; gives every unfinished task the average
     * progress of its own modules, not of all modules.
     */
    private void updateProgress() {
        synchronized (taskList) {
            for (int k = 0; k < taskList.size(); ++k) {
                ModuleTask task = taskList.get(k);
                if (!task.isFinished()) {
                    int progress = getProgress(task.getModules());
                    task.getListener().onIndexChanged(progress);
                }
            }
        }
    }

    /**
     * Runs after a module unzips successfully and checks every waiting task, not only those
     * containing that module. A task completes only when all of its modules are usable, so a task
     * waiting on two modules is reported once, after the second one finishes.
     */
    private void notifyUsableTasks() {
        synchronized (taskList) {
            for (int i = 0; i < taskList.size(); ++i) {
                ModuleTask task = taskList.get(i);
                synchronized (taskList.get(i)) {
                    if (!task.isFinished()) {
                        if (task.allModulesUsable()) {
                            task.setFinished(true);
                            // Success is reported before the task leaves the queue, and removeTask
                            // drops every task that shares this listener.
                            task.getListener().onStateChanged(true);
                            // Removing while iterating by index shifts later tasks down, so the
                            // scan restarts from the first task after a removal.
                            removeTask(task.getListener());
                            i = -1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Zeroes the module's progress and calls delete on it; used before each fresh download and
     * after a failed one.
     */
    private void resetModule(ModuleEnum module) {
        moduleProgress.put(module, 0);
        module.delete();
    }

    /**
     * Used by the bulk download methods with a null task. Modules not flagged for pre-download are
     * left alone. Flagged ones are reset and downloaded even when already usable, because a null
     * task skips the usable check in downloadModule.
     */
    private void prepareModule(ModuleTask task, ModuleEnum module) {
        if (module.isNeedDownload()) {
            if (module.needPreDownload()) {
                resetModule(module);
                downloadModule(task, module);
            }
        } else {
            moduleProgress.put(module, 100);
        }
    }

    /**
     * Used by requestModules: a module that needs no download counts as ready at 100, otherwise
     * the result is downloadModule's.
     */
    private boolean ensureModule(ModuleTask task, ModuleEnum module) {
        if (module.isNeedDownload()) {
            return downloadModule(task, module);
        } else {
            moduleProgress.put(module, 100);
            return true;
        }
    }

    /**
     * Runs downloadModule on TaskExecutor's executor and drops its boolean result, so the outcome
     * reaches the task only through listener callbacks.
     */
    private void downloadModuleAsync(final ModuleTask task, final ModuleEnum module) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                downloadModule(task, module);
            }
        });
    }

    /**
     * Locks on the module so request setup for one module runs one caller at a time. With a task,
     * an already usable module returns true at once. A task marked by cancelTask that contains the
     * module clears the flag and returns false without any request. With a null task both checks
     * are skipped. Otherwise the module is reset, the request is recorded under its URL and handed
     * to HttpManager.
     */
    private boolean downloadModule(@Nullable final ModuleTask task, final ModuleEnum module) {
        final String url = module.getUrl();

        synchronized (module) {
            final String zipName = module.getZipName();
            if (task != null) {
                synchronized (instanceLock) {
                    if (module.isUsable()) {
                        return true;
                    } else if (task != null && task.isNeedRedownload() && task.containsModule(module)) {
                        task.setNeedRedownload(false);
                        return false;
                    }
                }
            }

            resetModule(module);

            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setUrl(url);
            downloadTasks.put(url, httpRequest);

            // The zip is written into the module's own directory, created first if absent; the
            // same directory is the unzip target.
            File dir = new File(module.getModuleDicPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            final String filePath = module.getModuleDicPath() + File.separator + zipName;
            httpRequest.setContext(BaseApplication.getApplication());
            HttpManager.getInstance().enqueue(httpRequest, new FileDownloadCallback(filePath) {
                @Override
                public void onStart(long offset, long total) { }

                @Override
                public void onProgress(long offset, long current, long total) {
                    int progress = (int) ((float) (offset - current + total) / offset * 100);
                    // Each progress event updates only this module's entry, then rebroadcasts
                    // averages to all unfinished tasks.
                    moduleProgress.put(module, progress);
                    updateProgress();
                }

                @Override
                public void onError(HttpRequest request, int err_code, Exception e) {
                    // A failed request drops its URL entry and fails every unfinished task that
                    // includes this module; the module is not reset here.
                    if (downloadTasks.containsKey(url)) {
                        downloadTasks.remove(url);
                    }
                    onModuleDownloaded(module);
                }

                @Override
                public void onFinish(long total, long offset, long time) {
                    if (downloadTasks.containsKey(url)) {
                        downloadTasks.remove(url);
                    }

                    // 下载完成的内容写入到zipName文件，需要先解压缩后移除zip文件
                    File downloadedFile = new File(filePath);
                    boolean md5Pass = false;

                    if (downloadedFile != null && downloadedFile.exists()) {
                        try {
                            String md5Downloaded = getFileMd5(downloadedFile);
                            // The zip name must contain a dot, because the text before the first
                            // dot is the expected lowercase hex digest; for a name such as abc.zip
                            // the file's MD5 is compared with abc.
                            String md5Gt = zipName.substring(0, zipName.indexOf("."));
                            md5Pass = md5Downloaded != null && md5Downloaded.equals(md5Gt);
                            if (md5Pass) {

                                Log.d("ModuleManager_MD5", "MD5 Checkout Success ");

                            } else {

                                Log.d("ModuleManager_MD5", "MD5 Checkout failure ");

                                // A mismatched file is deleted at once, so the later existence
                                // check finds nothing left to delete.
                                downloadedFile.delete();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        md5Pass = false;
                    }

                    boolean downloadSuccess = false;
                    // Unzip runs only after the digest matches, and unzip's own result then
                    // decides success.
                    if (md5Pass && unzip(filePath, module.getModuleDicPath())) {
                        downloadSuccess = true;
                    }

                    // The zip is removed whether or not unpacking worked; only the extracted
                    // content stays in the module directory.
                    if (downloadedFile != null && downloadedFile.exists()) {
                        downloadedFile.delete();
                    }

                    // On failure the module is reset before tasks are failed, so a half-unpacked
                    // module is not left to look usable.
                    if (downloadSuccess) {
                        notifyUsableTasks();
                    } else {
                        resetModule(module);
                        onModuleDownloaded(module);
                    }
                }
            });
        }
        // requestModules treats false here as failure and stops ensuring its remaining modules.
        return module.isUsable();
    }

    /**
     * Reads the whole file through a read-only memory map and returns its MD5 as hex text. A
     * missing file throws FileNotFoundException from the stream constructor. Any failure while
     * mapping or hashing is printed and yields null, which onFinish treats as a mismatch.
     */
    public static String getFileMd5(File file) throws FileNotFoundException {
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            // The digest is padded with leading zeros to 32 lowercase hex characters.
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Failure counterpart of notifyUsableTasks. Every unfinished task that includes the module
     * gets onStateChanged(false) and is removed, whatever the state of its other modules. The scan
     * restarts after each removal for the same index-shift reason.
     */
    private void onModuleDownloaded(ModuleEnum module) {
        synchronized (taskList) {
            for (int k = 0; k < taskList.size(); ++k) {
                ModuleTask task = taskList.get(k);
                synchronized (taskList.get(k)) {
                    if (!task.isFinished()) {
                        if (task.containsModule(module)) {
                            task.setFinished(true);
                            task.getListener().onStateChanged(false);
                            removeTask(task.getListener());
                            k = -1;
                        }
                    }
                }
            }
        }
    }

    /**
     * True while a request for the module's URL is recorded in downloadTasks; a module with an
     * empty URL never counts as downloading.
     */
    public boolean isDownloading(@NonNull ModuleEnum module) {
        boolean isDownloading = false;

        synchronized (downloadTasks) {
            String url = module.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (downloadTasks.containsKey(url)) {
                    isDownloading = true;
                }
            }
        }

        return isDownloading;
    }

    /**
     * A null array means all modules; the check stops at the first module that is not usable.
     */
    public boolean areModulesUsable(@Nullable ModuleEnum[] modules) {
        ModuleEnum[] moduleList = modules == null ? this.moduleList.toArray(new ModuleEnum[this.moduleList.size()]) :
                modules.clone();
        for (ModuleEnum moduleEnum : moduleList) {
            if (!moduleEnum.isUsable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取发型检测器
     *
     * @return 发型检测器
     */
    public MteHairDetector getHairDetector() {
        // Returns null until the hair module is usable; after that the detector is built once from
        // the module path and shared through a static field.
        if (!ModuleEnum.MODULE_HAIR.isUsable()) {
            return null;
        }
        if (hairDetector == null) {
            hairDetector = new MteHairDetector(
                    ModuleEnum.MODULE_HAIR.getModulePath());
        }
        return hairDetector;
    }

    /**
     * 获取人体检测器
     *
     * @return 人体检测器
     */
    public MteBodyDetectorCPU getBodyDetector() {
        // Same pattern as getHairDetector: null until the whole-body module is usable, then one
        // shared detector built from its path.
        if (!ModuleEnum.MODULE_WHOLE_BODY.isUsable()) {
            return null;
        }

        if (bodyDetector == null) {
            bodyDetector = new MteBodyDetectorCPU(ModuleEnum.MODULE_WHOLE_BODY.getModulePath());
        }

        return bodyDetector;
    }

    /**
     * 添加模块集合请求任务
     */
    public boolean requestModules(@NonNull ModuleListener listener, @Nullable ModuleEnum[] modules) {
        // Synchronous variant. The task is queued, then each module is ensured in order, and the
        // first failure clears the task's redownload flag and returns false. When everything is
        // already usable, the listener hears true at once. The finally block removes every task
        // for this listener on every exit path, including immediate success.
        try {
            ModuleEnum[] moduleList = modules == null ? this.moduleList.toArray(new ModuleEnum[this.moduleList.size()])
                    : modules.clone();
            ModuleTask task = new ModuleTask(listener, moduleList);
            synchronized (taskList) {
                taskList.add(task);
            }

            // Modules that need no download are marked at 100, so progress averages count them as
            // complete.
            for (int i = 0; i < moduleList.length; ++i) {
                ModuleEnum module = moduleList[i];
                if (!module.isNeedDownload()) {
                    moduleProgress.put(module, 100);
                }
            }

            if (!areModulesUsable(modules)) {
                for (int i = 0; i < moduleList.length; ++i) {
                    if (!ensureModule(task, moduleList[i])) {
                        task.setNeedRedownload(false);
                        return false;
                    }
                }
                return areModulesUsable(modules);
            } else {
                task.setFinished(true);
                listener.onStateChanged(true);
                return true;
            }

        } finally {
            removeTask(listener);
        }
    }

    /**
     * 添加模块集合任务
     */
    public void addTask(@NonNull ModuleListener listener, @Nullable ModuleEnum[] modules, boolean asyn) {
        // Queues a task for the listener; if its modules are already usable it is finished and
        // removed at once. Otherwise, with asyn true, each module that needs a download is reset
        // and fetched on the executor. With asyn false the task only waits for downloads started
        // elsewhere to complete or fail it.
        ModuleEnum[] temModules;
        if (modules == null) {
            temModules = moduleList.toArray(new ModuleEnum[moduleList.size()]);
        } else {
            temModules = modules.clone();
        }
        final ModuleTask task = new ModuleTask(listener, temModules);
        synchronized (taskList) {
            taskList.add(task);
        }

        for (int i = 0; i < temModules.length; ++i) {
            ModuleEnum module = temModules[i];
            if (!module.isNeedDownload()) {
                moduleProgress.put(module, 100);
            }
        }

        // A null modules argument checks all modules, which matches what temModules holds in that
        // case.
        if (areModulesUsable(modules)) {
            task.setFinished(true);
            listener.onStateChanged(true);
            removeTask(listener);
        } else {
            if (asyn) {
                for (int i = 0; i < temModules.length; ++i) {
                    startModuleDownload(task, temModules[i]);
                }
            }
        }
    }

    public void addTaskWithDownload(@NonNull ModuleListener listener, @Nullable ModuleEnum[] modules) {
        addTask(listener, modules, true);
    }

    /**
     * Unlike prepareModule, resets and re-downloads any module that needs a download, with no
     * pre-download filter and no usable check beforehand.
     */
    public void startModuleDownload(ModuleTask task, ModuleEnum module) {
        if (module.isNeedDownload()) {
            resetModule(module);
            downloadModuleAsync(task, module);
        } else {
            moduleProgress.put(module, 100);
        }
    }

    /**
     * Integer average of the per-module progress values: progress 100, 50 and 0 gives 150 / 3 =
     * 50. The array, or moduleList when null, must not be empty, since its length is the divisor.
     */
    public int getProgress(@Nullable ModuleEnum[] modules) {
        if (modules == null) {
            int total = 0;
            for (int i = 0; i < moduleList.size(); ++i) {
                total += moduleProgress.get(moduleList.get(i));
            }
            return total / moduleList.size();
        } else {
            int total = 0;
            for (ModuleEnum module : modules) {
                total += moduleProgress.get(module);
            }
            return total / modules.length;
        }
    }

    /**
     * Matches tasks by listener equals, so every queued task registered with that listener is a
     * candidate for removal.
     */
    public void removeTask(@NonNull ModuleListener listener) {
        synchronized (taskList) {
            for (int i = 0; i < taskList.size(); ++i) {
                if (taskList.get(i).getListener().equals(listener)) {
                    taskList.remove(i);
                }
            }
        }
    }

    /**
     * Starts pre-download for each flagged module with no task of its own; results reach only
     * tasks already queued, through notifyUsableTasks or onModuleDownloaded.
     */
    public void downloadAllModules() {
        for (int i = 0; i < moduleList.size(); ++i) {
            prepareModule(null, moduleList.get(i));
        }
    }

    public void downloadWholeBodyModule() {
        prepareModule(null, ModuleEnum.MODULE_WHOLE_BODY);
    }

    /**
     * Modules not flagged for pre-download are ignored; true once each flagged module is usable.
     */
    public boolean areAllPreDownloaded() {
        for (int i = 0; i < moduleList.size(); ++i) {
            ModuleEnum moduleEnum = moduleList.get(i);
            if (moduleEnum.needPreDownload() && !moduleEnum.isUsable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A key absent from ModuleGroups counts as usable. The hasGroup guard matters because
     * getGroupModules returns null for such a key, and areModulesUsable would read null as all
     * modules.
     */
    public boolean isGroupUsable(int group) {
        if (ModuleGroups.hasGroup(group)) {
            if (!areModulesUsable(ModuleGroups.getGroupModules(group))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks each of the listener's tasks for redownload skipping and cancels any recorded request
     * for their module URLs. The flag makes the next downloadModule call with that task, for one
     * of its modules, return false without starting a request.
     */
    public void cancelTask(@NonNull ModuleListener listener) {
        synchronized (taskList) {
            for (int i = 0; i < taskList.size(); ++i) {
                ModuleTask task = taskList.get(i);
                if (task.getListener().equals(listener)) {
                    task.setNeedRedownload(true);
                    for (int j = 0; j < task.getModules().length; ++j) {
                        String url = task.getModules()[j].getUrl();
                        if (downloadTasks.get(url) != null) {
                            downloadTasks.get(url).cancel();
                        }
                    }
                }
            }
        }
    }
}
