package com.ixlerel.dev16586.app793250;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
    @Override
    public final void a(GlideBuilder builder)
    {
        // Prefers ARGB_8888 bitmaps, four bytes per pixel with full alpha, over lower-quality
        // decode formats.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
