package com.mivorio.dev230101.app279706;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void theManifestsModuleDecodesAsArgb8888() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        f_2 builder = new f_2();
        for (String name : metaData.keySet()) {
            if ("GlideModule".equals(metaData.getString(name))) {
                ((a) Class.forName(name).getDeclaredConstructor().newInstance()).a(builder);
            }
        }
        assertEquals(DecodeFormat.PREFER_ARGB_8888, builder.g);
    }
}
