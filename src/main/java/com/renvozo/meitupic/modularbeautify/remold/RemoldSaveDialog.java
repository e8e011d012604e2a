/*
 * Confirms saving on the reshape screen. It asks the renderer for the result asynchronously, then
 * hands the result to the caller's live procedure or, failing that, caches it and returns the
 * cache index. The screen's isProcessing flag is set before the request and cleared when the
 * callback ends, so a second confirm in between does nothing.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.mtxx.AppConstants;

import java.io.File;
import java.lang.ref.WeakReference;

class RemoldSaveDialog
  extends BaseDialog
{
  final ActivityRemold activity;

  RemoldSaveDialog(ActivityRemold activity, Context context, boolean cancelable)
  {
    super(context, cancelable);
    this.activity = activity;
  }
  
  @Override
  public void execute2()
  {
    // Guards against a second tap starting another result read before the first completes.
    if (!this.activity.isProcessing)
    {
      this.activity.isProcessing = true;
      this.activity.glSurfaceView.getResultBitmap(new MTRenderer.SaveComplete()
      {
        public void complete(NativeBitmap resultBitmap)
        {
          try
          {
            String procedureId = activity.getIntent().getStringExtra("extra_process_source_procedure_id");
            // The procedure is held weakly, so an id still in the cache can point to a collected
            // procedure.
            WeakReference reference = ImageProcessCache.procedureCache.get(procedureId);
            // If the source procedure is still alive it receives a copy of the result and nothing
            // is cached.
            if ((reference != null) && (reference.get() != null))
            {
              ((ImageProcessProcedure)reference.get()).accept(resultBitmap.copy());
              activity.setResult(Activity.RESULT_OK);
              return;
            }
            // Drops a cache entry whose referent is gone or whose ID is not in the cache.
            ImageProcessCache.procedureCache.remove(procedureId);
            if (activity.getIntent().getStringExtra("extra_cache_path_as_original") != null)
            {
              // The cached result file goes under the root directory, named from a fixed label and
              // the processed state's name.
              String cachePath = AppConstants.ROOT_DIR + File.separator + "美容-面部重塑" + "_" + ImageState.PROCESSED.name();
              CacheIndex cacheIndex = CacheIndex.createDelegated(cachePath);
              cacheIndex.cacheBitmap(resultBitmap);
              Intent intent = new Intent();
              intent.putExtra("extra_cache_path_as_process_result", cacheIndex);
              activity.setResult(Activity.RESULT_OK, intent);
              return;
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
            return;
          }
          finally
          {
            // The finally block runs on every path, including the early returns and a caught
            // exception, so the dialog closes, the screen finishes and the flag clears whatever
            // happened; when neither source exists, no result is set.
            dismiss();
            activity.finish();
            activity.isProcessing = false;
          }
        }
      });
    }
  }
}
