package com.mivorio.dev230101.app279706;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void theManifestsModuleDecodesAsArgb8888() throws Exception {
        // Glide finds the module in the manifest and applies it to the builder of its instance.
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }
}
