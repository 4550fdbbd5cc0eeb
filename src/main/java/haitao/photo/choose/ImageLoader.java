/*
 * Decodes image files on pool threads at a reduced sample size, keeps the results in one
 * process-wide LRU cache keyed by path, and posts each bitmap back to the main thread for its
 * ImageView. getInstance must run before loadImage, because the pool is only created there. A
 * cache hit is shown at once on the caller's thread; a miss is queued on the pool. The final tag
 * check expects the caller to tag the ImageView with the path it currently wants.
 */
package haitao.photo.choose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Decodes image files in the background, sampled down to the view, into a memory cache. */
public class ImageLoader {

    public enum Type { FIFO, LIFO }

    private static ImageLoader instance;

    /**
     * The limit is one eighth of the maximum heap, and sizeOf returns bytes, so the limit counts
     * bytes rather than entries.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ThreadPoolExecutor pool;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * threadCount and type only take effect on the first call; later calls get the existing
     * instance and ignore both. Core and maximum sizes are equal and the deque is unbounded, so no
     * more than threadCount loads ever run at once.
     */
    public static synchronized ImageLoader getInstance(int threadCount, final Type type) {
        if (instance == null) {
            instance = new ImageLoader();
            // Idle threads take loads from the head of the queue, so LIFO puts new loads there.
            instance.pool = new ThreadPoolExecutor(threadCount, threadCount, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(Runnable task) {
                    return type == Type.LIFO ? offerFirst(task) : offerLast(task);
                }
            });
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // A view that has not been laid out reports 0, so the screen size stands in and the image
        // is sampled for full screen.
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getResources().getDisplayMetrics().widthPixels;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : imageView.getResources().getDisplayMetrics().heightPixels;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Integer division by the target size, taking the smaller ratio so neither side
                // falls below the view: a 2000x1200 file for a 1000x600 view gives min(2, 2) = 2.
                // A file smaller than the view gives 0, which BitmapFactory treats as 1.
                options.inSampleSize = Math.min(options.outWidth / width, options.outHeight / height);
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // An unreadable file leaves nothing in the cache, and the view keeps whatever it
                // showed.
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached before the post, so a later loadImage for this path hits
                // the cache even if this view has since moved on to another path.
                cache.put(path, bitmap);
                // setImageBitmap must run on the main thread, hence the handler bound to the main
                // looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cell recycled for another path meanwhile keeps its placeholder.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
