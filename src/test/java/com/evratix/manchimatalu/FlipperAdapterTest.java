/*
 * Checks that FlipperAdapter fills its view with a newline and then the quote, reuses a view that
 * is handed back, and sets the view's start offset to 100 when the position goes forward and to
 * -100 when it goes back.
 */
package com.evratix.manchimatalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlipperAdapterTest {
    @Test
    public void reusesARecycledViewAndSlidesInFromTheSideMovedTowards() throws Exception {
        // The adapter's last position is static, so it is zeroed here so that position 2 counts as
        // a forward move.
        QuotesTest.setStatic(FlipperAdapter.class, "pos", 0);
        Context context = RuntimeEnvironment.getApplication();
        FlipperAdapter adapter = new FlipperAdapter(context, new String[] {"a", "b", "c"});
        FrameLayout parent = new FrameLayout(context);

        View item = adapter.getView(2, null, parent);
        assertEquals("forward comes from the right", 100f, item.getTranslationX(), 0f);
        assertSame(item, adapter.getView(1, item, parent));
        assertEquals("\nb", ((TextView) item).getText().toString());
        assertEquals("back comes from the left", -100f, item.getTranslationX(), 0f);
    }
}
