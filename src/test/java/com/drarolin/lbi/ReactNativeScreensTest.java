/*
 * Opens every React Native host screen in turn and checks four things on each: its toolbar title,
 * and the JS module name and launch properties of the RNView found in its decor view. It also
 * checks that the navigation module is bound to that very activity, and that the book loader stays
 * up until the fake clock has moved past 1900 ms and is gone by 2000 ms. Every screen gets the
 * same intent with a product extra. Each screen is paused, stopped and destroyed before the next
 * one is built.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.drarolin.lbi.base.ReactNativeViewsActivity;
import com.drarolin.lbi.models.Product;
import com.drarolin.lbi.rn_modules.NativeNavigateModule;
import com.drarolin.lbi.rn_modules.views.RNView;
import com.drarolin.lbi.tabs.CountryTab;
import com.drarolin.lbi.tabs.EventTab;
import com.google.gson.Gson;
import com.victor.loading.book.BookLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 22: the screens that host React Native content. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeScreensTest {

    @Test
    public void eachScreenShowsItsTitleStartsItsModuleAndHidesTheLoaderAfterItsDelay() {
        AppRun.reset();
        AppRun.signInAs("+14155550102");
        // Frames come only as the clock is moved: left to run on their own, the loader's endless
        // animation would move the clock on to its hiding before the screen is seen.
        ShadowChoreographer.setPaused(true);
        Product product = new Product();
        product.setProductID("102");
        product.setProduct_Name("Dried Apricots");
        // Each row is {activity class, expected toolbar title, expected JS module name}. The
        // ProductDetails title matches the name set on the product above, not a fixed label.
        Object[][] screens = {
                {ProductsActivity.class, "Products", "Products"},
                {ProductDetails.class, "Dried Apricots", "ProductDetails"},
                {MagzineActivity.class, "E-Brochure", "EBrochure"},
                {NotificationsActivity.class, "Notifications", "Notifications"},
                {EventTab.class, "Exhibitions", "Exhibitions"},
                {CountryTab.class, "Our Offices", "OurOffices"},
                {AboutCompanyActivity.class, "Company", "Company"},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends ReactNativeViewsActivity> cls = (Class<? extends ReactNativeViewsActivity>) screen[0];
            // Every screen receives the product extra, even those expected to ignore it. Only
            // ProductDetails must pass it on to JavaScript.
            Intent intent = new Intent(AppRun.app(), cls).putExtra("product", product);
            ActivityController<? extends ReactNativeViewsActivity> controller =
                    Robolectric.buildActivity(cls, intent).setup();
            ReactNativeViewsActivity activity = controller.get();
            AppRun.idle();

            assertEquals(screen[1], activity.getToolbarTitle().getText().toString());
            RNView root = find(activity.getWindow().getDecorView());
            assertEquals(screen[2], root.getJSModuleName());
            // Only ProductDetails sends launch properties: the product as a JSON string under
            // "product", parsed back with Gson and compared by id and name. Every other screen
            // must send none at all, which means null rather than an empty bundle.
            if (cls == ProductDetails.class) {
                Product sent = new Gson().fromJson(root.getAppProperties().getString("product"), Product.class);
                assertEquals("102", sent.getProductID());
                assertEquals("Dried Apricots", sent.getProduct_Name());
            } else {
                assertNull(root.getAppProperties());
            }
            // The module was started on this screen's own instance, which knows the screen.
            NativeNavigateModule module = activity.getmReactInstanceManager().getCurrentReactContext()
                    .getNativeModule(NativeNavigateModule.class);
            // assertSame checks identity, so a module bound to another screen's activity fails
            // here even if that screen is of the same class.
            assertSame(activity, module.getCurrentActivity());

            View container = activity.findViewById(R.id.bookloadingContainer);
            BookLoading loader = activity.findViewById(R.id.bookloading);
            assertTrue(container.isShown());
            assertTrue(loader.isStarted());
            // The two steps pin the hide delay. At 1900 ms the container must still be shown;
            // after 100 ms more (2000 in all) it must be GONE and the animation stopped.
            AppRun.advance(1900);
            assertTrue(container.isShown());
            AppRun.advance(100);
            assertEquals(View.GONE, container.getVisibility());
            assertFalse(loader.isStarted());
            // Full teardown before the next row, so the next screen is built with this one
            // destroyed.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, and the first
     * RNView met is returned. Returns null when the tree holds none.
     */
    private static RNView find(View view) {
        if (view instanceof RNView) return (RNView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RNView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
