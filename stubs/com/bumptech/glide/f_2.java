package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Stand-in for the image loader's builder, under the short name that the app's code calls: g is
 * the format that images are decoded to, the loader's default until a module sets it.
 */
public class f_2 {
    public DecodeFormat g = DecodeFormat.DEFAULT;
}
