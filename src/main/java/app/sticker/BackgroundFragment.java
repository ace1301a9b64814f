/*
 * Shows a bottom sheet with a three-column grid of background images loaded by URL with Glide, and
 * reports the one the user taps as a Bitmap. onCreateView inflates the layout, wires the buttons
 * and fills the grid from the gradient preset. The gradient and rallador buttons swap the list
 * through setBackgrounds, which rebuilds the adapter over the shared backgroundUrls list. Each row
 * loads a cached thumbnail on bind; on tap it loads the image again, hands it to
 * backgroundListener and closes the sheet. The chooser button defers to galleryListener, and a
 * successful result for request code 200 is passed to WallpaperUtils.copyFile.
 */
package app.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.wallpaper.gif.WallpaperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.R;

public class BackgroundFragment extends BottomSheetDialogFragment {
    /**
     * Assigned in onCreateView; setBackgrounds and setupButtons look views up in it, so both need
     * it set first.
     */
    public View rootView;
    /**
     * Receives the tapped background; when it is null, a tap only dismisses the sheet.
     */
    public BackgroundListener backgroundListener;
    /**
     * Must be assigned before the chooser button is tapped, since that button's click handler
     * calls it directly.
     */
    public GalleryListener galleryListener;

    /**
     * Replaces the grid contents with the given URLs and attaches a fresh adapter over them. The
     * list is cleared first, so calling it with 10 URLs after a list of 5 shows 10 cells, not 15.
     * Requires rootView, so it can only run after onCreateView.
     */
    public void setBackgrounds(String[] backgroundUrls) {

        if (this.backgroundUrls.size() > 0) {
            this.backgroundUrls.clear();
        }
        this.backgroundUrls.addAll(Arrays.asList(backgroundUrls));
        RecyclerView recyclerView = this.rootView.findViewById(R.id.backgournd_recyclerview);
        // Three columns: 7 URLs fill two full rows and one cell of a third.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        RecyclerView.Adapter adapter = new BackgroundAdapter();
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shared by setBackgrounds, the adapter and every view holder; the adapter reads its size and
     * the holders index into it by adapter position.
     */
    public List<String> backgroundUrls = new ArrayList();


    /**
     * Keeps no copy of the URLs, so its item count always matches the current size of
     * backgroundUrls.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return backgroundUrls.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((BackgroundViewHolder) holder).bind();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);

            BackgroundFragment.this.setupButtons(rootView);
            RecyclerView.ViewHolder holder = new BackgroundViewHolder(rowView);
            return holder;
        }


        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;
            public ImageView imageView;

            /**
             * Loads the URL at this holder's adapter position into the image view. RequestOptions
             * changes in place, so diskCacheStrategy(ALL) takes effect without using its return
             * value, hence the CheckResult suppression; ALL caches both the downloaded data and
             * the decoded bitmap.
             */
            @SuppressLint("CheckResult")
            public void bind() {
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.ALL);

                // Skips the load when the fragment is detached, since Glide.with needs a context.
                if (BackgroundFragment.this.getContext() != null) {
                    Glide.with(BackgroundFragment.this.getContext())
                            .asBitmap()
                            .apply(options)
                            .load(backgroundUrls.get(getAdapterPosition()))
                            .listener(new RequestListener() {


                                // Returning false lets Glide run its normal failure handling on
                                // the target; the progress bar stays visible.
                                public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target target, boolean isFirstResource) {
                                    return false;
                                }

                                // Hides the spinner once the bitmap is ready; returning false lets
                                // Glide still set it on the image view.
                                public boolean onResourceReady(@NonNull Object resource, @NonNull Object model, @NonNull Target target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                    Bitmap bitmap = (Bitmap) resource;
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }


                            }).into(imageView);
                }
            }

            /**
             * Registers the tap handler once per holder, so a recycled holder keeps the same
             * handler and reads its current adapter position at tap time.
             */
            public BackgroundViewHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imgSticker);
                this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                // Multiplying with black turns the indeterminate spinner black.
                this.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Loads the full bitmap only when a listener is set and the fragment still
                        // has a context; otherwise the tap just closes the sheet.
                        if (backgroundListener != null && BackgroundFragment.this.getContext() != null) {

                            Glide.with(BackgroundFragment.this.getContext())
                                    .asBitmap()
                                    .load(backgroundUrls.get(getAdapterPosition()))
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // Reads the listener through the static accessor when
                                            // the bitmap arrives.
                                            BackgroundFragment.BackgroundListener listener = getBackgroundListener(BackgroundFragment.this);
                                            listener.onBackgroundClick(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                        // Runs right after the request starts, so the sheet closes before the
                        // bitmap arrives; delivery happens later through the callback above.
                        BackgroundFragment.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Set in onCreateView before setBackgrounds and the gradient and rallador buttons read its
     * arrays.
     */
    public PresetLists presets;

    /**
     * rootView has to be assigned before setBackgrounds runs, because that method finds the grid
     * inside it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.backgournd_chooser, container, false);
        this.setupButtons(rootView);
        this.presets = new PresetLists();
        this.setBackgrounds(presets.gradient);
        return rootView;
    }

    public static BackgroundFragment.BackgroundListener getBackgroundListener(BackgroundFragment fragment) {
        return fragment.backgroundListener;
    }

    /**
     * Acts only on successful results while the fragment still has a context; anything else is
     * ignored.
     */
    @Override
    @SuppressLint({"NewApi"})
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 200 results are forwarded.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && getContext() != null) {
            WallpaperUtils.copyFile(getContext(), data);
        }
    }

    /**
     * The chooser button asks galleryListener for a gallery pick with argument 1; gradient and
     * rallador reload the grid from the matching preset array.
     */
    public final void setupButtons(View rootView) {
        Button gradient = rootView.findViewById(R.id.gradient);
        Button rallador = rootView.findViewById(R.id.rallador);
        rootView.findViewById(R.id.chooser).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                galleryListener.onBackgroundGalleryClick(1);
            }
        });
        gradient.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setBackgrounds(presets.gradient);
            }
        });
        rallador.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setBackgrounds(presets.rallador);
            }
        });
    }

    /**
     * Notified when the chooser button is tapped; this fragment always passes 1.
     */
    public interface GalleryListener {
        void onBackgroundGalleryClick(int i);
    }

    /**
     * Receives the decoded bitmap of the background the user tapped.
     */
    public interface BackgroundListener {
        void onBackgroundClick(Bitmap bitmap);
    }
}
