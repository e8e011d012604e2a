/*
 * Loads a bitmap through Glide from a PipelineKey that names an editing pipeline, a state of that
 * pipeline and a target size. The first test submits the load and spins the main looper until the
 * future is done. It then expects a 400x200 original fitted into a 100x100 key to come back as
 * 100x50, which keeps the 2:1 aspect. The second test calls the data fetcher directly for a state
 * the pipeline was never started with and expects the failure callback.
 */
package com.renvozo.library.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.request.FutureTarget;
import com.renvozo.app.metadata.PipelineKey;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.types.ImageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Glide loads a state of an editing pipeline through the app module's PipelineKey loader. */
@RunWith(RobolectricTestRunner.class)
public class ImageModelLoaderTest {

    @Test
    public void loadsThePipelineStateFittedToTheKeySize() throws Exception {
        // The pipeline holds only the ORIGINAL state, from a 400x200 bitmap.
        ImageProcessPipeline pipeline = new ImageProcessPipeline(RuntimeEnvironment.getApplication().getCacheDir().getPath())
                .pipeline_start(NativeBitmap.createBitmap(400, 200), null, ImageState.ORIGINAL);
        PipelineKey key = new PipelineKey(pipeline, ImageState.ORIGINAL, "original", 100, 100);
        FutureTarget<Bitmap> target = GlideHelper.withRetriever(RuntimeEnvironment.getApplication()).asBitmap().load(key).submit();
        // Glide delivers on the main thread, which Robolectric only runs when idled, so the loop
        // idles it and sleeps until the future completes.
        while (!target.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Bitmap bitmap = target.get();
        // Fitting 400x200 into 100x100 scales by 1/4, giving 100x50.
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
    }

    @Test
    public void aStateThePipelineLacksFailsTheLoad() {
        ImageProcessPipeline pipeline = new ImageProcessPipeline(RuntimeEnvironment.getApplication().getCacheDir().getPath())
                .pipeline_start(NativeBitmap.createBitmap(400, 200), null, ImageState.ORIGINAL);
        final Exception[] failure = new Exception[1];
        // The assertion right after loadData expects onLoadFailed to have been called before
        // loadData returns, since the pipeline has no PROCESSED state.
        new ImageDataFetcher(new PipelineKey(pipeline, ImageState.PROCESSED, "processed", 100, 100))
                .loadData(Priority.NORMAL, new DataFetcher.DataCallback<Bitmap>() {
                    @Override
                    public void onDataReady(Bitmap data) {
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        failure[0] = e;
                    }
                });
        assertNotNull(failure[0]);
    }
}
