/*
 * Shows a bottom sheet grid of 58 sticker images fetched from fixed remote PNG URLs and hands the
 * tapped one to a listener as a Bitmap. setupDialog inflates the content and attaches a sheet
 * callback that dismisses the fragment when the sheet is swiped hidden. It also clears the sheet
 * container's background and attaches StickerAdapter in a three-column grid. Each holder loads its
 * cached thumbnail on bind; on tap it loads the image again, passes it to listener.onStickerClick
 * and dismisses. The chooser button sends onStickerGalleryClick(1) to the same listener.
 */
package app.sticker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import maa.rallador_vaporwave_wallpapers.R;

public class StickerDialog extends BottomSheetDialogFragment {

    /**
     * Builds the sheet content here rather than in onCreateView; setupDialog is marked restricted
     * in the support library, hence the RestrictedApi suppression.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);

        // The content's parent is the sheet container inside a CoordinatorLayout, so its layout
        // params cast to CoordinatorLayout.LayoutParams; the callback is only added when that
        // container's behavior is a BottomSheetBehavior.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        RecyclerView recyclerView = contentView.findViewById(R.id.rvEmoji);
        // Three columns: the 58 stickers make 19 full rows and a last row with one cell.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        StickerAdapter adapter = new StickerAdapter();
        recyclerView.setAdapter(adapter);

        // Requires listener to be set before this button is tapped, since it is called directly
        // with argument 1.
        contentView.findViewById(R.id.chooser).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StickerListener stickerListener = listener;
                stickerListener.onStickerGalleryClick(1);
            }
        });
    }

    /**
     * Dismisses the fragment when the sheet is dragged to hidden, so swiping it away closes the
     * dialog; slide progress is ignored.
     */
    public BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                StickerDialog.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
    /**
     * Gets both sticker taps and gallery requests; when it is null, a sticker tap only dismisses
     * the sheet.
     */
    public StickerListener listener;
    /**
     * Overwritten by every thumbnail that finishes loading, so it holds the most recently loaded
     * thumbnail, not necessarily the tapped one.
     */
    public Bitmap selectedBitmap;

