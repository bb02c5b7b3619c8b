/*
 * Robolectric test of the app's built resource table. It inflates one layout through its view
 * binding and checks that resource ids from the RecyclerView and Lifecycle libraries resolve to
 * names in the app's own package.
 */
package com.elvirex.im.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;

import com.chat.uikit.databinding.ActChangeAccountLayoutBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource table that aapt builds: layouts inflate, and the first commit's fixed ids resolve. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void aLayoutInflatesThroughItsBindingAndTheFixedIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        ActChangeAccountLayoutBinding binding = ActChangeAccountLayoutBinding.inflate(LayoutInflater.from(context));
        // A non-null view shows the binding found its id in the inflated layout.
        assertNotNull(binding.recyclerRecordView);

        // A library R id resolves to a name under the app's package, because all resources are
        // merged into one table.
        assertEquals("com.elvirex.im.local:attr/recyclerViewStyle",
                context.getResources().getResourceName(androidx.recyclerview.R.attr.recyclerViewStyle));
        assertEquals("com.elvirex.im.local:dimen/fastscroll_default_thickness",
                context.getResources().getResourceName(androidx.recyclerview.R.dimen.fastscroll_default_thickness));
        assertEquals("com.elvirex.im.local:id/view_tree_lifecycle_owner",
                context.getResources().getResourceName(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner));
    }
}
