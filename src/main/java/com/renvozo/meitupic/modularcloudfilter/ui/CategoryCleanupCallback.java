/*
 * Reconciles the downloaded materials on disk with the category list the page sends. For every
 * subcategory it walks the package directories under filtersDir/categoryId/subcatId and deletes
 * each one whose id is missing from that subcategory's material list, or whose stored file no
 * longer matches the material's zip. onModelParsed only schedules this work, and the directory
 * walk runs later on TaskExecutor, so deletions can overlap whatever the fragment does in the
 * meantime.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import com.renvozo.library.util.HashUtils;
import com.renvozo.library.uxkit.util.storage.FileUtils;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.framework.web.WebParamParser;
import com.renvozo.meitupic.modularcloudfilter.model.CateModel;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils;

import java.io.File;

class CategoryCleanupCallback extends WebParamParser.ParseCallback<CateModel> {
  final CloudFilterFragment fragment;

  /**
   * modelClass tells the parser which type to build; the fragment passes CateModel.class.
   */
  CategoryCleanupCallback(CloudFilterFragment fragment, Class modelClass) {
    super(modelClass);
    this.fragment = fragment;
  }
  
  @Override
  public void onModelParsed(final CateModel cateModel)
  {
    // Runs on a background executor because it lists directories and deletes files. Any exception
    // ends the whole pass without a log.
    TaskExecutor.getExecutor().execute(new Runnable()
    {
      @Override
      public void run() {
        try {
          CateModel.DataBean cf = cateModel.getData();
          CloudFilterLogger.log("开始处理删除素材逻辑");
          int cfId = cf.getCategoryId();
          for (CateModel.DataBean.SubcatBean subcatBean : cf.getSubcat()) {
            int filterId = subcatBean.getSubcatId();
            // Path example: category 3 and subcategory 12 give filtersDir/3/12, whose child
            // directories are named by package id.
            File filterDir = new File(CloudFilterPaths.filtersDir + File.separator + cfId + File.separator + filterId);
            // listFiles returns null when the directory is missing. Such a subcategory is then
            // skipped.
            File[] thermaFiles = filterDir.listFiles();
            if (thermaFiles == null) continue;
            int i = 0; for (int n = thermaFiles.length; i < n; i++) {
              File picDir = thermaFiles[i];
              // Each entry name must be a package id in decimal. A name that does not parse throws
              // and ends the pass.
              int packageId = Integer.parseInt(picDir.getName());
              // Only this subcategory's material list is searched, because that is the list passed
              // in.
              CateModel.DataBean.SubcatBean.MaterialBean materialBean = CloudFilterUtils.findMaterialById(packageId, subcatBean.getMaterial());
              // A local package with no matching material in the server list is deleted.
              if (materialBean == null) {
                CloudFilterLogger.log("删除素材因为被禁用 " + picDir.getAbsolutePath());
                // Removes the package directory together with everything in it.
                FileUtils.deleteRecursively(picDir);
              } else {
                // The md5 of the material's zip value is the name the stored file is expected to
                // have. A different name means the configured package has changed.
                String zipName = HashUtils.md5(materialBean.getZip());
                // Compares the md5 of the configured zip value with the name of the first file in
                // the package directory, which the download names by that md5. An empty package
                // directory throws here.
                String fileName = picDir.listFiles()[0].getName();
                if (!zipName.equals(fileName)) {
                  CloudFilterLogger.log("删除素材因为被换包 " + picDir.getAbsolutePath());
                  FileUtils.deleteRecursively(picDir);
                }
              }
            }
          }
        } catch (Exception e) {}
      }
    });
  }
}