    /**
     * All view setup happens in setupDialog; nothing is added here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * onStickerClick gets the decoded bitmap of the tapped sticker; onStickerGalleryClick is
     * called by the chooser button with 1.
     */
    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);

        void onStickerGalleryClick(int i);
    }

    /**
     * Serves the fixed stickerUrls array; positions map one to one onto its entries.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        /**
         * Inflates one sticker cell; the holder constructor wires its views and tap handler.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);
            StickerViewHolder holder = new StickerViewHolder(rowView);

            return holder;
        }

        /**
         * Passes the position through so bind loads stickerUrls at that index.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((StickerViewHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return stickerUrls.length;
        }

        /**
         * Remote PNG sources in grid order; the same index is used for the thumbnail and for the
         * full image loaded on tap.
         */
        public String[] stickerUrls = {
                "https://i.imgur.com/rdMcP7d.png",
                "https://i.imgur.com/dDzs7qZ.png",
                "https://i.imgur.com/sCcqrPl.png",
                "https://i.imgur.com/7mjDa8x.png",
                "https://i.imgur.com/Gw7jRUa.png",
                "https://i.imgur.com/NN1Ap3g.png",
                "https://i.imgur.com/ycoVjVB.png",
                "https://i.imgur.com/7TYefsc.png",
                "https://i.imgur.com/JmKwtce.png",
                "https://i.imgur.com/Zt0fVsw.png",
                "https://i.imgur.com/9a1rw01.png",
                "https://i.imgur.com/5JXhq22.png",
                "https://i.imgur.com/Kge0GnO.png",
                "https://i.imgur.com/wAq6IIv.png",
                "https://i.imgur.com/aejCUBJ.png",
                "https://i.imgur.com/QqeAb3J.png",
                "https://i.imgur.com/SzUOtBI.png",
                "https://i.imgur.com/3MZqh5i.png",
                "https://i.imgur.com/fIz2sUB.png",
                "https://i.imgur.com/rqZ0iNC.png",
                "https://i.imgur.com/1oXf0xo.png",
                "https://i.imgur.com/61Mq2uR.png",
                "https://i.imgur.com/e7kv2Xi.png",
                "https://i.imgur.com/TEbsnez.png",
                "https://i.imgur.com/SF5I5no.png",
                "https://i.imgur.com/OFK4mNU.png",
                "https://i.imgur.com/QbGsbOp.png",
                "https://i.imgur.com/YVMGDMc.png",
                "https://i.imgur.com/VHTsJAZ.png",
                "https://i.imgur.com/lStzNUF.png",
                "https://i.imgur.com/YPXOmTv.png",
                "https://i.imgur.com/XTDt9wJ.png",
                "https://i.imgur.com/DhFJpeH.png",
                "https://i.imgur.com/Xh3Cfim.png",
                "https://i.imgur.com/qqKm6CV.png",
                "https://i.imgur.com/3psbbqN.png",
                "https://i.imgur.com/UVHUcK4.png",
                "https://i.imgur.com/42b7Gf3.png",
                "https://i.imgur.com/l38Imc0.png",
                "https://i.imgur.com/INN6Yd8.png",
                "https://i.imgur.com/dyeDlFl.png",
                "https://i.imgur.com/HdbBwQK.png",
                "https://i.imgur.com/CLsL9Wh.png",
                "https://i.imgur.com/EmpiymY.png",
                "https://i.imgur.com/eiUgUqk.png",
                "https://i.imgur.com/3psJLIe.png",
                "https://i.imgur.com/DEpvrvb.png",
                "https://i.imgur.com/PmOg4o5.png",
                "https://i.imgur.com/sYze7nc.png",
                "https://i.imgur.com/PtIKtVt.png",
                "https://i.imgur.com/4oHoL8r.png",
                "https://i.imgur.com/agOfbJE.png",
                "https://i.imgur.com/qBU1Ur9.png",
                "https://i.imgur.com/GrtrGhV.png",
                "https://i.imgur.com/88F6x7r.png",
                "https://i.imgur.com/Mre4OGn.png",
                "https://i.imgur.com/Xfn8Ibi.png",
                "https://i.imgur.com/m0QL0Zm.png"
        };

        /**
         * One grid cell: a thumbnail image view and a progress bar that stays visible until the
         * thumbnail is ready.
         */
        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;
            public ImageView imageView;

            /**
             * Registers the tap handler once per holder; the tap reads getAdapterPosition() at
             * click time, so a holder recycled for another position loads that position's URL.
             */
            public StickerViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imgSticker);
                progressBar = (ProgressBar) view.findViewById(R.id.progress);
                // Tints the spinner by multiplying it with the progresscolor resource.
                progressBar.getIndeterminateDrawable().setColorFilter(StickerDialog.this.getResources().getColor(R.color.progresscolor), PorterDuff.Mode.MULTIPLY);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Loads the full image only when a listener is set and the fragment still
                        // has a context; otherwise the tap just dismisses.
                        if (StickerDialog.this.listener != null && StickerDialog.this.getContext() != null) {

                            Glide.with(StickerDialog.this.getContext())
                                    .asBitmap()
                                    .load(stickerUrls[getAdapterPosition()])
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // Delivered asynchronously, after dismiss() below has
                                            // already run.
                                            StickerDialog.this.listener.onStickerClick(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                        // Closes the sheet right after the request starts, not after the bitmap
                        // arrives.
                        StickerDialog.this.dismiss();
                    }
                });
            }

            /**
             * RequestOptions changes in place, so diskCacheStrategy works with its return value
             * ignored, hence the CheckResult suppression; ALL keeps both source data and the
             * decoded bitmap in the disk cache, so reopening the sheet can skip the download.
             */
            @SuppressLint("CheckResult")
            public void bind(int position) {
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.ALL);

                // No load when detached, because Glide.with needs a non-null context.
                if (StickerDialog.this.getContext() != null) {
                    Glide.with(StickerDialog.this.getContext()).asBitmap().apply(options).load(stickerUrls[position]).listener(new RequestListener() {


                        // Returning false lets Glide apply its default failure handling; the
                        // spinner stays visible.
                        public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target target, boolean isFirstResource) {
                            return false;
                        }

                        // Records the bitmap and hides the spinner; returning false lets Glide
                        // still set the bitmap into imageView.
                        public boolean onResourceReady(Object resource, @NonNull Object model, @NonNull Target target, @NonNull DataSource dataSource, boolean isFirstResource) {
                            Bitmap bitmap = (Bitmap) resource;
                            StickerDialog.this.selectedBitmap = bitmap;
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }


                    }).into(imageView);
                }
            }
        }
    }
}
