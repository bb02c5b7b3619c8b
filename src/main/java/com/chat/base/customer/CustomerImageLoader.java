/*
 * Loads a customer image into an ImageView with Glide and adds a 20 s timeout, one automatic
 * retry, and a manual retry button. It reports each step as a diagnostics event. bind stores a
 * Binding in the view's tag, and every callback compares that tag to itself, so work left over
 * from an earlier binding on a recycled view is ignored. Each load gets a generation number from
 * CustomerLoadState, and the watchdog, failure, success and retry callbacks act only while their
 * generation is still current.
 */
package com.chat.base.customer;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chat.base.glide.GlideRequestOptions;

public final class CustomerImageLoader {

    public static void bind(String rawUrl, String messageId,
                            ImageView view, TextView retry,
                            int width, int height, String surface) {
        // The URL is normalized before the file id is derived from it.
        Binding binding = new Binding(CustomerMediaUrl.normalize(rawUrl), messageId, view, retry,
                width, height, surface);
        // Replacing the tag makes any earlier binding on this view inactive.
        view.setTag(com.chat.base.R.id.customer_image_binding, binding);
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(v -> {
            // Works only after a failure. manualRetry leaves attempts at 2, so the reload bypasses
            // caches and another failure will not retry automatically.
            if (binding.active() && binding.state.isFailed()) {
                binding.load(binding.state.manualRetry());
            }
        });
        // begin resets attempts, so the first load runs with attempts 1 and uses the caches.
        binding.load(binding.state.begin());
    }

    private static final class Binding {
        final CustomerLoadState state = new CustomerLoadState();
        /**
         * One session per binding, so all events for this image share a trace id.
         */
        final CustomerDiagnostics.Session session = new CustomerDiagnostics.Session();
        final String url;
        final String messageId;
        final ImageView view;
        final TextView retry;
        final int width;
        final int height;
        final String surface;
        final String fileId;
        final RequestManager requests;
        /**
         * Pending timeout runnable for the latest load; each load replaces it.
         */
        Runnable watchdog;

        Binding(String url, String messageId, ImageView view, TextView retry, int width,
                int height, String surface) {
            this.url = url;
            this.messageId = messageId;
            this.view = view;
            this.retry = retry;
            this.width = width;
            this.height = height;
            this.surface = surface;
            fileId = CustomerMediaUrl.fileId(url);
            requests = Glide.with(view);
        }

        // the view may have been rebound to another binding since this load started
        boolean active() {
            return view.getTag(com.chat.base.R.id.customer_image_binding) == this;
        }

        void event(String name, long started, int error) {
            // Elapsed time is measured from the start of the current load, and visibility is
            // sampled when the event is recorded.
            session.event(name, messageId, fileId, SystemClock.elapsedRealtime() - started, error,
                    state.attempts(), CustomerDiagnostics.visible(view), surface);
        }

        void load(int generation) {
            if (!active()) {
                return;
            }
            // Removes the previous load's watchdog, so only the current load can time out.
            if (watchdog != null) {
                view.removeCallbacks(watchdog);
            }
            retry.setVisibility(View.GONE);
            long started = SystemClock.elapsedRealtime();
            event("image_start", started, 0);
            watchdog = () -> {
                // Runs after 20 s. timeout marks the load failed only if this generation is still
                // loading, and its result says whether the single automatic retry is still
                // available.
                if (!active() || !state.isLoading(generation)) {
                    return;
                }
                boolean canRetry = state.timeout(generation, SystemClock.elapsedRealtime() - started);
                if (!state.isFailed()) {
                    return;
                }
                // Cancels the in-flight Glide request for this view, so a late result is not
                // delivered.
                requests.clear(view);
                // Timeouts are reported with error code -1001.
                event("image_timeout", started, -1001);
                showRetry(generation, canRetry);
            };
            view.postDelayed(watchdog, CustomerLoadState.TIMEOUT_MS);
            RequestBuilder<Drawable> request = requests.load(url).apply(GlideRequestOptions
                    .getInstance().normalRequestOption(width, height));
            if (state.attempts() > 1) {
                // retries bypass caches so a broken cached result is not reused
                request = request.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
            }
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model,
                                            Target<Drawable> target, boolean first) {
                    // Returning true tells Glide the failure is handled, so a stale or superseded
                    // request does not touch the view.
                    if (!active() || !state.isLoading(generation)) {
                        return true;
                    }
                    view.removeCallbacks(watchdog);
                    // Stays -1 when no HttpException is among the root causes; otherwise it holds
                    // the first HTTP status found, such as 404.
                    int statusCode = -1;
                    if (exception != null) {
                        for (Throwable cause : exception.getRootCauses()) {
                            if (cause instanceof HttpException) {
                                statusCode = ((HttpException) cause).getStatusCode();
                                break;
                            }
                        }
                    }
                    // fail returns true only on the first attempt, so at most one automatic retry
                    // follows.
                    boolean canRetry = state.fail(generation);
                    event("image_failed", started, statusCode);
                    showRetry(generation, canRetry);
                    // Returning false lets Glide apply its normal failure handling to the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model,
                                               Target<Drawable> target, DataSource source,
                                               boolean first) {
                    // succeed also rejects a result that arrives after the watchdog marked this
                    // generation failed. Returning true then stops Glide from setting the
                    // drawable.
                    if (!active() || !state.succeed(generation)) {
                        return true;
                    }
                    view.removeCallbacks(watchdog);
                    retry.setVisibility(View.GONE);
                    event("image_loaded", started, 0);
                    // Posting defers the visibility check until after Glide has set the drawable.
                    // The identity check confirms that this result is the one being shown.
                    view.post(() -> {
                        if (active() && state.isCurrent(generation)
                                && view.getDrawable() == drawable) {
                            event(CustomerDiagnostics.visible(view) ? "image_displayed"
                                    : "image_not_visible", started, 0);
                        }
                    });
                    return false;
                }
            }).into(view);
        }

        void showRetry(int generation, boolean autoRetry) {
            // The retry button appears after every failure, even when an automatic retry is also
            // queued.
            retry.setVisibility(View.VISIBLE);
            if (autoRetry) {
                // The automatic retry waits 750 ms. It is skipped if the view was rebound, a newer
                // load started, the state is no longer failed, or the view is detached.
                view.postDelayed(() -> {
                    if (active() && state.isCurrent(generation) && state.isFailed()
                            && view.isAttachedToWindow()) {
                        load(state.retry());
                    }
                }, 750);
            }
        }
    }
}
