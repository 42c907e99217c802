/*
 * Checks two pieces under Robolectric with no activity. The first test checks that StatusBarView's
 * measured height follows the top system-window inset it is given. The other two read values from
 * c_2.a(context).a(), checking them against fixed numbers and the application's cache directory,
 * and expect an IllegalStateException with a null context.
 */
package com.melvoro.apps.sedsed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.facebook.b.b.c_2;
import com.melvoro.apps.sedsed.utils.StatusBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ViewsAndCacheConfigTest {

    @Test
    public void statusBarViewIsAsTallAsTheStatusBarInset() {
        StatusBarView view = new StatusBarView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Before any insets arrive, an unspecified height measures to 0.
        assertEquals(0, view.getMeasuredHeight());
        view.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 63, 0, 0)).build());
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        // After a top inset of 63 px the height is 63, inside the AT_MOST 500 limit, and the width
        // stays at the exact 320 asked for.
        assertEquals(63, view.getMeasuredHeight());
        assertEquals(320, view.getMeasuredWidth());
    }

    @Test
    public void diskCacheConfigDefaultsToTheApplicationCacheDir() {
        c_2 config = c_2.a(RuntimeEnvironment.getApplication()).a();
        assertEquals(1, config.a());
        assertEquals("image_cache", config.b());
        // 40L * 1024 * 1024 is 41,943,040; the next two lines expect 10,485,760 and 2,097,152.
        assertEquals(40L * 1024 * 1024, config.d());
        assertEquals(10L * 1024 * 1024, config.e());
        assertEquals(2L * 1024 * 1024, config.f());
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), config.c().get());
    }

    @Test
    public void diskCacheConfigFailsWithNeitherContextNorDirectory() {
        try {
            c_2.a(null).a();
            // This line is reached only if no exception was thrown.
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Either a non-null context or a base directory path or supplier must be provided.", e.getMessage());
        }
    }
}
