package com.mivorio.dev230101.app279706;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Configuration for the Glide image loading library: images are decoded as ARGB_8888.
 */
public class GlideConfiguration implements a {
	@Override
	public final void a(f_2 builder) {
		// ARGB_8888 keeps full alpha at four bytes per pixel, twice the memory of RGB_565.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
