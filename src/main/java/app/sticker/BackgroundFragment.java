package app.sticker;

import android.annotation.SuppressLint;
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

import app.sticker.target.BitmapTarget;

import c.c.a.u.l.i_2;
import c.g.b.b.k.a.ff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.R;

public class BackgroundFragment extends c.g.b.c.m.b_2 {
    public View rootView;
    public BackgroundListener backgroundListener;
    public GalleryListener galleryListener;

    public void setBackgrounds(String[] backgroundUrls) {

        // The list is refilled in place because the adapter reads this same field for its count
        // and URLs.
        if (this.backgroundUrls.size() > 0) {
            this.backgroundUrls.clear();
        }
        this.backgroundUrls.addAll(Arrays.asList(backgroundUrls));
        RecyclerView recyclerView = this.rootView.findViewById(R.id.backgournd_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(c(), 3));
        // A fresh adapter is built each time the preset changes, replacing the previous one.
        RecyclerView.f_2 adapter = new BackgroundAdapter();
        adapter.a.a();
        recyclerView.setAdapter(adapter);
    }

    public List<String> backgroundUrls = new ArrayList();


    public class BackgroundAdapter extends RecyclerView.f_2 {

        @Override
        public int a() {
            return backgroundUrls.size();
        }

        @Override
        public void b(@NonNull RecyclerView.c0 holder, int position) {
            ((BackgroundViewHolder) holder).bind();
        }

        @Override
        public RecyclerView.c0 b(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);

            // Every row creation re-registers the button listeners on rootView; registering them
            // again only replaces the earlier listeners.
            BackgroundFragment.this.setupButtons(rootView);
            RecyclerView.c0 holder = new BackgroundViewHolder(rowView);
            return holder;
        }


        public class BackgroundViewHolder extends RecyclerView.c0 {
            public ProgressBar progressBar;
            public ImageView imageView;

            @SuppressLint("CheckResult")
            public void bind() {
                c.c.a.u.a_2<c.c.a.u.h_2> options = new c.c.a.u.h_2();
                options.a(c.c.a.q.n.k_2.a);

                if (BackgroundFragment.this.c() != null) {
                    c.c.a.c_2.a(BackgroundFragment.this.c())
                            .a()
                            .a_6(options)
                            .a(backgroundUrls.get(l()))
                            .b(new c.c.a.u.g_2() {


                                public boolean onLoadFailed(@Nullable c.c.a.q.n.r e, @Nullable Object model, @NonNull i_2 target, boolean isFirstResource) {
                                    return false;
                                }

                                public boolean onResourceReady(@NonNull Object resource, @NonNull Object model, @NonNull i_2 target, @NonNull c.c.a.q.a_2 dataSource, boolean isFirstResource) {
                                    Bitmap bitmap = (Bitmap) resource;
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }


                            }).a(imageView);
                }
            }

            public BackgroundViewHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imgSticker);
                this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                this.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Without a listener or context no bitmap is delivered, but the sheet is
                        // still dismissed below.
                        if (backgroundListener != null && BackgroundFragment.this.c() != null) {

                            c.c.a.c_2.a(BackgroundFragment.this.c())
                                    .a()
                                    .a(backgroundUrls.get(l()))
                                    .a(new BitmapTarget() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable c.c.a.u.m.b_2<? super Bitmap> transition) {
                                            // The listener is fetched again when the load
                                            // completes, so a listener replaced meanwhile still
                                            // receives it.
                                            BackgroundFragment.BackgroundListener listener = getBackgroundListener(BackgroundFragment.this);
                                            listener.onBackgroundClick(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                        BackgroundFragment.this.a(false, false);
                    }
                });
            }
        }
    }

    public PresetLists presets;

    @Override
    public View a(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView must be set before setupButtons and setBackgrounds, which both look up views
        // inside it.
        rootView = inflater.inflate(R.layout.backgournd_chooser, container, false);
        this.setupButtons(rootView);
        this.presets = new PresetLists();
        // The gradient preset is shown first.
        this.setBackgrounds(presets.gradient);
        return rootView;
    }

    public static BackgroundFragment.BackgroundListener getBackgroundListener(BackgroundFragment fragment) {
        return fragment.backgroundListener;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void a(int requestCode, int resultCode, @Nullable Intent data) {
        // -1 is Activity.RESULT_OK; only request code 200 results are forwarded.
        if (requestCode == 200 && resultCode == -1 && c() != null) {
            ff.a(c(), data);
        }
    }

    public final void setupButtons(View rootView) {
        Button gradient = rootView.findViewById(R.id.gradient);
        Button rallador = rootView.findViewById(R.id.rallador);
        rootView.findViewById(R.id.chooser).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // galleryListener is not null-checked; a tap before it is set throws.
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

    public interface GalleryListener {
        void onBackgroundGalleryClick(int i);
    }

    public interface BackgroundListener {
        void onBackgroundClick(Bitmap bitmap);
    }
}
