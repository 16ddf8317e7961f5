package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

/**
 * Stand-in for the image loader's module interface, under the short name that the app's code
 * implements: the loader calls it with its builder.
 */
public interface a {
    void a(f_2 builder);
}
